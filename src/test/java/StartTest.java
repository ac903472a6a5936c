import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void bothSplashesLeadToTheTitleMenu() throws Exception {
        GameCanvas canvas = Phone.start();
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.selection);
        assertSame(canvas, javax.microedition.lcdui.Display.getDisplay(canvas.midlet).getCurrent());
    }
}
