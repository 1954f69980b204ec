/*
 * Runs computer-controlled enemies of kinds 0 to 3, each drawn from a sprite sheet that
 * spriteForKind loads on first use and keeps in static fields shared by every enemy of that kind
 * until clearImages drops them. The constructor sets per-kind speed and lives on top of reset(),
 * places the enemy on a tile and starts a 20-frame blink. update uses timer to switch between
 * firing in place and moving. isBlocked reacts to other enemies, the player and terrain by
 * turning, firing or arming timer.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
    public static Sprite habichtSprite;
    public static Sprite benSprite;
    public static Sprite hunterSprite;
    public static Sprite suitSprite;
    public byte kind;
    /**
     * Countdown read by update: while it is 0 or more the enemy fires in place, and once it is
     * negative the enemy moves; isBlocked sets it to 4 or 0.
     */
    public int timer;
    /**
     * Item id released on death, or -1 for none; render overlays the carried item while it is set.
     */
    public int dropId;
    public int frames;

    public static Sprite spriteForKind(byte kind) {
        try {
            switch (kind) {
                case 0:
                    if (suitSprite == null) {
                        suitSprite = new Sprite("suit", 1, 4);
                    }
                    return suitSprite;
                case 1:
                    if (habichtSprite == null) {
                        habichtSprite = new Sprite("habicht", 1, 4);
                    }
                    return habichtSprite;
                case 2:
                    if (benSprite == null) {
                        benSprite = new Sprite("ben", 1, 4);
                    }
                    return benSprite;
                case 3:
                    if (hunterSprite == null) {
                        hunterSprite = new Sprite("hunter", 1, 4);
                    }
                    return hunterSprite;
                default:
                    // An unknown kind is logged by the catch below and yields a null sprite.
                    throw new Exception("ID Not match");
            }
        } catch (Exception e) {
            GameMain.log("Monster GetType:" + kind + "Err " + e.toString());
            return null;
        }
    }

    public static void clearImages() {
        suitSprite = null;
        habichtSprite = null;
        benSprite = null;
        hunterSprite = null;
        System.gc();
    }

    public Enemy(byte kind, int tileX, int tileY) {
        this.kind = kind;
        this.sprite = spriteForKind(kind);
        reset();
        this.timer = 0;
        this.frames = 0;
        switch (kind) {
            case 0:
                this.speed = 2;
                this.frames = 2;
                break;
            case 1:
                this.frames = 2;
                break;
            case 2:
                this.lives = 2;
                break;
            case 3:
                this.lives = 3;
                this.speed = 2;
                break;
        }
        setTilePosition(tileX, tileY);
        this.dropId = -1;
        this.blinkUntil = GameMain.frameCount + 20;
    }

    /**
     * A carried item is placed where the enemy died, for Player2.useItem to pick up. kills
     * gets one more count for this kind, and removal from enemies stops this enemy blocking
     * others.
     */
    public void onDeath() {
        if (this.dropId > -1) {
            currentLevel.droppedItem = this.dropId;
            currentLevel.droppedItemRect = new Rect(this.x, this.y, this.sprite.frameWidth, this.sprite.frameHeight);
        }
        currentLevel.kills[this.kind]++;
        currentLevel.enemies.removeElement(this);
    }

    public boolean isBlocked() {
        Enumeration pending = currentLevel.enemies.elements();
        while (pending.hasMoreElements()) {
            Enemy enemy = (Enemy) pending.nextElement();
            // Overlap with another enemy only picks a new random direction before reporting the
            // enemy as blocked.
            if (enemy != this && this.bounds.intersect(enemy.bounds) != null) {
                chooseDirection();
                return true;
            }
        }
        // Touching the player fires and zeroes timer, so the next update fires once more before
        // the enemy moves again.
        if (this.bounds.intersect(currentLevel.player.bounds) != null) {
            fire();
            this.timer = 0;
            return true;
        } else if (super.isBlocked()) {
            // Terrain sets timer to 4: the enemy then fires on each of the next five updates,
            // picks a new direction on the fourth, when timer has dropped to 0, and moves on the
            // sixth.
            this.timer = 4;
            return true;
        } else {
            return false;
        }
    }

    public void chooseDirection() {
        // moveInDirection reads the value as 0 up, 1 right, 2 down, 3 left, and any other value
        // leaves the enemy still.
        this.direction = (byte) GameMain.randomInt(4);
    }

    public void moveInDirection(byte direction) {
        switch (direction) {
            case 0:
                moveUp();
                return;
            case 1:
                moveRight();
                return;
            case 2:
                moveDown();
                return;
            case 3:
                moveLeft();
                return;
            default:
                return;
        }
    }

    public void update() {
        super.update();
        // AI stops while the first item timer is positive, during the intro, level end or game
        // over, and while blinking is set.
        if (currentLevel.itemTimers[0] > 0 || GameMain.instance.introActive || GameMain.instance.levelEnding || GameMain.instance.gameover || this.blinking) {
            return;
        }
        if (isMoving()) {
            return;
        }
        // The post-decrement compares the old value: from timer 0 this pass fires and leaves -1,
        // and every later pass moves, firing as well one time in four.
        if (this.timer-- < 0) {
            moveInDirection(this.direction);
            if (GameMain.randomInt(4) == 0) {
                fire();
                return;
            }
            return;
        }
        fire();
        if (this.timer == 0) {
            chooseDirection();
        }
    }

    public void render(Graphics graphics) {
        // A blinking enemy is drawn only on odd frames, which gives a flicker.
        if (!this.blinking || (GameMain.frameCount & 1) != 0) {
            super.render(graphics);
            if (this.dropId > -1) {
                Sprite sprite = currentLevel.containedSprite;
                sprite.drawFrame(graphics, this.x, this.y, GameMain.frameCount % sprite.columns);
            }
        }
    }
}
