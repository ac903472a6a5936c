/*
 * MIDlet entry point: shows the splash canvas, blocks until its animation thread ends, then shows
 * the game canvas and starts its thread; destroying releases the splash images and stops the game
 * thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Nar extends MIDlet {
    private GameCanvas gameCanvas = null;
    private SplashScreen splashScreen = null;

    public Nar() {
        splashScreen = new SplashScreen();
        gameCanvas = new GameCanvas(this);
    }

    public void startApp() {
        // Only the first start enters here; later calls find a screen already set.
        if(Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(splashScreen);
            try {
                splashScreen.animationThread.join(); // 블로킹 - 스플래시 끝날 때까지 대기
            } catch (InterruptedException e) {
            }
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.startThread();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean arg1) {
        splashScreen.releaseImages();
        gameCanvas.stopThread();
    }
}
