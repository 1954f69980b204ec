/*
 * Plays each job of the game end to end on the one MIDlet that Phone.start boots in MicroEmulator,
 * pressing keys, tapping the screen and choosing soft-key commands through the Phone helpers. Each
 * test then checks engine fields, the screen shown or the record stores. The tests share one
 * engine and run in name order. Each test except job01 therefore first goes back to the menu
 * through Phone.toMenu or Phone.newGame instead of trusting where the previous test left the game.
 * The engine states checked are 2 for the menu, 3 in a level, 4 for the score table, 5 for the win
 * screen, 6 for options or pause, 7 for the save screen and 8 for the load menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test for each job in the game's scope, played through the MIDlet in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @BeforeClass
    public static void startPhone() {
        // Start returns at once when the engine is already set, so this boots the game at most
        // once per JVM even when other classes call it too.
        Phone.start();
    }

    @Test
    public void job01StartShowsSplashLogoCoverThenMenu() {
        // Seen holds every change of screen class and engine state recorded while start waited for
        // the menu, so this job reads what boot showed rather than driving anything.
        String seen = Phone.seen.toString();
        int splash = seen.indexOf("SplashCanvas");
        int logo = seen.indexOf("GameCanvas:0");
        int cover = seen.indexOf("GameCanvas:1");
        int menu = seen.indexOf("GameCanvas:2");
        // IndexOf gives -1 for a missing entry, so requiring splash >= 0 and each later index
        // above the one before proves that all four appeared and in this order.
        assertTrue(seen, splash >= 0 && splash < logo && logo < cover && cover < menu);
        // a key skips the splash and frees its logo; a repaint before the game screen must not throw
        SplashCanvas skipped = new SplashCanvas(Phone.midlet);
        skipped.keyPressed(Canvas.KEY_NUM5);
        skipped.paint(Image.createImage(240, 240).getGraphics());
    }

    @Test
    public void job02ArrowsCycleTheSixMenuItems() {
        Phone.toMenu();
        // Entry starts at 0 on the menu, so one DOWN gives 1.
        Phone.key(Canvas.DOWN);
        assertEquals(1, GameMain.entry);
        Phone.key(Canvas.UP);
        // Two UPs from 1 go to 0 and then wrap round to the last item, the exit entry.
        Phone.key(Canvas.UP);
        assertEquals("退出", Phone.engine.menuItems[GameMain.entry]);
    }

    @Test
    public void job03NewGameTurnsMovesAndFires() {
        Phone.newGame();
        GameLevel lv = Phone.engine.lv;
        assertEquals(7, lv.spawnQueue.length);
        Player2 p = lv.player;
        // A new level places the player at x 96.
        assertEquals(96, p.x);
        Phone.key(Canvas.RIGHT);
        // The first RIGHT only turns the tank, to direction 1, and leaves targetX at 96; the
        // second moves it one 16-pixel step to 112.
        assertEquals("one press turns", 1, p.direction);
        assertEquals(96, p.targetX);
        Phone.key(Canvas.RIGHT);
        Phone.waitFor("the move", () -> p.x == 112);
        Phone.key(Canvas.FIRE);
        Rect quarter = (Rect) lv.wallGrid[10][4].cells.elementAt(0);
        // The shell chips 4 pixels off the first quarter of the wall to the right, so its width
        // falls from 16 to 12.
        Phone.waitFor("the shell to chip the wall beside", () -> quarter.width == 12);
    }

    @Test
    public void job04ItemDroppedByAnEnemyIsPickedUpForScore() {
        Phone.newGame();
        // Hold stops the loop between frames, so the enemy list can be edited without racing the
        // game thread.
        Phone.hold();
        GameLevel lv = Phone.engine.lv;
        Player2 p = lv.player;
        p.blinking = false;
        lv.enemies.removeAllElements();
        Enemy carrier = new Enemy((byte) 0, 4, 10);
        carrier.dropId = 2;
        lv.enemies.addElement(carrier);
        carrier.blinking = false;
        // Killing the carrier leaves item 2 lying where it died, at tile (4, 10), in the tank's
        // path to the right.
        carrier.loseLife();
        int lives = p.spareLives;
        int score = Phone.engine.score;
        Phone.resume();
        // Again the first RIGHT turns and the second drives the tank over the item.
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        Phone.waitFor("the pick-up", () -> lv.droppedItem == -1);
        assertEquals(lives + 1, p.spareLives);
        // Item 2 gives one spare life and 15 points.
        assertEquals(score + 15, Phone.engine.score);
    }

    @Test
    public void job05LevelClearCountsKillsThenLeadsToTheSaveScreen() {
        Phone.newGame();
        // Waiting for a spawned enemy makes sure that clearLevel records at least one kill.
        Phone.waitFor("an enemy", () -> !Phone.engine.lv.enemies.isEmpty());
        int before = Phone.engine.score;
        Phone.clearLevel();
        int[] kills = Phone.engine.lv.kills;
        assertTrue(kills[0] + kills[1] + kills[2] + kills[3] > 0);
        // Each kill scores by kind, 3, 5, 8 or 10 points; for example 2 kills of kind 0 and 1 of
        // kind 3 add 16.
        assertEquals(before + kills[0] * 3 + kills[1] * 5 + kills[2] * 8 + kills[3] * 10, Phone.engine.score);
        Phone.soft("继续");
        Phone.waitFor("the save screen", () -> Phone.engine.state == 7 && Phone.command("保存") != null);
    }

    @Test
    public void job05AfterLevel12TheWinScreenAnd1000Points() {
        Phone.newGame();
        // Setting level 12 before the clear makes the game continue to the win screen instead of
        // the save screen.
        Phone.engine.level = 12;
        Phone.clearLevel();
        int score = Phone.engine.score;
        Phone.soft("继续");
        Phone.waitFor("the win screen", () -> Phone.engine.state == 5);
        assertEquals(score + 1000, Phone.engine.score);
        assertTrue(Phone.engine.winLines.length > 1);
    }

    @Test
    public void job06SaveThenContinueAndLoadTheSavedLevel() throws Exception {
        Phone.newGame();
        Phone.engine.lv.player.spareLives = 5;
        Phone.clearLevel();
        int score = Phone.engine.score;
        Phone.soft("继续");
        Phone.soft("保存");
        byte[] saved = Phone.record("IronSave");
        // Record layout: byte 0 is the next level, byte 1 the spare lives, and bytes 2 to 5 the
        // score as a big-endian int.
        assertEquals(2, saved[0]);
        assertEquals(5, saved[1]);
        assertEquals(score, Phone.intAt(saved, 2));
        Phone.soft("继续");
        Phone.waitFor("level 2", () -> Phone.engine.state == 3 && Phone.engine.level == 2);
        assertEquals(5, Phone.engine.lv.player.spareLives);
        assertEquals(score, Phone.engine.score);

        Phone.toMenu();
        // The score is zeroed so that only loading the save can bring it back.
        Phone.engine.score = 0;
        Phone.key(Canvas.FIRE);
        // With a save in the store, FIRE on New Game opens the load menu, state 8, rather than
        // starting level 1.
        assertEquals(8, Phone.engine.state);
        assertEquals("继续第2关", Phone.engine.loadMenu[1]);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.waitFor("the saved level", () -> Phone.engine.state == 3);
        assertEquals(2, Phone.engine.level);
        assertEquals(5, Phone.engine.lv.player.spareLives);
        assertEquals(score, Phone.engine.score);
    }

    @Test
    public void job07BackPausesBackResumesAndMainMenuLeaves() {
        Phone.newGame();
        Phone.soft("返回");
        assertEquals(6, Phone.engine.state);
        // The first Back pauses the game and shows the options with Main Menu first.
        assertTrue(Phone.engine.isPaused);
        assertEquals("主菜单", Phone.engine.options[0]);
        Phone.soft("返回");
        assertEquals(3, Phone.engine.state);
        // Back returns to the level still paused; the next key press resumes it.
        Phone.key(Canvas.FIRE);
        assertFalse(Phone.engine.isPaused);
        Phone.soft("返回");
        Phone.soft("选择");
        assertEquals(2, Phone.engine.state);
        assertNull(Phone.engine.lv);
    }

    @Test
    public void job08GameOverWithAHighScoreAsksANameForTheTable() throws Exception {
        Phone.newGame();
        Phone.hold();
        Phone.engine.score = 900;
        Player2 p = Phone.engine.lv.player;
        p.spareLives = 0;
        p.blinking = false;
        // With no spare lives left, this loss ends the game at once.
        p.loseLife();
        assertTrue(Phone.engine.gameover);
        Phone.resume();
        Phone.waitFor("the game-over summary", () -> Phone.engine.showingSummary && Phone.engine.summaryRow >= 4);
        Phone.key(Canvas.FIRE);
        // A score of 900 goes into the table, so FIRE on the summary opens the name form.
        Phone.waitFor("the name form", () -> Phone.current() instanceof Form);
        ((TextField) ((Form) Phone.current()).get(0)).setString("ACE");
        Phone.soft("保存");
        assertEquals(4, Phone.engine.state);
        // Saving the name leaves the form and shows the canvas on the score table.
        assertSame(Phone.canvas, Phone.current());
        assertEquals("ACE", Phone.engine.highScoreNames[0]);
        byte[] stored = Phone.record("HighScore");
        assertEquals(Phone.engine.score, Phone.intAt(stored, 0));
    }

    @Test
    public void job09SoundSettingIsSavedAndReadAtTheNextStart() throws Exception {
        Phone.toMenu();
        Phone.key(Canvas.DOWN);
        // Menu entry 1 opens the options, state 6.
        Phone.key(Canvas.FIRE);
        assertEquals(6, Phone.engine.state);
        // FIRE on the sound option switches it off and writes 0 to the Setting store.
        Phone.key(Canvas.FIRE);
        assertEquals("声音 : 关", Phone.engine.options[0]);
        assertEquals(0, Phone.record("Setting")[0]);
        GameMain.soundOn = true;
        // SoundOn is forced true first, so reading false back proves the value came from the
        // store.
        Phone.engine.loadSetting();
        assertFalse(GameMain.soundOn);
        // The second FIRE switches the sound back on.
        Phone.key(Canvas.FIRE);
        Phone.soft("返回");
        assertEquals(2, Phone.engine.state);
    }

    @Test
    public void job10HighScoresShowTheStoredTable() throws Exception {
        // The store is deleted first so that the one record written below is record 1.
        javax.microedition.rms.RecordStore.deleteRecordStore("HighScore");
        RecordStoreBuffer out = new RecordStoreBuffer();
        out.open("HighScore");
        for (int i = 3; i > 0; i--) {
            out.writeInt(i * 100);
            out.writeUTF("P" + i);
        }
        // One commit after the loop stores all three int and name pairs in a single record: 300
        // P3, then 200 P2, then 100 P1.
        out.commit();
        out.close();
        Phone.toMenu();
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals(4, Phone.engine.state);
        assertEquals("P3", Phone.engine.highScoreNames[0]);
        assertEquals(100, Phone.engine.highScores[2]);
        Phone.soft("返回");
        assertEquals(2, Phone.engine.state);
    }

    @Test
    public void job11HelpAndAboutFormsGoBackToTheMenu() {
        // Entries 3 and 4 each open a Form titled Help or About; Back must return to the canvas on
        // the menu.
        for (int item = 3; item <= 4; item++) {
            Phone.toMenu();
            while (GameMain.entry != item) {
                Phone.key(Canvas.DOWN);
            }
            Phone.key(Canvas.FIRE);
            assertEquals(item == 3 ? "帮助" : "关于", ((Form) Phone.current()).getTitle());
            Phone.soft("返回");
            // Three frames give the host time to show the canvas again before it is checked.
            Phone.frames(3);
            assertSame(Phone.canvas, Phone.current());
            assertEquals(2, Phone.engine.state);
        }
    }

    @Test
    public void job13TapsOnTheMenuAndTheKeypad() {
        Phone.toMenu();
        // A tap at (217, 119) selects menu entry 1, like one DOWN.
        Phone.tap(217, 119);
        assertEquals(1, GameMain.entry);
        Phone.newGame();
        Player2 p = Phone.engine.lv.player;
        // On the level the lower screen acts as a keypad: a tap at (180, 212) turns the tank right
        // and one at (120, 212) fires.
        Phone.tap(180, 212);
        assertEquals(1, p.direction);
        Phone.tap(120, 212);
        Rect quarter = (Rect) Phone.engine.lv.wallGrid[10][4].cells.elementAt(0);
        // Any width below 16 counts here, since the exact chip is checked in job03.
        Phone.waitFor("the shell to chip the wall beside", () -> quarter.width < 16);
    }

    @Test
    public void job14HidingTheCanvasPausesAndStopsTheTank() throws Exception {
        Phone.newGame();
        Player2 p = Phone.engine.lv.player;
        // The key is pressed and never released, so the tank is still moving right when the canvas
        // is hidden.
        Phone.canvas.keyPressed(Phone.canvas.getKeyCode(Canvas.RIGHT));
        // Showing another screen hides the canvas, which must pause the game and clear the right
        // flag.
        Display.getDisplay(Phone.midlet).setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> Phone.engine.isPaused);
        assertFalse(p.right);
        Thread loop = Phone.canvas.gameThread;
        Phone.midlet.startApp();
        Phone.waitFor("the game again", () -> Phone.current() == Phone.canvas);
        // Calling startApp again shows the canvas once more and reuses the same game thread.
        assertSame("one game loop", loop, Phone.canvas.gameThread);
        Phone.key(Canvas.FIRE);
        assertFalse(Phone.engine.isPaused);
    }
}
