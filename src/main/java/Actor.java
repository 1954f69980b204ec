/*
 * Models a tile-based actor that moves in 16-pixel steps, carries lives and at most one bullet,
 * and blinks briefly after a reset. A move request shifts the position and bounds by one step,
 * asks the shared level whether that spot is blocked, and records it as the target only if it is
 * free. update then slides x and y toward the target by speed each call and advances the bullet.
 * The static currentLevel and blinkSprite are shared by every actor and must be set before actors
 * move, fire or render; setTilePosition must run before any move because it creates bounds.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor {
  public Sprite sprite;
  public int lives;
  public boolean blinking;
  public static GameLevel currentLevel;
  public static Sprite blinkSprite;
  public Projectile bullet;
  /**
   * x and y are pixel positions; while targetX or targetY differ from them the actor counts as
   * moving, and step closes the gap by speed per call.
   */
  public int x, y, speed, frame, targetX, targetY;
  public Rect bounds;
  public byte direction;
  /**
   * A frame count from GameMain.frameCount; render keeps blinking set until the count passes this
   * value.
   */
  public long blinkUntil;
  public int spareLives;
  public Actor() {
    reset();
  }

  public Actor(Sprite actorImg) {
    sprite = actorImg;
    spareLives = 1;
    reset();
  }

  public void reset() {
    direction = 0;
    // With speed 4, a 16-pixel move takes four step calls, e.g. x 32 to 36, 40, 44, 48, landing
    // exactly on the target.
    speed = 4;
    lives = 1;
    bullet = null;
    frame = 0;
    // A fresh actor blinks for about five frames, and loseLife ignores hits while blinking, so
    // this also gives brief protection after a reset.
    blinking = true;
    blinkUntil = GameMain.frameCount + 5;
  }

  public void setTilePosition(int tileX, int tileY) {
    // Tiles are 32 pixels, so tile (2, 3) puts the actor at (64, 96) with no pending move.
    x = tileX * 32;
    y = tileY * 32;
    targetX = x;
    targetY = y;
    bounds = new Rect(x, y, sprite.frameWidth, sprite.frameHeight);
  }

  public boolean isBlocked() {
    return currentLevel.isBlocked(this);
  }

  // Each move probes a step of 16 pixels and only sets the target when it is free.
  public void moveDown() {
    if (isMoving()) {
      return;
    }
    direction = 2;

    // Both y and bounds are shifted so the level check, which receives this actor, sees the probed
    // position rather than the current one.
    y += 16;
    bounds.translate(0, 16);
    if (!isBlocked()) {
      targetY = y;
    }
    // The probe is undone right away; the actor reaches the new spot only gradually through step.
    y -= 16;
    bounds.top = y;
  }

  public void moveUp() {
    if (isMoving()) {
      return;
    }
    direction = 0;

    y -= 16;
    bounds.translate(0, -16);
    if (!isBlocked()) {
      targetY = y;
    }
    y += 16;
    bounds.top = y;
  }

  public void moveRight() {
    if (isMoving()) {
      return;
    }
    direction = 1;

    x += 16;
    bounds.translate(16, 0);
    if (!isBlocked()) {
      targetX = x;
    }
    x -= 16;
    bounds.left = x;
  }

  public void moveLeft() {
    if (isMoving()) {
      return;
    }
    direction = 3;

    x -= 16;
    bounds.translate(-16, 0);
    if (!isBlocked()) {
      targetX = x;
    }
    x += 16;
    bounds.left = x;
  }

  public boolean isMoving() {
    return (targetX != x) || (targetY != y);
  }

  public void step() {
    if (x != targetX) {
      // This local direction is a signed pixel delta and hides the facing field of the same name.
      int direction = x < targetX ? speed : -speed;
      x += direction;
      bounds.left = x;
    }

    if (y != targetY) {
      int direction = y < targetY ? speed : -speed;
      y += direction;
      bounds.top = y;
    }

    frame++;
    // The animation frame wraps over the sprite's columns, so with 4 columns it cycles 0, 1, 2, 3,
    // 0.
    frame %= sprite.columns;
  }

  public abstract void onDeath();

  public void loseLife() {
    // Hits during the blink period are ignored entirely.
    if (blinking) {
      return;
    }
    lives--;
    if (lives < 1) {
      // The explosion is placed 8 pixels in from the actor's top-left corner.
      currentLevel.addExplosion((byte) 1, x + 8, y + 8);
      onDeath();
    } else {
      GameMain.instance.play(5);
    }
  }

  public void fire() {
    // An actor has at most one bullet at a time and none after its last life.
    if ((bullet != null) || (lives < 1)) {
      return;
    }

    // The level decides how far the new bullet may travel from this actor in its current facing.
    int projectileLimit = currentLevel.findBulletLimit(this);
    int ox = x + 4;
    int oy = y + 4;
    bullet = new Projectile(ox, oy, projectileLimit, direction);
  }

  public boolean interact(Actor another, boolean dealDamage) {
    if (bullet == null) {
      return false;
    }
    if (another.lives < 1) {
      return false;
    }

    if (bullet.bounds.intersect(
        new Rect(another.x, another.y, sprite.frameWidth, sprite.frameHeight))
        != null) {
      currentLevel.addExplosion(
          (byte) 0,
          bullet.bounds.getCenterX(),
          bullet.bounds.getCenterY());
      if (dealDamage) {
        another.loseLife();
      }
      bullet = null;
      // true only when the bullet struck the actor; when two bullets meet, both are removed and
      // the result is false.
      return true;
    } else if ((another.bullet != null)
        && (bullet.bounds.intersect(another.bullet.bounds) != null)) {
      currentLevel.addExplosion(
          (byte) 0,
          another.bullet.bounds.getCenterX(),
          another.bullet.bounds.getCenterY());
      currentLevel.addExplosion(
          (byte) 0,
          bullet.bounds.getCenterX(),
          bullet.bounds.getCenterY());

      another.bullet = null;
      bullet = null;
    }
    return false;
  }

  public void update() {
    if (GameMain.instance.isPaused) {
      return;
    }
    // The bullet keeps flying even when the level is ending or the game is over; only a pause
    // freezes it.
    if ((bullet != null) && (!bullet.move())) {
      bullet = null;
    }

    if (!GameMain.instance.levelEnding && !GameMain.instance.gameover) {
      if (isMoving()) {
        step();
      }
    }
  }

  public void render(Graphics graphics) {
    if (bullet != null) {
      bullet.draw(graphics);
    }
    if (lives > 0) {
      sprite.drawFrame(graphics, x, y, direction);
    }
    if (blinking) {
      blinkSprite.drawFrame(graphics, x, y, GameMain.frameCount % blinkSprite.columns);
      // Blinking is cleared only here, so an actor that is never rendered stays protected.
      blinking = blinkUntil > GameMain.frameCount;
    }
  }
}
