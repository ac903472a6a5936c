/*
 * Choosing the title menu's last entry, reached by UP from the first, ends the MIDlet and clears
 * the canvas's midlet field.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.press(-1, -5);
        assertNull(canvas.midlet);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Nar);
    }
}
