/*
 * Moves a projectile in one of four directions by speed pixels per move call, where speed is the
 * frame width of the shared sprite. limit is the next coordinate at which the level is asked,
 * through handleBulletHit, whether the projectile hit something, and reaching or passing it snaps
 * the projectile there. move returns false once the projectile has ended, either by a hit or by
 * touching the base, which ends the game.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile {
    public static Sprite sprite = null;
    public static GameLevel gameLevel;
    public int limit;
    public Rect bounds;
    public int x;
    public int y;
    /**
     * This is read when the object is built, so Projectile.sprite must be set before the first
     * projectile is created.
     */
    public int speed = sprite.frameWidth;
    public byte direction;

    public Projectile(int x, int y, int limit, byte direction) {
        this.x = x;
        this.y = y;
        this.limit = limit;
        this.direction = direction;
        // The hit box is a square of speed by speed, and move updates only its left and top.
        this.bounds = new Rect(this.x, this.y, this.speed, this.speed);
    }

    public boolean move() {
        int startX = this.x;
        int startY = this.y;
        switch (this.direction) {
            case 0:
                this.y -= this.speed;
                this.bounds.top = this.y;
                // With speed 8 moving up from y 40 toward limit 32, y becomes 32 and the level is
                // consulted; on a miss, limit moves on to 24.
                if (this.y <= this.limit) {
                    this.y = this.limit;
                    this.bounds.top = this.y;
                    if (gameLevel.handleBulletHit(this)) {
                        return false;
                    }
                    this.limit -= this.speed;
                    break;
                }
                break;
            case 1:
                this.x += this.speed;
                this.bounds.left = this.x;
                if (this.x >= this.limit) {
                    this.x = this.limit;
                    this.bounds.left = this.x;
                    if (gameLevel.handleBulletHit(this)) {
                        return false;
                    }
                    this.limit += this.speed;
                    break;
                }
                break;
            case 2:
                this.y += this.speed;
                this.bounds.top = this.y;
                if (this.y >= this.limit) {
                    this.y = this.limit;
                    this.bounds.top = this.y;
                    if (gameLevel.handleBulletHit(this)) {
                        return false;
                    }
                    this.limit += this.speed;
                    break;
                }
                break;
            case 3:
                this.x -= this.speed;
                this.bounds.left = this.x;
                if (this.x <= this.limit) {
                    this.x = this.limit;
                    this.bounds.left = this.x;
                    if (gameLevel.handleBulletHit(this)) {
                        return false;
                    }
                    this.limit -= this.speed;
                    break;
                }
                break;
        }
        // The base check is skipped when the position is unchanged, as for a direction outside 0
        // to 3.
        if ((this.x == startX && this.y == startY) || this.bounds.intersect(gameLevel.baseRect) == null) {
            return true;
        }
        gameLevel.baseDestroyed = true;
        GameLevel.gameInstance.gameover = true;
        int centerX = gameLevel.baseRect.getCenterX();
        int centerY = gameLevel.baseRect.getCenterY();
        gameLevel.addExplosion((byte) 1, centerX, centerY);
        GameMain.instance.play(3);
        // The view is scrolled to the top-left corner of the base.
        gameLevel.updateScroll(gameLevel.baseRect.left, gameLevel.baseRect.top);
        return false;
    }

    public void draw(Graphics graphics) {
        // Frame 0 serves up and down, and frame 1 serves right and left.
        sprite.drawFrame(graphics, this.x, this.y, this.direction & 1);
    }
}
