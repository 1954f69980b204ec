/*
 * Shows two logos in turn before the game starts. run advances one tick every 300 ms, swaps in the
 * second image at tick 5 and stops after tick 11, about 3.3 seconds in, then calls initGame. A key
 * press or touch stops the loop early and sets the static finished flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    public static boolean finished;
    private byte ticks = 0;
    private AssaultIron game;
    private Image logo;
    private boolean running = true;

    public static void logError(int code) {
    }

    public SplashCanvas(AssaultIron assaultIron) {
        this.game = assaultIron;
        try {
            this.logo = Image.createImage("/cmcc.png");
        } catch (IOException e) {
            logError(1);
        }
    }

    public void run() {
        try {
            while (this.running) {
                this.ticks = (byte) (this.ticks + 1);
                if (this.ticks == 5) {
                    this.logo = Image.createImage("/bbx.png");
                }
                if (this.ticks > 10) {
                    this.running = false;
                } else {
                    repaint();
                }
                Thread.sleep(300);
            }
            this.logo = null;
            System.gc();
            // initGame also runs after an early key press, once the current sleep ends.
            this.game.initGame();
        } catch (Exception e) {
            logError(2);
        }
    }

    public void paint(Graphics graphics) {
        // A key press frees the logo before the game screen is shown; a repaint then keeps the last frame.
        if (this.logo == null) {
            return;
        }
        int width = 240;
        int height = 240;
        int logoWidth = this.logo.getWidth();
        int logoHeight = this.logo.getHeight();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, width, height);
        // The logo is centred in a fixed 240x240 area.
        graphics.drawImage(this.logo, (width - logoWidth) / 2, (height - logoHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public void pointerPressed(int x, int y) {
        // A touch counts as a key press, and the key code passed is ignored.
        keyPressed(8);
    }

    public void keyPressed(int keyCode) {
        this.running = false;
        this.logo = null;
        finished = true;
    }
}
