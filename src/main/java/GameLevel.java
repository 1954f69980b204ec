/*
 * Holds the state of one playable level and renders it each frame. loadLevel reads a level
 * resource, and buildMap prerenders floor, walls and blocks into levelImage while filling tileMap,
 * a 44x44 grid of 16-pixel cells, and wallGrid, a grid of 32-pixel tiles holding Wall objects.
 * paintGame is the frame step: it moves the player, spawns enemies from spawnQueue, draws the
 * scrolled level and actors, ages the item timers, draws the HUD and decides when the level ends.
 * The constructor publishes this object through static fields on Actor, Wall and Projectile, and
 * must run before loadLevel, which must run before paintGame.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel {

    public final byte tileSize = 32;
    public final byte halfTile = 16;
    public final byte mapCols = 44 >> 1;
    public final byte mapRows = 44 >> 1;

    public final byte PHASE_WAIT = 0;
    public final byte PHASE_SPAWN = 1;
    public final byte PHASE_ACTIVE = 2;

    /**
     * Absolute frame numbers at which three timed item effects end, with 0 meaning inactive;
     * loadLevel zeroes them, and paintGame clears each one once its frame has passed.
     */
    public int[] itemTimers = {0, 0, 0};
    public Image levelImage;
    public Vector overlayTiles;
    public Vector effects;
    public Vector enemies;

    public final byte kindMove = 0;
    public final byte kindShoot = 1;
    public final byte kindDash = 2;
    public final byte kindBlast = 3;
    public final byte kindSpawn = 4;
    public final byte kindHeal = 5;

    public Sprite playerSprite;
    public Sprite bulletSprite;
    public Sprite explodeSprite;
    public Sprite blockSprite;
    public Sprite baseSprite;
    public Sprite explode2Sprite;
    public Sprite containedSprite;
    public Sprite itemSprite;
    public Sprite floorSprite;
    public Sprite brickSprite;
    public Sprite overlaySprite;

    /**
     * Copy of GameMain.instance taken when this class is first initialized; some code below reads
     * GameMain.instance directly instead.
     */
    public static GameMain gameInstance = GameMain.instance;
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int hudHeight;

    // 滚屏相关
    public int cameraBaseX, cameraBaseY, scrollX, scrollY, maxScrollX, maxScrollY;

    public Rect viewRect;
    /**
     * The base is tile column 5, row 10 in level pixels. isBlocked treats it as solid for actors,
     * and paintGame draws baseSprite at its corner.
     */
    public Rect baseRect;

    public boolean baseDestroyed;
    public Player2 player;
    /**
     * bannerY is the baseline of the end banner, started below the screen by loadLevel; levelTheme
     * is the stored theme byte plus one.
     */
    public int bannerY, levelTheme, levelId;

    public int[] kills;

    public final int maxActive = 4;
    public int spawnTimer;
    /**
     * Index into spawnPoints that wraps to 0 after the last entry; loadLevel doesn't reset it, so
     * spawn points keep rotating across levels.
     */
    public int spawnIndex;

    public final byte cmdNone = 0x00;
    public final byte cmdFire = 0x01;

    public final byte[] delayTable = {0x00, 0x0a, (byte) 0xa0, (byte) 0xaa};

    public final byte spawnRange = 1 << 4;

    /**
     * Item frame index of the pickup lying on the map, or -1 for none; a value of 2 keeps the
     * level from ending.
     */
    public int droppedItem;
    public Rect droppedItemRect;
    public int enemyIndex;

    /**
     * spawnNextEnemy takes these in turn and passes the low nibble, then the high nibble, to the
     * Enemy constructor.
     */
    public final byte[] spawnPoints = {0x00, 0x0a, 0x05};
    /**
     * One type byte per enemy, in spawn order; the low nibble goes to Enemy, and bit 0x10 marks an
     * enemy that carries an item.
     */
    public byte[] spawnQueue;

    /**
     * Each pair packs a position (low nibble column, high nibble row in wallGrid) and a
     * quarter-cell mask. buildBaseWalls places these walls.
     */
    public final byte[][] baseWalls = {
            {(byte) 0x94, 0x08},
            {(byte) 0x95, 0x0c},
            {(byte) 0x96, 0x04},
            {(byte) 0xa4, 0x0a},
            {(byte) 0xa6, 0x05}
    };

    /**
     * Indexed [row][column] in 16-pixel cells, where 0 is empty and any other value is a wall
     * kind; isBlocked and findBulletLimit read it, while buildMap and Wall write it.
     */
    public byte[][] tileMap;
    /**
     * Indexed [row][column] in 32-pixel tiles, null where no Wall stands; handleBulletHit nulls an
     * entry once all of its cells are gone.
     */
    public Wall[][] wallGrid;

    // 构造函数
    public GameLevel() {
        // A failure here is only logged and may leave later sprites or fields unset, but the
        // static links below are set regardless.
        try {
            playerSprite = new Sprite("player", 1, 4);
            bulletSprite = new Sprite("bullet", 2, 1);
            explodeSprite = new Sprite("explosion", 5, 1);
            blockSprite = new Sprite("block", 2, 2);
            baseSprite = new Sprite("base", 3, 2);
            explode2Sprite = new Sprite("explode_2", 4, 1);
            containedSprite = new Sprite("contained", 5, 1);
            Actor.blinkSprite = new Sprite("baria", 6, 1);
            itemSprite = new Sprite("item", 5, 1);
            Projectile.sprite = bulletSprite;
            player = new Player2(playerSprite);

            overlayTiles = new Vector();
            enemies = new Vector();
            effects = new Vector();

            // The whole map is prerendered into this 352-pixel square, and its size also bounds
            // actors and bullets and sets the scroll limits.
            levelImage = Image.createImage(352, 352);

            hudHeight = 32;
            offsetX = 0;
            offsetY = hudHeight;
            viewWidth = Sprite.clipWidth;
            // The play area sits under a HUD strip of hudHeight pixels, so a 240x320 clip gives a
            // 240x288 area starting at y 32.
            viewHeight = Sprite.clipHeight - hudHeight;

            // 摄像机中心点
            cameraBaseX = offsetX + (viewWidth - 32) / 2;
            // These anchors center a 32-pixel tile in the view: with viewWidth 240, cameraBaseX is
            // (240 - 32) / 2 = 104.
            cameraBaseY = offsetY + (viewHeight - 32) / 2;
            scrollX = 0;
            scrollY = 0;
            // 最大偏移量 = 地图尺寸 - 游戏区
            maxScrollY = Math.max(levelImage.getHeight() - viewHeight, 0);
            // With a 288-pixel view height, maxScrollY is 352 - 288 = 64. A view at least as large
            // as the map gives 0, which stops that axis from scrolling.
            maxScrollX = Math.max(levelImage.getWidth() - viewWidth, 0);

            viewRect = new Rect(offsetX, offsetY, viewWidth, viewHeight);
            baseRect = new Rect(160, 320, 32, 32);
        }
        catch (Exception ex) {
            GameMain.log("Game Play:" + ex.toString());
        }

        // Wall constructors and Wall.draw read Wall.level for tileSize, tileMap and sprites, so
        // these links must be set before buildMap runs.
        Actor.currentLevel = this;
        Wall.level = this;
        Projectile.gameLevel = this;
    }

    /**
     * The resource holds a theme byte, then a wall count followed by two bytes per wall, then a
     * spawn count followed by one byte per enemy. If the resource can't be read, the method
     * returns having reset only levelId, overlaySprite and the enemy images.
     */
    public void loadLevel(int levelIndex) {
        levelId = levelIndex;
        byte[] data = null;
        Sprite tileSprite = null;
        int pos = 0;
        overlaySprite = null;
        System.gc();
        Enemy.clearImages();
        try {
            data = GameMain.readResource(this.getClass(), "/" + levelId
                    + ".AIL");
        }
        catch (IOException e) {
            GameMain.log("Get Level:" + e.toString());
        }

        if (data == null) {
            return;
        }

        // 关卡主题
        levelTheme = data[pos++] + 1;

        // 固定方块
        byte[][] walls = new byte[data[pos++]][2];
        for (int i = 0; i < walls.length; i++) {
            walls[i][0] = data[pos++];
            walls[i][1] = data[pos++];
        }

        // 刷怪列表
        spawnQueue = new byte[data[pos++]];
        // The spawn list ends the data, so pos isn't advanced after copying it.
        System.arraycopy(data, pos, spawnQueue, 0, spawnQueue.length);

        // 加载图片
        GameMain.log("Loading Image");
        try {
            // Names use the stored theme + 1, so a stored 0 loads "theme_1" and "scb_1". On
            // failure the method returns with overlaySprite null and the map unbuilt.
            tileSprite = new Sprite("theme_" + levelTheme, 4, 1);
            overlaySprite = new Sprite("scb_" + levelTheme);
        }
        catch (Exception e) {
            GameMain.log("Load Theme:" + e.toString());
            return;
        }
        data = null;
        System.gc();

        try {

            // 构建地图
            buildMap(tileSprite, walls);

            // This runs only after the map is built; an exception is printed and leaves the rest
            // of the reset undone.
            player.resetPlayer();
            baseDestroyed = false;
            droppedItem = -1;

            itemTimers[0] = 0;
            itemTimers[1] = 0;
            itemTimers[2] = 0;

            // 提示文字的起始位置 (屏幕下方)
            bannerY = Sprite.clipHeight + gameInstance.font.getHeight();

            kills = new int[4];

            enemyIndex = 0;
            spawnTimer = GameMain.frameCount + 10;

            GameMain.log("end of StartLevel");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the level image, effects, player, grids and most sprites for garbage collection.
     * paintGame and loadLevel read these, so neither may run on this object afterwards.
     */
    public void unloadLevel() {
        levelImage = null;
        effects = null;
        playerSprite = null;
        bulletSprite = null;
        explodeSprite = null;
        blockSprite = null;
        Actor.blinkSprite = null;
        player = null;
        tileMap = null;
        wallGrid = null;
        System.gc();

    }

    /**
     * Runs each frame from paintGame outside the intro. It spawns at most one enemy per call, and
     * only when spawnTimer is due, fewer than maxActive enemies are alive and spawnQueue has
     * entries left.
     */
    public void spawnNextEnemy() {
        // 判断刷出怪物
        if (spawnTimer <= GameMain.frameCount && enemies.size() < maxActive
                && enemyIndex < spawnQueue.length) {
            Enemy enemy;
            byte type = spawnQueue[enemyIndex++];
            GameMain.log("NewBornEnemyID=" + type);

            byte point = spawnPoints[spawnIndex++];
            if (spawnIndex >= spawnPoints.length) {
                spawnIndex = 0;
            }
            enemy = new Enemy((byte) (type & 0x0F), (byte) (point & 0x0F),
                    (byte) ((point >> 4) & 0x0F));
            // A blocked spot undoes the queue step, so the same enemy is retried later. spawnIndex
            // has already advanced, so the retry uses the next point; spawnTimer is unchanged, so
            // the retry can come on the next frame.
            if (enemy.isBlocked()) {
                enemyIndex--;
                return;
            }

            // 初始化道具
            if ((type & 0x10) != 0) {
                enemy.dropId = GameMain.randomInt(itemSprite.columns);
            }

            // The switch compares the whole byte, so carriers with bit 0x10 never match and keep
            // the direction Enemy gave them; type 0x0a picks direction 1 or 3 at random.
            switch (type) {

                case 0x00:
                    enemy.direction = 1;
                    break;
                case 0x05:
                    enemy.direction = 3;
                    break;
                case 0x0a:
                    enemy.direction = (byte) (GameMain
                            .randomInt(2) == 0 ? 3
                            : 1);
                    break;
            }
            enemies.addElement(enemy);
            spawnTimer = GameMain.frameCount + 30;
        }

    }

    /**
     * Type 0 lasts until the next frame. Type 1 lasts three frames and plays sound 2. End frames
     * are absolute frame numbers.
     */
    public void addExplosion(byte type, int x, int y) {
        int baseX, baseY;
        switch (type) {

            case 0x00:
                // Centers the frame on (x, y): a 32-pixel-wide frame at x 100 starts at 84.
                baseX = x - (explodeSprite.frameWidth >> 1);
                baseY = y - (explodeSprite.frameHeight >> 1);
                effects.addElement(new TimedEffect(this, explodeSprite, baseX, baseY,
                        GameMain.frameCount + 1));
                break;
            case 0x01:
                baseX = x - (explode2Sprite.frameWidth >> 1);
                baseY = y - (explode2Sprite.frameHeight >> 1);
                effects.addElement(new TimedEffect(this, explode2Sprite, baseX, baseY,
                        GameMain.frameCount + 3));
                GameMain.instance.play(2);
                break;
        }
    }

    /**
     * Each draw advances the effect's own frame counter, so an effect steps through its sprite's
     * frames, one per call, until it expires.
     */
    public void drawExplosions(Graphics g) {
        TimedEffect fx;
        for (int i = 0; i < effects.size(); i++) {
            fx = (TimedEffect) effects.elementAt(i);
            // An endFrame of 0 never expires. Removing shifts the rest down, so i steps back.
            if (fx.endFrame > 0 && fx.endFrame < GameMain.frameCount) {
                effects.removeElementAt(i--);
                continue;
            }
            fx.draw(g);
        }
    }

    /**
     * Each overlay tile is an int[]{x, y} in level pixels, added by buildMap. The draw runs in the
     * loop's update step, after the element is fetched.
     */
    public void drawOverlayTiles(Graphics g) {
        int[] tile;
        // paintGame calls this after the actors and explosions, so these tiles are drawn over
        // them.
        for (Enumeration e = overlayTiles.elements(); e.hasMoreElements(); overlaySprite
                .drawCurrent(g, tile[0], tile[1])) {
            tile = (int[]) e.nextElement();
        }
    }

    /**
     * Returns true if the bullet leaves the level or strikes a wall cell. Only wallGrid is
     * consulted, so kind 3 and 4 blocks in tileMap don't stop bullets here.
     */
    public boolean handleBulletHit(Projectile bullet) {
        if (bullet.bounds.left < 0 || bullet.bounds.top < 0
                || bullet.bounds.getRight() > levelImage.getWidth()
                || bullet.bounds.getBottom() > levelImage.getHeight()) {
            return true;
        }
        // Every 32-pixel tile the bounds overlap is checked, and all of them can be hit: bounds
        // from x 60 to 70 cover columns 1 and 2.
        int firstCol = bullet.bounds.left / tileSize;
        int lastCol = Math.min(21, bullet.bounds.getRight() / tileSize);
        int firstRow = bullet.bounds.top / tileSize;
        int lastRow = Math.min(21, bullet.bounds.getBottom() / tileSize);

        boolean hit = false;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                Wall wall = wallGrid[row][col];
                if (wall != null && wall.onBulletHit(bullet)) {
                    if (wall.cells.isEmpty()) {
                        wallGrid[row][col] = null;
                    }
                    hit = true;
                }
            }
        }

        return hit;
    }

    /**
     * Returns the pixel coordinate where a shot in the actor's direction first meets a kind 1 or 2
     * cell. It scans tileMap outward across two neighbouring cells: direction 0 goes up the rows,
     * 2 down the rows, 1 right along the columns and 3 left along the columns.
     */
    public int findBulletLimit(Actor actor) {
        int moveByY = 0;
        int actorLeft, actorRight, actorTop, actorBottom, smallLeft;
        switch (actor.direction) {
            case 0:
                // Example: an actor at (50, 100) facing 0 scans rows 5 down to 0 in columns 3 and
                // 4, and a wall in row 4 returns 4 * 16 + 3 = 67. A y below 16 starts at row -1
                // and scans nothing.
                actorLeft = actor.y / halfTile - 1;
                actorRight = actor.x / halfTile;
                smallLeft = actorRight + 1;
                smallLeft = Math.min(smallLeft, 43);
                for (int row = actorLeft; row >= 0; row--) {
                    for (int col = actorRight; col <= smallLeft; col++) {
                        if (tileMap[row][col] == 1 || tileMap[row][col] == 2) {
                            return row * halfTile + 3;
                        }
                    }
                }
                break;

            case 1:
                // Example: x 100 starts at column 132 / 16 = 8. A wall there returns 7 * 16 + 5 =
                // 117, and no wall at all returns 44 * 16 = 704.
                actorLeft = (actor.x + tileSize) / halfTile;
                actorRight = 44;
                actorTop = actor.y / halfTile;
                actorBottom = actorTop + 1;
                actorBottom = Math.min(actorBottom, 43);
                for (int row = actorLeft; row < actorRight; row++) {
                    for (int col = actorTop; col <= actorBottom; col++) {
                        if (tileMap[col][row] == 1 || tileMap[col][row] == 2) {
                            return (row - 1) * halfTile + 5;
                        }
                    }
                }
                return actorRight * halfTile;
            case 2:
                actorLeft = (actor.y + tileSize) / halfTile;
                actorRight = 44;
                actorTop = actor.x / halfTile;
                actorBottom = actorTop + 1;
                actorBottom = Math.min(actorBottom, 43);
                for (int row = actorLeft; row < actorRight; row++) {
                    for (int col = actorTop; col <= actorBottom; col++) {
                        if (tileMap[row][col] == 1 || tileMap[row][col] == 2) {
                            return (row - 1) * halfTile + 5;
                        }
                    }
                }
                return actorRight * halfTile;
            case 3:
                actorLeft = actor.y / halfTile;
                actorRight = actor.x / halfTile - 1;
                smallLeft = actorLeft + 1;
                smallLeft = Math.min(smallLeft, 43);
                for (int row = actorRight; row >= 0; row--) {
                    for (int col = actorLeft; col <= smallLeft; col++) {
                        if (tileMap[col][row] == 1 || tileMap[col][row] == 2) {
                            return row * halfTile + 3;
                        }
                    }
                }
                break;
        }
        // Reached when direction 0 or 3 finds no wall, or for any other direction, and gives 0.
        return moveByY;
    }

    /**
     * Zeroes the one 16-pixel cell containing pixel (x, y); Wall.onBulletHit passes the top-left
     * corner of a destroyed cell.
     */
    public void clearTile(int x, int y) {
        tileMap[y / halfTile][x / halfTile] = 0;
    }

    /**
     * True when the bounds leave the level, overlap the base, or touch any nonzero cell in the 2x2
     * cells from their top-left. Kinds 3 and 4 block here even though findBulletLimit passes over
     * them.
     */
    public boolean isBlocked(Actor actor) {
        if (actor.bounds.left < 0 || actor.bounds.top < 0
                || actor.bounds.getRight() > levelImage.getWidth()
                || actor.bounds.getBottom() > levelImage.getHeight()) {
            return true;
        }
        if (actor.bounds.intersect(baseRect) != null) {
            return true;
        }
        // Example: bounds with top-left (40, 70) check rows 4 and 5 and columns 2 and 3.
        int currentX = actor.bounds.left / halfTile;
        int currentY = actor.bounds.top / halfTile;

        for (int row = currentY; row <= currentY + 1; row++) {
            for (int col = currentX; col <= currentX + 1; col++) {
                if (tileMap[row][col] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * true builds the base walls as kind 1, false as kind 2. Each call replaces their grid
     * entries, redraws them into levelImage and rewrites their tileMap cells. paintGame calls this
     * every frame while item timer 1 blinks.
     */
    public void buildBaseWalls(boolean brick) {
        Wall wall;
        Graphics g = levelImage.getGraphics();
        for (int i = 0; i < baseWalls.length; i++) {
            byte posX = (byte) (baseWalls[i][0] & 0x0F);
            byte posY = (byte) ((baseWalls[i][0] >> 4) & 0x0F);
            // The mask form creates cells only for the set quarters and stamps the new kind into
            // their tileMap cells, replacing the previous Wall in wallGrid.
            wall = new Wall(posX, posY, brick ? (byte) 1 : (byte) 2,
                    baseWalls[i][1]);
            wall.draw(g);
            wallGrid[posY][posX] = wall;
        }
    }

    /**
     * Rebuilds tileMap, wallGrid, levelImage and the floor and brick tiles from frames 0 and 1 of
     * the theme sprite and from the wall list, and empties overlayTiles and effects.
     */
    public void buildMap(Sprite tileSprite, byte[][] walls) {
        Graphics g = levelImage.getGraphics();
        // Old grids and tiles are released and gc is requested before the new arrays are
        // allocated, so the old copies can be reclaimed first.
        tileMap = null;
        floorSprite = null;
        brickSprite = null;
        wallGrid = null;
        System.gc();
        tileMap = new byte[44][44];
        wallGrid = new Wall[22][22];
        floorSprite = new Sprite();
        floorSprite.image = Image.createImage(tileSize, tileSize);
        brickSprite = new Sprite();
        // The brick image is halfTile square, so drawing frame 1 into it keeps only that frame's
        // top-left 16x16 pixels.
        brickSprite.image = Image.createImage(halfTile, halfTile);
        tileSprite.drawFrame(floorSprite.image.getGraphics(), 0, 0, 0);
        tileSprite.drawFrame(brickSprite.image.getGraphics(), 0, 0, 1);
        for (int y = 0; y < 22; y++) {
            for (int x = 0; x < 22; x++) {
                floorSprite.drawAt(g, x * tileSize, y * tileSize);
            }
        }
        overlayTiles.removeAllElements();
        effects.removeAllElements();
        for (int i = 0; i < walls.length; i++) {
            byte posX = (byte) (walls[i][0] & 0x0F);
            byte posY = (byte) ((walls[i][0] >> 4) & 0x0F);
            // Kinds 1 and 2 become Wall objects. Kinds 3 and 4 fill the 2x2 tileMap cells under
            // the block and draw tile frame 2 or 3. Kind 5 records an overlay tile position. Any
            // other kind is ignored.
            switch (walls[i][1]) {
                case 1:
                case 2:
                    Wall wall = new Wall(posX, posY, walls[i][1]);
                    wall.draw(g);
                    wallGrid[posY][posX] = wall;
                    break;
                case 3:
                case 4:
                    // A tile covers 2x2 cells: tile column 3, row 4 fills tileMap rows 8 and 9,
                    // columns 6 and 7.
                    int cellX = posX << 1;
                    int cellY = posY << 1;
                    tileMap[cellY][cellX] = walls[i][1];
                    tileMap[cellY][cellX + 1] = walls[i][1];
                    tileMap[cellY + 1][cellX] = walls[i][1];
                    tileMap[cellY + 1][cellX + 1] = walls[i][1];
                    tileSprite.drawFrame(g, posX * tileSize, posY * tileSize, 2 + walls[i][1] - 3);
                    break;
                case 5:
                    int[] tile = {posX * tileSize, posY * tileSize};
                    overlayTiles.addElement(tile);
                    break;
            }
        }
        // Runs last so base walls overwrite any file wall at the same position.
        buildBaseWalls(true);
    }

    // 更新偏移量
    public void updateScroll(int centerX, int centerY) {
        // Scroll stays 0 until the center passes the camera anchor, then follows it up to the
        // maximum. Example: with cameraBaseY 160 and maxScrollY 64, centerY 200 gives 40, and
        // centerY 260 gives 100, clamped to 64.
        if (centerY > cameraBaseY && maxScrollY > 0) {
            scrollY = centerY - cameraBaseY;
            if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }
        }
        else {
            scrollY = 0;
        }
        if (centerX > cameraBaseX && maxScrollX > 0) {
            scrollX = centerX - cameraBaseX;
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
        }
        else {
            scrollX = 0;
        }
    }

    /**
     * The explosion call is the loop's update step, so each enemy gets a type 1 explosion, with
     * its sound, at its center before the list is cleared.
     */
    public void destroyAllEnemies() {
        Enemy en;
        for (Enumeration e = enemies.elements(); e.hasMoreElements(); addExplosion(
                (byte) 1, en.bounds.getCenterX(), en
                        .bounds.getCenterY())) {
            en = (Enemy) e.nextElement();
        }
        enemies.removeAllElements();
    }

    /**
     * For each enemy, in order: update, hit the player, hit other enemies (only if bullet is
     * set), then be hit by the player. Rendering runs in the loop's update step, so each enemy is
     * drawn after all its interactions.
     */
    public void updateEnemies(Graphics g) {
        Enemy e1, e2;

        for (Enumeration e = enemies.elements(); e
                .hasMoreElements(); e1.render(g)) {
            e1 = (Enemy) e.nextElement();
            e1.update();

            // 敌人与玩家
            e1.interact(player, true);

            // 敌人对敌人
            if (e1.bullet != null)
                for (Enumeration inner = enemies.elements(); inner.hasMoreElements(); ) {
                    e2 = (Enemy) inner.nextElement();
                    if (e2 == e1) {
                        continue;
                    }
                    e1.interact(e2, false);
                }

            // 玩家与敌人
            player.interact(e1, true);
        }
    }

    /**
     * The player and spawns update before anything is drawn, and enemies update inside
     * updateEnemies while drawing, so each call both advances and paints one frame.
     */
    public void paintGame(Graphics g) {
        // 重置裁剪区
        Sprite.clipTo(g);

        // 基础背景色
        g.setColor(0x7B3108);
        g.fillRect(0, 0, Sprite.clipWidth, Sprite.clipHeight);

        // 玩家控制并且移动
        player.update();
        // No enemy spawns while the intro runs, so an elapsed spawnTimer lets the first spawn come
        // on the first frame after it.
        if (!gameInstance.introActive) {
            spawnNextEnemy();
        }

        // levelImage is placed at offset minus scroll, and the two translates put later draws in
        // level pixels: with offsetY 32 and scrollY 64, level y 320 lands at screen y 288.
        g.drawImage(levelImage, offsetX - scrollX, offsetY - scrollY, Graphics.TOP
                | Graphics.LEFT);
        g.translate(offsetX, offsetY);
        g.translate(-scrollX, -scrollY);

        if (player.spareLives >= 0) {
            player.render(g);
        }
        updateEnemies(g);

        // baseDestroyed shifts to the second set of frames: with n frames per set, frame f becomes f
        // + n.
        int baseFrame = GameMain.frameCount % baseSprite.columns;
        if (baseDestroyed)
            baseFrame += baseSprite.columns;
        baseSprite.drawFrame(g, baseRect.left, baseRect.top, baseFrame);
        drawExplosions(g);
        drawOverlayTiles(g);
        if (droppedItem > -1) {
            itemSprite.drawFrame(g, droppedItemRect.left, droppedItemRect.top, droppedItem);
            if ((GameMain.frameCount & 1) == 0) {
                Sprite.clipTo(g);
                g.setColor(0xFF0000);
                g.drawRect(droppedItemRect.left, droppedItemRect.top, itemSprite.frameWidth,
                        itemSprite.frameHeight);
            }
        }

        boolean[] flags = {false, false, false};
        // Each timer's flag blinks on even frames during its last 10 frames, and the timer resets
        // to 0 once passed. Before that window the flag shows steadily. Timer 1 also toggles the
        // base walls between kind 2 and kind 1, ending on kind 1.
        for (int i = itemTimers.length - 1; i >= 0; i--) {
            // Example: a timer of 100 shows steadily through frame 90, blinks on frames 91 to 100,
            // and is reset on frame 101.
            if (itemTimers[i] > 0
                    && itemTimers[i] - 10 < GameMain.frameCount) {
                flags[i] = (GameMain.frameCount & 1) == 0;
                if (itemTimers[i] < GameMain.frameCount) {
                    flags[i] = false;
                    itemTimers[i] = 0;
                }
                if (i == 1) {
                    buildBaseWalls(!flags[i]);
                }
                continue;
            }
            flags[i] = itemTimers[i] > 0;
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        Sprite.clipTo(g);
        g.setColor(0x7B3108);
        g.fillRect(0, 0, Sprite.clipWidth, hudHeight);
        playerSprite.drawFrame(g, 0, hudHeight - playerSprite.frameHeight, 2);
        try {
            Sprite.clipTo(g);
            g.setColor(0xFFFFFF);
            g.setFont(gameInstance.boldfont);
            g.drawString(player.spareLives > -1 ? ("x" + player.spareLives)
                    : "x--", 40, 2, Graphics.TOP | Graphics.LEFT);
            Enemy.spriteForKind((byte) 0).drawFrame(g, 178, hudHeight - playerSprite.frameHeight, 2);
            Sprite.clipTo(g);
            // Remaining enemies are the queued ones plus the alive ones: a queue of 20 with 12
            // spawned and 3 alive shows x11.
            String text = "x" + (spawnQueue.length - enemyIndex + enemies.size());
            g.drawString(text, 215, 2, Graphics.TOP | Graphics.LEFT);
            // Item icons sit one frame width apart from here; timer 0 shows item frame 0, and
            // timers 1 and 2 show frames 3 and 4.
            int iconX = 62 + gameInstance.boldfont.stringWidth(text);
            for (int i = flags.length - 1; i >= 0; i--) {
                if (flags[i]) {
                    int iconFrame = 0;
                    if (i > 0) {
                        iconFrame = i + 2;
                    }
                    itemSprite.drawFrame(g, iconX + itemSprite.frameWidth * i,
                            hudHeight - itemSprite.frameHeight, iconFrame);
                }
            }
            // The level ends when no enemy is alive or queued, no effect is playing and
            // droppedItem isn't 2.
            GameMain.instance.levelEnding = enemies.isEmpty()
                    && enemyIndex >= spawnQueue.length && effects.isEmpty()
                    && droppedItem != 2;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The banner rises 8 pixels per frame until it reaches centerY, and only then does
        // drawOutro run: starting from 340 with centerY 160, this takes 23 frames.
        if ((GameMain.instance.levelEnding)
                || (GameMain.instance.gameover)) {
            Sprite.clipTo(g);
            g.setColor(0xFFFFFF);
            g.setFont(gameInstance.boldfont);
            gameInstance.drawOutline(g,
                    GameMain.instance.gameover ? ("游戏结束") : ("过关"),
                    gameInstance.centerX, bannerY, Graphics.HCENTER | Graphics.BASELINE);
            if (bannerY > gameInstance.centerY) {
                bannerY = Math.max(bannerY - 8, gameInstance.centerY);
            }
            else {
                gameInstance.drawOutro(g);
            }
        }
    }

}
