/*
 * Runs a J2ME game's screens as a state machine: paint draws the screen for the current state, and
 * keyPressed, commandAction and the draw methods change state in response. The logo, the cover
 * slide-in and the main menu lead to play, high scores, options, the load menu, help or about. A
 * level's play is handed to the GameLevel in lv, which startLevel builds and releaseLevel unloads.
 * Between levels, intro and outro bands and a kill summary lead to a save prompt or the win
 * screen. Settings, high scores and the saved game each sit in their own record store, read and
 * written through RecordStoreBuffer in a fixed field order. Text-entry, help and about forms take
 * over the display, and commandAction returns to the canvas in viewport.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMain implements CommandListener {
	/**
	 * Copied from the Sprite clip size when the object is built, so Sprite.clipWidth and
	 * clipHeight must be set before construction; centerX and centerY below are derived from these
	 * values at the same time.
	 */
	public int sw = Sprite.clipWidth, sh = Sprite.clipHeight;
	public Image keyboardImage = null;
	private boolean init = false;
	public boolean showFooter;
	public GameCanvas canvas;
	public boolean showKeyboard = true;
	/**
	 * Set to 1 when options are opened from the main menu and to 0 when play is paused; in the
	 * options state paint draws the game under the menu only when this is not 1.
	 */
	public int mode = 0;
	/**
	 * drawLoadMenu and drawSetting turn the values 1 and 2 into one injected FIRE press and
	 * release, then clear this field.
	 */
	public static int pendingKey = 0;
	public static boolean acceleroMode = true;
	public boolean introActive;
	public boolean levelEnding;
	public boolean showingSummary;
	public int bandHeight;
	public int score;
	public byte settingFlag;
	/**
	 * During play only gameTick advances this counter; the menu drawing methods also advance it so
	 * the hand markers alternate by one pixel, and enterGame and newLevel reset it to 0.
	 */
	public static int frameCount;
	public GameLevel lv;
	public int size = 35;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font boldfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public GameEventListener gameframe;
	public MIDlet midlet;
	public Canvas viewport;
	public static Display display;
	public boolean isPaused;
	public boolean gameover;
	public boolean iswin;
	public int level;
	/**
	 * The last level number; clearing it leads to the win screen instead of the save prompt.
	 */
	public final int max = 12;
	public final int centerX = sw / 2, centerY = sh / 2;
	public int lineheight = font.getHeight() + 2, startX = 0, startY = 0;
	public String[] winLines;
	public int pausedFrameCount;
	public final int bg = 8073480;
	public final int life = 6;
	public Sprite winSprite;
	public String[] saveInfo = new String[]{"你想", "保存吗？"};
	public Form inputForm;
	public TextField textin;
	/**
	 * KEY_SELECT and KEY_BACK are internal codes: FIRE and the soft commands are turned into them
	 * before keyPressed and gameKeyPressed act on a key.
	 */
	public final int KEY_SELECT = 1638;
	public final int KEY_BACK = 1639;
	/**
	 * Picks what paint draws and how keyPressed reacts: 0 logo, 1 cover slide-in, 2 main menu, 3
	 * playing, 4 high scores, 5 win, 6 options, 7 save prompt, 8 load menu, 9 help, 10 about.
	 */
	public int state = 0;
	private final int reserve = 3;
	private Sprite logo;
	private long deadline;
	public int pump;
	public Sprite cover;
	public Sprite tank;
	public int slideStep;
	public String[] menuItems = new String[]{"开始游戏", "设置", "高分", "帮助", "关于", "退出"};
	/**
	 * Static cursor shared by the main menu, the options list and the load menu; showMenu,
	 * showOption and the load-menu path reset it to 0 when their screen opens.
	 */
	public static int entry;
	public Sprite hand;
	public int cursorTop;
	public String left = "选择";
	public String right = "";
	public int bottom = sh;
	public int menuY = 110;
	/**
	 * highScores and highScoreNames are parallel arrays kept in descending score order;
	 * newScoreSlot is the index checkScore filled, which commandAction later gives a name.
	 */
	public int[] highScores;
	public String[] highScoreNames;
	private int newScoreSlot;
	public final String winText = "所有的区域都打扫干净了！你已经从罪恶机器人的手中拯救了世界。不过，这还不是机器人战争的结束。它们会制造出更多的机器人来对付我们。准备好下一次的铁甲攻击吧。";
	public String[] loadMenu = new String[]{"新游戏", "加载游戏:"};
	/**
	 * Index 0 is the level to continue from and index 1 is the player's spareLives; the array
	 * length also sets how many bytes loadGame reads before the score.
	 */
	public byte[] saveData = new byte[]{1, 3};
	public final int OPT_BACK = 0;
	public final int OPT_SOUND = 1;
	public final int OPT_VIBRA = 2;
	public int[] optionKinds;
	public static boolean soundOn = true;
	public static boolean vibrationOn = true;
	public final byte ON = 1;
	public final byte OFF = 0;
	public final byte NEW = 0;
	public final byte GAME = 1;
	public final byte CLEAR = 2;
	public int summaryRow;
	public int summaryCount;
	public boolean stageDone = false;
	/**
	 * Points per kill for each of the four enemy kinds, indexed the same way as lv.kills in the
	 * summary.
	 */
	public final int[] killPoints = new int[]{3, 5, 8, 10};
	public String[] options;
	public Form help;
	public String aboutText[] = new String[]{"2046坦克大战 版本1.0\n版权所有2004 Bluefin Inc.\n\n",
	"客服电话:\n5550100\n客服邮件:help\n@publisher.example\n\n由Nova小组开发.\n\n", "程序: Alex\n美工: Sam"};
	public Form about;
	public boolean painting;
	/**
	 * Set to the most recently built GameMain; drawSummary draws through it.
	 */
	public static GameMain instance;
	public static Random random = null;

	/**
	 * The display is obtained first so the forms opened later can use it. Settings, the logo
	 * sprite and a three-slot score table are then loaded in that order. Any exception is only
	 * logged and stops the remaining steps, so a failed logo load leaves highScores null.
	 */
	public GameMain(GameEventListener gameframe, MIDlet midlet, Canvas viewport) {
		this.gameframe = gameframe;
		this.midlet = midlet;
		this.viewport = viewport;
		display = Display.getDisplay(this.midlet);
		instance = this;
		showFooter = false;
		try {
			GameMain.log("Init Gamemain");
			this.loadSetting();
			GameMain.log("Load setting done");
			this.initLogo();
			this.loadScore(3);
		}
		catch (Exception e) {
			GameMain.log("GameMain Contruct:" + e);
		}
	}

	/**
	 * Callers set level, and for a new game score, before calling this, and call enterGame
	 * afterwards to move into the playing state.
	 */
	public void startLevel() {
		gameframe.showLeftLabel(left = "");
		gameframe.showRightLabel(right = "");
		// Cover images are released before the level is built; loadCoverImages reloads them only when
		// cover is null.
		cover = null;
		tank = null;
		System.gc();
		this.newLevel();
		this.loadLevel();
	}

	/**
	 * Does not touch lv, so a level must already be built; the in-game options screen also calls
	 * it to go back to play.
	 */
	public void enterGame() {
		state = 3;
		gameframe.showLeftLabel(left = "开火");
		gameframe.showRightLabel(right = "操作");
		showingSummary = false;
		frameCount = 0;
	}

	/**
	 * releaseLevel unloads the previous GameLevel before a new one replaces it, so two levels are
	 * not held at once.
	 */
	public void newLevel() {
		isPaused = false;
		gameover = false;
		iswin = false;
		frameCount = 0;
		this.releaseLevel();
		lv = new GameLevel();
	}

	/**
	 * Starts the intro band at full half-screen height so drawIntro can shrink it from there.
	 */
	public void loadLevel() {
		introActive = true;
		levelEnding = false;
		bandHeight = centerY;
		lv.loadLevel(level);
	}

	/**
	 * Does nothing to lv when it is already null, so callers may call it again on screens where no
	 * level exists.
	 */
	public void releaseLevel() {
		if (lv != null) {
			lv.unloadLevel();
			lv = null;
		}
		System.gc();
	}

	/**
	 * Both play and vibrate check the static settings, so turning an option off takes effect at
	 * once without touching gameframe.
	 */
	public void play(int index) {
		if (soundOn)
			gameframe.playSound(index);
	}

	public void vibrate(int duration) {
		if (GameMain.vibrationOn)
			gameframe.vibrate(duration);
	}

	/**
	 * Once the summary is showing it replaces the game picture and hides the keyboard overlay.
	 * Otherwise the level is painted, then the intro band over it. Pause text takes priority over
	 * the win text, and while the intro runs only the level-start line is drawn, in plain white.
	 */
	public void drawGame(Graphics g) {
		if (showingSummary) {
			showKeyboard = false;
			drawSummary(g);
			return;
		}
		lv.paintGame(g);
		String s = "";
		drawIntro(g);
		if (isPaused)
			s = "暂停";
		else if (iswin)
			s = "你赢了";
		else if (introActive) {
			String s2 = "第" + level + "关开始";
			g.setColor(0xffffff);
			g.drawString(s2, sw / 2, sh / 2, Graphics.HCENTER | Graphics.BASELINE);
			return;
		}
		if (s.length() > 0)
			this.drawOutline(g, s, sw / 2, sh / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Clears the player's input flag for this game code; it needs lv to exist, which
	 * forwardGameKey ensures by calling it only while playing.
	 */
	public void keyReleased(int key, int gameCode) {
		lv.player.setInput(gameCode, false);
	}

	public void drawIntro(Graphics g) {
		if (!introActive)
			return;
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, centerY - bandHeight, sw, bandHeight * 2);
		// The cover band shrinks 6 pixels each frame around the vertical centre. Starting from
		// bandHeight = centerY (say 120), it ends after 21 frames, when bandHeight reaches -6.
		bandHeight -= 6;
		if (bandHeight < 0) {
			introActive = false;
		}
	}

	/**
	 * Mirrors drawIntro: the band grows 6 pixels per frame from the centre, and once bandHeight
	 * passes centerY the summary takes over with its row and count reset to 0.
	 */
	public void drawOutro(Graphics g) {
		if (!levelEnding && !gameover)
			return;
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, centerY - bandHeight, sw, bandHeight * 2);
		bandHeight += 6;
		if (bandHeight > centerY) {
			showingSummary = true;
			summaryRow = 0;
			summaryCount = 0;
		}
	}

	/**
	 * saveInfo holds the question at first; keyPressed in the save state replaces it with the
	 * saved message and restores it when play continues.
	 */
	public void drawSave(Graphics g) {
		g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		this.drawPrompt(g, "保存游戏", saveInfo);
		this.drawBottom(g);
	}

	/**
	 * The form takes over the display; its OK command reaches commandAction, which stores the
	 * typed name (at most 10 characters, constraint 0 meaning any text) in the slot checkScore
	 * filled.
	 */
	public void openInput() {
		GameMain.log("Show Text Input");
		inputForm = new Form("请输入名字");
		textin = new TextField("请输入名字", null, 10, 0);
		inputForm.append(textin);
		inputForm.addCommand(new Command("保存", Command.OK, 1));
		inputForm.setCommandListener(this);
		GameMain.log("Set Current Display:" + display + "," + inputForm);
		display.setCurrent(inputForm);
		canvas.menuState = -1;
	}

	/**
	 * frameCount stays still while paused or while the level is ending.
	 */
	public void gameTick() {
		if (isPaused || levelEnding)
			return;
		frameCount++;
	}

	/**
	 * A deadline of 0 marks the logo timer as not yet started, which drawLogo checks on its first
	 * paint.
	 */
	public void initLogo() throws Exception {
		logo = new Sprite("logo");
		deadline = 0;
		pump = 0;
	}

	/**
	 * The first paint with no deadline draws the logo on white and arms a 2-second timer; later
	 * paints do not redraw it. When the timer has passed, the cover state begins with sound 0 and
	 * the cover sprites loaded. A key press in the logo state sets the deadline to now, which
	 * skips the wait.
	 */
	public void drawLogo(Graphics g) {
		if (!SplashCanvas.finished && deadline == 0) {
			deadline = System.currentTimeMillis() + 2000;
			g.setColor(0xffffff);
			g.fillRect(0, 0, sw, sh);
			g.drawImage(logo.image, centerX, sh / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		}
		if (deadline < System.currentTimeMillis()) {
			state = 1;
			this.play(0);
			try {
				this.initCover();
			}
			catch (Exception e) {
				GameMain.log("InitCover:" + e);
			}
		}
	}

	/**
	 * The logo sprite is dropped and collected before the cover images load, so both are not held
	 * in memory together; slideStep 8 puts the tank 256 pixels off the left edge.
	 */
	public void initCover() throws Exception {
		logo = null;
		System.gc();
		this.loadCoverImages();
		slideStep = 8;
		deadline = System.currentTimeMillis() + 2000;
	}

	public void drawCover(Graphics g) {
		g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		// The tank slides in from the left: slideStep counts from 8 down to 0, so x goes -256, -128,
		// ... -1. The menu opens on the frame where slideStep drops below 0.
		int x = -(1 << slideStep);
		g.drawImage(tank.image, x, Sprite.clipHeight, Graphics.BOTTOM | Graphics.LEFT);
		slideStep--;
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString("(c)2004 Bluefin.", centerX,
				Sprite.clipHeight - 5, Graphics.BOTTOM
				| Graphics.HCENTER);
		if (slideStep < 0) {
			state = 2;
			try {
				this.initMenu();
			}
			catch (Exception e) {
				GameMain.log("InitMenu:" + e);
			}
		}
	}

	/**
	 * Loads the hand sprite whose frames 0 and 1 are drawn on either side of the selected menu
	 * text.
	 */
	public void initMenu() throws Exception {
		hand = new Sprite("hand",
				2, 1);
		cursorTop = 40;
		this.showMenu();
	}

	/**
	 * Loads the cover, tank and keyboard images only when cover is null, so showMenu and the other
	 * callers can call it every time without reloading; the keyboard image is kept once loaded.
	 */
	public void loadCoverImages() {
		if (cover == null) {
			try {
				cover = new Sprite("cover");
				tank = new Sprite("machine");
				if (keyboardImage == null) {
					keyboardImage = Image.createImage("/keyboard.png");
				}
			}
			catch (Exception e1) {
				GameMain.log("Load Cover:" + e1);
			}
		}
	}

	/**
	 * Returning here from play reloads the cover images that startLevel released.
	 */
	public void showMenu() {
		entry = 0;
		gameframe.showRightLabel(right = "");
		gameframe.showLeftLabel(left = "选择");
		state = 2;
		this.loadCoverImages();
	}

	/**
	 * Draws the text four times in the outline colour at one-pixel offsets, then once on top in
	 * the main colour. The returned width uses the font already set on g and adds 2 for the
	 * outline pixels, so set the font first.
	 */
	public int drawOutline(Graphics g, String str, int x, int y, int anchor, int color, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
		return g.getFont().stringWidth(str) + 2;
	}

	public int drawOutline(Graphics g, String str, int x, int y, int anchor) {
		return this.drawOutline(g, str, x, y, anchor, 0xffffff, 0x000000);
	}

	/**
	 * Returns at once unless showFooter is set, which the constructor clears.
	 */
	public void drawBottom(Graphics g) {
		if (!showFooter)
			return;
		int x = sh - boldfont.getHeight();
		Sprite.clipTo(g);
		g.setFont(boldfont);
	}

	/**
	 * Only the selected item is drawn, centred at menuY, with a hand on each side centred on the
	 * text line. For example, with a bold font 14 high and a hand frame 10 high, y = 110 + 7 - 5 =
	 * 112. Each half catches its own exception, so a missing cover image does not stop the item
	 * and hands from being drawn.
	 */
	public void drawMainMenu(Graphics g) {
		try{
			if (cover.image != null)
				g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		}catch(Exception e){System.out.println("PaintShowMenu1");
			e.printStackTrace();}
		try{
			if (tank.image != null)
				g.drawImage(tank.image, 0, Sprite.clipHeight, Graphics.BOTTOM | Graphics.LEFT);
	
			g.setFont(boldfont);
			this.drawOutline(g, menuItems[entry], centerX, menuY, Graphics.TOP | Graphics.HCENTER);
	
			int y = menuY + (boldfont.getHeight() >> 1) - (hand.frameHeight >> 1);
	
			// In the menu, frameCount is advanced here, which makes the hands jitter by one pixel every
			// other frame.
			hand.drawFrame(g, 5 - (frameCount & 1), y, 0);
			hand.drawFrame(g, sw - hand.frameWidth - 5 + (frameCount++ & 1), y, 1);
			this.drawBottom(g);}catch(Exception e){System.out.println("PaintShowMenu2");
				e.printStackTrace();}
	}

	/**
	 * Fills every slot with a zero score and a default name, then readScore overwrites them from
	 * the store or saves them there when it is empty.
	 */
	public void loadScore(int slots) {
		highScores = new int[slots];
		highScoreNames = new String[slots];
		for (int i = 0; i < slots; i++) {
			highScores[i] = 0;
			highScoreNames[i] = "5wan";
		}
		this.readScore();
	}

	/**
	 * The record holds, for each slot in rank order, an int score followed by a UTF name; the
	 * number of pairs read is taken from the slot array's length.
	 */
	public void readScore() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		try {
			store.open("HighScore");
			if (store.getRecordCount() == 0) {
				store.close();
				this.saveScore();
				return;
			}
			store.nextRecord();
			for (int i = 0; i < highScoreNames.length; i++) {
				highScores[i] = store.readInt();
				highScoreNames[i] = store.readUTF();
			}
			store.close();
		}
		catch (Exception e) {
			GameMain.log(e.toString());
		}
	}

	/**
	 * The store is cleared and the whole table is written again before commit, in the same
	 * int-then-UTF order readScore expects.
	 */
	public void saveScore() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		try {
			store.open("HighScore");
			store.clearStore();
			for (int i = 0; i < highScoreNames.length; i++) {
				store.writeInt(highScores[i]);
				store.writeUTF((highScoreNames[i]));
			}
			store.commit();
			store.close();
		}
		catch (Exception e) {
			GameMain.log(e.toString());
		}
	}

	/**
	 * New scores go into the first slot whose score is strictly lower, so ties rank below older
	 * entries. For example, {500,300,100} with 300 becomes {500,300,300}. Lower entries shift down
	 * and the last one drops off. The name is filled in later from newScoreSlot, when the input
	 * form is confirmed.
	 */
	public boolean checkScore(int newScore) {
		GameMain.log("Check HighScore:" + highScores);
		for (int i = 0; i < highScores.length; i++) {
			if (highScores[i] < newScore) {
				for (int j = highScores.length - 1; j > i; j--) {
					highScores[j] = (highScores[j - 1]);
					highScoreNames[j] = (highScoreNames[j - 1]);
				}
				highScores[i] = newScore;
				newScoreSlot = i;
				// After the name prompt opens, callers skip showMenu because this returns true;
				// commandAction moves to the high-score screen once the name is confirmed.
				this.openInput();
				return true;
			}
		}
		return false;
	}

	/**
	 * Lines start at y 40 and are spaced by the plain font height plus 1.
	 */
	public void drawLines(Graphics g, String cs[]) {
		int y = 40;
		g.setFont(boldfont);
		int h = font.getHeight() + 1;
		g.setFont(font);
		for (int i = 0; i < cs.length; i++) {
			this.drawOutline(g, cs[i],
					centerX, y, Graphics.TOP | Graphics.HCENTER);
			y += h;
		}
	}

	/**
	 * The title is drawn at y 90 and the info lines from y 110, each one plain-font height plus 1
	 * below the last.
	 */
	public void drawPrompt(Graphics g, String str, String info[]) {
		int y = 110;
		int y2 = 90;
		g.setFont(boldfont);
		int h = font.getHeight() + 1;
		this.drawOutline(g, str,
				centerX, y2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(font);
		for (int i = 0; i < info.length; i++) {
			this.drawOutline(g, info[i],
					centerX, y, Graphics.TOP | Graphics.HCENTER);
			y += h;
		}
	}

	/**
	 * Each row shows the rank and name 7 pixels from the left edge and the score 7 pixels from the
	 * right edge, with rows one font height plus 3 apart.
	 */
	public void drawScore(Graphics g) {
		g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		int y = 60, y2 = 80, w = 7, hh = font.getHeight() + 3;
		g.setFont(font);
		this.drawOutline(g, "高分",
				centerX, y2, Graphics.TOP | Graphics.HCENTER);
		y = y2 + (hh + 2);
		for (int i = 0; i < highScores.length; i++) {
			this.drawOutline(g, i + 1 + ". " + highScoreNames[i],
					w, y,
					Graphics.LEFT | Graphics.TOP);
			this.drawOutline(g, highScores[i] + "", sw - w, y,
					Graphics.RIGHT | Graphics.TOP);
			y += hh;
		}
		this.drawBottom(g);
	}

	/**
	 * Wraps at both ends: with six items, moving up from 0 gives 5, and moving down from 5 gives
	 * 0.
	 */
	public void moveEntry(boolean up, String[] items) {
		if (up) {
			entry--;
			if (entry < 0)
				entry = items.length - 1;
		}
		else {
			entry++;
			if (entry >= items.length)
				entry = 0;
		}
	}

	/**
	 * Up and left step back, right and down step forward; FIRE is turned into KEY_SELECT so that
	 * both it and the select soft key open the item.
	 */
	public void menuKeyPressed(int key, int gameCode) {
		System.out.println("MenuKeyPressed keyCode:" + key);
		System.out.println("MenuKeyPressed gameCode:" + gameCode);
		switch (gameCode) {
			case Canvas.UP:
			case Canvas.LEFT:
				this.moveEntry(true, menuItems);
				return;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				this.moveEntry(false, menuItems);
				return;
			case Canvas.FIRE:
				key = KEY_SELECT;
				break;
		}
		if (key == KEY_SELECT) {
			System.out.println("before on MenuSelect");
			this.onMenuSelect();
		}
	}

	/**
	 * Breaks text into lines at spaces so each fits within lineWidth pixels. The appended space
	 * ends the last word, and one extra space width is allowed because the measured prefix includes the
	 * word's trailing space; trim drops it.
	 */
	public String[] wrap(String text, int lineWidth) {
		String[] temp = null;
		int rightbound = lineWidth + font.charWidth(' ');
		try {
			Vector line = new Vector();
			int bound = 0, leftbound = 0;
			String tmp = text + " ";
			// Each pass takes one line off the front of tmp until nothing is left.
			while ((tmp.compareTo("") != 0)) {
				// Adds whole words while the measured prefix is still under rightbound; leftbound
				// keeps the start of the last word added, so the line can step back to it.
				while ((bound < tmp.length()) &&
						(font.substringWidth(tmp, 0, bound) < rightbound)) {
					leftbound = bound;
					while (tmp.charAt(bound) != ' ') {
						bound += 1;
					}
					bound += 1;
				}
				// The inner loop stops after a word that overshoots, so bound steps back to where
				// that word starts.
				if (font.substringWidth(tmp, 0, bound) > rightbound) {
					bound = leftbound;
				}
				// A word wider than the line, such as a text with no spaces, breaks between characters.
				if (bound == 0) {
					for (bound = 1; bound < tmp.length() && font.substringWidth(tmp, 0, bound + 1) <= lineWidth; bound++);
				}

				line.addElement(tmp.substring(0, bound).trim());
				tmp = tmp.substring(bound);
				leftbound = 0;
				bound = 0;
			}

			temp = new String[line.size()];
			line.copyInto(temp);
			System.gc();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Black background with the cover sprite centred, and the wrapped win text drawn from y 40.
	 */
	public void drawWin(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, sw, sh);
		g.drawImage(winSprite.image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(boldfont);
		this.drawLines(g, winLines);
	}

	/**
	 * Entries follow menuItems order. Start goes to the load menu when a save exists, and
	 * otherwise begins level 1 with score 0. Settings opens the menu-side options with mode 1.
	 * High scores re-reads the table before showing it. Help and about switch to their forms, and
	 * exit ends the MIDlet.
	 */
	public void onMenuSelect() {
		this.play(1);
		System.out.println("OnMenuSelect:" + entry);
		switch (entry) {
			case 0:
				if (this.loadGame()) {
					state = 8;
					entry = 0;
					gameframe.showRightLabel(right = "返回");
				}
				else {
					score = 0;
					level = 1;
					this.startLevel();
					this.enterGame();
				}
				break;
			case 1:
				this.mode = 1;
				this.openSetting();
				break;
			case 2:
				state = 4;
				gameframe.showRightLabel(right = "返回");
				gameframe.showLeftLabel(left = "");
				gameframe.showRightLabel(right = "返回");
				gameframe.showLeftLabel(left = "");
				this.readScore();
				break;
			case 3:
				state = 9;
				this.showHelp();
				break;
			case 4:
				state = 10;
				this.showAbout();
				break;
			case 5:
				midlet.notifyDestroyed();
				gameframe.stopSound();
				break;
		}
		if (entry == 2)
			gameframe.showLeftLabel(left = "");
	}

	/**
	 * Clears every held direction so the player stops; it does nothing when no level exists.
	 */
	public void stopMove() {
		if (lv != null)
			lv.player.clearInputs();
	}

	/**
	 * Only UP and DOWN move the cursor, with wrap-around; the callers in keyPressed turn FIRE into
	 * KEY_SELECT themselves before acting on it.
	 */
	public void moveOption(int key, int gameCode, String[] items) {
		switch (gameCode) {
			case Canvas.UP:
				entry--;
				if (entry < 0)
					entry = items.length - 1;
				return;
			case Canvas.DOWN:
				entry++;
				if (entry >= items.length)
					entry = 0;
				return;
			case Canvas.FIRE:
				key = KEY_SELECT;
				break;
		}
	}

	/**
	 * The title is the main-menu item at index: drawLoadMenu passes 0 and the main-menu options
	 * screen passes 1.
	 */
	public void drawMenu(Graphics g, boolean fill, int index, String[] items) {
		this.drawMenuBox(g, fill, menuItems[index], items);
	}

	/**
	 * The box is items+2 rows tall, leaving room for the title and a gap. With 3 items and h = 13,
	 * boxH is 65. The hands sit at the inner edges and alternate one pixel with frameCount.
	 */
	public void drawMenuBox(Graphics g, boolean fill, String title, String[] items) {
		int h = font.getHeight() + 1;
		int boxH = (items.length + 2) * h;
		int top = 100;
		// offset lifts or lowers the hands so they line up with the text row they point at.
		int offset = Math.abs(hand.frameHeight - h);
		int pad = hand.frameWidth + 4;
		g.setFont(boldfont);
		int widest = 0;
		for (int i = 0; i < items.length; i++) {
			int stringWidth = font.stringWidth(items[i]);
			if (widest < stringWidth)
				widest = stringWidth;
		}
		// round the text width up to an even number so the box centres cleanly
		int textW = widest + widest % 2;
		// Worked example: the widest item is 41 pixels, so textW is 42; with a hand frame 10 wide,
		// pad is 14 and the box is 70 wide, starting at 120 - 21 - 14 = 85 when centerX is 120.
		int x = centerX - (textW >> 1) - pad;
		int boxW = textW + (pad << 1);
		if (fill) {
			g.setColor(bg);
			g.fillRect(x, top, boxW, boxH);
		}
		this.drawOutline(g, title, centerX, top + 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(font);
		// Items start two rows below top, under the title row and a gap; if entry matches no item,
		// the hands stay on the first row.
		int y = top + (h << 1);
		int handY = y;
		for (int i = 0; i < items.length; i++) {
			this.drawOutline(g, items[i], centerX, y, Graphics.TOP | Graphics.HCENTER);
			if (i == entry)
				handY = y - offset;
			y += h;
		}
		hand.drawFrame(g, x + (frameCount & 1), handY, 1);
		hand.drawFrame(g, x + boxW - hand.frameWidth - (frameCount & 1), handY, 0);
		frameCount++;
	}

	public void drawLoadMenu(Graphics g) {
		g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		this.drawMenu(g, false, 0, loadMenu);
		this.drawBottom(g);
		// pendingKey 1 or 2 stands in for a fire press and release; it is cleared so it fires once.
		if (GameMain.pendingKey == 1 || GameMain.pendingKey == 2) {
			this.keyPressed(-5, Canvas.FIRE);
			this.forwardGameKey(-5, Canvas.FIRE);
			GameMain.pendingKey = 0;
		}
	}

	/**
	 * Writes saveData (next level, player power) and then score; loadGame depends on this order.
	 */
	public void saveGame() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		try {
			store.open("IronSave");
			store.clearStore();
			store.writeBytes(saveData);
			store.writeInt(score);
			store.commit();
			store.close();
		}
		catch (Exception e) {
			GameMain.log(e.toString());
		}
	}

	/**
	 * Called when the load menu confirms a choice; entry 0 gets a fresh score and level 1, while
	 * entry 1 keeps what loadGame read.
	 */
	public void selectLoadEntry() {
		play(1);
		if (entry == 0) {
			score = 0;
			level = 1;
		}
		this.startLevel();
		this.enterGame();
		// Entry 1 continues with the level and score already loaded by loadGame; entry 0 starts
		// again from level 1.
		if (entry == 1)
			lv.player.spareLives = saveData[1];
	}

	/**
	 * In this state keyPressed saves on select and continues to the next level on back.
	 */
	public void showSaveScreen() {
		state = 7;
		gameframe.showLeftLabel(left = "保存");
		gameframe.showRightLabel(right = "继续");
	}

	/**
	 * Reads saveData.length bytes (level, then power) followed by an int score, mirroring saveGame. On
	 * success it also sets level and the load menu's continue label.
	 */
	public boolean loadGame() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		try {
			GameMain.log("Open Record:" + store);
			store.open("IronSave");
			if (store.getRecordCount() > 0) {
				GameMain.log("Read:" + store);
				store.nextRecord();
				for (int i = 0; i < saveData.length; i++) {
					saveData[i] = store.readByte();
				}
				score = store.readInt();
				// The continue label shows the saved level number; that number also becomes level,
				// so startLevel resumes there.
				loadMenu[1] = "继续第" + saveData[0] + "关";
				level = saveData[0];
				store.close();
				System.out.println("show =====" + state);
				return true;
			}
			GameMain.log("Close Record:" + store);
			store.close();
		}
		catch (Exception e) {
			GameMain.log(e.toString());
		}
		return false;
	}

	/**
	 * The record is three bytes: sound, vibration, then settingFlag, with 1 meaning on. An empty
	 * store is seeded from the current values by saveSetting, which for a first run means both on
	 * and a flag of 0.
	 */
	public void loadSetting() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		try {
			store.open("Setting");
			if (store.getRecordCount() == 0) {
				store.close();
				GameMain.log("Save Setting");
				this.saveSetting();
				return;
			}
			store.nextRecord();
			soundOn = store.readByte() == 1;
			vibrationOn = store.readByte() == 1;
			settingFlag = store.readByte();
			store.close();
		}
		catch (Exception e) {
			GameMain.log("Load Setting Error:" + e);
		}
	}

	/**
	 * Writes the same three bytes, in the same order, that loadSetting reads.
	 */
	public void saveSetting() {
		RecordStoreBuffer store = new RecordStoreBuffer();
		byte[] settingBytes =
				new byte[]
				{
				soundOn ? (byte) 1 : (byte) 0,
				vibrationOn ? (byte) 1 : (byte) 0, settingFlag
		};
		try {
			store.open("Setting");
			store.clearStore();
			store.writeBytes(settingBytes);
			store.commit();
			store.close();
		}
		catch (Exception e) {
			GameMain.log(e.toString());
		}
	}


	/**
	 * A first row of OPT_BACK marks the in-game list, drawn as a bare box with an empty title over
	 * the game; the main-menu list is drawn over the cover with the settings title. Injected FIRE
	 * keys are handled as in drawLoadMenu.
	 */
	public void drawSetting(Graphics g) {
		if (optionKinds[0] == OPT_BACK)
			drawMenuBox(g, false, "", options);
		else {
			g.drawImage(cover.image, centerX, 0, Graphics.TOP | Graphics.HCENTER);
			this.drawMenu(g, false, 1, options);
		}
		this.drawBottom(g);
		if (GameMain.pendingKey == 1 || GameMain.pendingKey == 2) {
			this.keyPressed(-5, Canvas.FIRE);
			this.forwardGameKey(-5, Canvas.FIRE);
			GameMain.pendingKey = 0;
		}
	}

	public void drawSummary(Graphics g) {
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, 0, sw, sh + 60);
		g.setFont(boldfont);
		int x = 5;
		int y = boldfont.getHeight();
		// x is used here as the vertical position: the title goes at 5 and each line after it
		// moves down one bold-font height plus 2.
		instance.drawOutline(g, gameover ? "游戏结束" : "第" + level + "关", centerX, x,
				Graphics.TOP | Graphics.HCENTER);
		x += (y + 2);
		g.setColor(0xffffff);
		if (gameover) {
			// On game over, the area below the title is refilled inside a fixed 240 by 240 clip
			// before the score is drawn.
			g.setClip(0, 0, 240, 240);
			g.setColor(bg);
			g.fillRect(0, x, 240, 240);
			g.setColor(0xffffff);
		}
		g.drawString("分数" + score, centerX, x,
				Graphics.TOP | Graphics.HCENTER);
		x += (y + 2);
		int h = 32;
		// Rows are at least 32 pixels plus 2. Icons are centred with (row - h) / 2 and text with
		// (row - y) / 2; for example, with a 14-pixel font the row is 34, icons sit 1 pixel down
		// and text 10.
		int row = Math.max(y, 32) + 2;
		int w = 10;
		// Each pass draws rows 0..summaryRow; rows before it show their final kill count, while row
		// summaryRow counts up one kill per frame and adds killPoints[summaryRow] to score each frame
		// it has kills.
		// For example, 2 kills of type 0 add 3 twice, 6 points over two frames.
		for (byte i = 0; i <= summaryRow && i < 4; i++) {
			Enemy.spriteForKind(i).drawFrame(g, w, x + (row - h >> 1), 0);
			Sprite.clipTo(g);
			int t = lv.kills[i];
			if (i == summaryRow) {
				t = summaryCount++;
				if (lv.kills[summaryRow] > 0)
					score += killPoints[i];
			}
			g.drawString("x" + t, 60, x + (row - y >> 1), Graphics.TOP
					| Graphics.LEFT);
			g.drawString(t * killPoints[i] + "", sw - 10,
					x + (row - y >> 1), Graphics.RIGHT
					| Graphics.TOP);
			x += row;
		}
		if (summaryRow >= 4) {
			this.drawBottom(g);
		}
		else {
			// The row is done once summaryCount reaches that type's kill count; a type with 0 kills
			// finishes after one frame. After the fourth row, summaryRow stays at 4, the summary is
			// finished, and gameKeyPressed() will accept input.
			if (summaryCount >= lv.kills[summaryRow]) {
				summaryRow++;
				if (summaryRow == 4) {
					gameframe.showRightLabel(right = "继续");
					stageDone = true;
				}
				summaryCount = 0;
			}
		}
		System.out.println("isFlag====" + showKeyboard);
	}

	/**
	 * Acts on optionKinds[entry], not on entry, because rows shift when sound or vibration is
	 * missing. The back row releases the level and returns to the main menu, leaving the current
	 * game.
	 */
	public void applyOption() {
		acceleroMode = true;
		switch (optionKinds[entry]) {
			case OPT_BACK:
				this.releaseLevel();
				this.showMenu();
				break;
			case OPT_SOUND:
				// Turning sound off calls stopSound; every change is saved at once.
				soundOn = !soundOn;
				if (!soundOn)
					gameframe.stopSound();
				options[entry] = (soundOn ? "声音 : 开" : "声音 : 关");
				this.saveSetting();
				break;
			case OPT_VIBRA:
				GameMain.vibrationOn = !GameMain.vibrationOn;
				options[entry] = (GameMain.vibrationOn ? "振动 : 开" : "振动 : 关");
				this.saveSetting();
				break;
		}
		this.play(1);
	}

	/**
	 * Each options screen opens with the cursor on its first row and with the select and back
	 * labels.
	 */
	public void showOption() {
		entry = 0;
		gameframe.showLeftLabel(left = "选择");
		gameframe.showRightLabel(right = "返回");
	}

	/**
	 * The in-game list always has a back row first, then a row for each available feature; for
	 * example, sound without vibration gives two rows, back and sound.
	 */
	public void openOptions() {
		acceleroMode = false;
		int col = 1 + (gameframe.hasSound() ? 1 : 0) + (gameframe.hasVibration() ? 1 : 0);
		options = new String[col];
		optionKinds = new int[col];
		int order = 0;
		optionKinds[order] = OPT_BACK;
		options[order++] = "主菜单";
		if (gameframe.hasSound()) {
			optionKinds[order] = OPT_SOUND;
			options[order++] = "声音 : " + (soundOn ? "开" : "关");
		}
		if (gameframe.hasVibration()) {
			optionKinds[order] = OPT_VIBRA;
			options[order++] = "振动 : " + (GameMain.vibrationOn ? "开" : "关");
		}
		this.state = 6;
		this.showOption();
	}

	public void openSetting() {
		// This is the main-menu variant, without the OPT_BACK row; optionKinds[0] being OPT_BACK is
		// how other code tells in-game options apart.
		int col = (gameframe.hasSound() ? 1 : 0) + (gameframe.hasVibration() ? 1 : 0);
		options = new String[col];
		optionKinds = new int[col];
		int order = 0;
		if (gameframe.hasSound()) {
			optionKinds[order] = OPT_SOUND;
			options[order++] = "声音 : " + (soundOn ? "开" : "关");
		}
		if (gameframe.hasVibration()) {
			optionKinds[order] = OPT_VIBRA;
			options[order++] = "振动 : " + (GameMain.vibrationOn ? "开" : "关");
		}
		this.state = 6;
		this.showOption();
	}

	/**
	 * The form replaces the canvas; its BACK command reaches commandAction, which reopens the main
	 * menu and shows viewport again.
	 */
	public void showHelp() {
		help = new Form("帮助");
		help.addCommand(new Command("返回", Command.BACK, 0));
		help.addCommand(new Command("", Command.SCREEN, 0));
		help.append("当机器人统治了这个世界，人类将处于危险之中。\n机器人坦克一次又一次地发起进攻，试图摧毁人类的基地。你的任务就是保卫处于邪恶坦克进攻之下的人类基地。\n按方向键移动。\n按中间键射击。\n在保存页面，用中键保存。\n摧毁区域内的所有坦克以进入到下面的环节去保卫下一座基地。\n当坦克被摧毁时，会丢下一些东西并且你就有升级的奖励。\n当你搜寻敌人的时候一定要留意基地。\n敌人有可能从另一方向出现，那样的话你就没时间保护人类了。\n");
		help.setCommandListener(this);
		display.setCurrent(help);
	}

	/**
	 * The previous about form is dropped and collected before a new one is built from the
	 * aboutText parts, in order.
	 */
	public void showAbout() {
		about = null;
		System.gc();
		about = new Form("关于");
		about.addCommand(new Command("返回", Command.BACK, 0));
		about.addCommand(new Command("", Command.SCREEN, 0));
		for (int i = 0; i < aboutText.length; i++) {
			about.append(aboutText[i]);
		}
		about.setCommandListener(this);
		display.setCurrent(about);
	}

	/**
	 * Handles three sources: BACK on the help or about form, OK on the name form, and soft
	 * commands on the canvas, which become KEY_SELECT or KEY_BACK presses. Confirming a name
	 * stores it in newScoreSlot, saves the table, releases the level and shows the high scores.
	 */
	public void commandAction(Command c, Displayable d) {
		System.out.println("commandAction:" + c.getCommandType());
		if (c.getCommandType() == Command.BACK && d instanceof Form && d != inputForm) {
			this.showMenu();
			display.setCurrent(this.viewport);
		}
		else if (d == inputForm) {
			if (c.getCommandType() == Command.OK) {
				highScoreNames[newScoreSlot] = textin.getString();
				this.saveScore();
				display.setCurrent(viewport);
				this.releaseLevel();
				loadCoverImages();
				state = 4;
				gameframe.showRightLabel(right = "返回");
			}
		}
		else if (d == this.viewport) {
			if (c.getCommandType() == Command.OK) {
				keyPressed(KEY_SELECT, Canvas.GAME_A);
			}
			if (c.getCommandType() == Command.BACK) {
				keyPressed(KEY_BACK, Canvas.GAME_B);
			}
		}
	}

	public void keyPressed(int key, int gameCode) {
		System.out.println("GameMain KeyPressed keyCode:" + key + "gameCode:" + gameCode);
		switch (state) {
			// In the logo state any key sets deadline to now, so the next drawLogo moves on to the
			// cover.
			case 0:
				deadline = System.currentTimeMillis();
				break;
			case 1:
				deadline = System.currentTimeMillis();
				break;
			case 2:
				menuKeyPressed(key, gameCode);
				break;
			case 3:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				gameKeyPressed(key, gameCode);
				return;
			case 4:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				if (key == KEY_BACK) {
					// showMenu sets state to 2, so the shared BACK handling at the end does not
					// run a second time.
					showMenu();
				}
				break;
			case 5:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				// Leaving the win screen frees its sprite, then either opens the name prompt for a
				// high score or returns to the menu.
				if (key == KEY_BACK) {
					winSprite = null;
					System.gc();
					if (!this.checkScore(score))
						this.showMenu();
				}
				break;
			case 6:
				// FIRE counts as select unless the key is already KEY_BACK, so a back command is
				// never turned into a select.
				if (gameCode == Canvas.FIRE &&
						key != KEY_BACK)
					key = KEY_SELECT;
				moveOption(key, gameCode, options);
				if (key == KEY_SELECT) {
					this.applyOption();
				}
				break;
			case 7:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				if (key == KEY_SELECT) {
					this.saveGame();
					saveInfo[0] = "游戏已保存";
					saveInfo[1] = " ";
					gameframe.showLeftLabel(left = "继续");
					stageDone = true;
				}
				try {
					if (key == KEY_BACK) {
						saveInfo[0] = "您是否想";
						saveInfo[1] = "保存游戏";
						this.startLevel();
						this.enterGame();
						// Power is restored after enterGame because startLevel builds a new
						// GameLevel, which replaces the player.
						lv.player.spareLives = saveData[1];
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Returns before the shared BACK handling, so back here continues to the next
				// level instead of going to the main menu.
				return;
			case 8:
				if (gameCode == Canvas.FIRE && key != KEY_BACK)
					key = KEY_SELECT;
				moveOption(key, gameCode, loadMenu);
				if (key == KEY_SELECT)
					selectLoadEntry();
				break;
		}
		// For states above 2 that do not return early, back from the in-game options resumes play,
		// and from anywhere else opens the main menu. Resuming leaves isPaused set, so play stays
		// paused until the next key in gameKeyPressed clears it.
		if ((state > 2) && (key == KEY_BACK)) {
			GameMain.log("GameMode:" + state);
			if (state == 6 && optionKinds[0] == OPT_BACK)
				enterGame();
			else
				this.showMenu();
		}
	}

	public void gameKeyPressed(int key, int gameCode) {
		if (introActive)
			return;
		// Input is handled here only after the level summary has finished counting; gameover leads
		// to the high-score check, and levelEnding leads to the next level or the win screen.
		if (showingSummary && summaryRow >= 4) {
			if (gameover) {
				if (!this.checkScore(score)) {
					this.releaseLevel();
					this.loadCoverImages();
					this.showMenu();
				}
			}
			else if (levelEnding) {
				// Levels run from 1 to max (12). Clearing the last level gives the win screen and
				// 1000 bonus points; otherwise the next level and current power are stored in saveData
				// for saving.
				if (++level <= max) {
					saveData[0] = (byte) level;
					saveData[1] = (byte) lv.player.spareLives;
					this.releaseLevel();
					try {
						this.loadCoverImages();
						this.showSaveScreen();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					this.releaseLevel();
					state = 5;
					winLines = this.wrap(winText, sw - 8);
					try {
						winSprite = new Sprite("cover");
					}
					catch (Exception e2) {
						GameMain.log("Load Win Img:" + e2);
					}
					iswin = true;
					score += 1000;
				}
			}
			return;
		}
		// During play, back pauses, records frameCount and opens the in-game options; FIRE shoots,
		// and any other key sets the player's input flag until keyReleased clears it.
		if (!isPaused && !gameover) {
			if (key == KEY_BACK && !showingSummary) {
				isPaused = true;
				pausedFrameCount = frameCount;
				mode = 0;
				openOptions();
				return;
			}
			if (gameCode == Canvas.FIRE) {
				lv.player.fire();
			}
			else {
				lv.player.setInput(gameCode, true);
			}
			return;
		}
		// Any key while paused (or over) resumes, and frameCount is restored from pausedFrameCount so time
		// spent paused is not counted.
		isPaused = false;
		frameCount = pausedFrameCount;
	}

	/**
	 * Key releases reach the level only while playing, because lv may be null in other states.
	 */
	public void forwardGameKey(int key, int gameCode) {
		if (state == 3) {
			keyReleased(key, gameCode);
		}
	}

	public void paint(Graphics g) {
		painting = true;
		switch (state) {
			case 0:
				drawLogo(g);
				// When the splash has finished, a simulated select press sets the deadline to now,
				// so the logo gives way on the next paint.
				if (SplashCanvas.finished) {
					keyPressed(KEY_SELECT, Canvas.FIRE);
					SplashCanvas.finished = false;
				}
				break;
			case 1:
				drawCover(g);
				break;
			case 2:
				showKeyboard = true;
				drawMainMenu(g);
				break;
			case 3:
				gameTick();
				drawGame(g);
				// Once the game is over or won, the fire label is cleared a single time; later
				// frames see it empty and skip this.
				if (gameover || iswin)
					if (left.length() > 0) {
						gameframe.showLeftLabel(left = "");
					}
				break;
			case 4:
				this.drawScore(g);
				break;
			case 5:
				this.drawWin(g);
				break;
			case 6:
				// The in-game options list is drawn over a frozen game picture; the main-menu
				// variant draws its own cover background.
				if (mode != 1) {
					drawGame(g);
					drawSetting(g);
				} else {
					drawSetting(g);
				}
				break;
			case 7:
				showKeyboard = true;
				this.drawSave(g);
				break;
			case 8:
				this.drawLoadMenu(g);
				break;
			case 9:
				this.showHelp();
				break;
			case 10:
				this.showAbout();
				break;
		}
		painting = false;
		// The keyboard image is drawn over the bottom of the screen after every state that leaves
		// showKeyboard set.
		if (showKeyboard) {
			g.setClip(0, 0, 240, 240);
			g.drawImage(keyboardImage, 0, 180, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void log(String s) {
		System.out.println(s);
	}

	/**
	 * The generator is created and seeded from the clock on first use. The result lies in 0..bound-1,
	 * so bound must be positive.
	 */
	public static int randomInt(int bound) {
		if (random == null) {
			GameMain.random = new Random();
			random.setSeed(System.currentTimeMillis());
		}
		return Math.abs(random.nextInt()) % bound;
	}

	/**
	 * Reads the resource one byte at a time into a growing buffer. A missing resource gives a null
	 * stream, so the first read throws NullPointerException rather than IOException.
	 */
	public static byte[] readResource(Class clazz, String path) throws IOException {
		GameMain.log("Load:" + path);
		byte[] data = null;
		InputStream is = clazz.getResourceAsStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		while ( (ch = is.read()) != -1) {
			baos.write(ch);
		}
		data = baos.toByteArray();
		GameMain.log("data" + data);
		baos.close();
		is.close();
		return data;
	}
}
