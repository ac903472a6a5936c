import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameCanvas extends FullCanvas implements Runnable, SoundListener {
    Display display;

    Nar midlet;

    Thread thread = null;

    RecordStore recordStore;

    Random random = new Random();

    private static final Font smallFont = Font.getFont(0, 0, 8);

    private static final Font defaultFont = Font.getDefaultFont();

    private static final Font largeFont = Font.getFont(32, 2, 0);

    private static final Font endFont = Font.getFont(32, 1, 16);

    public static final int KEY_UP_ARROW = -1;

    public static final int KEY_DOWN_ARROW = -2;

    public static final int KEY_LEFT_ARROW = -3;

    public static final int KEY_RIGHT_ARROW = -4;

    public static final int KEY_SELECT = -5;

    public static final int KEY_CLEAR = -8;

    public static final int KEY_0 = 48;

    public static final int KEY_1 = 49;

    public static final int KEY_2 = 50;

    public static final int KEY_3 = 51;

    public static final int KEY_4 = 52;

    public static final int KEY_5 = 53;

    public static final int KEY_6 = 54;

    public static final int KEY_7 = 55;

    public static final int KEY_8 = 56;

    public static final int KEY_9 = 57;

    public static final int KEY_STAR = 42;

    public static final int KEY_POUND = 35;

    public static final int KEY_SOFT_LEFT = -6;

    public static final int KEY_NONE = 0;

    int[] counts = new int[3];

    int lastKey = 0;

    int offsetX2 = 0;

    int offsetY2 = 0;

    int state = 0;

    int animTick = 0;

    int actionState = 0;

    int animTimer = 0;

    int offsetX = 0;

    int offsetY = 0;

    int mapPos = 0;

    int cameraOffset = 0;

    int loadCounter = 0;

    int command = 0;

    int viewCol = 0;

    int viewRow = 0;

    int workValue = 0;

    int auxValue = 0;

    int spareValue = 0;

    int nextCell = 0;

    int frameIndex = 0;

    int itemId = 0;

    boolean confirmed = false;

    int bonus = 0;

    int currentHp = 0;

    int centerY = 0;

    int lastEvent = 0;

    int optionIndex = 0;

    int baseY = 0;

    int baseX = 0;

    int slot = 0;

    int dirty = 0;

    int ammo = 0;

    int soundOn = 1;

    int blockTimer = 0;

    int shield = 0;

    int focusIndex = 0;

    int cursor = 0;

    int activeSlot = 0;

    int centerX2 = 0;

    int centerY3 = 0;

    int fadeTimer = 0;

    int choice = 0;

    int score = 0;

    int actionTimer = 0;

    int loopIndex;

    int innerIndex;

    int index;

    int pendingAction;

    int damage;

    int combo = 0;

    boolean defeated = false;

    int gainValue = 0;

    int rewardValue = 0;

    int eventType = 0;

    int frameCount = 0;

    int cursorSlot = 0;

    int loadStep = 0;

    public static final int SCREEN_BASE_WIDTH = 120;

    public static final int SCREEN_BASE_HEIGHT = 106;

    public static final int FULL_WIDTH = 208;

    public static final int FULL_HEIGHT = 176;

    public static final int DIR_FORWARD = 1;

    public static final int DIR_BACKWARD = -1;

    public static final int DIR_NONE = 0;

    public static final int NO_SLOT = 255;

    public static final int STATE_SPLASH = 0;

    public static final int STATE_MENU_SELECT = 2;

    public static final int STATE_MENU = 3;

    public static final int STATE_OPTIONS = 4;

    public static final int STATE_OPTIONS_2 = 5;

    public static final int STATE_OPTIONS_3 = 6;

    public static final int STATE_TEXT_PAGE = 11;

    public static final int STATE_TITLE_TEXT = 12;

    public static final int STATE_WORLD_MAP = 13;

    public static final int KEY_FIRE = 14;

    public static final int STATE_SHOP_PANEL = 15;

    public static final int STATE_SHOP = 16;

    public static final int KEY_UP = 17;

    public static final int KEY_DOWN = 18;

    public static final int STATE_LOADING = 19;

    public static final int STATE_STATUS = 20;

    public static final int STATE_SHOP_PANEL_2 = 21;

    public static final int STATE_SHOP_PANEL_3 = 22;

    public static final int STATE_VILLAGE_MENU = 23;

    public static final int STATE_BOSS = 24;

    public static final int STATE_GAME_OVER = 25;

    public static final int STATE_ENDING = 26;

    public static final int MAX_LEVEL = 27;

    public static final int STATE_TRANSITION = 28;

    public static final int STATE_MOVE = 29;

    public static final int STATE_MESSAGE = 30;

    public final int tile0 = 0;

    public final int tile1 = 1;

    public final int tile2 = 2;

    public final int tile3 = 3;

    public final int tile4 = 4;

    public final int tile5 = 5;

    public final int tile6 = 6;

    public final int mobLimit = 7;

    public final int tile8 = 8;

    public final int tile9 = 9;

    public final int tile10 = 10;

    public final int tile11 = 11;

    public final int tile18 = 18;

    public final int tile19 = 19;

    public final int tile21 = 21;

    public static final int PHASE_0 = 0;

    public static final int PHASE_1 = 1;

    public static final int PHASE_2 = 2;

    public static final int RANK_1 = 1;

    public static final int RANK_2 = 2;

    public static final int RANK_3 = 3;

    public static final int SIZE_0 = 0;

    public static final int SIZE_1 = 1;

    public static final int SIZE_3 = 3;

    public static final int BUTTON_SIZE = 6;

    public static final int SIZE_6 = 6;

    public static final int SIZE_7 = 7;

    public static final int SIZE_9 = 9;

    public static final int SIZE_12 = 12;

    public static final int SIZE_12_ALT = 12;

    public static final int SIZE_13 = 13;

    public static final int SIZE_15 = 15;

    public static final int SIZE_18 = 18;

    public static final int SIZE_18_ALT = 18;

    public static final int SIZE_19 = 19;

    public static final int SIZE_21 = 21;

    public static final int SIZE_24 = 24;

    public static final int SIZE_24_ALT = 24;

    public static final int SIZE_6_ALT = 6;

    Position[] nodes = new Position[6];

    String infoText;

    String[] lines = new String[8];

    int[] saveData = new int[46];

    int gold = 0;

    int delay2 = 0;

    byte[] equipSlots = new byte[10];

    int[] inventory = new int[20];

    int level;

    int curHp;

    int attackPower;

    int maxHp;

    int maxMp;

    int attack;

    int defense;

    int agility3;

    int agility2;

    int agility;

    int exp;

    Layout[] shots = new Layout[3];

    public static final int CODE_F1F1 = 61937;

    public static final int CODE_F0F0 = 61680;

    public static final int CELL_SIZE = 53;

    public static final int CELL_HEIGHT = 45;

    public static final int OPTION_1 = 1;

    public static final int OPTION_2 = 2;

    public static final int OPTION_3 = 3;

    public static final int OPTION_4 = 4;

    public static final int OPTION_NONE = 0;

    public static final int CODE_F1 = 241;

    public static final int CODE_F2 = 242;

    public static final int CODE_F3 = 243;

    public static final int CODE_F4 = 244;

    public static final int CODE_F5 = 245;

    public static final int CODE_F6 = 246;

    public static final int CODE_F7 = 247;

    public static final int CODE_F8 = 248;

    public static final int CODE_F9 = 249;

    public static final int CMD_CLOSE_SCREEN = 56785;

    public static final int CODE_DDD2 = 56786;

    public static final int CODE_71 = 113;

    public static final int CODE_72 = 114;

    public static final int CODE_73 = 115;

    public static final int CODE_74 = 116;

    public static final int CODE_FF = 255;

    public static final int CODE_E5 = 229;

    public static final int CODE_E6 = 230;

    public static final int CODE_E7 = 231;

    public static final int CODE_E8 = 232;

    public static final int CODE_E9 = 233;

    public static final int CODE_EA = 234;

    public static final int CODE_EB = 235;

    public static final int CODE_EC = 236;

    public static final int FLAG_ACTIVE = 1;

    public static final int FLAG_INACTIVE = 0;

    public static final int HIGH_NIBBLE_MASK = 240;

    public static final int LOW_NIBBLE_MASK = 15;

    public static final int MAX_ACTORS = 50;

    int[] moveStack = new int[250];

    Stats[] actors = new Stats[50];

    int[] actorFlags = new int[50];

    int[] mobCooldowns = new int[50];

    int[] drawOrder = new int[50];

    Layout[] trackers = new Layout[50];

    public static final int GRID_COLUMNS = 4;

    public static final int GRID_ROWS = 3;

    public int score2 = 0;

    public int bossPixelX = 0;

    public int bossPixelY = 0;

    public int mobTotal = 0;

    public int pendingMob = 0;

    public int flashTimer = 0;

    public int swapTemp = 0;

    public int hitCount = 0;

    public int lastAction = 0;

    public int mobSpawns = 0;

    public int pauseFlag = 0;

    public int actionDelay = 0;

    public int minimapOn = 0;

    public int activeFoes = 0;

    int goldPending = 0;

    int levelFlag = 0;

    int gold2 = 0;

    int mapType = 0;

    int chapterIndex = 0;

    int mapWidth = 0;

    int mapHeight = 0;

    int tileOffset = 0;

    byte[] objectLayer = null;

    byte[] mapData = null;

    byte[] tileIndices = null;

    public static final int ITEM_SLOTS = 10;

    public static final int PAGE_1 = 1;

    public static final int PAGE_2 = 2;

    public static final int PAGE_3 = 3;

    public static final int END_MARKER = 249;

    public static final int SLOT_0 = 0;

    public static final int SLOT_1 = 1;

    public static final int SLOT_2 = 2;

    public static final int SLOT_3 = 3;

    public static final int SLOT_4 = 4;

    public static final int SLOT_5 = 5;

    public static final int SLOT_6 = 6;

    public static final int SLOT_15 = 15;

    public static final int SLOT_12 = 12;

    public static final int SLOT_13 = 13;

    public static final int CHAPTER_0 = 0;

    public static final int CHAPTER_1 = 1;

    public static final int CHAPTER_2 = 2;

    public static final int CHAPTER_3 = 3;

    public static final int CHAPTER_4 = 4;

    public static final int CHAPTER_5 = 5;

    public static final int CHAPTER_6 = 6;

    public static final int CHAPTER_7 = 7;

    public static final int CHAPTER_8 = 8;

    public static final int CHAPTER_9 = 9;

    public static final int CHAPTER_10 = 10;

    public static final int CHAPTER_11 = 11;

    public static final int CHAPTER_12 = 12;

    public static final int CHAPTER_13 = 13;

    public static final int CHAPTER_14 = 14;

    public static final int CHAPTER_15 = 15;

    public static final int CHAPTER_16 = 16;

    public static final int CHAPTER_17 = 17;

    int blinkPhase = 1;

    int blinkCounter = 0;

    int stage = 0;

    int introPhase = 0;

    int delay = 0;

    int cooldown = 0;

    int centerX = 0;

    int centerY2 = 0;

    int extraCount = 0;

    boolean keyHandled = false;

    Image logoImage = null;

    Image mapImage = null;

    Image villageImage = null;

    Image selectImage = null;

    Image worldMapImage = null;

    Image worldMapSelImage = null;

    Image characterImage = null;

    Image statusImage = null;

    Image fontImage = null;

    Image spriteSheet = null;

    Image effectImage = null;

    Image itemImage = null;

    Image pauseImage = null;

    Image menuImage = null;

    Image hudImage = null;

    Equipment[] chapters = new Equipment[18];

    GameData gameData = new GameData();

    Sound introPlayer;

    Sound menuPlayer;

    Sound configPlayer;

    Sound winPlayer;

    Sound losePlayer;

    Sound bossPlayer;

    Sound endPlayer;

    public static byte[] introSound = { 2, 74, 58, 64, 4, 0, 39, 30, 80, -124, 24, 73, -123, 24, 93, 8, 50, -61, -116, 73, 86, 32, -37, 18, 73, -123, -40, -125, 108, 56, -48, 0 };

    public static byte[] menuSound = { 2, 74, 58, 64, 4, 0, 13, 36, -125, 53, 51, 83, 53, 51, 80, 0 };

    public static byte[] configBytes = { 2, 74, 58, 64, 4, 0, 11, 36, -126, 49, 35, 19, 113, 0 };

    public static byte[] winSound = { 2, 74, 58, 64, 4, 0, 13, 36, -126, -112, 39, 2, 80, 57, 0, 0 };

    public static byte[] loseSound = { 2, 74, 58, 64, 4, 0, 9, 28, -126, -79, 35, 16, 0 };

    public static byte[] bossSound = { 2, 74, 58, 64, 4, 0, 31, 24, 77, 8, 48, -61, 72, 56, -60, -109, 97, 20, 24, 97, 118, 19, 73, 22, 32, -29, 0, 0 };

    public static byte[] endSound = { 2, 74, 58, 64, 4, 0, 17, 36, -126, -48, 49, 83, 80, 57, 4, -111, -88, 0 };

    public GameCanvas(Nar midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        loadAssets();
        initLayout();
        // This runs after initLayout, so it acts on the reset state with code 61680 (CODE_F0F0).
        processCode(61680);
    }

    void loadAssets() {
        // Every array slot is filled before use, because later loops read fields without null
        // checks. Only the first 22 of the 46 saveData entries are zeroed here.
        for (loopIndex = 0; loopIndex < 6; loopIndex++) {
            nodes[loopIndex] = new Position();
        }
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            shots[loopIndex] = new Layout();
        }
        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
            actors[loopIndex] = new Stats();
            trackers[loopIndex] = new Layout();
        }
        for (loopIndex = 0; loopIndex < 18; loopIndex++) {
            chapters[loopIndex] = new Equipment();
        }
        for (loopIndex = 0; loopIndex < 22; loopIndex++) {
            saveData[loopIndex] = 0;
        }
        try {
            // A failed load is swallowed, so mapImage can stay null and callers must allow for
            // that.
            if (mapImage == null) {
                mapImage = Image.createImage("/map.png");
            }
        } catch (Exception e) {
        }
        // tone sequences in Nokia's tone format (1)
        introPlayer = new Sound(introSound, 1);
        menuPlayer = new Sound(menuSound, 1);
        configPlayer = new Sound(configBytes, 1);
        winPlayer = new Sound(winSound, 1);
        losePlayer = new Sound(loseSound, 1);
        bossPlayer = new Sound(bossSound, 1);
        endPlayer = new Sound(endSound, 1);
    }

    // redraws the screen every 100 ms and drives the blink counters
    public void run() {
        // The loop never checks the thread field. stopThread only nulls the reference and does not
        // end this loop.
        while (true) {
            // blinkPhase alternates between 1 and -1 on every frame. blinkCounter cycles from 0 to
            // 5, so it wraps about every 600 ms.
            blinkPhase *= -1;
            blinkCounter++;
            repaint(0, 0, getWidth(), getHeight());
            if (blinkCounter > 5) {
                blinkCounter = 0;
            }
            try {
                // The sleep sets roughly 10 repaints per second. The real frame time is longer by
                // however long paint takes.
                Thread.sleep(100L);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public synchronized void paint(Graphics graphics) {
        // State 28 skips the black clear, so drawTransition draws over the frame that is already
        // on screen.
        if (state != 28) {
            clearScreen(graphics);
        }
        // Key input is read inside paint while the canvas lock is held. Input therefore advances
        // only at the repaint rate, and it never races the key callbacks, which are also
        // synchronized.
        handleKeyInput();
        switch(state) {
            case 0:
                drawSplash(graphics);
                break;
            case 2:
                drawMenuSelect(graphics);
                break;
            case 4:
            case 5:
            case 6:
                drawOptions(graphics);
                break;
            case 11:
                drawTextPage(graphics);
                break;
            case 12:
                drawTitleText(graphics);
                break;
            case 13:
                drawWorldMap(graphics);
                break;
            case 14:
            case 23:
                drawVillageMenu(graphics);
                break;
            case 17:
                drawScene(graphics);
                break;
            case 18:
                drawTitleFade(graphics);
                break;
            case 19:
                drawLoading(graphics);
                break;
            case 20:
                drawStatusScreen(graphics);
                break;
            case 24:
                stepBoss(graphics);
                break;
            case 25:
                drawGameOver(graphics);
                break;
            case 16:
                drawShop(graphics);
                break;
            case 15:
            case 21:
            case 22:
                drawShopPanel(graphics, score);
                break;
            case 26:
                drawEnding(graphics);
                break;
            // Reaching state 27 from paint ends the MIDlet. The midlet field is nulled after this,
            // so a later paint in this state would throw.
            case 27:
                exitApp();
                break;
            case 28:
                drawTransition(graphics, frameIndex);
                break;
            case 29:
                animateMove(graphics);
                break;
            case 30:
                drawMessageBox(graphics);
                drawHud2(graphics);
                break;
        }
        // State 30 has already drawn the message box, before its HUD, so this line keeps it from
        // being drawn twice.
        if (state != 30) {
            drawMessageBox(graphics);
        }
    }

    public void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    public void showNotify() {
    }

    public void drawClippedImage(Graphics graphics, Image image, int xStart, int yStart, int xOffset, int yOffset, int width, int height) {
        graphics.setClip(xStart, yStart, width, height);
        // Anchor 20 is TOP|LEFT. Moving the image left by xOffset and up by yOffset puts the
        // wanted sub-rectangle under the clip. The clip is then reset to the whole canvas so that
        // later draws are not cut.
        graphics.drawImage(image, xStart - xOffset, yStart - yOffset, 20);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    // draws a horizontally mirrored frame (8192 = DirectGraphics.FLIP_HORIZONTAL)
    public void drawFlippedImage(Graphics graphics, Image image, int xStart, int yStart, int xOffset, int y, int width, int height, int frameWidth) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(xStart, yStart, width, height);
        // The flip mirrors the whole frame, so the source column has to be counted from the right
        // edge. With frameWidth 48, width 16 and xOffset 8, the image is shifted by 48 - (16 + 8)
        // = 24. The visible slice is then the mirror of columns 8 to 24.
        directGraphics.drawImage(image, xStart - (frameWidth - (width + xOffset)), yStart - y, 20, 8192);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public void drawImageDirect(Graphics graphics, Image image, int x, int y) {
        DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, 20, 8192);
    }

    public void fillRectColor(Graphics graphics, int x, int y, int width, int height, int rgb) {
        graphics.setColor(rgb);
        graphics.fillRect(x, y, width, height);
    }

    int randomInt(int min, int max) {
        // Shifting right by one clears the sign bit, so the value is never negative and the abs
        // call has no effect. The result lies in [min, max). max must be greater than min: equal
        // bounds give a modulo by zero, which throws ArithmeticException. A new Random is built on
        // every call instead of using the random field.
        return Math.abs(new Random().nextInt() >>> 1) % (max - min) + min;
    }

    public void exitApp() {
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
        midlet = null;
    }

    synchronized void startThread() {
        // Each call starts a new thread. Calling it twice leaves two loops repainting.
        thread = new Thread(this);
        thread.start();
    }

    synchronized void stopThread() {
        // Only the reference is cleared. A running run loop keeps going.
        thread = null;
    }

    public synchronized void keyPressed(int keyCode) {
        // keyHandled is false while a key is down or repeating, and true after release. lastKey
        // keeps the last code pressed even after release.
        lastKey = keyCode;
        keyHandled = false;
    }

    public synchronized void keyReleased(int keyCode) {
        keyHandled = true;
    }

    public synchronized void keyRepeated(int keyCode) {
        keyHandled = false;
    }

    void initLayout() {
        // offsetX2 stays 0 on screens narrower than 120 so that it cannot go negative. offsetY2
        // has no such guard, so a height under 106 makes it negative.
        if (getWidth() >= 120) {
            offsetX2 = (getWidth() - 120) / 2;
        }
        // This centres the 120x106 play area. At 176 px of height the offset is (176 - 106) / 2 =
        // 35.
        offsetY2 = (getHeight() - 106) / 2;
        // The linkNodes call must come after loadAssets has filled the nodes array.
        linkNodes(6);
        // This sets each chapter's weapon, armor and accessory values. loadAssets must already
        // have created all 18 chapter entries.
        chapters[0].weapon = 12;
        chapters[1].weapon = 12;
        chapters[1].armor = chapters[0].armor = 26;
        chapters[15].accessory = chapters[4].accessory = chapters[3].accessory = chapters[2].accessory = chapters[1].accessory = chapters[0].accessory = 0;
        chapters[2].weapon = 12;
        chapters[2].armor = 52;
        chapters[3].weapon = 24;
        chapters[3].armor = 13;
        chapters[4].weapon = 12;
        chapters[4].armor = 13;
        chapters[15].weapon = chapters[16].weapon = chapters[17].weapon = 12;
        chapters[15].armor = chapters[16].armor = chapters[17].armor = 13;
        chapters[5].weapon = 12;
        chapters[5].armor = 39;
        chapters[5].accessory = chapters[6].accessory = chapters[7].accessory = chapters[8].accessory = chapters[9].accessory = 8;
        chapters[6].weapon = chapters[9].weapon = chapters[12].weapon = 12;
        chapters[7].weapon = chapters[8].weapon = chapters[11].weapon = 24;
        chapters[6].armor = chapters[9].armor = chapters[12].armor = 13;
        chapters[7].armor = chapters[8].armor = chapters[11].armor = 13;
        chapters[10].weapon = 12;
        chapters[10].armor = 26;
        chapters[10].accessory = chapters[11].accessory = chapters[12].accessory = chapters[16].accessory = 8;
        chapters[13].weapon = 36;
        chapters[14].weapon = 36;
        chapters[14].armor = chapters[13].armor = 26;
        chapters[14].accessory = chapters[13].accessory = chapters[17].accessory = 16;
        // resetState runs before state is set to 0, so the splash screen starts from cleared
        // counters.
        resetState();
        state = 0;
        // The centre is read from the canvas size at construction time. It is not recomputed if
        // the size changes.
        centerX2 = getWidth() / 2;
        centerY3 = getHeight() / 2;
    }

    void resetState() {
        resetDefaults();
        defeated = false;
        actionTimer = 0;
        viewCol = 0;
        lastKey = 0;
        actionState = 2;
        confirmed = false;
        dirty = 0;
        // 255 (NO_SLOT) marks that no slot is active.
        activeSlot = 255;
        introPhase = 0;
        stage = 0;
        combo = 0;
        cooldown = 0;
        delay = 0;
        optionIndex = 0;
        // minimapOn starts at 15, not at 0 or 1.
        minimapOn = 15;
        // All 50 trackers are disabled, so no tracker from an earlier game stays drawn.
        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
            trackers[loopIndex].enabled = false;
        }
    }
}
