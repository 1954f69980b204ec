/*
 * Checks the rules behind the jobs directly on game objects, with the emulator started once so
 * that images, fonts and record stores work. Before each test the loop is held, gameover and the
 * score are cleared, and frameCount is fixed at 1000, so timers are measured from a known frame.
 * After each test the engine is put back on the menu state and the canvas is shown again. The
 * level helper builds level 1 with only the given walls. The place helper sets a tank's tile and
 * facing, and shoot runs one shell to its end on the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on levels built by the game's own code under the phone's device. */
public class RulesTest {
    /**
     * Rebuilt by level in each test that needs it.
     */
    private GameLevel lv;
    private Player2 p;
    /**
     * One offscreen 240 by 240 image shared by every paint call.
     */
    private static Graphics g;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        g = Image.createImage(240, 240).getGraphics();
    }

    @Before
    public void quietMenu() {
        Phone.hold();
        GameMain.instance.gameover = false;
        GameMain.instance.score = 0;
        GameMain.frameCount = 1000;
    }

    @After
    public void back() {
        Phone.engine.state = 2;
        Display.getDisplay(Phone.midlet).setCurrent(Phone.canvas);
    }

    /** Level 1's queue with only these walls (position byte, kind) besides the base's. */
    private void level(int... walls) throws Exception {
        lv = new GameLevel();
        lv.loadLevel(1);
        // Walls come as flat pairs, so level(0x55, 1, 0x57, 2) becomes the two entries {0x55, 1}
        // and {0x57, 2}.
        byte[][] w = new byte[walls.length / 2][];
        for (int i = 0; i < w.length; i++) {
            w[i] = new byte[] {(byte) walls[2 * i], (byte) walls[2 * i + 1]};
        }
        lv.buildMap(new Sprite("theme_1", 4, 1), w);
        p = lv.player;
        // The tests clear blinking, the state the shield item turns on, before a hit or a loseLife
        // call on the player.
        p.blinking = false;
    }

    private void place(Actor a, int col, int row, int direction) {
        a.setTilePosition(col, row);
        a.direction = (byte) direction;
    }

    /** Fires once and lets the shell fly until it stops; returns how many moves it took. */
    private int shoot(Actor a) {
        a.fire();
        int moves = 0;
        // Move returns false once the shell stops; the 100-move cap turns a shell that never stops
        // into a failure instead of a hang.
        while (a.bullet.move()) {
            assertTrue("the shell never stopped", ++moves < 100);
        }
        // Clearing the bullet lets the next shoot fire again.
        a.bullet = null;
        return moves;
    }

    @Test
    public void rectIntersectLeavesTouchingEdgesOutAndClipsOverlaps() {
        Rect r = new Rect(0, 0, 10, 10);
        // Rectangles that only share an edge do not intersect, on either axis and from either
        // side.
        assertNull(r.intersect(new Rect(10, 0, 5, 5)));
        assertNull(r.intersect(new Rect(0, 10, 5, 5)));
        assertNull(r.intersect(new Rect(-5, 0, 5, 5)));
        // An overlap is clipped to both rectangles: (5, -5, 10, 10) against (0, 0, 10, 10) leaves
        // left 5, top 0, width 5 and height 5.
        assertEquals("left=5,top=0,width=5,height=5", r.intersect(new Rect(5, -5, 10, 10)).toString());
        assertEquals("left=0,top=5,width=3,height=5", r.intersect(new Rect(-2, 5, 5, 10)).toString());
    }

    @Test
    public void shellsChipBrick4PxAHitStopAtSteelAndAtTheEdge() throws Exception {
        // Brick, kind 1, at 0x55 and steel, kind 2, at 0x57; the player fires up at each from two
        // rows below.
        level(0x55, 1, 0x57, 2);
        place(p, 5, 7, 0);
        Rect lowerLeft = (Rect) lv.wallGrid[5][5].cells.elementAt(2);
        for (int hit = 1; hit <= 3; hit++) {
            shoot(p);
            // Each hit takes 4 pixels off the lower-left quarter's height: 12, 8 and then 4.
            assertEquals(16 - 4 * hit, lowerLeft.height);
        }
        assertEquals(1, lv.tileMap[11][10]);
        shoot(p);
        // The fourth hit removes the quarter and clears its tileMap cell, while the cell above
        // stays set.
        assertFalse(lv.wallGrid[5][5].cells.contains(lowerLeft));
        assertEquals(0, lv.tileMap[11][10]);
        assertEquals(1, lv.tileMap[10][10]);

        place(p, 7, 7, 0);
        shoot(p);
        // Steel keeps all four quarters at full height.
        assertEquals(4, lv.wallGrid[5][7].cells.size());
        assertEquals(16, ((Rect) lv.wallGrid[5][7].cells.elementAt(2)).height);

        place(p, 0, 7, 3);
        // Facing left from column 0, the shell must stop at the level edge within the cap in
        // shoot.
        shoot(p);
    }

    @Test
    public void blockingAndTheNearestWallAlongTheWay() throws Exception {
        // Kind 3 at 0x33, kind 1 at 0x13 and kind 5 at 0x36; the messages below name what each
        // does to a tank.
        level(0x33, 3, 0x13, 1, 0x36, 5);
        place(p, 3, 4, 0);
        assertFalse(p.isBlocked());
        // Moving the bounds one 16-pixel tile up puts the tank onto the kind 3 tile.
        p.bounds.top -= 16;
        assertTrue("terrain blocks", p.isBlocked());
        place(p, 6, 3, 0);
        assertFalse("a pickup does not block", p.isBlocked());
        place(p, 0, 0, 0);
        p.bounds.left = -1;
        assertTrue("outside the level", p.isBlocked());
        place(p, 5, 9, 0);
        p.bounds.top += 16;
        assertTrue("the base", p.isBlocked());

        place(p, 3, 5, 0);
        // Facing up from (3, 5), the shell passes over the kind 3 tile and stops at the brick,
        // giving 3 * 16 + 3 = 51.
        assertEquals("terrain is passed over, the brick beyond found", 3 * 16 + 3, lv.findBulletLimit(p));
        place(p, 3, 5, 1);
        // With nothing to the right the limit is 704; at row 0 facing up it is 0.
        assertEquals(704, lv.findBulletLimit(p));
        place(p, 8, 0, 0);
        assertEquals(0, lv.findBulletLimit(p));
    }

    @Test
    public void spawningRetriesABlockedTileCarriesItemsAndKeepsFourAlive() throws Exception {
        level();
        lv.spawnQueue = new byte[] {0x00, 0x11, 0x02, 0x03, 0x00};
        lv.enemyIndex = 0;
        lv.spawnIndex = 0;
        // With the timer equal to frameCount, the first spawn may happen now.
        lv.spawnTimer = GameMain.frameCount;
        lv.enemies.addElement(new Enemy((byte) 0, 0, 0));
        lv.spawnNextEnemy();
        // The first spawn point is taken by the enemy at (0, 0), so the queue index is put back to
        // retry.
        assertEquals("blocked at (0,0), put back", 0, lv.enemyIndex);
        assertEquals(1, lv.enemies.size());
        lv.spawnNextEnemy();
        assertEquals(2, lv.enemies.size());
        Enemy second = (Enemy) lv.enemies.elementAt(1);
        // The retry uses the next spawn point, at x 320; queue entry 0x00 carries no item.
        assertEquals(320, second.x);
        assertEquals(-1, second.dropId);
        lv.spawnNextEnemy();
        assertEquals("not before the timer", 2, lv.enemies.size());
        // Spawns are 30 frames apart.
        GameMain.frameCount += 30;
        lv.spawnNextEnemy();
        Enemy third = (Enemy) lv.enemies.elementAt(2);
        // Entry 0x11 gives a kind 1 enemy carrying an item id from 0 to 4.
        assertEquals(1, third.kind);
        assertTrue(third.dropId >= 0 && third.dropId < 5);
        lv.enemies.addElement(new Enemy((byte) 0, 3, 3));
        GameMain.frameCount += 30;
        lv.spawnNextEnemy();
        // With four enemies alive nothing spawns, and the queue index stays at 2.
        assertEquals("at most 4 alive", 4, lv.enemies.size());
        assertEquals(2, lv.enemyIndex);
    }

    @Test
    public void enemyKindsTakeOneToThreeHitsAndEachKillIsCounted() throws Exception {
        level();
        // Hits needed to kill each kind 0 to 3.
        int[] hits = {1, 1, 2, 3};
        for (byte kind = 0; kind < 4; kind++) {
            Enemy e = new Enemy(kind, 2, 2);
            e.blinking = false;
            lv.enemies.addElement(e);
            for (int i = 1; i < hits[kind]; i++) {
                e.loseLife();
                assertTrue(lv.enemies.contains(e));
            }
            e.loseLife();
            assertFalse(lv.enemies.contains(e));
            assertEquals(1, lv.kills[kind]);
        }
    }

    @Test
    public void eachItemTakesEffectAndScoresAndLivesStopAtNine() throws Exception {
        level();
        place(p, 3, 8, 0);
        lv.enemies.addElement(new Enemy((byte) 0, 0, 0));
        // Each of the five items is used once from the player's tile; each one is consumed and
        // scores 15, so 5 * 15 = 75.
        for (int item = 0; item < 5; item++) {
            lv.droppedItem = item;
            lv.droppedItemRect = new Rect(p.x, p.y, 32, 32);
            p.useItem();
            assertEquals(-1, lv.droppedItem);
        }
        assertTrue("freeze", lv.itemTimers[0] > GameMain.frameCount);
        assertTrue("all enemies destroyed", lv.enemies.isEmpty());
        // The player starts with 2 spare lives, so the extra life gives 3.
        assertEquals("an extra life", 3, p.spareLives);
        assertEquals("steel round the base", 2, lv.wallGrid[9][5].kind);
        assertTrue(lv.itemTimers[1] > GameMain.frameCount);
        assertTrue("shield", p.blinking && lv.itemTimers[2] > GameMain.frameCount);
        assertEquals(75, GameMain.instance.score);
        p.spareLives = 9;
        lv.droppedItem = 2;
        p.useItem();
        // At 9 spare lives, a life item adds none but still scores 15, giving 90.
        assertEquals(9, p.spareLives);
        assertEquals(90, GameMain.instance.score);
    }

    @Test
    public void theLastLifeAndAShellOnTheBaseEndTheGame() throws Exception {
        level();
        place(p, 1, 1, 0);
        p.spareLives = 1;
        // With one spare life left, the loss does not end the game.
        p.loseLife();
        assertFalse(GameMain.instance.gameover);
        GameMain.frameCount += 50;
        // After 50 frames, update respawns the tank at x 96 with lives at 1.
        p.update();
        assertEquals("respawned", 96, p.x);
        assertEquals(1, p.lives);
        p.blinking = false;
        p.loseLife();
        assertTrue(GameMain.instance.gameover);

        GameMain.instance.gameover = false;
        // A shell sent down toward the base must hit it before y 352, which destroys the base and
        // ends the game.
        Projectile shell = new Projectile(164, 300, 704, (byte) 2);
        while (shell.move()) {
            assertTrue(shell.y < 352);
        }
        assertTrue(GameMain.instance.gameover);
        assertTrue(lv.baseDestroyed);
    }

    @Test
    public void aLevelIsClearWithNoEnemyQueuedAliveOrLifeItemLying() throws Exception {
        level();
        // The level counts as clear only when the queue is used up, no enemy is alive and no life
        // item is lying.
        GameMain.instance.introActive = true;
        lv.paintGame(g);
        assertFalse("queue left", GameMain.instance.levelEnding);
        lv.enemyIndex = lv.spawnQueue.length;
        lv.enemies.addElement(new Enemy((byte) 0, 0, 0));
        lv.paintGame(g);
        assertFalse("an enemy alive", GameMain.instance.levelEnding);
        lv.enemies.removeAllElements();
        lv.droppedItem = 2;
        lv.droppedItemRect = new Rect(0, 0, 32, 32);
        lv.paintGame(g);
        assertFalse("a life lying", GameMain.instance.levelEnding);
        lv.droppedItem = -1;
        lv.paintGame(g);
        assertTrue(GameMain.instance.levelEnding);
        GameMain.instance.levelEnding = false;
        GameMain.instance.introActive = false;
    }

    @Test
    public void aNewScoreRanksBelowAnEqualOlderOneAndALowerOneIsNotEntered() {
        GameMain m = GameMain.instance;
        m.highScores = new int[] {500, 300, 100};
        m.highScoreNames = new String[] {"a", "b", "c"};
        // A score equal to the lowest entry is not entered.
        assertFalse(m.checkScore(100));
        assertTrue(m.checkScore(300));
        assertEquals(300, m.highScores[1]);
        // The new 300 goes below the older 300, which keeps its name "b", and the 100 drops off
        // the table.
        assertEquals(300, m.highScores[2]);
        assertEquals("b", m.highScoreNames[1]);
        // An entered score opens the name form.
        Phone.waitFor("the name form", () -> Phone.current() instanceof Form);
    }

    @Test
    public void recordStoreBufferReadsRecordsInTheOrderWritten() throws Exception {
        RecordStoreBuffer out = new RecordStoreBuffer();
        out.open("Order");
        out.writeInt(7);
        out.writeUTF("seven");
        out.commit();
        out.writeBytes(new byte[] {1, 2});
        out.commit();
        out.close();
        RecordStoreBuffer in = new RecordStoreBuffer();
        in.open("Order");
        // Each commit writes one record, so two commits give two records.
        assertEquals(2, in.getRecordCount());
        in.nextRecord();
        assertEquals(7, in.readInt());
        assertEquals("seven", in.readUTF());
        // NextRecord returns the next record's bytes, and the reads that follow take their values
        // from that record.
        assertEquals(2, in.nextRecord().length);
        assertEquals(1, in.readByte());
        // ClearStore leaves no records in the store.
        in.clearStore();
        assertEquals(0, in.getRecordCount());
        in.close();
    }

    @Test
    public void wrapKeepsEveryLineWithinTheWidthAndLosesNoText() {
        GameMain m = GameMain.instance;
        String[] lines = m.wrap(m.winText, 232);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], m.font.stringWidth(lines[i]) <= 232);
            all.append(lines[i]);
        }
        // Joining the lines gives back the whole text, so no character is lost between lines.
        assertEquals(m.winText, all.toString());
        // With the width set to exactly that of "tank base", the break falls before "shell".
        String[] words = m.wrap("tank base shell", m.font.stringWidth("tank base"));
        assertEquals("tank base", words[0]);
        assertEquals("shell", words[1]);
    }

    @Test
    public void oneFailedFrameDoesNotStopTheGameLoop() {
        Sprite cover = Phone.engine.cover;
        Phone.engine.cover = null;
        // State 7 with no cover image makes this paint fail.
        Phone.engine.state = 7;
        Phone.canvas.paint(g);
        Phone.engine.cover = cover;
        // The painting flag is cleared even after the failed frame, so the loop and hold, which
        // waits for it, can go on.
        assertFalse(Phone.engine.painting);
    }
}
