/*
 * Runs the application lifecycle. The constructor shows a SplashCanvas and runs it on its own
 * thread. initGame then creates the GameCanvas, starts its thread and makes it the current screen.
 * pauseApp only sets paused, and startApp reattaches the game view once initGame has set started.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AssaultIron extends MIDlet {
   public GameCanvas gameView;
    public Display display;
    
    
    public boolean paused;
    
    private boolean started;
    
    public AssaultIron()
    {
        try
        {
            SplashCanvas splash = new SplashCanvas(this);
            Display.getDisplay(this).setCurrent(splash);
            Thread splashThread = new Thread(splash);
            splashThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * startApp can do nothing until this runs, because only this method sets display, gameView and
     * started, and started is set last.
     */
    public void initGame()
    {
        display = Display.getDisplay(this);
        gameView = new GameCanvas(this);
        paused = false;
        gameView.startThread();
        display.setCurrent(gameView);
        paused = false;
        started = true;
    }

    public void pauseApp() {
        paused = true;
    }

    /**
     * Until initGame has run, display and gameView are unset, so this does nothing. After that, it
     * restarts the game thread, if it has ended, on every resume.
     */
    public void startApp() throws MIDletStateChangeException {
        if (started)
        {
            gameView.startThread();
            display.setCurrent(gameView);
            paused = false;
        }
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        
    }

}
