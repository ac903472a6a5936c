import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable, SoundListener {
    int[] counts = new int[3];
    int lastKey = 0;
    int offsetX2 = 0;
    int offsetY2 = 0;
    int state = 0;
    int selection = 0;
    int animTick = 0;
    int actionState = 0;
    int extraCount = 0;
    int loadCounter = 0;
    int command = 0;
    int clickCount = 0;
    int deltaY = 0;
    int frameIndex = 0;
    int itemId = 0;
    boolean confirmed = false;
    int currentHp = 0;
    int centerY = 0;
    int lastEvent = 0;
    int optionIndex = 0;
    int baseY = 0;
    int baseX = 0;
    int dirty = 0;
    int soundOn = 1;
    int gainValue = 0;
    int cursor = 0;
    int centerX = 0;
    int centerY3 = 0;
    int fadeTimer = 0;
    int choice = 0;
    int score = 0;
    int loopIndex;
    int combo;
    int animTimer = 0;
    int loadStep = 0;
    int frameCount = 0;
    int cursorSlot = 0;
    int effectCounter = 0;
    public static final int KEY_DOWN = 18;
    public final int barWidth;
    public static final int SLOT_COUNT = 6;
    Position[] nodes;
    public static final int CELL_SIZE = 53;
    public static final int MAGIC_NUMBER = 56785;
    public int mobTotal;
    int mapType;
    public static final int OPTION_COUNT = 6;
    public static final int LEVEL_COUNT = 9;
    int blinkPhase;
    int blinkCounter;
    int delay;
    int cooldown;
    int focusIndex;
    Image villageImage;
    Image selectImage;
    Image worldMapImage;
    Image worldMapSelImage;
    Image fontImage;
    Image spriteSheet;
    Image pauseImage;
    Image menuImage;
    GameData gameData;

    /**
     * Switches to a new state and runs that state's entry setup. The previous state is kept in
     * lastEvent, and dirty and command are cleared on every switch, including a switch to the same
     * state.
     */
    void setState(int state)
    {
        lastEvent = this.state;
        this.state = state;
        dirty = 0;
        command = 0;
        switch (state)
        {
            case 2:
                selection = 0;
                deltaY = 0;
                clickCount = 0;
                frameIndex = 3;
                // State 2 plays sound 0 and links the nodes for six entries, so each menu entry's
                // column and row neighbours are ready before drawMenuSelect reads
                // nodes[selection].
                playSound(0);
                linkNodes(6);
                break;

            case 4:
            case 5:
            case 6:
                combo = 0;
                animTick = 0;
                frameIndex = 0;
                break;

            case 12:
            case 26:
                animTimer = 0;
                loopIndex = 6;
                confirmed = false;
                break;
            case 13:
                linkNodes(4);
                // Entering state 13 brings back the cursor saved when state 17 or 24 was entered,
                // so the map reopens on the last chosen entry.
                selection = cursor;
                actionState = 12;
                break;
            case 14:
                playSound(5);
                linkNodes(4);
                break;
            case 15:
                // Only the keys '1' and '2' set choice. Any other key leaves choice at its
                // previous value.
                switch(lastKey){
                    case '1':
                        choice=1;
                        break;
                    case '2':
                        choice=2;
                        break;
                }
                currentHp = 0;
                centerY = 0;
                cursorSlot = 0;
                break;
            case 17:
                // The selection picks the chapter to enter. A selection outside 1 to 3 enters
                // nothing, but cursor is still set from it and selection is still reset to 0.
                switch (selection) {
                    case 1:
                        enterChapter(17, 0, 294);
                        break;
                    case 2:
                        enterChapter(17, 5, 450);
                        break;
                    case 3:
                        enterChapter(17, 13, 882);
                        break;
                }
                actionState = 0;
                cursor = selection;
                selection = 0;
                break;
            case 21:
                // Worked example: selection 2 with counts 4 and 5 gives (2 - 1) * 3 + 9 = 12. This
                // score is later passed to drawShopPanel while cooldown is 15.
                score = (selection - 1) * 3
                        + (counts[0] + counts[1]);
                break;
            case 24:
                cursor = selection;
                // The cursor is taken from the selection before it is cleared, so drawLoading with
                // mapType 30 can repeat the same enterChapter call later.
                switch (cursor) {
                    case 1:
                        enterChapter(24, 15, 137);
                        break;
                    case 2:
                        enterChapter(24, 16, 137);
                        break;
                    case 3:
                        enterChapter(24, 17, 137);
                        break;
                }
                actionState = 0;
                selection = 0;
                effectCounter = 0;
                break;
            case 28:
                loopIndex = 0;
                // This starts the frame in step with the blink parity, giving 0 or 1.
                frameIndex = blinkPhase % 2;
                break;
            case 29:
                frameCount = 0;
                break;
        }
        // A collection runs after every state change, because each state may drop or load large
        // images.
        System.gc();
    }

    /**
     * Draws the splash for 41 frames. On the 41st frame it goes straight to state 2 without
     * calling setState, so state 2's entry setup does not run here. That is why this code resets
     * selection and itemId and plays sound 0 itself.
     */
    void drawSplash(Graphics graphics) {
        drawLogoFrame(graphics, 0,
                offsetY2 + 26);
        selection++;

        if (selection > 40) {
            state = 2;
            selection = 0;
            itemId = 0;

            loadGame();
            try {
                // If the image fails to load, the error is ignored and menuImage stays null. The
                // options screen then draws from a null image.
                if (menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }
            } catch (Exception e) {
            }
            playSound(0);
        }
    }

    /**
     * The main menu shows the selected label in white, with its column-linked and row-linked
     * neighbours in grey above and below. Other focus values show the save-slot dialog instead.
     */
    void drawMenuSelect(Graphics graphics) {

        // itemId advances once every three frames and cycles through 0 to 3.
        if (animTick < 2) {
            animTick++;
        } else {
            animTick = 0;
            if (itemId < 3) {
                itemId++;
            } else {
                itemId = 0;
            }
        }

        drawLogoFrame(graphics, 0, offsetY2
                - 15);

        // Worked example: on a 208-pixel-high screen, (208 + 52) / 2 = 130.
        centerY = (getHeight() + 52) / 2;
        deltaY = 0;
        clickCount = 0;

        // text color
        graphics.setColor(0xffffff);
        switch (focusIndex) {
        case 0:
            drawFrame(graphics, 43, centerY - 10, 90, 25);
            graphics.setColor(0x777777);
            graphics.drawString(gameData.mainMenuLabels[nodes[selection].column], offsetX2
                    + 60, centerY - 24,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xffffff);
            graphics.drawString(gameData.mainMenuLabels[selection], offsetX2
                    + 60, centerY - 3,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0x777777);
            graphics.drawString(gameData.mainMenuLabels[nodes[selection].row], offsetX2
                    + 60, centerY + 18,
                    Graphics.TOP | Graphics.HCENTER);
            break;

        // select save slots
        default:
            try {
                if (selectImage == null) {
                    selectImage = Image.createImage("/villagesel.png");
                }
            } catch (Exception e) {
                System.out.println("villagesel img error" + e);
            }
            drawFrame(graphics, 23, 100, 130, 60);
            switch (focusIndex) {
            case 1:
                graphics.drawString(gameData.saveMessages[0], centerX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[1], centerX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[2], centerX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                // The marker moves one pixel with each blink phase so it appears to bob.
                drawClippedImage(graphics, selectImage, 45 + 1 * blinkPhase, 138,
                        0, 0, 12, 14);
                break;
            case 2:
                graphics.drawString(gameData.saveMessages[0], centerX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[1], centerX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[2], centerX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                drawFlippedImage(graphics, selectImage, 120 + 1 * blinkPhase, 138,
                        0, 0, 12, 14, 26);
                break;
            case 3:
                graphics.drawString(gameData.saveMessages[3], centerX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[4], centerX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[5], centerX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * Draws state 4 (intro text), state 5 (the sound toggle) and state 6 (the key layout). In
     * state 6, the part at optionIndex is drawn only while blinkCounter is below 3, which makes it
     * blink.
     */
    void drawOptions(Graphics graphics) {

        // 更新动画帧
        if (animTick < 2) {
            animTick++;
        } else {
            animTick = 0;
            if (frameIndex < 3) {
                frameIndex++;
            } else {
                frameIndex = 0;
            }
        }

        graphics.setColor(0xffffff);
        drawLogoFrame(graphics, 1, offsetY2
                - 15);
        int x = 60;
        int y = 40;
        switch (state) {
        case 4:
            switch (optionIndex) {
            case 0:
                // Eleven lines are drawn 15 pixels apart starting at y 25, so the last line sits
                // at 175. introText must hold at least 11 entries.
                for (int i = 0; i < 11; i++) {
                    graphics.drawString(gameData.introText[i], centerX,
                            25 + 15 * i, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            break;

        case 5:
            graphics.drawString("音效", centerX - 20, centerY3, Graphics.TOP
                    | Graphics.HCENTER);
            if (soundOn != 0) {

                // The on and off sprites are cut from different source rectangles, and their x
                // positions differ by two pixels.
                drawClippedImage(graphics, menuImage, centerX + 28, centerY3 - 2,
                        71, 0, 25, 16);
            } else {
                drawClippedImage(graphics, menuImage, centerX + 30, centerY3 - 2,
                        96, 0, 25, 16);
            }

            break;
        case 6:
            // the selected part blinks
            switch (optionIndex) {
            case 0:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 0, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 0, x, y);
                break;
            }
            switch (optionIndex) {
            case 1:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 1, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 1, x, y);
                break;
            }
            switch (optionIndex) {
            case 2:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 2, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 2, x, y);
                break;
            }
            switch (optionIndex) {
            case 3:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 3, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 3, x, y);
                break;
            }
            switch (optionIndex) {
            case 4:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 4, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 4, x, y);
                break;
            }
            switch (optionIndex) {
            case 5:
                if (blinkCounter < 3) {
                    drawButtonPart(graphics, 5, x, y);
                }
                break;
            default:
                drawButtonPart(graphics, 5, x, y);
                break;
            }

            // These fixed pieces make up the key outline that is always shown. The numbered parts
            // drawn above fill in the highlighted keys.
            drawClippedImage(graphics, menuImage, x, y + 33, 46, 0, 11, 7);
            drawClippedImage(graphics, menuImage, x + 3, y + 34, 61, 9, 5, 4);
            drawClippedImage(graphics, menuImage, x + 14, y + 33, 46, 10, 15, 8);
            drawClippedImage(graphics, menuImage, x + 16, y + 35, 57, 5, 7, 3);
            drawFlippedImage(graphics, menuImage, x + 28, y + 33, 46, 10, 15, 8,
                    122);
            drawClippedImage(graphics, menuImage, x + 34, y + 35, 64, 5, 7, 3);

            drawClippedImage(graphics, menuImage, x + 3, y + 42, 22, 9, 15, 9);
            drawClippedImage(graphics, menuImage, x + 3 + 6, y + 42 + 2, 67, 16,
                    3, 5);
            drawClippedImage(graphics, menuImage, x + 21, y + 72, 38, 9, 8, 9);
            drawFlippedImage(graphics, menuImage, x + 28, y + 72, 38, 9, 8, 9,
                    122);
            drawClippedImage(graphics, menuImage, x + 21 + 5, y + 72 + 1, 61, 16,
                    5, 5);

            drawFlippedImage(graphics, menuImage, x + 39, y + 72, 22, 9, 15, 9, 122);

            // description form
            drawFrame(graphics, 23, 140, 130, 40);
            switch (optionIndex) {
            case 0:
                graphics.drawString(gameData.keyHelp[0], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[1], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                graphics.drawString(gameData.keyHelp[2], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[3], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                graphics.drawString(gameData.keyHelp[4], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[5], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;

            case 3:
                graphics.drawString(gameData.keyHelp[6], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[7], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 4:
                graphics.drawString(gameData.keyHelp[8], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[9], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 5:
                graphics.drawString(gameData.keyHelp[10], centerX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[11], centerX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            }
            break;
        }
    }

    /**
     * Draws one key group of the pad at offset (x, y). A part outside 0 to 5 draws nothing. The
     * flip argument 122 is passed through unchanged to drawFlippedImage.
     */
    void drawButtonPart(Graphics graphics, int part, int x, int y) {
        switch (part) {
        case 0:
            drawClippedImage(graphics, menuImage, x + 7, y + 7, 0, 0, 22, 21);
            drawFlippedImage(graphics, menuImage, x + 28, y + 7, 0, 0, 22, 21, 122);
            drawClippedImage(graphics, menuImage, x + 21, y + 42, 38, 9, 8, 9);
            drawFlippedImage(graphics, menuImage, x + 28, y + 42, 38, 9, 8, 9, 122);
            drawClippedImage(graphics, menuImage, x + 21 + 5, y + 42 + 1, 71, 16,
                    5, 5);
            drawClippedImage(graphics, menuImage, x + 3, y + 52, 22, 9, 15, 9);
            drawClippedImage(graphics, menuImage, x + 3 + 5, y + 52 + 2, 81, 16,
                    5, 5);

            drawFlippedImage(graphics, menuImage, x + 39, y + 52, 22, 9, 15, 9, 122);
            drawClippedImage(graphics, menuImage, x + 39 + 5, y + 52 + 2, 91,
                    16, 6, 5);
            drawClippedImage(graphics, menuImage, x + 21, y + 62, 38, 9, 8, 9);
            drawFlippedImage(graphics, menuImage, x + 28, y + 62, 38, 9, 8, 9, 122);
            drawClippedImage(graphics, menuImage, x + 21 + 5, y + 62 + 1, 102,
                    16, 6, 5);
            break;
        case 1:
            drawClippedImage(graphics, menuImage, x + 21, y + 52, 38, 9, 8, 9);
            drawFlippedImage(graphics, menuImage, x + 28, y + 52, 38, 9, 8, 9, 122);
            drawClippedImage(graphics, menuImage, x + 21 + 5, y + 52 + 1, 86, 16,
                    5, 5);
            break;
        case 2:
            drawClippedImage(graphics, menuImage, x + 3, y + 72, 22, 9, 15, 9);

            drawFlippedImage(graphics, menuImage, x + 29, y, 22, 0, 24, 9, 122);
            drawFlippedImage(graphics, menuImage, x + 41, y + 2, 57, 0, 9, 4, 122);
            break;
        case 3:
            drawFlippedImage(graphics, menuImage, x + 39, y + 42, 22, 9, 15, 9, 122);
            drawClippedImage(graphics, menuImage, x + 39 + 6, y + 42 + 2, 76, 16,
                    5, 5);
            drawFlippedImage(graphics, menuImage, x + 46, y + 33, 46, 0, 11, 7, 122);
            drawClippedImage(graphics, menuImage, x + 49, y + 34, 67, 9, 4, 4);
            break;
        case 4:
            drawClippedImage(graphics, menuImage, x + 4, y, 22, 0, 24, 9);
            drawClippedImage(graphics, menuImage, x + 7, y + 2, 57, 0, 9, 4);

            break;
        case 5:
            drawClippedImage(graphics, menuImage, x + 3, y + 62, 22, 9, 15, 9);
            drawClippedImage(graphics, menuImage, x + 3 + 5, y + 62 + 2, 97, 16,
                    5, 5);
            drawFlippedImage(graphics, menuImage, x + 39, y + 62, 22, 9, 15, 9, 122);
            drawClippedImage(graphics, menuImage, x + 39 + 5, y + 62 + 2, 108,
                    16, 6, 5);
            break;
        }
    }

    void drawWorldMap(Graphics graphics) {
        // A fadeTimer of exactly 5 jumps to 249. Every other value is left alone.
        if (fadeTimer == 5) {
            fadeTimer = 249;
        }
        try {
            if (worldMapImage == null) {
                worldMapImage = Image.createImage("/worldmap.png");
            }
            if (worldMapSelImage == null) {
                worldMapSelImage = Image.createImage("/worldmapsel.png");
            }
        } catch (Exception e) {
        }
        // If loading fails the exception is ignored, so the images stay null and drawing continues
        // anyway.
        drawClippedImage(graphics, worldMapImage, 43, 5 + offsetY2, 0, 0, 89, 62);

        // Each of the four map points has an enlarged sprite when selected and a small sprite
        // otherwise. selection is also the index into regionNames, so it must stay within 0 to 3.
        if (selection == 0) {
            drawClippedImage(graphics, worldMapSelImage, 50, 5 + 32 + offsetY2, 0, 0,
                    28, 19);
        } else {
            drawClippedImage(graphics, worldMapSelImage, 57, 5 + 38 + offsetY2, 60, 0,
                    12, 11);
        }

        if (selection == 1) {
            drawClippedImage(graphics, worldMapSelImage, 80 - 3, 5 + 22 + offsetY2, 28,
                    0, 19, 18);
        } else {
            drawClippedImage(graphics, worldMapSelImage, 83 - 3, 5 + 27 + offsetY2, 47,
                    0, 12, 12);
        }

        if (selection == 2) {
            drawClippedImage(graphics, worldMapSelImage, 76 - 3, 5 + 3 + offsetY2, 28,
                    0, 19, 18);
        } else {
            drawClippedImage(graphics, worldMapSelImage, 79 - 3, 5 + 6 + offsetY2, 47,
                    0, 12, 12);
        }
        if (selection == 3) {
            drawClippedImage(graphics, worldMapSelImage, 102 - 3, 5 + 21 + offsetY2,
                    28, 0, 19, 18);
        } else {
            drawClippedImage(graphics, worldMapSelImage, 106 - 3, 5 + 27 + offsetY2,
                    47, 0, 12, 12);
        }
        graphics.setColor(0x0f0f0f);
        graphics.fillRect(35, 87 + offsetY2, 106, 20);
        graphics.setColor(0x80a080);
        graphics.drawRect(35, 87 + offsetY2, 106, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(gameData.regionNames[selection], 88, 92 + offsetY2,
                Graphics.TOP | Graphics.HCENTER);
    }
    
   void drawVillageMenu(Graphics graphics) {

        try {
            if (villageImage == null) {
                villageImage = Image.createImage("/village.png");
            }
            if (selectImage == null) {
                selectImage = Image.createImage("/villagesel.png");
            }

        } catch (Exception e) {
        }
        drawClippedImage(graphics, villageImage, 33, 5 + offsetY2, 0, 0, 109, 88);
        switch (selection) {
        case 0:
            // The marker rises by two pixels for each blink phase.
            drawClippedImage(graphics, selectImage, 97, 5 + 43 + offsetY2
                    - 2 * blinkPhase, 12, 0, 14, 14);
            break;
        case 1:
            drawClippedImage(graphics, selectImage, 56, 5 + 7 + offsetY2
                    - 2 * blinkPhase, 12, 0, 14, 14);
            break;
        case 2:
            drawClippedImage(graphics, selectImage, 98, 5 + 3 + offsetY2
                    - (blinkPhase) * 2, 12, 0, 14, 14);
            break;
        case 3:
            drawClippedImage(graphics, selectImage, 51, 5 + 53 + offsetY2
                    - 2 * blinkPhase, 12, 0, 14, 14);
            break;
        }
        graphics.setColor(0x000000);
        graphics.fillRect(10 + offsetX2, 105 + offsetY2, 100, 20);
        graphics.setColor(0x808080);
        graphics.drawRect(10 + offsetX2, 105 + offsetY2, 100, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(gameData.townMenuLabels[selection], 10 + 50 + offsetX2,
                105 + 5 + offsetY2, Graphics.TOP | Graphics.HCENTER);
        // After drawing, states 20 and 21 clear the selection and the HP and centre values, so the
        // next screen starts from entry 0.
        if (state == 21 || state == 20) {
            centerY = 0;
            currentHp = 0;
            selection = 0;
        }
    }

    void drawScene(Graphics graphics) {
        // The world is updated before it is drawn, so each frame shows the current positions.
        update();
        drawWorld(graphics);
        // While in state 13, the selection is forced back to the saved cursor every frame.
        if (state == 13) {
            selection = cursor;
        }
    }
    
    void drawTitleFade(Graphics graphics) {
        drawWorld(graphics);
        try {
            if (fontImage == null) {
                fontImage = Image.createImage("/font.png");
            }
        } catch (Exception e) {
        }
        // The label rises by animTick pixels. Once animTick passes 30 it switches straight to
        // state 17 without calling setState, so state 17's chapter entry does not run from here.
        drawClippedImage(graphics, fontImage, baseX + offsetX2 - 6, (baseY - 20 - 30)
                + 0 + offsetY2 - animTick, 60, 0, 28, 11);
        if (animTick > 30) {
            animTick = 0;
            state = 17;
        } else {
            animTick += 2;
        }
    }
    
   /**
    * Draws the screen held in cooldown underneath the pause bar. Any cooldown value outside the
    * listed cases leaves only the bar.
    */
   void drawHud2(Graphics graphics) {

        switch (cooldown) {
        case 13:
            drawWorldMap(graphics);
            break;
        case 14:
            drawVillageMenu(graphics);
            break;
        case 15:
            drawShopPanel(graphics, score);
            break;
        case 17:
            drawWorld(graphics);
            break;
        case 24:
            drawBattle(graphics);
            break;
        }
        try {
            if (pauseImage == null) {
                pauseImage = Image.createImage("/pause.png");
            }
        } catch (Exception e) {
        }
        // 背景色
        fillRectColor(graphics, 0, (getHeight() - 23 - 17), getWidth(), 17, 0xcee7f7);
        fillRectColor(graphics, 0, (getHeight() - 23), getWidth(), 23, 0x2196f7);

        graphics.setColor(0x000000);
        try {
            // hint label
            switch (delay) {
            case 0:
                graphics.drawString(gameData.helpLabels[0], 40, (getHeight() - 23 - 16),
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                graphics.drawString(gameData.helpLabels[1], 40, (getHeight() - 23 - 16),
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                graphics.drawString(gameData.helpLabels[2], 40, (getHeight() - 23 - 16),
                        Graphics.LEFT | Graphics.TOP);
                break;
            }
        } catch (Exception e) {
            System.out.println("error ");
        }
        // The highlight moves 22 pixels for each delay step, matching the 22-pixel spacing of the
        // icons.
        fillRectColor(graphics, 8 + delay * 22, (getHeight() - 23), 22, 23, 0xcee7f7);

        for (int i = 0; i < 3; i++) {
            drawClippedImage(graphics, pauseImage, 9 + i * 22, (getHeight() - 22), i * 20,
                    0, 20, 20);
        }
    }

    /**
     * Picks the chapter entry from mapType and cursor. Any pair not listed changes only mobTotal,
     * loadCounter and command. The actionState values are set only together with the listed
     * chapter entries, except for mapTypes 4, 5, 8, 9 and 30, which set actionState before
     * checking cursor.
     */
    void drawLoading(Graphics graphics) {
        graphics.drawString("载入中...", 60, centerY3, Graphics.TOP | Graphics.HCENTER);
        mobTotal = 0;
        loadCounter = 0;
        switch (mapType) {
        case 2:
            switch (cursor) {
            case 1:
                actionState = 6;
                enterChapter(17, 0, 73);
                break;
            case 2:
                actionState = 6;
                enterChapter(17, 5, 73);
                break;
            case 3:
                actionState = 12;
                enterChapter(17, 13, 54);
                break;
            }
            break;
        case 3:
            switch (cursor) {
            case 1:
                enterChapter(17, 1, 238);
                actionState = 18;
                break;
            case 2:
                enterChapter(17, 6, 82);
                actionState = 18;
                break;
            case 3:
                enterChapter(17, 14, 882);
                actionState = 0;
                break;
            }
            break;
        case 4:
            actionState = 18;
            switch (cursor) {
            case 1:
                enterChapter(17, 1, 82);
                break;
            case 2:
                enterChapter(17, 5, 82);
                break;
            }
            break;
        case 5:
            actionState = 6;
            switch (cursor) {
            case 1:
                enterChapter(17, 2, 553);
                break;
            case 2:
                enterChapter(17, 7, 145);
                break;
            }
            break;
        case 6:
            switch (cursor) {
            case 1:
                enterChapter(17, 3, 145);
                actionState = 6;
                break;
            case 2:
                enterChapter(17, 7, 42);
                actionState = 12;
                break;
            }
            break;
        case 7:
            switch (cursor) {
            case 1:
                enterChapter(17, 2, 550);
                actionState = 18;
                break;
            case 2:
                enterChapter(17, 10, 293);
                actionState = 0;
                break;
            }
            break;
        case 8:
            actionState = 18;
            switch (cursor) {
            case 1:
                enterChapter(17, 4, 82);
                break;
            case 2:
                enterChapter(17, 7, 166);
                break;
            }
            break;
        case 9:
            actionState = 6;
            switch (cursor) {
            case 1:
                enterChapter(17, 2, 73);
                break;
            case 2:
                enterChapter(17, 8, 145);
                break;
            }
            break;
        case 10:
            switch (cursor) {
            case 2:
                enterChapter(17, 8, 42);
                actionState = 12;
                break;
            }
            break;
        case 11:
            switch (cursor) {
            case 2:
                enterChapter(17, 9, 137);
                actionState = 0;
                break;
            }
            break;
        case 12:
            switch (cursor) {
            case 2:
                enterChapter(17, 10, 73);
                actionState = 6;
                break;
            }
            break;
        case 13:
            switch (cursor) {
            case 2:
                enterChapter(17, 11, 166);
                actionState = 18;
                break;
            }
            break;
        case 14:
            switch (cursor) {
            case 2:
                enterChapter(17, 12, 82);
                actionState = 18;
                break;
            }
            break;
        case 15:
            switch (cursor) {
            case 2:
                enterChapter(17, 11, 145);
                actionState = 6;
                break;
            }
            break;
        case 30:
            actionState = 0;
            switch (cursor) {
            case 1:
                enterChapter(24, 15, 137);
                break;
            case 2:
                enterChapter(24, 16, 137);
                break;
            case 3:
                enterChapter(24, 17, 137);
                break;
            }
            break;
        }
        // The command is cleared on every call so that input received during loading is not acted
        // on afterwards.
        command = 0;
    }
}
