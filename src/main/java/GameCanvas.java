/*
 * Hosts the game on a MIDP canvas: it runs the frame loop in its own thread, loads six MIDI tunes
 * for playback, and hands painting and input to a GameMain engine that it creates. Keys go
 * straight to the engine, while touches are first mapped by hitMenu from fixed screen rectangles
 * to game actions and then replayed as key codes. On each loop tick, at least frameDelay
 * milliseconds after the last one, run installs the soft-key commands that suit the engine's state
 * and then requests a repaint. Per-state flags, cleared by resetCommands, guard that step, and
 * commandAction turns the commands back into engine key presses.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameCanvas extends Canvas implements Runnable, GameEventListener, CommandListener {
    public static Font font;
    /**
     * MIDI bytes per tune: only indexes 0 to 5 are filled by loadMusic, and a slot stays null if
     * its resource could not be read.
     */
    private static byte[][] midiData;
    private static PlayerListener listener;
    /**
     * The one active playback; playSound closes any previous one before replacing it.
     */
    private static Player player;
    private static int soundCount;
    private long frameDelay; // ms between frames
    /**
     * Earliest time, in ms, at which run may process the next tick.
     */
    private long lastTick;
    public AssaultIron game;
    private static Command selectCommand;
    private static Command backCommand;
    private static Command saveCommand;
    private static Command continueCommand;
    private static Command emptyCommand;
    /**
     * Each of these *CommandsSet flags records that run already installed the commands for its
     * state, so they are added once per visit and not on every tick.
     */
    private boolean menuCommandsSet = false;
    public boolean flagB = false;
    private boolean playCommandsSet = false;
    private boolean optionCommandsSet = false;
    private boolean saveCommandsSet = false;
    private boolean loadCommandsSet = false;
    private boolean helpCommandsSet = false;
    private boolean aboutCommandsSet = false;
    private boolean summaryCommandsSet = false;
    private boolean savedCommandsSet = false;
    /**
     * Set to -1 by resetCommands, and to 0 once state 4 has settled on its commands.
     */
    public int menuState = -1;
    /**
     * Counts run ticks spent in state 4, starting from -1.
     */
    public int pageCounter = -1;

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        System.out.println("fn === " + font.getFace());
        System.out.println("fnsize =====" + font.getSize());
        listener = new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
            }
        };
        soundCount = 0;
        selectCommand = new Command("选择", Command.SCREEN, 0);
        backCommand = new Command("返回", Command.BACK, 0);
        saveCommand = new Command("保存", Command.SCREEN, 0);
        continueCommand = new Command("继续", Command.BACK, 0);
        // The command objects are created once and shared; run and resetCommands add and remove
        // these same instances, and commandAction tells them apart by identity.
        emptyCommand = new Command("", Command.SCREEN, 0);

    }

    public GameMain engine;
    public int softKeyMode = 0;
    public boolean showSoftKeys = true;
    public int lastX;
    public int lastY;
    public boolean soundOk;

    public GameCanvas(AssaultIron assaultIron) {
        this.game = assaultIron;
        // 166 ms between ticks gives about six frames per second.
        this.frameDelay = 166;
        this.lastTick = 0;
        this.soundOk = false;
        try {
            loadMusic();
            this.soundOk = true;
            currentSound = -1;
        } catch (Exception e) {
            GameMain.log("Load Sound:" + e);
            this.soundOk = false;
        }
        // Sprite.clipTo later limits drawing to this 240x180 area.
        Sprite.clipWidth = 240;
        Sprite.clipHeight = 180;
        this.engine = new GameMain(this, this.game, this);
        this.engine.canvas = this;
        this.engine.showFooter = true;
    }

    public void keyPressed(int keyCode) {
        // Key code -5 reaches the engine as the select key with FIRE, the same call the select and
        // save commands make.
        if (keyCode == -5) {
            this.engine.keyPressed(this.engine.KEY_SELECT, Canvas.FIRE);
        } else {
            this.engine.keyPressed(keyCode, getGameAction(keyCode));
        }
    }

    public void keyReleased(int keyCode) {
        System.out.println("MyCanvas keyReleased:" + keyCode);
        // Key codes -6 and -7 are released into the engine as select with GAME_B and back with
        // GAME_A.
        if (keyCode == -6) {
            this.engine.forwardGameKey(this.engine.KEY_SELECT, Canvas.GAME_B);
        } else if (keyCode == -7) {
            this.engine.forwardGameKey(this.engine.KEY_BACK, Canvas.GAME_A);
        } else {
            this.engine.forwardGameKey(keyCode, getGameAction(keyCode));
        }
    }

    public void paint(Graphics graphics) {
        try {
            // Exceptions are swallowed so one failed frame does not escape paint() or stop the loop.
            this.engine.paint(graphics);
        } catch (Exception e) {
            this.engine.painting = false;
        }
    }



    public void hideNotify() {
        // Losing visibility halts any movement and marks the engine paused.
        this.engine.stopMove();
        this.engine.isPaused = true;
    }

    public void startThread() {
        // One loop at a time: a second one would race the first over the soft-key commands.
        if (this.gameThread != null && this.gameThread.isAlive()) {
            return;
        }
        Thread thread = new Thread(this);
        this.gameThread = thread;
        thread.start();
    }

    public boolean hasSound() {
        return true;
    }

    public boolean hasVibration() {
        return false;
    }

    public void loadMusic() throws Exception {
        // Runs only once: midiData is static, so later calls reuse the loaded tunes.
        if (GameCanvas.midiData == null) {
            GameCanvas.midiData = new byte[25][];
            // Each tune is read byte by byte into this 10000-byte scratch buffer; a longer file
            // throws inside the try below and leaves its slot null.
            byte[] buffer = new byte[10000];
            for (int index = 0; index < 6; index++) {
                InputStream resourceAsStream = null;
                try {
                    resourceAsStream = getClass().getResourceAsStream("/" + index + ".mid");
                    // Rises for every index that reaches this line, before it is known whether the
                    // stream can be read.
                    GameCanvas.soundCount++;
                    int length = 0;
                    int read;
                    while ((read = resourceAsStream.read()) != -1) {
                        buffer[length] = (byte) read;
                        length++;
                    }
                    // Copies the bytes into an array of exact length, so the stream in playSound
                    // holds only the tune.
                    GameCanvas.midiData[index] = new byte[length];
                    for (int i = 0; i < length; i++) {
                        GameCanvas.midiData[index][i] = buffer[i];
                    }
                } catch (Exception ex) {

                }
                // The stream is closed whether or not reading failed.
                try {
                    if (resourceAsStream != null) {
                        resourceAsStream.close();
                    }
                } catch (Exception ex) {
                }
            }
            System.gc();
        }
    }

    public void playSound(int index) {
        // Only one tune plays at a time; the old player is released first.
        stopSound();
        try {
            // index must address a loaded slot of midiData; any failure is swallowed and leaves
            // silence.
            GameCanvas.player = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.midiData[index]), "audio/midi");
            GameCanvas.player.prefetch();
            GameCanvas.player.addPlayerListener(GameCanvas.listener);
            GameCanvas.player.start();
        } catch (Exception e) {
        }
    }

    public void stopSound() {
        if (GameCanvas.player != null) {
            try {
                GameCanvas.player.stop();
                GameCanvas.player.close();
                // Clearing the field makes a repeated stopSound do nothing.
                GameCanvas.player = null;
            } catch (Exception e) {
            }
        }
    }

    public void vibrate(int duration) {
    }

    public void showLeftLabel(String text) {
    }

    public void showRightLabel(String text) {
    }

    public void pointerPressed(int x, int y) {
        // The value 1000 from hitMenu means no touch area was hit.
        int menuAction = hitMenu(x, y);
        this.lastX = x;
        this.lastY = y;
        if (menuAction != 1000) {
            // The game action becomes a device key code, so a touch takes the same path as a real
            // key press.
            keyPressed(getKeyCode(menuAction));
        }
    }

    public void pointerReleased(int x, int y) {
        // The release position is mapped again, so the side effects of hitMenu in states 6 and 8
        // run on release as well. In state 6 with softKeyMode 1, pressing the upper option sends
        // UP and FIRE and sets mode 0; the release then finds mode 0 in that rectangle and
        // releases FIRE.
        int menuAction = hitMenu(x, y);
        if (menuAction != 1000) {
            keyReleased(getKeyCode(menuAction));
        }
    }

    /**
     * Screen areas are tested in order and the first match wins. Some areas in states 6 and 8 act
     * directly and then fall through to later tests. The values returned are game actions.
     */
    public int hitMenu(int x, int y) {
        if (this.engine.state == 2 && inRect(x, y, 100, 152, 32, 10)) {
            return Canvas.FIRE;
        }
        if (this.engine.state == 6) {
            // The option screen hides the soft keys; states 7, 8 and 2 show them again.
            this.showSoftKeys = false;
            if (inRect(x, y, 90, 133, 25, 10) && GameMain.acceleroMode) {
                return Canvas.FIRE;
            }
            if (inRect(x, y, 98, 133, 40, 10)) {
                if (this.softKeyMode == 0) {
                    return Canvas.FIRE;
                }
                // When the other option is the current one, this sends UP then FIRE and records
                // mode 0.
                keyPressed(getKeyCode(Canvas.UP));
                keyPressed(getKeyCode(Canvas.FIRE));
                this.softKeyMode = 0;
            }
            // The lower option mirrors the upper one, with DOWN and mode 1.
            if (inRect(x, y, 92, 151, 23, 10)) {
                if (this.softKeyMode == 1) {
                    return Canvas.FIRE;
                }
                keyPressed(getKeyCode(Canvas.DOWN));
                keyPressed(getKeyCode(Canvas.FIRE));
                this.softKeyMode = 1;
            }
        }
        if (this.engine.state == 7) {
            this.showSoftKeys = true;
            if (inRect(x, y, 97, 92, 45, 10)) {
                return Canvas.FIRE;
            }
        }
        // entry tracks which of two choices is highlighted, and pendingKey holds the choice
        // touched, 1 or 2. Neither area returns a game action, so the touch yields 1000 unless a
        // later area matches.
        if (this.engine.state == 8) {
            this.showSoftKeys = true;
            if (inRect(x, y, 99, 134, 37, 10)) {
                // Moves the menu highlight by a synthesized press and forward before the choice is
                // recorded in pendingKey.
                if (GameMain.entry == 1) {
                    this.engine.keyPressed(-1, Canvas.UP);
                    this.engine.forwardGameKey(-1, Canvas.UP);
                    GameMain.entry = 0;
                }
                GameMain.pendingKey = 1;
            }
            if (inRect(x, y, 86, 151, 53, 10)) {
                if (GameMain.entry == 0) {
                    this.engine.keyPressed(-2, Canvas.DOWN);
                    this.engine.forwardGameKey(-2, Canvas.DOWN);
                    GameMain.entry = 1;
                }
                GameMain.pendingKey = 2;
            }
        }
        // Checked in every state, after the state-specific areas.
        if (inRect(x, y, 90, 103, 51, 10)) {
            return Canvas.FIRE;
        }
        // On the menu the side areas step right and left, and the centre area selects and clears
        // menuState.
        if (this.engine.state == 2) {
            this.showSoftKeys = true;
            if (inRect(x, y, 207, 109, 20, 20)) {
                return Canvas.RIGHT;
            }
            if (inRect(x, y, 6, 104, 20, 20)) {
                return Canvas.LEFT;
            }
            if (inRect(x, y, 207, 118, 5, 5)) {
                return Canvas.RIGHT;
            }
            if (inRect(x, y, 95, 111, 48, 10)) {
                this.menuState = -1;
                return Canvas.FIRE;
            }
        }
        // The bottom areas form a pad, with up above, left and right at the sides, down below and
        // fire in the centre. Touching up or down while the soft keys are hidden also records
        // softKeyMode 0 or 1 and shows them again.
        if (inRect(x, y, 90, 180, 60, 15)) {
            if (this.showSoftKeys) {
                return Canvas.UP;
            }
            this.softKeyMode = 0;
            this.showSoftKeys = true;
            return Canvas.UP;
        } else if (inRect(x, y, 30, 200, 60, 25)) {
            return Canvas.LEFT;
        } else {
            if (inRect(x, y, 90, 226, 60, 25)) {
                if (this.showSoftKeys) {
                    return Canvas.DOWN;
                }
                this.softKeyMode = 1;
                this.showSoftKeys = true;
                return Canvas.DOWN;
            } else if (inRect(x, y, 150, 200, 60, 25)) {
                return Canvas.RIGHT;
            } else {
                if (inRect(x, y, 91, 200, 58, 25)) {
                    this.menuState = -1;
                    return Canvas.FIRE;
                }
                return 1000;
            }
        }
    }

    public boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        // Strict comparisons leave all four edges outside: inRect(x, y, 100, 152, 32, 10) accepts
        // x from 101 to 131 and y from 153 to 161.
        return px > rx && px < rx + rw && py > ry && py < ry + rh;
    }


    public void commandAction(Command cmd, Displayable displayable) {
        try {
            System.out.println("CommandAction:");
            // Select and save both act as the select key with FIRE, and back and continue both act
            // as back with GAME_B; the blank command does nothing.
            if (cmd == selectCommand || cmd == saveCommand) {
                this.engine.keyPressed(this.engine.KEY_SELECT, Canvas.FIRE);
            } else if (cmd == backCommand || cmd == continueCommand) {
                this.engine.keyPressed(this.engine.KEY_BACK, Canvas.GAME_B);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every command this canvas may add and clears all per-state flags, so the next tick
     * re-adds the commands for the engine's current state. It also clears engine.stageDone, which
     * is why run reads stageDone before calling it.
     */
    private void resetCommands() {
        removeCommand(selectCommand);
        removeCommand(backCommand);
        removeCommand(emptyCommand);
        removeCommand(saveCommand);
        removeCommand(continueCommand);
        this.menuCommandsSet = false;
        this.flagB = false;
        this.playCommandsSet = false;
        this.optionCommandsSet = false;
        this.saveCommandsSet = false;
        this.loadCommandsSet = false;
        this.helpCommandsSet = false;
        this.aboutCommandsSet = false;
        this.engine.stageDone = false;
        this.summaryCommandsSet = false;
        this.savedCommandsSet = false;
        this.menuState = -1;
    }


    public int currentSound;
    public Thread gameThread;

    public void run() {
        while (true) {
            try {
                // The loop polls instead of sleeping: it yields on each pass and acts only once
                // lastTick has passed.
                Thread.yield();
                // Ticks are skipped while game.paused or engine.painting is set; paint() clears
                // painting when the engine's paint throws, so one failed frame does not stall the
                // loop.
                if (!this.game.paused && !this.engine.painting) {
                    long currentTime = System.currentTimeMillis();
                    if (this.lastTick < currentTime) {
                        switch (this.engine.state) {
                            case 2:
                                if (!this.menuCommandsSet) {
                                    resetCommands();
                                    addCommand(selectCommand);
                                    setCommandListener(this);
                                    this.menuCommandsSet = true;
                                }
                                break;
                            case 3:
                                // A summary with stageDone set gets a blank and a continue
                                // command. Without stageDone, every tick resets to no commands,
                                // because summaryCommandsSet stays false.
                                if (this.engine.showingSummary && !this.summaryCommandsSet) {
                                    if (this.engine.stageDone) {
                                        resetCommands();
                                        addCommand(emptyCommand);
                                        addCommand(continueCommand);
                                        setCommandListener(this);
                                        this.summaryCommandsSet = true;
                                        break;
                                    }
                                    resetCommands();
                                    break;
                                }
                                if (!this.playCommandsSet && !this.engine.showingSummary) {
                                    resetCommands();
                                    addCommand(backCommand);
                                    addCommand(emptyCommand);
                                    setCommandListener(this);
                                    this.playCommandsSet = true;
                                }
                                break;
                            case 4:
                                // From pageCounter -1, both blocks run on the first two ticks, and
                                // the second resetCommands leaves menuState at -1. On the third
                                // tick only the first block runs, setting menuState to 0, and
                                // after that nothing changes.
                                this.pageCounter++;
                                if (this.menuState == -1) {
                                    resetCommands();
                                    addCommand(backCommand);
                                    addCommand(emptyCommand);
                                    this.menuState = 0;
                                }
                                if (this.pageCounter < 2) {
                                    resetCommands();
                                    addCommand(backCommand);
                                    addCommand(emptyCommand);
                                }
                                break;
                            case 6:
                                if (!this.optionCommandsSet) {
                                    resetCommands();
                                    addCommand(backCommand);
                                    addCommand(selectCommand);
                                    setCommandListener(this);
                                    this.optionCommandsSet = true;
                                }
                                break;
                            case 7:
                                // After a save, stageDone replaces the save command with a blank
                                // one, while continue stays.
                                if (this.engine.stageDone && !this.savedCommandsSet) {
                                    resetCommands();
                                    addCommand(emptyCommand);
                                    addCommand(continueCommand);
                                    setCommandListener(this);
                                    this.savedCommandsSet = true;
                                    break;
                                }
                                if (!this.saveCommandsSet) {
                                    resetCommands();
                                    addCommand(saveCommand);
                                    addCommand(continueCommand);
                                    setCommandListener(this);
                                    this.saveCommandsSet = true;
                                }
                                break;
                            case 8:
                                if (!this.loadCommandsSet) {
                                    resetCommands();
                                    addCommand(backCommand);
                                    addCommand(selectCommand);
                                    setCommandListener(this);
                                    this.loadCommandsSet = true;
                                }
                                break;
                            case 9:
                                // Help and about screens get no commands, only the listener.
                                if (!this.helpCommandsSet) {
                                    resetCommands();
                                    setCommandListener(this);
                                    this.helpCommandsSet = true;
                                }
                                break;
                            case 10:
                                if (!this.aboutCommandsSet) {
                                    resetCommands();
                                    setCommandListener(this);
                                    this.aboutCommandsSet = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // The next tick falls due frameDelay ms from now, not from the previous
                        // due time, so a slow tick pushes later ones back.
                        this.lastTick = currentTime + this.frameDelay;
                        repaint();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the thread; startThread can then start a new one, because the
                // old thread is no longer alive.
                return;
            }
        }
    }
}
