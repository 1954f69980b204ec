/*
 * Holds one short sprite animation at a fixed position: each draw shows the next frame, and
 * GameLevel.drawExplosions removes it once endFrame has passed, keeping it forever when endFrame
 * is 0.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 爆炸特效精灵对象
 */
public class TimedEffect {
    
    public Sprite sprite;
    
    public int posX;
    
    public int posY;
    
    public int endFrame;
    
    public int frame;

    private final GameLevel owner;
    
    public TimedEffect(GameLevel owner, Sprite sprite, int posX, int posY, int endFrame) {
        this.owner = owner;
        this.sprite = sprite;
        this.posX = posX;
        this.posY = posY;
        this.endFrame = endFrame;
        this.frame = 0;
    }
    
    public void draw(Graphics g) {
        sprite.drawFrame(g, posX, posY, frame++);
    }

}
