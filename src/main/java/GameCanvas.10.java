import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable, SoundListener
{
    public static final int MAX_LEVEL          = 27;

    public static final int STATE_PLAYING = 2;
    public static final int STATE_BATTLE = 5;
    public static final int STATE_KINGDOM = 10;
    public static final int STATE_SHOP = 18;

    int[] moveStack;
    int mapWidth; //맵사이즈
    int mapHeight;
    int baseX = 0;
    int baseY = 0;
    int viewRow = 0;
    int viewCol = 0;
    int loopIndex;
    int[] counts = new int[3]; //장바구니
    public static final int PANEL_WIDTH = 120;
    public static final int CELL_SIZE = 53;
    int centerX;
    int centerY;
    int centerX2;
    int centerY2;
    int centerY3;
    int offsetX2 = 0;
    int offsetY2 = 0;
    int gold2;
    String[] lines;
    int combo = 0;
    boolean eventFlag = false;
    int gainValue = 0;
    int eventType = 0;
    int frameCount = 0;
    public final int extraCount;
    Image villageImage;
    int state = 0;
    int animTick = 0;
    int animTimer = 0;
    Stats[] actors;
    Layout[] trackers;
    public int actionDelay;
    int mapPos = 0;
    int command = 0;
    int lastEvent = 0;
    int agility;
    int shield = 0;
    int cursor = 0;
    public static final int CMD_CLOSE_SCREEN = 56785;
    GameData gameData;

    private static final Font endFont = Font.getFont(32, 1, 16);
    Image statusImage;
    Image fontImage;
    Image effectImage;

    Sound sound1;
    Sound sound2;
    Sound sound3;
    Sound sound4;
    Sound sound5;
    Sound sound6;
    Sound sound7;

    int mobLimit;
    int soundOn = 1;

    /**
     * ActorID picks the sprite set and actors[0].health picks the frame. Health values without a
     * case draw nothing. Any exception here is swallowed, so a bad frame rectangle leaves the
     * player invisible for that frame instead of stopping the game.
     */
    void drawPlayer(Graphics g, int ActorID) {
        // The actor position is a flat tile index, so column = index % mapWidth and row = index /
        // mapWidth. Subtracting the view origin and multiplying by 15 gives screen pixels. With
        // mapWidth 20, index 47 and viewCol 0, that is column 7, so x = 105.
        this.centerX = (this.actors[0].strength % this.mapWidth - this.viewCol) * 15;
        this.centerY2 = (this.actors[0].strength / this.mapWidth - this.viewRow) * 15;
        try {
            switch (ActorID) {
                case 1:
                    switch (this.actors[0].health) {
                        case 0:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 0, 0, 32, 36);
                            break;
                        case 1:
                        case 2:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 32, 0, 30, 36);
                            break;
                        case 3:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 0, 0, 32, 36);
                            break;
                        case 4:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 180, 0, 31, 39);
                            break;
                        case 5:
                            drawClippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 18, 62, 0, 28, 36);
                            break;
                        case 6:
                        case 7:
                            drawClippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 18, 90, 0, 28, 36);
                            break;
                        case 8:
                            drawClippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 20, 242, 0, 40, 39);
                            break;
                        case 9:
                            drawClippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 20, 282, 0, 41, 39);
                            break;
                        case 10:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 118, 0, 32, 36);
                            break;
                        case 11:
                        case 12:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 150, 0, 30, 36);
                            break;
                        case 13:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 118, 0, 32, 36);
                            break;
                        case 14:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 211, 0, 31, 39);
                            break;
                        case 15:
                            // The extra argument is passed on to drawFlippedImage. In branch 1 it
                            // is always 532, in branch 3 always 520, and in branch 2 always 149,
                            // so each sprite set uses its own value.
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 62, 0, 28, 36, 532);
                            break;
                        case 16:
                        case 17:
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 90, 0, 28, 36, 532);
                            break;
                        case 18:
                            // The mirrored 40- and 41-pixel frames are shifted left by 13 and 14,
                            // while the unmirrored ones are shifted right by 1. This keeps the
                            // wide frames lined up with the tile after flipping.
                            drawFlippedImage(g, this.effectImage, this.centerX - 13, this.centerY2 - 20, 242, 0, 40, 39, 532);
                            break;
                        case 19:
                            drawFlippedImage(g, this.effectImage, this.centerX - 14, this.centerY2 - 20, 282, 0, 41, 39, 532);
                            break;
                        case 20:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 323, 0, 35, 39);
                            break;
                        case 21:
                            drawClippedImage(g, this.effectImage, this.centerX - 5, this.centerY2 - 18, 358, 0, 30, 39);
                            break;
                        case 25:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 388, 0, 28, 39);
                            break;
                        case 26:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 416, 0, 34, 39);
                            break;
                        case 30:
                            drawClippedImage(g, this.effectImage, this.centerX - 8, this.centerY2 - 18, 450, 0, 38, 39);
                            break;
                        case 31:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 18, 488, 0, 30, 39);
                            break;
                        case 35:
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 18, 388, 0, 28, 39, 532);
                            break;
                        case 36:
                            drawFlippedImage(g, this.effectImage, this.centerX - 6, this.centerY2 - 18, 416, 0, 34, 39, 532);
                            break;
                    }
                    break;
                case 2:
                    switch (this.actors[0].health) {
                        case 0:
                        case 3:
                        case 5:
                        case 8:
                        case 10:
                        case 13:
                        case 15:
                        case 18:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 15, 0, 0, 14, 35);
                            // This frame is built from a 14-pixel half drawn twice, the second
                            // copy flipped and placed 14 pixels right, which makes a 28-pixel-wide
                            // body from one strip of the sheet.
                            drawFlippedImage(g, this.effectImage, this.centerX + 14, this.centerY2 - 15, 0, 0, 14, 35, 149);
                            break;
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                        case 11:
                        case 12:
                        case 16:
                        case 17:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 15, 14, 0, 28, 35);
                            break;
                        case 4:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 15 - 2, 42, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14, this.centerY2 - 15 - 2, 42, 0, 14, 28, 149);
                            break;
                        case 9:
                            drawClippedImage(g, this.effectImage, this.centerX + 2, this.centerY2 - 15, 42, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14 + 2, this.centerY2 - 15, 42, 0, 14, 28, 149);
                            break;
                        case 14:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 15 + 2, 42, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14, this.centerY2 - 15 + 2, 42, 0, 14, 28, 149);
                            break;
                        case 19:
                            drawClippedImage(g, this.effectImage, this.centerX - 2, this.centerY2 - 15, 42, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14 - 2, this.centerY2 - 15, 42, 0, 14, 28, 149);
                            break;
                        case 20:
                        case 25:
                        case 30:
                        case 35:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 10, 56, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14, this.centerY2 - 10, 56, 0, 14, 28, 149);
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 10 + 3, 119, 0, 30, 28);
                            break;
                        case 21:
                        case 26:
                        case 31:
                        case 36:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 10, 70, 0, 14, 28);
                            drawFlippedImage(g, this.effectImage, this.centerX + 14, this.centerY2 - 10, 70, 0, 14, 28, 149);
                            break;
                    }
                    break;
                case 3:
                    switch (this.actors[0].health) {
                        case 0:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 26, 0, 0, 30, 42);
                            break;
                        case 1:
                        case 2:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 30, 0, 30, 42);
                            break;
                        case 3:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 341, 0, 30, 42);
                            break;
                        case 4:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 371, 0, 30, 42);
                            break;
                        case 5:
                            drawClippedImage(g, this.effectImage, this.centerX + 3, this.centerY2 - 26, 60, 0, 25, 42);
                            break;
                        case 6:
                        case 7:
                            drawClippedImage(g, this.effectImage, this.centerX + 4, this.centerY2 - 26, 85, 0, 22, 42);
                            break;
                        case 8:
                            drawClippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 26, 401, 0, 27, 42);
                            break;
                        case 9:
                            drawClippedImage(g, this.effectImage, this.centerX + 2, this.centerY2 - 26, 428, 0, 32, 42);
                            break;
                        case 10:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 26, 107, 0, 30, 42);
                            break;
                        case 11:
                        case 12:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 26, 137, 0, 30, 42);
                            break;
                        case 13:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 + 9 - 26, 460, 0, 30, 33);
                            break;
                        case 14:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 + 15 - 26, 490, 15, 30, 27);
                            break;
                        case 15:
                            drawFlippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 26, 60, 0, 25, 42, 520);
                            break;
                        case 16:
                        case 17:
                            drawFlippedImage(g, this.effectImage, this.centerX + 1, this.centerY2 - 26, 85, 0, 22, 42, 520);
                            break;
                        case 18:
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 401, 0, 27, 42, 520);
                            break;
                        case 19:
                            drawFlippedImage(g, this.effectImage, this.centerX - 4, this.centerY2 - 26, 428, 0, 32, 42, 520);
                            break;
                        case 20:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 26, 167, 0, 30, 42);
                            break;
                        case 21:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 197, 0, 30, 42);
                            break;
                        case 25:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 227, 0, 27, 42);
                            break;
                        case 26:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 254, 0, 27, 42);
                            break;
                        case 30:
                            drawClippedImage(g, this.effectImage, this.centerX - 1, this.centerY2 - 26, 281, 0, 30, 42);
                            break;
                        case 31:
                            drawClippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 311, 0, 30, 42);
                            break;
                        case 35:
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 227, 0, 27, 42, 520);
                            break;
                        case 36:
                            drawFlippedImage(g, this.effectImage, this.centerX, this.centerY2 - 26, 254, 0, 27, 42, 520);
                            break;
                    }
                    break;
            }


        } catch (Exception e) {
        }

    }

    /**
     * Images are loaded lazily on first use. If a load fails, the error is only logged and the
     * drawing below still runs with a null image.
     */
    void drawShop(Graphics g) {
        try {
            if (this.statusImage == null)
                this.statusImage = Image.createImage("/status.png");

            if (this.villageImage == null)
                this.villageImage = Image.createImage("/village.png");

        } catch (Exception e) {
            System.out.println("Step_Shop " + e);


        }


        g.setColor(16777215);
        drawClippedImage(g, this.statusImage, this.offsetX2, this.offsetY2 + 3, 0, 11, 31, 48);
        g.drawString(this.gameData.townMenuLabels[0], this.offsetX2 + 17, this.offsetY2 + 24, 17);
        g.drawString(this.gameData.townMenuLabels[4], 90, 51, 20);
        drawClippedImage(g, this.villageImage, 80, 65, 46, 47, 53, 37);
        drawFrame(g, this.offsetX2, this.offsetY2 + 60, 120, 46);
        // The price shown for option 1 is 30 plus 20 for each unit in counts[0] and counts[1]. For
        // example, with 2 and 1 it shows 30 + 3*20 = 90 G. counts[2] does not affect it.
        g.drawString("1.  " + this.gameData.townMenuLabels[7] + "    " + (30 + (this.counts[0] + this.counts[1]) * 20) + " G", this.offsetX2 + 10, this.offsetY2 + 66, 20);
        g.drawString("2.  " + this.gameData.townMenuLabels[8], this.offsetX2 + 10, this.offsetY2 + 66 + 12, 20);
        g.drawString("3.  " + this.gameData.townMenuLabels[3], this.offsetX2 + 10, this.offsetY2 + 66 + 24, 20);
        // On screens wider than the 120-pixel panel, the area to the left and right of the panel
        // is painted black.
        if (getWidth() > 120) {
            g.setColor(0);
            g.fillRect(0, 0, this.offsetX2 - 1, getHeight());
            g.fillRect(this.offsetX2 + 120, 0, getWidth(), getHeight());
        }
    }

    /**
     * Scrolls storyText upward, 13 pixels per line. The eight visible lines are refilled only when
     * animTick wraps to 0. Each tick lifts the text one pixel, and after 13 ticks combo moves on
     * by one line. Indices past 35 or null entries show as empty lines.
     */
    void drawTextPage(Graphics g) {
        g.setColor(16777215);
        if (this.animTick == 0)
            for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
                if (this.combo + this.loopIndex <= 35 && this.gameData.storyText[this.combo + this.loopIndex] != null) {
                    this.lines[this.loopIndex] = this.gameData.storyText[this.combo + this.loopIndex];
                    continue;
                }
                this.lines[this.loopIndex] = "";

            }

        for (int loopIndex = 0; loopIndex < 8; loopIndex++) {
            // Every entry is filled with a non-null string above, so this test always passes and
            // empty lines are simply drawn as "".
            if (this.lines[loopIndex].length() != 0 || this.lines[loopIndex] != null)
                g.drawString(this.lines[loopIndex], this.offsetX2 + 60, this.offsetY2 + 20 + loopIndex * 13 - this.animTick, 17);

        }
        // The black bars are painted after the text. They mask everything above offsetY2+20 and
        // below offsetY2+80, so only the middle band shows the scrolling lines. Drawing them first
        // would let the text show outside the window.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), this.offsetY2 + 20);
        g.fillRect(0, this.offsetY2 + 80, getWidth(), getHeight());
        this.animTick++;
        if (this.animTick > 12) {
            this.animTick = 0;
            this.combo++;
        }
        // combo > 37 lets the last lines scroll fully out before the state changes.
        // onCommand(61680) is sent only when agility is 0.
        if (this.combo > 37) {
            if (this.agility == 0)
                onCommand(61680);
            setState(14);
        }
    }

    void drawTitleText(Graphics g) {
        drawFrame(g, 28, 80, 120, 50);
        g.setColor(16777215);
        g.drawString(this.gameData.hintText[0], this.centerX2, 90, 17);
        g.drawString(this.gameData.hintText[this.cursor], this.centerX2, 105, 17);

    }

    /**
     * Works like drawTextPage over storyText2, which holds up to 14 lines (0..13), but without
     * switching state. After 8 lines have passed, "The End" is drawn, starting no higher than
     * centerY3-12 and rising 2 pixels per frame.
     */
    void drawEnding(Graphics g) {
        g.setColor(16777215);
        if (this.animTick == 0)
            for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
                if (this.combo + this.loopIndex <= 13 && this.gameData.storyText2[this.combo + this.loopIndex] != null) {
                    this.lines[this.loopIndex] = this.gameData.storyText2[this.combo + this.loopIndex];
                    continue;
                }
                this.lines[this.loopIndex] = "";

            }

        for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
            if (this.lines[this.loopIndex].length() != 0 || this.lines[this.loopIndex] != null)
                g.drawString(this.lines[this.loopIndex], this.offsetX2 + 60, this.offsetY2 + 20 + this.loopIndex * 13 - this.animTick, 17);

        }
        this.animTick++;
        if (this.animTick > 12) {
            this.animTick = 0;
            this.combo++;
        }
        if (this.combo >= 8) {
            g.setFont(endFont);
            // This clamp runs every frame. Because centerY is lowered by 2 right after drawing,
            // the clamp pulls it back each time, so the caption is held at centerY3-12 rather than
            // leaving the screen.
            if (this.centerY < this.centerY3 - 12)
                this.centerY = this.centerY3 - 12;
            g.setColor(16777215);
            g.setFont(endFont);
            g.drawString("The End", this.centerX2, this.centerY, 17);
            this.centerY -= 2;

        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), this.offsetY2 + 20);
        g.fillRect(0, this.offsetY2 + 80, getWidth(), getHeight());
    }

    // widens a black bar from the screen centre, then moves on to the next state
    void drawTransition(Graphics g, int i) {
        g.setColor(0);
        if (i == 0) {
            g.fillRect(this.centerX2 - this.loopIndex, 0, this.loopIndex * 2, getHeight());
            if (this.centerX2 + this.loopIndex < getWidth()) {
                this.loopIndex += 5;

            } else {
                // Command 56786 ends in state 25 and resets centerY to 0, skipping the
                // cursor-based choice below. The "The End" text in drawEnding starts from that
                // reset position.
                if (this.command == 56786) {
                    this.state = 25;
                    this.centerY = 0;
                    return;
                }
                // When the wipe finishes, the next state comes from the cursor and lastEvent:
                // cursor 3 with lastEvent 26 resumes play, lastEvent 24 goes to 12, and any other
                // lastEvent goes to 26. Every other cursor goes to 12. Both branches must stay
                // identical.
                if (this.cursor == 3) {
                    if (this.lastEvent == 26) {
                        setState(STATE_PLAYING);

                    } else if (this.lastEvent == 24) {
                        setState(12);

                    } else {
                        setState(26);
                    }
                } else {
                    setState(12);
                }
            }
        } else {
            g.fillRect(0, this.centerY3 - this.loopIndex, getWidth(), this.loopIndex * 2);
            if (this.centerY3 + this.loopIndex < getHeight()) {
                this.loopIndex += 5;

            } else {
                if (this.command == 56786) {
                    this.state = 25;
                    this.centerY = 0;
                    return;
                }
                if (this.cursor == 3) {
                    if (this.lastEvent == 26) {
                        setState(STATE_PLAYING);
                    } else if (this.lastEvent == 24) {
                        setState(12);
                    } else {
                        setState(26);
                    }
                } else {
                    setState(12);
                }
            }
        }
    }

    /**
     * Sets the view origin so that map index i sits about six tiles in from the view edge. Near
     * the left and top edges the origin is clamped to 0. baseX and baseY are then i's pixel offset
     * inside that view, at 15 pixels per tile.
     */
    void setTileIndex(int i) {
        this.mapPos = i;
        this.viewCol = this.mapPos % this.mapWidth + 6;
        // This branch runs when the column is within 6 of the right edge. Worked example with
        // mapWidth 20 and column 17: 17 + 6 = 23, the overshoot is 3, so viewCol = 17 - 6 - 3 = 8.
        if (this.viewCol > this.mapWidth) {
            this.viewCol -= this.mapWidth;
            this.viewCol = this.mapPos % this.mapWidth - 6 - this.viewCol;

        } else {
            this.viewCol = this.mapPos % this.mapWidth - 6;
            if (this.viewCol < 0)
                this.viewCol = 0;

        }
        // Rows use +7 here but -6 below, so the bottom-edge test is one tile stricter than the
        // top-edge test.
        this.viewRow = this.mapPos / this.mapWidth + 7;
        if (this.viewRow > this.mapHeight) {
            this.viewRow -= this.mapHeight;
            this.viewRow = this.mapPos / this.mapWidth - 6 - this.viewRow;

        } else {
            this.viewRow = this.mapPos / this.mapWidth - 6;
            if (this.viewRow < 0)
                this.viewRow = 0;

        }
        this.baseX = (this.mapPos % this.mapWidth - this.viewCol) * 15;
        this.baseY = (this.mapPos / this.mapWidth - this.viewRow) * 15;
    }

    /**
     * Scrolls the view one tile per frame in the direction given by eventType (1 up, 2 right, 3
     * down, 4 left) and moves baseX or baseY the opposite way so the player keeps its map
     * position. The scroll stops at the map edge, after 12 frames vertically or 11 frames
     * horizontally. It then switches to state 17, applies an 8-pixel correction and disables all
     * 50 trackers. trackers must hold at least 50 entries.
     */
    void animateMove(Graphics g) {
        switch (this.eventType) {
            case 1:
                this.viewRow--;
                this.baseY += 15;
                if (this.viewRow == 0 || this.frameCount >= 12) {
                    this.state = 17;
                    this.baseY -= 8;
                    for (this.loopIndex = 0; this.loopIndex < 50; this.loopIndex++)
                        this.trackers[this.loopIndex].enabled = false;

                }
                break;
            case 2:
                this.viewCol++;
                this.baseX -= 15;
                if (this.viewCol == this.mapWidth || this.frameCount >= 11) {
                    this.state = 17;
                    this.baseX += 8;
                    for (this.loopIndex = 0; this.loopIndex < 50; this.loopIndex++)
                        this.trackers[this.loopIndex].enabled = false;

                }
                break;
            case 3:
                this.viewRow++;
                this.baseY -= 15;
                if (this.viewRow == this.mapHeight || this.frameCount >= 12) {
                    this.state = 17;
                    this.baseY += 8;
                    for (this.loopIndex = 0; this.loopIndex < 50; this.loopIndex++)
                        this.trackers[this.loopIndex].enabled = false;

                }
                break;
            case 4:
                this.viewCol--;
                this.baseX += 15;
                if (this.viewCol == 0 || this.frameCount >= 11) {
                    this.state = 17;
                    this.baseX -= 8;
                    for (this.loopIndex = 0; this.loopIndex < 50; this.loopIndex++)
                        this.trackers[this.loopIndex].enabled = false;

                }
                break;
        }
        drawTiles(g);
        try {
            drawHud(g);
        } catch (Exception e) {
            System.out.println("DrawStatusBar 3" + e);
        }
        // frameCount is only incremented here, so the caller must reset it before starting a new
        // scroll, or the limit is reached at once.
        this.frameCount++;
    }

    /**
     * transitionTable stores 7 ints per actor, and actor ids start at 1. The fields in order are
     * hp, attack, defense, speed, mp, exp, gold. For actor 3, hp is at index 14 and gold at index
     * 20. An id of 0 or less gives a negative index.
     */
    int getActorHp(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7];

    }

    int getActorAttack(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 1];

    }

    int getActorDefense(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 2];

    }

    int getActorSpeed(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 3];

    }

    int getActorMp(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 4];

    }

    int getActorExp(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 5];

    }

    int getActorGold(int actorId) {
        return this.gameData.transitionTable[(actorId - 1) * 7 + 6];

    }

    /**
     * For example, a stored value of 2 gives (2+4)*15 = 90 pixels, which is six 15-pixel tiles.
     */
    int getActorPixelSize(int actorId) {
        return (getActorGold(actorId) + 4) * 15;

    }

    int highWord(int value) {
        return value >> 16 & 0xFFFF;

    }

    int lowWord(int value) {
        return value & 0xFFFF;

    }

    // packs two 16-bit values into one int, high word first
    int packWords(int low, int high) {
        // Masks keep a negative low value from spilling into the high half: packWords(-1, 2) gives
        // 0x0002FFFF. The mask on the shifted high half is redundant but harmless. highWord and
        // lowWord reverse this, though highWord returns an unsigned 0..65535 value.
        return (high << 16 & 0xFFFF0000) | low & 0xFFFF;

    }

    /**
     * levelCurve uses the same 7-field layout, but monster ids start at 25. Id 25 maps to index 0,
     * and any id below 25 gives a negative index.
     */
    int getMonsterHp(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7];

    }

    int getMonsterAttack(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 1];

    }

    int getMonsterDefense(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 2];

    }

    int getMonsterSpeed(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 3];

    }

    int getMonsterMp(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 4];

    }

    int getMonsterExp(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 5];

    }

    int getMonsterGold(int monsterId) {
        return this.gameData.levelCurve[(monsterId - 25) * 7 + 6];

    }

    /**
     * Each itemTable row needs at least five columns, read here as cost, power, range, duration
     * and count.
     */
    int getSkillCost(int skillIndex) {
        return this.gameData.itemTable[skillIndex][0];

    }

    int getSkillPower(int skillIndex) {
        return this.gameData.itemTable[skillIndex][1];

    }

    int getSkillRange(int skillIndex) {
        return this.gameData.itemTable[skillIndex][2];

    }

    int getSkillDuration(int skillIndex) {
        return this.gameData.itemTable[skillIndex][3];

    }

    int getSkillCount(int skillIndex) {
        return this.gameData.itemTable[skillIndex][4];

    }

    int getMapTile(int row, int col) {
        return this.gameData.skillTable[row][col];

    }

    /**
     * moveStack holds 5 ints per tile, and the flags are the first of them.
     */
    int getTileFlags(int tileIndex) {
        return this.moveStack[tileIndex * 5];

    }

    byte readByte(byte[] array, int i) {
        return array[i];

    }

    byte readTileByte(byte[][] map, int row, int col) {
        return map[row][col];

    }

    int readInt(int[] array, int i) {
        return array[i];

    }

    void writeByte(byte[] array, int i, int value) {
        array[i] = (byte) value;

    }

    /**
     * Stops every Nokia Sound whose state equals 0, then plays only the requested clip once, with
     * this canvas as listener. i runs from 0 to 6. Any other value only stops clips, and nothing
     * is played when soundOn is 0. All seven sounds must be created before this is called.
     */
    private void playSound(int i) {
        if (this.soundOn == 0)
            return;
        if (this.sound1.getState() == 0) {
            this.sound1.stop();
        }
        if (this.sound2.getState() == 0) {
            this.sound2.stop();
        }
        if (this.sound3.getState() == 0) {
            this.sound3.stop();
        }
        if (this.sound4.getState() == 0) {
            this.sound4.stop();
        }
        if (this.sound5.getState() == 0) {
            this.sound5.stop();
        }
        if (this.sound6.getState() == 0) {
            this.sound6.stop();
        }
        if (this.sound7.getState() == 0) {
            this.sound7.stop();
        }
        try {
            switch (i) {
                case 0:
                    this.sound1.setSoundListener(this);
                    this.sound1.play(1);
                    break;
                case 1:
                    this.sound2.setSoundListener(this);
                    this.sound2.play(1);
                    break;
                case 2:
                    this.sound3.setSoundListener(this);
                    this.sound3.play(1);
                    break;
                case 3:
                    this.sound4.setSoundListener(this);
                    this.sound4.play(1);
                    break;
                case 4:
                    this.sound5.setSoundListener(this);
                    this.sound5.play(1);
                    break;
                case 5:
                    this.sound6.setSoundListener(this);
                    this.sound6.play(1);
                    break;
                case 6:
                    this.sound7.setSoundListener(this);
                    this.sound7.play(1);
                    break;
            }
        } catch (Exception e) {
            System.out.println("Sound  " + e);
        }
    }

    /**
     * Does nothing. It exists only to satisfy SoundListener, since playSound registers this canvas
     * on every clip it plays.
     */
    public void soundStateChanged(Sound sound, int i) {
    }

    public static byte[] configBytes =
            new byte[]{
                    (byte) 2,
                    (byte) 74,
                    (byte) 58,
                    (byte) 64,
                    (byte) 4,
                    (byte) 0,
                    (byte) 11,
                    (byte) 36,
                    (byte) 130,
                    (byte) 49,
                    (byte) 35,
                    (byte) 19,
                    (byte) 113,
                    (byte) 0};
}
