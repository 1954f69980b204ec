import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host once per test JVM and drives it as a player would. */
final class Phone {
    static AssaultIron midlet;
    static GameCanvas canvas;
    static GameMain engine;
    /** What the player saw while the game started: screen classes and engine states, each change once. */
    static final StringBuilder seen = new StringBuilder();

    static synchronized void start() {
        if (engine != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "AssaultIron"});
        String last = "";
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Object mid = org.microemu.MIDletBridge.getCurrentMIDlet();
            Displayable shown = mid instanceof AssaultIron ? Display.getDisplay((AssaultIron) mid).getCurrent() : null;
            String now = (shown == null ? "-" : shown.getClass().getName())
                    + (GameMain.instance == null ? "" : ":" + GameMain.instance.state);
            if (!now.equals(last)) {
                seen.append(now).append(' ');
                last = now;
            }
            if (GameMain.instance != null && GameMain.instance.state == 2) {
                break;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the menu never came: " + seen);
            }
            sleep(5);
        }
        engine = GameMain.instance;
        canvas = (GameCanvas) engine.viewport;
        midlet = (AssaultIron) engine.midlet;
        waitFor("the menu's command", () -> command("选择") != null);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + engine.state + ")");
            }
            sleep(10);
        }
    }

    /** Waits for n more frames of the game loop. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            final int[] before = {GameMain.frameCount};
            final long end = System.currentTimeMillis() + 400;
            waitFor("a frame", () -> GameMain.frameCount != before[0] || System.currentTimeMillis() > end);
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** A short press: the key is let go once the game has drawn one frame with it down. */
    static void key(int gameAction) {
        int code = canvas.getKeyCode(gameAction);
        final int before = GameMain.frameCount;
        final long end = System.currentTimeMillis() + 400;
        canvas.keyPressed(code);
        waitFor("a frame", () -> GameMain.frameCount != before && !engine.painting || System.currentTimeMillis() > end);
        canvas.keyReleased(code);
        sleep(50);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        sleep(400);
        canvas.pointerReleased(x, y);
        sleep(200);
    }

    /** The soft-key command with this label on the current screen, or null. */
    static Command command(String label) {
        Vector commands = (Vector) call(current(), "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Presses the soft key with this label once it is shown, as the host does. */
    static void soft(final String label) {
        waitFor("the command " + label, () -> command(label) != null);
        Displayable d = current();
        ((CommandListener) call(d, "getCommandListener")).commandAction(command(label), d);
        sleep(200);
    }

    static Object call(Displayable d, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stops the game loop between frames, so a test can set up the field. */
    static void hold() {
        midlet.paused = true;
        waitFor("the frame to end", () -> !engine.painting);
        sleep(50);
    }

    static void resume() {
        midlet.paused = false;
    }

    /** From wherever the game is, back to the main menu. */
    static void toMenu() {
        hold();
        engine.releaseLevel();
        engine.loadCoverImages();
        engine.showMenu();
        if (current() != canvas) {
            Display.getDisplay(midlet).setCurrent(canvas);
        }
        resume();
        waitFor("the menu's command", () -> command("选择") != null);
    }

    /** From the menu, a new game on level 1. */
    static void newGame() {
        toMenu();
        while (GameMain.entry != 0) {
            key(Canvas.UP);
        }
        key(Canvas.FIRE);
        if (engine.state == 8) {
            key(Canvas.FIRE);
        }
        waitFor("the level's intro", () -> engine.state == 3 && !engine.introActive);
    }

    /** Clears the field: the queue used up and every enemy shot, as the player would. */
    static void clearLevel() {
        hold();
        GameLevel lv = engine.lv;
        lv.enemyIndex = lv.spawnQueue.length;
        while (!lv.enemies.isEmpty()) {
            Enemy e = (Enemy) lv.enemies.elementAt(0);
            e.blinking = false;
            e.loseLife();
        }
        resume();
        waitFor("the kill summary", () -> engine.showingSummary && engine.summaryRow >= 4);
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    static int intAt(byte[] record, int offset) {
        return ((record[offset] & 0xff) << 24) | ((record[offset + 1] & 0xff) << 16)
                | ((record[offset + 2] & 0xff) << 8) | (record[offset + 3] & 0xff);
    }
}
