/*
 * Wraps a PNG resource, found at separator + name + extension, as a grid of equal frames.
 * drawFrame and drawCurrent turn a frame index into a source offset and draw through drawRegion,
 * which clips to that one frame. clipTo then sets the clip back to the static screen area.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public static String separator = "/";
    public static String extension = ".png";
    public static int clipHeight;
    public static int clipWidth;
    public int currentFrame;
    public int rows;
    public int columns;
    public int frameHeight;
    public int frameTotal;
    public int frameWidth;
    public Image image;

    public Sprite() {
        this.image = null;
    }

    public Sprite(String name) throws Exception {
        try {
            this.image = Image.createImage(separator + name + extension);
            // A load failure is only printed, leaving image null and the grid unset.
            setGrid(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Sprite(String name, int across, int down) throws Exception {
        try {
            this.image = Image.createImage(separator + name + extension);
            setGrid(across, down);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * across is frames per row, kept in columns, and down is rows, kept in rows. A 16x64
     * sheet split 1x4 gives 16x16 frames. image must be non-null.
     */
    public void setGrid(int across, int down) {
        this.columns = across;
        this.rows = down;
        this.frameTotal = across * down;
        // Integer division drops any leftover pixels at the right and bottom edges.
        this.frameWidth = this.image.getWidth() / across;
        this.frameHeight = this.image.getHeight() / down;
        this.currentFrame = 0;
    }

    public static void clipTo(Graphics graphics) {
        graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    public void drawAt(Graphics graphics, int x, int y) {
        graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawRegion(Graphics g, int destX, int destY, int width, int height, int sourceX, int sourceY) {
        g.translate(destX, destY);
        // The clip stays on the frame's screen rectangle after the translation is undone, so later
        // drawing is confined to it until the clip is set again, for example by clipTo.
        g.setClip(0, 0, width, height);
        // Drawing the whole sheet shifted by the source offset leaves only the wanted frame inside
        // the clip.
        g.drawImage(this.image, -sourceX, -sourceY, Graphics.TOP | Graphics.LEFT);
        g.translate(-destX, -destY);
    }

    /**
     * Frames are numbered row by row: with columns 1, index 2 is column 0, row 2, at source y
     * 2*frameHeight.
     */
    public void drawFrame(Graphics g, int destX, int destY, int index) {
        drawRegion(g, destX, destY, this.frameWidth, this.frameHeight, (index % this.columns) * this.frameWidth, (index / this.columns) * this.frameHeight);
    }

    public void drawCurrent(Graphics g, int destX, int destY) {
        // The same row-by-row mapping as drawFrame, using currentFrame.
        drawRegion(g, destX, destY, this.frameWidth, this.frameHeight, (this.currentFrame % this.columns) * this.frameWidth, (this.currentFrame / this.columns) * this.frameHeight);
    }
}
