import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {
    public static Sprite bossImage;
    public static Sprite ballImage;
    public static Sprite rareImage;
    public static Sprite typeImage;
    public byte kind;
    public int timer;
    public int dropId;
    public int frames;

    /**
     * Loads each kind's 1x4 sheet once and shares it among all enemies of that kind. An unknown
     * kind is logged and yields null.
     */
    public static Sprite spriteForKind(byte kind) {
        try {
            Sprite sprite;
            switch (kind) {
                case 0:
                    if (typeImage == null) {
                        typeImage = new Sprite("suit", 1, 4);
                    }
                    return typeImage;
                case 1:
                    if (bossImage == null) {
                        bossImage = new Sprite("habicht", 1, 4);
                    }
                    return bossImage;
                case 2:
                    if (ballImage == null) {
                        ballImage = new Sprite("ben", 1, 4);
                    }
                    return ballImage;
                case 3:
                    if (rareImage == null) {
                        rareImage = new Sprite("hunter", 1, 4);
                    }
                    sprite = rareImage;
                    break;
                default:
                    throw new Exception("ID Not match");
            }
            return sprite;
        } catch (Exception e) {
            GameMain.sysout("Monster GetType:" + kind + "Err " + e.toString());
            return null;
        }
    }

    /**
     * Drops the cached sheets; the next spriteForKind call loads them again.
     */
    public static void clearImages() {
        typeImage = null;
        bossImage = null;
        ballImage = null;
        rareImage = null;
        System.gc();
    }

    public Enemy(byte kind, int tileX, int tileY) {
        this.kind = kind;
        this.sprite = spriteForKind(kind);
        // reset() runs first, so the per-kind speed, frames and lives below are the values kept.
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
        // dropId -1 means the enemy carries no item.
        this.dropId = -1;
        this.blinkUntil = GameMain.frameCount + 20;
    }

    /**
     * A carried item is placed where the enemy died, for Player2.useItem to pick up. cooldowns
     * gets one more count for this kind, and removal from pendingEnemies stops this enemy blocking
     * others.
     */
    public void onDeath() {
        if (this.dropId > -1) {
            currentLevel.selectedSlot = this.dropId;
            currentLevel.targetRect = new Rect(this.x, this.y, this.sprite.frameWidth, this.sprite.frameHeight);
        }
        int[] counts = currentLevel.cooldowns;
        byte index = this.kind;
        counts[index] = counts[index] + 1;
        currentLevel.pendingEnemies.removeElement(this);
    }

    /**
     * Overlapping another enemy turns this one in a random direction. Touching the player attacks
     * and sets timer to 0. A terrain block sets timer to 4.
     */
    public boolean isBlocked() {
        Enumeration pending = currentLevel.pendingEnemies.elements();
        while (pending.hasMoreElements()) {
            Enemy enemy = (Enemy) pending.nextElement();
            if (enemy != this && this.bounds.intersect(enemy.bounds) != null) {
                chooseAction();
                return true;
            }
        }
        if (this.bounds.intersect(currentLevel.playerCtl.bounds) != null) {
            fire();
            this.timer = 0;
            return true;
        } else if (super.isBlocked()) {
            this.timer = 4;
            return true;
        } else {
            return false;
        }
    }

    public void chooseAction() {
        this.direction = (byte) GameMain.rand(4);
    }

    public void performAction(byte action) {
        switch (action) {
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
        if (currentLevel.flashTimers[0] > 0 || GameMain.instance.show || GameMain.instance.drain || GameMain.instance.gameover || this.blinking) {
            return;
        }
        if (isMoving()) {
            return;
        }
        // This is a post-decrement, so the old value is compared. From timer 4 after a wall hit,
        // the next five updates attack in place, choosing a new direction when timer reaches 0,
        // and the sixth, with timer at -1, moves.
        if (this.timer-- < 0) {
            performAction(this.direction);
            if (GameMain.rand(4) == 0) {
                fire();
                return;
            }
            return;
        }
        fire();
        if (this.timer == 0) {
            chooseAction();
        }
    }

    public void render(Graphics graphics) {
        // While blinking, the enemy is drawn only on odd frames, so it flickers. A carried item is
        // drawn over it, cycling through containedSprite frames.
        if (!this.blinking || (GameMain.frameCount & 1) != 0) {
            super.render(graphics);
            if (this.dropId > -1) {
                Sprite sprite = currentLevel.containedSprite;
                sprite.drawFrame(graphics, this.x, this.y, GameMain.frameCount % sprite.columns);
            }
        }
    }
}
