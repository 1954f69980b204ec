/*
 * Holds the player-controlled actor. setInput records which game actions are held, and update
 * turns the held direction into a turn or a move and then checks for a dropped item to pick up.
 * lives is the current life, set to 1 by resetPlayer, while spareLives counts the respawns left.
 * Once lives falls below 1 and the blink window has passed, update respawns the player for as long
 * as spares remain.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

public class Player2 extends Actor {
    public GameMain engine;
    public final int maxLives = 9;
    public final int moveStep = 3;
    public boolean right;
    public boolean left;
    public boolean up;
    public boolean down;
    public boolean fire;

    /**
     * addLife() raises spareLives, onDeath() lowers it, and the game ends once it drops below 0.
     * currentLevel must be set before construction, since the engine is read from it.
     */
    public Player2(Sprite sprite) {
        super(sprite);
        this.spareLives = 2;
        this.engine = currentLevel.gameInstance;
    }

    public void clearInputs() {
        this.up = false;
        this.down = false;
        this.right = false;
        this.left = false;
        this.fire = false;
    }

    public void resetPlayer() {
        // Respawn at tile 3,10 with one life and speed 4, blinking for 40 frames, with the scroll
        // moved to the new spot at once.
        setTilePosition(3, 10);
        currentLevel.updateScroll(this.x, this.y);
        reset();
        clearInputs();
        this.speed = 4;
        this.lives = 1;
        this.blinking = true;
        this.blinkUntil = GameMain.frameCount + 40;
    }

    /**
     * Any overlap with an enemy in enemies blocks the player before terrain is checked.
     */
    public boolean isBlocked() {
        Enumeration pending = currentLevel.enemies.elements();
        while (pending.hasMoreElements()) {
            Enemy enemy = (Enemy) pending.nextElement();
            if (this.bounds.intersect(enemy.bounds) != null) {
                return true;
            }
        }
        return super.isBlocked();
    }

    public boolean addLife() {
        this.spareLives++;
        // The cap undoes the increment: at 9 spares, adding gives 10, which is set back to 9, and
        // false is returned.
        if (this.spareLives > 9) {
            this.spareLives = 9;
            return false;
        }
        return true;
    }

    /**
     * Starting from 2 spare lives, the third death takes the counter to -1 and ends the game.
     */
    public void onDeath() {

        this.engine.vibrate(1000);
        // While this 10-frame window lasts, update keeps running the player even with no lives
        // left.
        this.blinkUntil = GameMain.frameCount + 10;
        this.spareLives--;
        if (this.spareLives < 0) {
            this.engine.gameover = true;
            // Sound 3 is also what Projectile plays when the base is destroyed.
            GameMain.instance.play(3);
        }
    }

    /**
     * Any other game action is ignored.
     */
    public void setInput(int gameAction, boolean value) {
        switch (gameAction) {
            case Canvas.UP: {
                this.up = value;
                return;
            }
            case Canvas.DOWN: {
                this.down = value;
                return;
            }
            case Canvas.RIGHT: {
                this.right = value;
                return;
            }
            case Canvas.LEFT: {
                this.left = value;
                return;
            }
            case Canvas.FIRE: {
                this.fire = value;
                return;
            }
            default:
                return;
        }
    }

    public void step() {
        super.step();
        // Keeps the view scrolled to the player after each step.
        currentLevel.updateScroll(this.x, this.y);
    }

    public void update() {
        // Nothing runs while the level is ending, not even a respawn.
        if (this.engine.levelEnding) {
        } else if (this.lives >= 1 || this.blinkUntil >= GameMain.frameCount) {
            super.update();
            if (this.blinking) {
                // Blinking ends once frameCount reaches blinkUntil.
                this.blinking = this.blinkUntil > GameMain.frameCount;
            }
            // A held direction that differs from the facing only turns the player, and the move
            // comes on a later update while the key is still held. Up wins over down, down over
            // right, and right over left.
            if (!isMoving()) {
                if (this.up) {
                    if (this.direction != 0) {
                        this.direction = 0;
                    } else {
                        moveUp();
                    }
                } else if (this.down) {
                    if (this.direction != 2) {
                        this.direction = 2;
                    } else {
                        moveDown();
                    }
                } else if (this.right) {
                    if (this.direction != 1) {
                        this.direction = 1;
                    } else {
                        moveRight();
                    }
                } else if (this.left) {
                    if (this.direction != 3) {
                        this.direction = 3;
                    } else {
                        moveLeft();
                    }
                }
            }
            useItem();
            return;
        } else if (this.spareLives > -1) {
            resetPlayer();
        }
    }

    // Applies the dropped item once the player touches it
    public boolean useItem() {
        if (this.lives < 1) {
            return false;
        }
        // droppedItem is -1 when no drop lies on the field; Enemy.onDeath sets it together with
        // droppedItemRect.
        if (currentLevel.droppedItem > -1) {

            boolean isConsumed = this.bounds.intersect(currentLevel.droppedItemRect) != null;
            if (isConsumed) {
                // Each pickup plays sound 4 and adds 15 to the score.
                GameMain.instance.play(4);
                switch (currentLevel.droppedItem) {
                    case 0:
                        // Enemy.update runs no AI while itemTimers[0] is positive.
                        currentLevel.itemTimers[0] = GameMain.frameCount + 100;
                        this.engine.score += 15;
                        break;
                    case 1:
                        currentLevel.destroyAllEnemies();
                        this.engine.score += 15;
                        break;
                    case 2:
                        addLife();
                        this.engine.score += 15;
                        break;
                    case 3:
                        currentLevel.itemTimers[1] = GameMain.frameCount + 100;
                        this.engine.score += 15;
                        currentLevel.buildBaseWalls(false);
                        break;
                    case 4:
                        // Item 4 makes the player blink for 100 frames and sets the third item
                        // timer to the same end frame.
                        this.blinking = true;
                        this.blinkUntil = GameMain.frameCount + 100;
                        currentLevel.itemTimers[2] = GameMain.frameCount + 100;
                        this.engine.score += 15;
                        break;
                    default:
                        break;
                }
                // Any touched drop, even one with an unknown id, is cleared, so it can be taken
                // only once.
                currentLevel.droppedItem = -1;
            }
        }
        return false;
    }
}
