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
	public int sw = Sprite.clipWidth, sh = Sprite.clipHeight;
	public Image imgka = null;
	private boolean init = false;
	public boolean flag;
	public GameCanvas picture;
	public boolean isFlag = true;
	public int mode = 0;
	public static int pendingKey = 0;
	public static boolean acceleroMode = true;
	public boolean show;
	public boolean drain;
	public boolean joining;
	public int xrect;
	public int score;
	public byte settingFlag;
	public static int frameCount;
	public GameLevel lv;
	public int size = 35;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font boldfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public GameEventListener gameframe;
	public MIDlet midlet;
	public Canvas viewport;
	public static Display dis;
	public boolean isPaused;
	public boolean gameover;
	public boolean iswin;
	public int level;
	public final int max = 12;
	public final int width = sw / 2, height = sh / 2;
	public int lineheight = font.getHeight() + 2, startX = 0, startY = 0;
	public String[] winpic;
	public int counter;
	public final int bg = 8073480;
	public final int life = 6;
	public Sprite wins;
	public String[] saveInfo = new String[]{"你想", "保存吗？"};
	public Form inputForm;
	public TextField textin;
	public final int KEY_SELECT = 1638;
	public final int KEY_BACK = 1639;
	public int state = 0;
	private final int reserve = 3;
	private Sprite icon;
	private long wilt;
	public int pump;
	public Sprite cover;
	public Sprite tank;
	public int stymie;
	public String[] menuItems = new String[]{"开始游戏", "设置", "高分", "帮助", "关于", "退出"};
	public static int entry;
	public Sprite ui;
	public int cursorTop;
	public String left = "选择";
	public String right = "";
	public int bottom = sh;
	public int menuY = 110;
	public int[] highScores;
	public String[] losser;
	private int pos;
	public final String winText = "所有的区域都打扫干净了！你已经从罪恶机器人的手中拯救了世界。不过，这还不是机器人战争的结束。它们会制造出更多的机器人来对付我们。准备好下一次的铁甲攻击吧。";
	public String[] loadMenu = new String[]{"新游戏", "加载游戏:"};
	public byte[] buff = new byte[]{1, 3};
	public final int OPT_BACK = 0;
	public final int OPT_SOUND = 1;
	public final int OPT_VIBRA = 2;
	public int[] opm_bot;
	public static boolean edge = true;
	public static boolean vibra = true;
	public final byte ON = 1;
	public final byte OFF = 0;
	public final byte NEW = 0;
	public final byte GAME = 1;
	public final byte CLEAR = 2;
	public int last;
	public int tally;
	public boolean stageDone = false;
	public final int[] bomb = new int[]{3, 5, 8, 10};
	public String[] opm;
	public Form help;
	public String str[] = new String[]{"2046坦克大战 版本1.0\n版权所有2004 Bluefin Inc.\n\n",
	"客服电话:\n5550100\n客服邮件:help\n@publisher.example\n\n由Nova小组开发.\n\n", "程序: Alex\n美工: Sam"};
	public Form about;
	public boolean painting;
	public static GameMain instance;
	public static Random rand = null;

	public GameMain(GameEventListener gameframe, MIDlet midlet, Canvas viewport) {
		this.gameframe = gameframe;
		this.midlet = midlet;
		this.viewport = viewport;
		dis = Display.getDisplay(this.midlet);
		instance = this;
		flag = false;
		try {
			GameMain.sysout("Init Gamemain");
			this.loadSetting();
			GameMain.sysout("Load setting done");
			this.initLogo();
			// High scores keep three slots. Errors here are only logged, so construction continues
			// with defaults.
			this.loadScore(3);
		}
		catch (Exception e) {
			GameMain.sysout("GameMain Contruct:" + e);
		}
	}

	public void maininit() {
		gameframe.showLeftLabel(left = "");
		gameframe.showRightLabel(right = "");
		// Cover images are released before the level is built; initImg reloads them only when
		// cover is null.
		cover = null;
		tank = null;
		System.gc();
		this.getMode();
		this.nextLevel();
	}

	public void enterGame() {
		state = 3;
		gameframe.showLeftLabel(left = "开火");
		gameframe.showRightLabel(right = "操作");
		joining = false;
		frameCount = 0;
	}

	public void getMode() {
		isPaused = false;
		gameover = false;
		iswin = false;
		frameCount = 0;
		this.cleanMode();
		lv = new GameLevel();
	}

	public void nextLevel() {
		show = true;
		drain = false;
		xrect = height;
		lv.loadLevel(level);
	}

	public void cleanMode() {
		if (lv != null) {
			lv.unloadLevel();
			lv = null;
		}
		System.gc();
	}

	public void play(int a) {
		if (edge)
			gameframe.playSound(a);
	}

	public void vibra(int a) {
		if (GameMain.vibra)
			gameframe.vibrate(a);
	}

	public void drawMode(Graphics g) {
		if (joining) {
			isFlag = false;
			drawInfo(g);
			return;
		}
		lv.paintGame(g);
		String s = "";
		drawEf(g);
		if (isPaused)
			s = "暂停";
		else if (iswin)
			s = "你赢了";
		else if (show) {
			String s2 = "第" + level + "关开始";
			g.setColor(0xffffff);
			g.drawString(s2, sw / 2, sh / 2, Graphics.HCENTER | Graphics.BASELINE);
			return;
		}
		if (s.length() > 0)
			this.drawOutline(g, s, sw / 2, sh / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	public void keyReleased(int a, int b) {
		lv.player.setInput(b, false);
	}

	public void drawEf(Graphics g) {
		if (!show)
			return;
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, height - xrect, sw, xrect * 2);
		// The cover band shrinks 6 pixels each frame around the vertical centre. Starting from
		// xrect = height (say 120), it ends after 21 frames, when xrect reaches -6.
		xrect -= 6;
		if (xrect < 0) {
			show = false;
		}
	}

	public void drawSpoil(Graphics g) {
		if (!drain && !gameover)
			return;
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, height - xrect, sw, xrect * 2);
		// The band grows back over the level; once it covers the screen, the kill summary starts
		// with its counters reset.
		xrect += 6;
		if (xrect > height) {
			joining = true;
			last = 0;
			tally = 0;
		}
	}

	public void drawSave(Graphics g) {
		g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
		this.drawopt(g, "保存游戏", saveInfo);
		this.drawBottom(g);
	}

	public void openInput() {
		GameMain.sysout("Show Text Input");
		inputForm = new Form("请输入名字");
		textin = new TextField("请输入名字", null, 10, 0);
		inputForm.append(textin);
		inputForm.addCommand(new Command("保存", Command.OK, 1));
		inputForm.setCommandListener(this);
		GameMain.sysout("Set Current Display:" + dis + "," + inputForm);
		dis.setCurrent(inputForm);
		picture.menuState = -1;
	}

	/**
	 * Time stops while paused or while the level-end band is running.
	 */
	public void gameTick() {
		if (isPaused || drain)
			return;
		frameCount++;
	}

	public void initLogo() throws Exception {
		icon = new Sprite("logo");
		wilt = 0;
		pump = 0;
	}

	public void drawLogo(Graphics g) {
		if (!SplashCanvas.finished && wilt == 0) {
			wilt = System.currentTimeMillis() + 2000;
			g.setColor(0xffffff);
			g.fillRect(0, 0, sw, sh);
			g.drawImage(icon.image, width, sh / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		}
		if (wilt < System.currentTimeMillis()) {
			state = 1;
			this.play(0);
			try {
				this.initCover();
			}
			catch (Exception e) {
				GameMain.sysout("InitCover:" + e);
			}
		}
	}

	public void initCover() throws Exception {
		icon = null;
		System.gc();
		this.initImg();
		stymie = 8;
		wilt = System.currentTimeMillis() + 2000;
	}

	public void drawBotter(Graphics g) {
		g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
		// The tank slides in from the left: stymie counts from 8 down to 0, so x goes -256, -128,
		// ... -1. The menu opens on the frame where stymie drops below 0.
		int x = -(1 << stymie);
		g.drawImage(tank.image, x, Sprite.clipHeight, Graphics.BOTTOM | Graphics.LEFT);
		stymie--;
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString("(c)2004 Bluefin.", width,
				Sprite.clipHeight - 5, Graphics.BOTTOM
				| Graphics.HCENTER);
		if (stymie < 0) {
			state = 2;
			try {
				this.initMenu();
			}
			catch (Exception e) {
				GameMain.sysout("InitMenu:" + e);
			}
		}
	}

	public void initMenu() throws Exception {
		ui = new Sprite("hand",
				2, 1);
		cursorTop = 40;
		this.showMenu();
	}

	public void initImg() {
		if (cover == null) {
			try {
				cover = new Sprite("cover");
				tank = new Sprite("machine");
				if (imgka == null) {
					imgka = Image.createImage("/keyboard.png");
				}
			}
			catch (Exception e1) {
				GameMain.sysout("Load Cover:" + e1);
			}
		}
	}

	public void showMenu() {
		entry = 0;
		gameframe.showRightLabel(right = "");
		gameframe.showLeftLabel(left = "选择");
		state = 2;
		this.initImg();
	}

	/**
	 * Four copies offset by one pixel in col1 form an outline under the main text. The returned
	 * width includes 2 pixels for that outline.
	 */
	public int drawrole(Graphics g, String str, int x, int y, int anchor, int color, int col1) {
		g.setColor(col1);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
		return g.getFont().stringWidth(str) + 2;
	}

	public int drawOutline(Graphics g, String str, int x, int y, int anchor) {
		return this.drawrole(g, str, x, y, anchor, 0xffffff, 0x000000);
	}

	public void drawBottom(Graphics g) {
		if (!flag)
			return;
		int x = sh - boldfont.getHeight();
		Sprite.clipTo(g);
		g.setFont(boldfont);
	}

	public void drawShowMenu(Graphics g) {
		try{
			if (cover.image != null)
				g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
		}catch(Exception e){System.out.println("PaintShowMenu1");
			e.printStackTrace();}
		try{
			if (tank.image != null)
				g.drawImage(tank.image, 0, Sprite.clipHeight, Graphics.BOTTOM | Graphics.LEFT);
	
			g.setFont(boldfont);
			this.drawOutline(g, menuItems[entry], width, menuY, Graphics.TOP | Graphics.HCENTER);
	
			// Centres the hand sprite vertically on the menu text line.
			int y = menuY + (boldfont.getHeight() >> 1) - (ui.frameHeight >> 1);
	
			// In the menu, frameCount is advanced here, which makes the hands jitter by one pixel every
			// other frame.
			ui.drawFrame(g, 5 - (frameCount & 1), y, 0);
			ui.drawFrame(g, sw - ui.frameWidth - 5 + (frameCount++ & 1), y, 1);
			this.drawBottom(g);}catch(Exception e){System.out.println("PaintShowMenu2");
				e.printStackTrace();}
	}

	public void loadScore(int a) {
		highScores = new int[a];
		losser = new String[a];
		for (int i = 0; i < a; i++) {
			highScores[i] = 0;
			losser[i] = "5wan";
		}
		this.readScore();
	}

	/**
	 * The record holds, for each slot, an int score followed by a UTF name, in the same order
	 * saveScore writes them. The slot count is not stored, so the array size must match what was
	 * saved.
	 */
	public void readScore() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		try {
			bit.open("HighScore");
			// If the store is empty, the defaults set up by loadScore are written so later reads
			// find a record.
			if (bit.getRecordCount() == 0) {
				bit.close();
				this.saveScore();
				return;
			}
			bit.nextRecord();
			for (int i = 0; i < losser.length; i++) {
				highScores[i] = bit.readInt();
				losser[i] = bit.readUTF();
			}
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout(e.toString());
		}
	}

	public void saveScore() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		try {
			bit.open("HighScore");
			bit.clearStore();
			for (int i = 0; i < losser.length; i++) {
				bit.writeInt(highScores[i]);
				bit.writeUTF((losser[i]));
			}
			bit.commit();
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout(e.toString());
		}
	}

	/**
	 * New scores go into the first slot whose score is strictly lower, so ties rank below older
	 * entries. For example, {500,300,100} with 300 becomes {500,300,300}. Lower entries shift down
	 * and the last one drops off. The name is filled in later from pos, when the input form is
	 * confirmed.
	 */
	public boolean checkScore(int a) {
		GameMain.sysout("Check HighScore:" + highScores);
		for (int i = 0; i < highScores.length; i++) {
			if (highScores[i] < a) {
				for (int j = highScores.length - 1; j > i; j--) {
					highScores[j] = (highScores[j - 1]);
					losser[j] = (losser[j - 1]);
				}
				highScores[i] = a;
				pos = i;
				this.openInput();
				// A true return means the name form has taken the display, so callers must not
				// switch to the menu themselves.
				return true;
			}
		}
		return false;
	}

	public void drawLines(Graphics g, String cs[]) {
		int y = 40;
		g.setFont(boldfont);
		int h = font.getHeight() + 1;
		g.setFont(font);
		for (int i = 0; i < cs.length; i++) {
			this.drawOutline(g, cs[i],
					width, y, Graphics.TOP | Graphics.HCENTER);
			y += h;
		}
	}

	public void drawopt(Graphics g, String str, String info[]) {
		int y = 110;
		int y2 = 90;
		g.setFont(boldfont);
		int h = font.getHeight() + 1;
		this.drawOutline(g, str,
				width, y2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(font);
		for (int i = 0; i < info.length; i++) {
			this.drawOutline(g, info[i],
					width, y, Graphics.TOP | Graphics.HCENTER);
			y += h;
		}
	}

	public void drawScore(Graphics g) {
		g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
		int y = 60, y2 = 80, w = 7, hh = font.getHeight() + 3;
		g.setFont(font);
		this.drawOutline(g, "高分",
				width, y2, Graphics.TOP | Graphics.HCENTER);
		y = y2 + (hh + 2);
		for (int i = 0; i < highScores.length; i++) {
			this.drawOutline(g, i + 1 + ". " + losser[i],
					w, y,
					Graphics.LEFT | Graphics.TOP);
			this.drawOutline(g, highScores[i] + "", sw - w, y,
					Graphics.RIGHT | Graphics.TOP);
			y += hh;
		}
		this.drawBottom(g);
	}

	public void select(boolean b, String[] str) {
		if (b) {
			entry--;
			if (entry < 0)
				entry = str.length - 1;
		}
		else {
			entry++;
			if (entry >= str.length)
				entry = 0;
		}
	}

	public void menuKeyPressed(int a, int b) {
		System.out.println("MenuKeyPressed keyCode:" + a);
		System.out.println("MenuKeyPressed gameCode:" + b);
		switch (b) {
			case Canvas.UP:
			case Canvas.LEFT:
				this.select(true, menuItems);
				return;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				this.select(false, menuItems);
				return;
			case Canvas.FIRE:
				a = KEY_SELECT;
				break;
		}
		if (a == KEY_SELECT) {
			System.out.println("before on MenuSelect");
			this.onMenuSelect();
		}
	}

	/**
	 * Breaks text into lines at spaces so each fits within b pixels. The appended space ends the
	 * last word, and one extra space width is allowed because the measured prefix includes the
	 * word's trailing space; trim drops it.
	 */
	public String[] wrap(String a, int b) {
		String[] temp = null;
		int rightbound = b + font.charWidth(' ');
		try {
			Vector line = new Vector();
			int bound = 0, leftbound = 0;
			String tmp = a + " ";
			// The loop ends when the whole remaining text has been consumed.
			while ((tmp.compareTo("") != 0)) {
				while ((bound < tmp.length()) &&
						(font.substringWidth(tmp, 0, bound) < rightbound)) {
					leftbound = bound;
					while (tmp.charAt(bound) != ' ') {
						bound += 1;
					}
					bound += 1;
				}
				if (font.substringWidth(tmp, 0, bound) > rightbound) {
					bound = leftbound;
				}
				// A word wider than the line, such as a text with no spaces, breaks between characters.
				if (bound == 0) {
					for (bound = 1; bound < tmp.length() && font.substringWidth(tmp, 0, bound + 1) <= b; bound++);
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

	public void drawWin(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, sw, sh);
		g.drawImage(wins.image, width, height, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(boldfont);
		this.drawLines(g, winpic);
	}

	public void onMenuSelect() {
		this.play(1);
		System.out.println("OnMenuSelect:" + entry);
		switch (entry) {
			case 0:
				if (this.loadDefault()) {
					state = 8;
					entry = 0;
					gameframe.showRightLabel(right = "返回");
				}
				else {
					score = 0;
					level = 1;
					this.maininit();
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
		// entry 2 is the high-score screen, which shows no left label.
		if (entry == 2)
			gameframe.showLeftLabel(left = "");
	}

	public void stopMove() {
		if (lv != null)
			lv.player.clearInputs();
	}

	public void selectOption(int key, int gameCode, String[] str) {
		switch (gameCode) {
			case Canvas.UP:
				entry--;
				if (entry < 0)
					entry = str.length - 1;
				return;
			case Canvas.DOWN:
				entry++;
				if (entry >= str.length)
					entry = 0;
				return;
			case Canvas.FIRE:
				key = KEY_SELECT;
				break;
		}
	}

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
		int offset = Math.abs(ui.frameHeight - h);
		int pad = ui.frameWidth + 4;
		g.setFont(boldfont);
		int widest = 0;
		for (int i = 0; i < items.length; i++) {
			int stringWidth = font.stringWidth(items[i]);
			if (widest < stringWidth)
				widest = stringWidth;
		}
		// round the text width up to an even number so the box centres cleanly
		int textW = widest + widest % 2;
		int x = width - (textW >> 1) - pad;
		int boxW = textW + (pad << 1);
		if (fill) {
			g.setColor(bg);
			g.fillRect(x, top, boxW, boxH);
		}
		this.drawOutline(g, title, width, top + 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(font);
		int y = top + (h << 1);
		int handY = y;
		for (int i = 0; i < items.length; i++) {
			this.drawOutline(g, items[i], width, y, Graphics.TOP | Graphics.HCENTER);
			if (i == entry)
				handY = y - offset;
			y += h;
		}
		ui.drawFrame(g, x + (frameCount & 1), handY, 1);
		ui.drawFrame(g, x + boxW - ui.frameWidth - (frameCount & 1), handY, 0);
		frameCount++;
	}

	public void drawLoadMenu(Graphics g) {
		g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
		this.drawMenu(g, false, 0, loadMenu);
		this.drawBottom(g);
		// pendingKey 1 or 2 stands in for a fire press and release (gameCode 8 is Canvas.FIRE) and
		// is cleared so it fires only once.
		if (GameMain.pendingKey == 1 || GameMain.pendingKey == 2) {
			this.keyPressed(-5, 8);
			this.forwardGameKey(-5, 8);
			GameMain.pendingKey = 0;
		}
	}

	/**
	 * Writes buff (next level, player power) and then score; loadDefault depends on this order.
	 */
	public void saveGame() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		try {
			bit.open("IronSave");
			bit.clearStore();
			bit.writeBytes(buff);
			bit.writeInt(score);
			bit.commit();
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout(e.toString());
		}
	}

	public void LevelSelect() {
		play(1);
		if (entry == 0) {
			score = 0;
			level = 1;
		}
		this.maininit();
		this.enterGame();
		// Entry 1 continues with the level and score already loaded by loadDefault; entry 0 starts
		// again from level 1.
		if (entry == 1)
			lv.player.spareLives = buff[1];
	}

	public void showShiminMenu() {
		state = 7;
		gameframe.showLeftLabel(left = "保存");
		gameframe.showRightLabel(right = "继续");
	}

	/**
	 * Reads buff.length bytes (level, then power) followed by an int score, mirroring saveGame. On
	 * success it also sets level and the load menu's continue label.
	 */
	public boolean loadDefault() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		try {
			GameMain.sysout("Open Record:" + bit);
			bit.open("IronSave");
			if (bit.getRecordCount() > 0) {
				GameMain.sysout("Read:" + bit);
				bit.nextRecord();
				for (int i = 0; i < buff.length; i++) {
					buff[i] = bit.readByte();
				}
				score = bit.readInt();
				loadMenu[1] = "继续第" + buff[0] + "关";
				level = buff[0];
				bit.close();
				System.out.println("show =====" + state);
				return true;
			}
			GameMain.sysout("Close Record:" + bit);
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout(e.toString());
		}
		return false;
	}

	public void loadSetting() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		try {
			bit.open("Setting");
			// With no stored record, the current static defaults (both on) are written out.
			if (bit.getRecordCount() == 0) {
				bit.close();
				GameMain.sysout("Save Setting");
				this.saveSetting();
				return;
			}
			// The byte order is sound, vibration, then settingFlag, matching the array in
			// saveSetting.
			bit.nextRecord();
			edge = bit.readByte() == 1;
			vibra = bit.readByte() == 1;
			settingFlag = bit.readByte();
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout("Load Setting Error:" + e);
		}
	}

	public void saveSetting() {
		RecordStoreBuffer bit = new RecordStoreBuffer();
		byte[] bots =
				new byte[]
				{
				edge ? (byte) 1 : (byte) 0,
				vibra ? (byte) 1 : (byte) 0, settingFlag
		};
		try {
			bit.open("Setting");
			bit.clearStore();
			bit.writeBytes(bots);
			bit.commit();
			bit.close();
		}
		catch (Exception e) {
			GameMain.sysout(e.toString());
		}
	}


	public void drawSetting(Graphics g) {
		if (opm_bot[0] == OPT_BACK)
			drawMenuBox(g, false, "", opm);
		else {
			g.drawImage(cover.image, width, 0, Graphics.TOP | Graphics.HCENTER);
			this.drawMenu(g, false, 1, opm);
		}
		this.drawBottom(g);
		if (GameMain.pendingKey == 1 || GameMain.pendingKey == 2) {
			this.keyPressed(-5, 8);
			this.forwardGameKey(-5, 8);
			GameMain.pendingKey = 0;
		}
	}

	public void drawInfo(Graphics g) {
		Sprite.clipTo(g);
		g.setColor(bg);
		g.fillRect(0, 0, sw, sh + 60);
		g.setFont(boldfont);
		int x = 5;
		int y = boldfont.getHeight();
		instance.drawOutline(g, gameover ? "游戏结束" : "第" + level + "关", width, x,
				Graphics.TOP | Graphics.HCENTER);
		x += (y + 2);
		g.setColor(0xffffff);
		if (gameover) {
			g.setClip(0, 0, 240, 240);
			g.setColor(bg);
			g.fillRect(0, x, 240, 240);
			g.setColor(0xffffff);
		}
		g.drawString("分数" + score, width, x,
				Graphics.TOP | Graphics.HCENTER);
		x += (y + 2);
		int h = 32;
		// The row height fits the taller of the text and the 32-pixel icon. (row - h >> 1) parses
		// as (row - h) >> 1, which centres the icon or text inside the row.
		int row = Math.max(y, 32) + 2;
		int w = 10;
		// Each pass draws rows 0..last; rows before last show their final kill count, while row
		// last counts up one kill per frame and adds bomb[last] to score each frame it has kills.
		// For example, 2 kills of type 0 add 3 twice, 6 points over two frames.
		for (byte i = 0; i <= last && i < 4; i++) {
			Enemy.spriteForKind(i).drawFrame(g, w, x + (row - h >> 1), 0);
			Sprite.clipTo(g);
			int t = lv.kills[i];
			if (i == last) {
				t = tally++;
				if (lv.kills[last] > 0)
					score += bomb[i];
			}
			g.drawString("x" + t, 60, x + (row - y >> 1), Graphics.TOP
					| Graphics.LEFT);
			g.drawString(t * bomb[i] + "", sw - 10,
					x + (row - y >> 1), Graphics.RIGHT
					| Graphics.TOP);
			x += row;
		}
		if (last >= 4) {
			this.drawBottom(g);
		}
		else {
			// The row is done once tally reaches that type's kill count; a type with 0 kills
			// finishes after one frame. After the fourth row, last stays at 4, the summary is
			// finished, and keys() will accept input.
			if (tally >= lv.kills[last]) {
				last++;
				if (last == 4) {
					gameframe.showRightLabel(right = "继续");
					stageDone = true;
				}
				tally = 0;
			}
		}
		System.out.println("isFlag====" + isFlag);
	}

	public void setValue() {
		acceleroMode = true;
		switch (opm_bot[entry]) {
			case OPT_BACK:
				this.cleanMode();
				this.showMenu();
				break;
			case OPT_SOUND:
				// Turning sound off calls stopSound; every change is saved at once.
				edge = !edge;
				if (!edge)
					gameframe.stopSound();
				opm[entry] = (edge ? "声音 : 开" : "声音 : 关");
				this.saveSetting();
				break;
			case OPT_VIBRA:
				GameMain.vibra = !GameMain.vibra;
				opm[entry] = (GameMain.vibra ? "振动 : 开" : "振动 : 关");
				this.saveSetting();
				break;
		}
		this.play(1);
	}

	public void showOption() {
		entry = 0;
		gameframe.showLeftLabel(left = "选择");
		gameframe.showRightLabel(right = "返回");
	}

	public void openOptions() {
		acceleroMode = false;
		// The "main menu" row is always first; the sound and vibration rows appear only when the
		// matching gameframe checks return true. col must count the same rows that are filled
		// below.
		int col = 1 + (gameframe.hasSound() ? 1 : 0) + (gameframe.hasVibration() ? 1 : 0);
		opm = new String[col];
		opm_bot = new int[col];
		int order = 0;
		opm_bot[order] = OPT_BACK;
		opm[order++] = "主菜单";
		if (gameframe.hasSound()) {
			opm_bot[order] = OPT_SOUND;
			opm[order++] = "声音 : " + (edge ? "开" : "关");
		}
		if (gameframe.hasVibration()) {
			opm_bot[order] = OPT_VIBRA;
			opm[order++] = "振动 : " + (GameMain.vibra ? "开" : "关");
		}
		this.state = 6;
		this.showOption();
	}

	public void openSetting() {
		// This is the main-menu variant, without the OPT_BACK row; opm_bot[0] being OPT_BACK is
		// how other code tells in-game options apart.
		int col = (gameframe.hasSound() ? 1 : 0) + (gameframe.hasVibration() ? 1 : 0);
		opm = new String[col];
		opm_bot = new int[col];
		int order = 0;
		if (gameframe.hasSound()) {
			opm_bot[order] = OPT_SOUND;
			opm[order++] = "声音 : " + (edge ? "开" : "关");
		}
		if (gameframe.hasVibration()) {
			opm_bot[order] = OPT_VIBRA;
			opm[order++] = "振动 : " + (GameMain.vibra ? "开" : "关");
		}
		this.state = 6;
		this.showOption();
	}

	public void showHelp() {
		help = new Form("帮助");
		help.addCommand(new Command("返回", Command.BACK, 0));
		help.addCommand(new Command("", Command.SCREEN, 0));
		help.append("当机器人统治了这个世界，人类将处于危险之中。\n机器人坦克一次又一次地发起进攻，试图摧毁人类的基地。你的任务就是保卫处于邪恶坦克进攻之下的人类基地。\n按方向键移动。\n按中间键射击。\n在保存页面，用中键保存。\n摧毁区域内的所有坦克以进入到下面的环节去保卫下一座基地。\n当坦克被摧毁时，会丢下一些东西并且你就有升级的奖励。\n当你搜寻敌人的时候一定要留意基地。\n敌人有可能从另一方向出现，那样的话你就没时间保护人类了。\n");
		help.setCommandListener(this);
		dis.setCurrent(help);
	}

	public void showAbout() {
		about = null;
		System.gc();
		about = new Form("关于");
		about.addCommand(new Command("返回", Command.BACK, 0));
		about.addCommand(new Command("", Command.SCREEN, 0));
		for (int i = 0; i < str.length; i++) {
			about.append(str[i]);
		}
		about.setCommandListener(this);
		dis.setCurrent(about);
	}

	public void commandAction(Command c, Displayable d) {
		System.out.println("commandAction:" + c.getCommandType());
		if (c.getCommandType() == Command.BACK && d instanceof Form && d != inputForm) {
			this.showMenu();
			dis.setCurrent(this.viewport);
		}
		else if (d == inputForm) {
			if (c.getCommandType() == Command.OK) {
				losser[pos] = textin.getString();
				this.saveScore();
				dis.setCurrent(viewport);
				this.cleanMode();
				initImg();
				state = 4;
				gameframe.showRightLabel(right = "返回");
			}
		}
		else if (d == this.viewport) {
			if (c.getCommandType() == Command.OK) {
				keyPressed(KEY_SELECT, 9);
			}
			if (c.getCommandType() == Command.BACK) {
				keyPressed(KEY_BACK, 10);
			}
		}
	}

	public void keyPressed(int key, int gameCode) {
		System.out.println("GameMain KeyPressed keyCode:" + key + "gameCode:" + gameCode);
		switch (state) {
			case 0:
				// A key press during the logo sets the deadline to now, so the logo ends on the
				// next paint.
				wilt = System.currentTimeMillis();
				break;
			case 1:
				wilt = System.currentTimeMillis();
				break;
			case 2:
				menuKeyPressed(key, gameCode);
				break;
			case 3:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				keys(key, gameCode);
				return;
			case 4:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				if (key == KEY_BACK) {
					showMenu();
				}
				break;
			case 5:
				if (gameCode == Canvas.FIRE)
					key = KEY_SELECT;
				if (key == KEY_BACK) {
					wins = null;
					System.gc();
					if (!this.checkScore(score))
						this.showMenu();
				}
				break;
			case 6:
				if (gameCode == Canvas.FIRE &&
						key != KEY_BACK)
					key = KEY_SELECT;
				selectOption(key, gameCode, opm);
				if (key == KEY_SELECT) {
					this.setValue();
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
						this.maininit();
						this.enterGame();
						// Power is restored after enterGame because maininit builds a new
						// GameLevel, which replaces the player.
						lv.player.spareLives = buff[1];
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return;
			case 8:
				if (gameCode == Canvas.FIRE && key != KEY_BACK)
					key = KEY_SELECT;
				selectOption(key, gameCode, loadMenu);
				if (key == KEY_SELECT)
					LevelSelect();
				break;
		}
		// This is the shared back handling for the screens after the menu; states 3 and 7 return
		// earlier and never reach it. In-game options begin with an OPT_BACK row, so back there
		// resumes play instead of returning to the menu.
		if ((state > 2) && (key == KEY_BACK)) {
			GameMain.sysout("GameMode:" + state);
			if (state == 6 && opm_bot[0] == OPT_BACK)
				enterGame();
			else
				this.showMenu();
		}
	}

	public void keys(int key, int gameCode) {
		if (show)
			return;
		// Input is handled here only after the level summary has finished counting; gameover leads
		// to the high-score check, and drain leads to the next level or the win screen.
		if (joining && last >= 4) {
			if (gameover) {
				if (!this.checkScore(score)) {
					this.cleanMode();
					this.initImg();
					this.showMenu();
				}
			}
			else if (drain) {
				// Levels run from 1 to max (12). Clearing the last level gives the win screen and
				// 1000 bonus points; otherwise the next level and current power are stored in buff
				// for saving.
				if (++level <= max) {
					buff[0] = (byte) level;
					buff[1] = (byte) lv.player.spareLives;
					this.cleanMode();
					try {
						this.initImg();
						this.showShiminMenu();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					this.cleanMode();
					state = 5;
					winpic = this.wrap(winText, sw - 8);
					try {
						wins = new Sprite("cover");
					}
					catch (Exception e2) {
						GameMain.sysout("Load Win Img:" + e2);
					}
					iswin = true;
					score += 1000;
				}
			}
			return;
		}
		if (!isPaused && !gameover) {
			if (key == KEY_BACK && !joining) {
				isPaused = true;
				counter = frameCount;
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
		// Any key while paused (or over) resumes, and frameCount is restored from counter so time spent
		// paused is not counted.
		isPaused = false;
		frameCount = counter;
	}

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
				if (SplashCanvas.finished) {
					keyPressed(KEY_SELECT, 8);
					SplashCanvas.finished = false;
				}
				break;
			case 1:
				drawBotter(g);
				break;
			case 2:
				isFlag = true;
				drawShowMenu(g);
				break;
			case 3:
				gameTick();
				drawMode(g);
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
				// mode 1 means options were opened from the main menu, so no level is drawn behind
				// them.
				if (mode != 1) {
					drawMode(g);
					drawSetting(g);
				} else {
					drawSetting(g);
				}
				break;
			case 7:
				isFlag = true;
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
		// isFlag set.
		if (isFlag) {
			g.setClip(0, 0, 240, 240);
			g.drawImage(imgka, 0, 180, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void sysout(String s) {
		System.out.println(s);
	}

	/**
	 * The generator is created and seeded from the clock on first use. The result lies in 0..a-1,
	 * so a must be positive.
	 */
	public static int rand(int a) {
		if (rand == null) {
			GameMain.rand = new Random();
			rand.setSeed(System.currentTimeMillis());
		}
		return Math.abs(rand.nextInt()) % a;
	}

	public static byte[] read(Class clazz, String path) throws IOException {
		GameMain.sysout("Load:" + path);
		byte[] data = null;
		InputStream is = clazz.getResourceAsStream(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until end of stream.
		while ( (ch = is.read()) != -1) {
			baos.write(ch);
		}
		data = baos.toByteArray();
		GameMain.sysout("data" + data);
		baos.close();
		is.close();
		return data;
	}
}
