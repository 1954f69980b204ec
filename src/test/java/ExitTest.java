import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12, in a JVM of its own: exit ends the MIDlet. */
public class ExitTest {
    @Test
    public void job12ExitEndsTheMidlet() {
        Phone.start();
        Phone.key(Canvas.UP);
        Phone.key(Canvas.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
