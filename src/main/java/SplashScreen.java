/*
 * Splash canvas that plays a timed two-phase animation and then lets its thread end. The
 * constructor loads six images and starts a thread that, every 100 ms, advances frameCount and
 * requests a repaint, and paint chooses what to draw from frameCount alone. The loop stops once
 * finished is set, either by any key press or by paint when the last sliding image reaches its
 * place, and Nar waits on that thread before switching screens.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends FullCanvas implements Runnable {
    Image logoImage;
    Image sloganImage;
    Image backgroundImage;
    Image mImage;
    Image mdImage;
    Image mdlImage;
    int frameCount = 0;
    Thread animationThread;
    boolean finished = false;

    public SplashScreen() {
        try {
            // 로고 이미지 로딩
            logoImage = Image.createImage("/monternet.png");
            // 슬로건 이미지 로딩
            sloganImage = Image.createImage("/slogan.png");
            // 배경 이미지 로딩
            backgroundImage = Image.createImage("/bbox50.png");
            // 애니메이션용 이미지 로딩
            mImage = Image.createImage("/m.png");
            mdImage = Image.createImage("/md.png");
            mdlImage = Image.createImage("/mdl.png");
        } catch (Exception e) {
        }
        // Frames start counting from construction, before the canvas is shown; Nar.startApp waits
        // for this thread to end.
        animationThread = new Thread(this);
        animationThread.start();
    }

    public void keyPressed(int keyCode) {
        // 아무 키나 누르면 스플래시 종료
        finished = true;
    }

    /**
     * Drops the image references and the thread reference so they can be collected; paint must not
     * run afterwards.
     */
    synchronized void releaseImages() {
        if (logoImage != null) {
            logoImage = null;
        }
        if (sloganImage != null) {
            sloganImage = null;
        }
        if (backgroundImage != null) {
            backgroundImage = null;
        }
        if (mImage != null) {
            mImage = null;
        }
        if (mdImage != null) {
            mdImage = null;
        }
        if (mdlImage != null) {
            mdlImage = null;
        }
        animationThread = null;
    }

    /**
     * If sleep is interrupted, frameCount is not advanced for that pass but a repaint is still
     * requested.
     */
    public void run() {
        while (!finished) {
            try {
                Thread.sleep(100);
                frameCount++;
            } catch (Exception e) {
            }
            repaint();
        }
    }

    public void paint(Graphics graphics) {
        // For the first 25 frames, about 2.5 s, the logo screen is shown; up to frame 12 the
        // slogan is revealed 10 px wider each frame through a clip 20 px high, so frame 5 shows
        // its left 50 px.
        if (frameCount < 25) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            if (frameCount > 12) {
                graphics.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, 0x14);
                graphics.drawImage(sloganImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2 + logoImage.getHeight(), 0x14);
            } else {
                drawClippedImage(graphics, sloganImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2 + logoImage.getHeight(), 0, 0, frameCount * 10, 20);
            }
        } else {
            // 화면을 지우고 배경을 그린다.
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(backgroundImage, 0, 0, 0x14);

            // md 이미지를 왼쪽에서 밀어 넣는다
            if ((frameCount - 25) * 10 < mdImage.getWidth() + (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2)
                graphics.drawImage(mdImage, (frameCount - 25) * 10, (getHeight() - mdImage.getHeight()) / 2 + 5, Graphics.TOP | Graphics.RIGHT);
            else
                graphics.drawImage(mdImage, mdImage.getWidth() + (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2, (getHeight() - mdImage.getHeight()) / 2 + 5, Graphics.TOP | Graphics.RIGHT);

            // mdl 이미지를 오른쪽에서 밀어 넣고, 도착하면 m 이미지를 그리고 종료
            if ((frameCount - 25) * 10 > mdImage.getWidth() + (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2) {
                if (getWidth() - ((frameCount - 25 - (mdImage.getWidth() + (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2) / 10) * 10) > (getWidth() - mdlImage.getWidth()) / 2)
                    graphics.drawImage(mdlImage, getWidth() - (frameCount - 25 - (mdImage.getWidth() + (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2) / 10) * 10, (getHeight() - mdImage.getHeight()) / 2 + mdImage.getHeight() + 10, 0x14);
                else {
                    graphics.drawImage(mdlImage, mdlImage.getWidth() + (getWidth() - mdlImage.getWidth()) / 2, (getHeight() - mdImage.getHeight()) / 2 + mdImage.getHeight() + 10, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(mImage, (getWidth() - mdImage.getWidth() - mImage.getWidth()) / 2 + mdImage.getWidth(), (getHeight() - mdImage.getHeight()) / 2 - 20 + 5, 0x14);
                    finished = true;
                }
            }
        }
    }

    /**
     * Draws only the w by h window of image whose top-left source point is (srcX, srcY), placed at
     * (x, y). The saved clip is restored afterwards; setClip replaces rather than intersects the
     * clip, so the window is not limited by the clip that was active before.
     */
    public void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
