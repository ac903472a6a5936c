/*
 * Starts the game from scratch and checks the splash screens, then the title menu, state 2, with
 * the first entry selected and the canvas shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void bothSplashesLeadToTheTitleMenu() throws Exception {
        // Phone.start blocks until the title appears, so it runs on its own thread while this one
        // watches the splash.
        Thread start = new Thread(() -> {
            try {
                Phone.start();
            } catch (Exception e) {
            }
        });
        start.start();
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SplashScreen);
        // the first splash counts a frame each 100 ms
        SplashScreen splash = (SplashScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        long begin = System.currentTimeMillis();
        int frame = splash.frameCount;
        Thread.sleep(1000);
        // The frame count may rise at most once per 100 ms elapsed, plus one. A full second
        // therefore allows about 11 frames.
        assertTrue(splash.frameCount - frame <= (System.currentTimeMillis() - begin) / 100 + 1);
        start.join();
        // join waits for start to finish, and start sets Phone.canvas before returning.
        GameCanvas canvas = Phone.canvas;
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.selection);
        assertSame(canvas, Display.getDisplay(canvas.midlet).getCurrent());
    }
}
