/*
 * Runs the whole game on one full-screen Nokia canvas. A background thread requests a repaint
 * about every 100 ms, and each paint first consumes the pending key in handleKeyInput and then
 * calls the draw method chosen by the integer state. Field screens also advance the simulation
 * from their draw call: drawScene and stepBoss call update, which moves the hero, the mobs, the
 * mob projectiles (trackers) and the hero's shot over a tile map decoded by loadMap. setState does
 * the entry setup of most screens, and onCommand, saveGame2 and loadGame2 reset, store and restore
 * the character through RecordStore records. Nearly all data lives in shared fields, and many of
 * them (loopIndex, index, itemId, frameIndex, gridCol, centerY, deltaX) also serve as scratch in
 * several methods, so the order of calls matters.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Declares SoundListener so playSound can register this canvas on each clip it starts; the
 * callback itself does nothing.
 */
class GameCanvas extends FullCanvas implements Runnable, SoundListener {
    Display display;

    /**
     * Owning MIDlet; exitApp calls its destroyApp and notifyDestroyed and then sets this field to
     * null.
     */
    Nar midlet;

    /**
     * Render thread. run keeps looping while this field is non-null, so startThread sets it and
     * stopThread clears it to end the loop.
     */
    Thread thread = null;

    RecordStore recordStore;

    /**
     * Shared generator behind randomInt, which draws the gold rewards and the 1 to 100 hit rolls
     * of updateHitFlag.
     */
    Random random = new Random();

    /**
     * MIDP font values: face 0 is system, style 0 plain and size 8 small; drawStatusScreen
     * switches to this font.
     */
    private static final Font smallFont = Font.getFont(0, 0, 8);

    private static final Font defaultFont = Font.getDefaultFont();

    private static final Font largeFont = Font.getFont(32, 2, 0);

    /**
     * Face 32 is monospace, style 1 bold and size 16 large; drawGameOver and drawEnding draw their
     * captions in it.
     */
    private static final Font endFont = Font.getFont(32, 1, 16);

    /**
     * The negative codes are the device keys for the arrows, select, clear and the left soft key.
     * handleKeyInput also handles the right soft key as the literal -7, and digit keys arrive as
     * their character codes 48 to 57.
     */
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

    /**
     * One cleared flag per boss region, set to 1 by drawBattle at emblems[region - 1] on a win.
     * The first two flags unlock world-map entries 2 and 3 and raise both the inn price and the
     * shop row. All three light HUD marks, and saveGame2 stores them in saveData 3 to 5.
     */
    int[] emblems = new int[3];

    /**
     * Key code waiting for handleKeyInput, or 0 when there is none. keyPressed overwrites it, so
     * only the newest press is kept. It is cleared only once a case, or a release, marks the key
     * handled.
     */
    int lastKey = 0;

    /**
     * Offsets that centre the 120x106 layout on the real screen. initLayout leaves offsetX2 at 0
     * on screens narrower than 120 pixels.
     */
    int offsetX2 = 0;

    int offsetY2 = 0;

    /**
     * Current screen, one of the STATE_ values. paint draws according to it and handleKeyInput
     * reads it to interpret keys. setState changes it along with entry setup, but several places
     * assign it directly and skip that setup.
     */
    int state = 0;

    /**
     * Frame counter whose meaning depends on the state: idle time in the field, scroll offset on
     * text pages, banner height on level-up, and pacing of the menu animation. Most handled keys
     * reset it to 0.
     */
    int animTick = 0;

    /**
     * Hero animation frame. Each facing owns a block of six frames: 0-5 up, 6-11 right, 12-17
     * down, 18-23 left, with the rest, walk and attack poses inside the block. Frames 24 and 25
     * are the defeat poses shown during CMD_CLOSE_SCREEN.
     */
    int heroFrame = 0;

    /**
     * Outcome of the hero's last attack roll from updateHitFlag: 1 normal, 2 no damage, 3 one and
     * a half times damage. calcDamage reads it for the hero's hits, and shotCollide forces it to 1
     * for a magic shot.
     */
    int hitFlag = 0;

    /**
     * Pixel offsets added to a mob's position when it launches a tracker. update resets both to 0
     * when the hero is idle or starts a melee swing.
     */
    int offsetX = 0;

    int offsetY = 0;

    /**
     * Hero's cell as a row-major index into the current map, so its column is mapPos % mapWidth
     * and its row mapPos / mapWidth.
     */
    int mapPos = 0;

    /**
     * Cell the hero stood on before its last step. Backing out of the village menu puts the hero
     * back on it.
     */
    int previousCell = 0;

    /**
     * Number of regular mob slots that spawnMob has filled, counting up from slot 0. Loops over
     * actors stop here. isCellFree forces it to 1 in state 24, where only the boss in slot 0
     * counts.
     */
    int loadCounter = 0;

    /**
     * Hero's current action: 0 idle, 1-4 a walk step up/right/down/left, 241-244 a melee swing,
     * 245-248 a cast, or the two close-screen codes after defeat. handleKeyInput dispatches no key
     * while it is non-zero, and setState clears it.
     */
    int command = 0;

    /**
     * Top-left tile of the 12-column by 13-row window that drawTiles shows. Mob and hero pixel
     * positions are measured from it.
     */
    int viewCol = 0;

    int viewRow = 0;

    int workValue = 0;

    int auxValue = 0;

    int spareValue = 0;

    /**
     * Cell examined by the last isCellFree call, left there for later code to read.
     */
    int nextCell = 0;

    /**
     * Scratch value with many meanings: menu animation frame, wipe direction for drawTransition,
     * damage a mob just dealt, and item checks in useItem. Read it only right after the code that
     * set it.
     */
    int frameIndex = 0;

    /**
     * Scratch for item ids and counts in the shop and item code. It also holds the title animation
     * frame and the last calcDamage result, and is usually reset to 0 after use.
     */
    int itemId = 0;

    /**
     * Choice on confirm message 7, where true is the right-hand position. On the emblem page it
     * records whether the first back press has been seen.
     */
    boolean confirmed = false;

    /**
     * Scratch for equipment bonuses; each stat getter overwrites it before returning.
     */
    int bonus = 0;

    /**
     * Column of the 5x2 shop cursor. It is also scratch in isCellFree (tile type), the load
     * routines (save marker) and drawStatusScreen (experience threshold), so the shop code resets
     * it before showing the grid.
     */
    int gridCol = 0;

    /**
     * Row of the shop cursor. On the game-over and ending screens it is the caption's y position,
     * and in state 24 isCellFree also uses it as scratch.
     */
    int centerY = 0;

    /**
     * State to return to. setState stores the old state here, and the status-screen toggles set it
     * themselves so that back returns to the screen the status screen was opened from.
     */
    int previousState = 0;

    /**
     * Cursor on the option pages: always 0 on page 4, and 0 to 5 on key page 6, where it picks the
     * blinking part.
     */
    int optionIndex = 0;

    /**
     * Hero's pixel position inside the view. A walk step moves it 8 pixels in isCellFree and 7
     * more in update, and setTileIndex recomputes it from mapPos.
     */
    int baseY = 0;

    int baseX = 0;

    /**
     * Equipment slot being filled, 1 to 5, chosen on the status screen; the equipSlots index is
     * slot - 1.
     */
    int slot = 0;

    /**
     * Number of the message drawMessageBox shows, 0 for none; values 1 to 21 index
     * gameData.shopMessages. Any new key press clears it, except for confirm message 7.
     */
    int messageId = 0;

    /**
     * Gold bonus from an accessory with effect 21; addGoldReward adds itemId*10*goldBonus/5 to
     * every reward.
     */
    int goldBonus = 0;

    /**
     * 1 lets playSound play and 0 silences it. saveGame and loadGame keep it in the options store.
     */
    int soundOn = 1;

    /**
     * Milliseconds left of the item effect that makes mob hits deal 0 in calcDamage. Each field
     * update takes 100 off.
     */
    int blockTimer = 0;

    /**
     * Milliseconds left of the regeneration effect. update heals 3 HP whenever the value is a
     * positive multiple of 1000.
     */
    int regenTimer = 0;

    /**
     * On the title screen: 0 is the main menu, 1 and 2 the overwrite dialog with its cursor, 3 the
     * notice after overwriting. Hero steps and attacks set it to IDLE, which update checks before
     * moving baseX or baseY.
     */
    int focusIndex = 0;

    /**
     * World-map entry last entered, 1 to 3, stored by setState for states 17 and 24. drawLoading,
     * drawBattle, drawBoss and drawTransition all branch on it.
     */
    int region = 0;

    /**
     * Actor whose HP bar and hit label are shown, or NO_TARGET for none.
     */
    int targetMob = 0;

    int screenCenterX = 0;

    int screenCenterY = 0;

    int fadeTimer = 0;

    /**
     * Content of the shop grid: 1 buys from gameData.shopItems, 2 sells from the inventory, 3
     * equips from the inventory with equipped items marked.
     */
    int shopMode = 0;

    /**
     * Row of gameData.shopItems for the open shop, computed when state 21 is entered.
     */
    int shopRow = 0;

    /**
     * Frames the gain text has floated so far; drawGainEffect stops it after 16.
     */
    int gainTimer = 0;

    /**
     * Shared loop counters. Many methods use these fields instead of locals, so a loop over one of
     * them must not call a method that assigns the same field. drawWorld, for example, relies on
     * loopIndex keeping the position where its first loop stopped.
     */
    int loopIndex;

    int innerIndex;

    int index;

    /**
     * Scratch: the directions being pushed in routeMob, and the pass counter in mobAttacks.
     */
    int pendingAction;

    int damage;

    /**
     * Line counter of the scrolling story and ending pages. It is also actor-index scratch in
     * shotCollide and applyItemEffect.
     */
    int combo = 0;

    /**
     * Set when a kill pays a reward; drawGainEffect shows gainValue and rewardValue while it is
     * set.
     */
    boolean defeated = false;

    /**
     * Experience and gold from the last kill, shown by drawGainEffect.
     */
    int gainValue = 0;

    int rewardValue = 0;

    /**
     * Direction animateMove scrolls in, 1 up to 4 left. update sets it when a walk step leaves the
     * view.
     */
    int scrollDirection = 0;

    int frameCount = 0;

    /**
     * Index 0 to 9 of the selected shop cell, kept equal to centerY*5 + gridCol. It indexes both
     * the shop row and the inventory.
     */
    int cursorSlot = 0;

    /**
     * Completed boss move frames since the last tracker volley; stepBoss prepares a new volley at
     * 6 or more.
     */
    int bossSteps = 0;

    /**
     * Size of the layout that the offsets centre on the screen.
     */
    public static final int SCREEN_BASE_WIDTH = 120;

    public static final int SCREEN_BASE_HEIGHT = 106;

    public static final int FULL_WIDTH = 208;

    public static final int FULL_HEIGHT = 176;

    public static final int DIR_FORWARD = 1;

    public static final int DIR_BACKWARD = -1;

    public static final int DIR_NONE = 0;

    public static final int NO_SLOT = 255;

    /**
     * Names for the values of state. Most code uses the bare numbers instead, so a search for a
     * state should cover both forms.
     */
    public static final int STATE_SPLASH = 0;

    public static final int STATE_MENU_SELECT = 2;

    public static final int STATE_MENU = 3;

    public static final int STATE_OPTIONS = 4;

    public static final int STATE_OPTIONS_2 = 5;

    public static final int STATE_OPTIONS_3 = 6;

    public static final int STATE_TEXT_PAGE = 11;

    public static final int STATE_EMBLEM = 12;

    public static final int STATE_WORLD_MAP = 13;

    public static final int STATE_TOWN = 14;

    public static final int STATE_SHOP_PANEL = 15;

    public static final int STATE_INN = 16;

    public static final int STATE_DUNGEON = 17;

    public static final int STATE_LEVEL_UP = 18;

    public static final int STATE_LOADING = 19;

    public static final int STATE_STATUS = 20;

    public static final int STATE_SHOP_PANEL_2 = 21;

    public static final int STATE_SHOP_PANEL_3 = 22;

    public static final int STATE_VILLAGE_MENU = 23;

    public static final int STATE_BOSS = 24;

    public static final int STATE_GAME_OVER = 25;

    public static final int STATE_ENDING = 26;

    public static final int STATE_EXIT = 27;

    public static final int STATE_TRANSITION = 28;

    public static final int STATE_MOVE = 29;

    public static final int STATE_PAUSE = 30;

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

    /**
     * Ring of menu entries for the cursor keys. linkNodes sets each entry's previous and next
     * index, and selection moves along them. Six slots cover the largest ring, the main menu.
     */
    Position[] nodes = new Position[6];

    /**
     * Price or effect text that drawShopPanel builds before drawing it.
     */
    String infoText;

    /**
     * Eight visible text lines of drawTextPage and drawEnding, refilled whenever the scroll starts
     * a new line.
     */
    String[] lines = new String[8];

    // Save slots: 0 marker, 3-5 emblems, 6-15 equipment, 16-35 inventory, 36-45 player stats
    int[] saveData = new int[46];

    /**
     * Player gold, capped at 50000 by adjustGold.
     */
    int gold = 0;

    /**
     * Scratch for a price or reward before it is passed to adjustGold.
     */
    int goldAmount = 0;

    /**
     * Equipped item ids: index 0 weapon, 1 armour, 2 accessory, and 3 and 4 the items used with
     * KEY_7 and KEY_9. 0 means empty. loadGame2 replaces the array with a new one.
     */
    byte[] equipSlots = new byte[10];

    // Item counts in 0-9, item ids in 10-19
    int[] inventory = new int[20];

    /**
     * Player stats. resetDefaults sets the starting values and gainExperience raises them from
     * gameData.levelGrowth. saveGame2 stores all of them except curHp and curMp.
     */
    int level;

    int curHp;

    int curMp;

    int maxHp;

    int maxMp;

    int attack;

    int defense;

    int intellect;

    int magicDefense;

    int agility;

    int exp;

    /**
     * Player magic shots. spawnShot is only called for slot 0 and refuses while any slot is
     * active, so at most one shot flies at a time.
     */
    Layout[] shots = new Layout[3];

    /**
     * Request codes for onCommand.
     */
    public static final int CMD_LOAD_GAME = 61937;

    public static final int CMD_NEW_GAME = 61680;

    public static final int CELL_SIZE = 53;

    public static final int CELL_HEIGHT = 45;

    public static final int OPTION_1 = 1;

    public static final int OPTION_2 = 2;

    public static final int OPTION_3 = 3;

    public static final int OPTION_4 = 4;

    public static final int OPTION_NONE = 0;

    /**
     * Names for the hero command values 241 to 249 that update and handleKeyInput use as bare
     * numbers.
     */
    public static final int CODE_F1 = 241;

    public static final int CODE_F2 = 242;

    public static final int CODE_F3 = 243;

    public static final int CODE_F4 = 244;

    public static final int CODE_F5 = 245;

    public static final int CODE_F6 = 246;

    public static final int CODE_F7 = 247;

    public static final int CODE_F8 = 248;

    public static final int CODE_F9 = 249;

    /**
     * Two-phase defeat sequence, set in command when curHp reaches 0. The close phase shows the
     * fall pose, and the game-over phase then starts the wipe that leads to state 25.
     */
    public static final int CMD_CLOSE_SCREEN = 56785;

    public static final int CMD_GAME_OVER = 56786;

    /**
     * 113 to 116 are the mob step actions, written in the mob code as the characters 'q' to 't':
     * up, right, down, left.
     */
    public static final int CODE_71 = 113;

    public static final int CODE_72 = 114;

    public static final int CODE_73 = 115;

    public static final int CODE_74 = 116;

    public static final int CODE_FF = 255;

    /**
     * 229 to 232 are mob attack actions up, right, down and left. 233 to 236 are the matching
     * face-only actions, which for the boss also play the tracker volley.
     */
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

    /**
     * Size of actors, trackers, mobChasing, mobHitFlags and drawOrder; several loops use the
     * literal 50 instead.
     */
    public static final int MAX_ACTORS = 50;

    /**
     * Per-mob detour stacks of five ints each: the depth at mobIndex*5, followed by up to four
     * directions.
     */
    int[] moveStack = new int[250];

    /**
     * Mob slots that loadMap fills through spawnMob; in the boss room slot 0 holds the boss. An
     * action of 0 marks an empty slot, 1 a dying mob and IDLE a waiting one.
     */
    Stats[] actors = new Stats[50];

    /**
     * Last attack roll of each mob, with the same 1/2/3 meaning as hitFlag; a step resets it to 0.
     */
    int[] mobHitFlags = new int[50];

    /**
     * 1 while a mob chases the hero. It is set when the mob comes within 4 tiles and cleared when
     * the mob leaves the view.
     */
    int[] mobChasing = new int[50];

    /**
     * Indices of the mobs in view, held in the first mobTotal entries and sorted by screen row and
     * then column after each update.
     */
    int[] drawOrder = new int[50];

    /**
     * Projectiles aimed at the hero, indexed like actors: slot i belongs to mob i, and in the boss
     * room slots 0 to 4 hold the boss volley.
     */
    Layout[] trackers = new Layout[50];

    public static final int GRID_COLUMNS = 4;

    public static final int GRID_ROWS = 3;

    public int score2 = 0;

    /**
     * Boss screen position after its last move decision. drawBattle uses it to order the boss and
     * hero, and stepBoss uses it as the origin of volleys.
     */
    public int bossPixelX = 0;

    public int bossPixelY = 0;

    /**
     * Count of valid entries in drawOrder; shotCollide sets it to 1 in state 24.
     */
    public int mobTotal = 0;

    public int pendingMob = 0;

    public int flashTimer = 0;

    public int swapTemp = 0;

    public int hitCount = 0;

    public int lastAction = 0;

    public int mobSpawns = 0;

    public int pauseFlag = 0;

    /**
     * Idle frames a mob waits between decisions; the boss waits a third of it. The field starts at
     * 0.
     */
    public int actionDelay = 0;

    public int minimapOn = 0;

    /**
     * Number of trackers launched; update skips tracker movement while it is 0.
     */
    public int activeFoes = 0;

    int goldPending = 0;

    int levelFlag = 0;

    int gold2 = 0;

    /**
     * Tile type under the hero, read by processScript; drawLoading uses it to pick the destination
     * map.
     */
    int mapType = 0;

    /**
     * Map number last entered through enterChapter.
     */
    int chapterIndex = 0;

    /**
     * Size of the loaded map in tiles. Every conversion between a cell index and a position
     * divides by mapWidth, so loadMap must set it before any field code runs.
     */
    int mapWidth = 0;

    int mapHeight = 0;

    /**
     * Added to each tile index before drawing, so maps of later stages draw from further right in
     * map.png; the value comes from the chapter table.
     */
    int tileOffset = 0;

    /**
     * The three layers decoded from the map file, one byte per cell: mob ids, tile types (0 floor,
     * 1 wall, higher values exits and scripts) and tile graphics.
     */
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

    /**
     * Flips between 1 and -1 on every run tick. Drawing code uses its sign for two-frame blinks
     * and adds it to cursors as a one-pixel bob.
     */
    int blinkPhase = 1;

    /**
     * Counts 0 to 5 with each tick. The key page draws its selected part only while this is below
     * 3, which makes the part blink.
     */
    int blinkCounter = 0;

    /**
     * Sprite stage 1 to 3 of the loaded map, chosen in loadMap from the map number;
     * drawSpriteEffects branches on it.
     */
    int stage = 0;

    int introPhase = 0;

    /**
     * Pause menu cursor 0 to 2 (options, quit, resume). The value 3 marks that option page 6 was
     * opened from the pause menu.
     */
    int pauseCursor = 0;

    /**
     * State that was running when the pause menu opened; drawPauseMenu draws it underneath and
     * resume returns to it.
     */
    int pausedState = 0;

    /**
     * Screen anchor of the sprite being drawn. drawSprite and drawBoss set it, and
     * drawAttackPieces reads it.
     */
    int spriteX = 0;

    int spriteY = 0;

    int extraCount = 0;

    /**
     * Set when the pending key has been acted on, so that handleKeyInput clears lastKey;
     * keyReleased sets it too.
     */
    boolean keyHandled = false;

    /**
     * Images are loaded lazily on first use. A failed load is logged or ignored, and the field
     * stays null.
     */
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

    Image bossImage = null;

    Image itemImage = null;

    Image pauseImage = null;

    Image menuImage = null;

    Image hudImage = null;

    /**
     * Map table indexed by map number. Only width, height and tileOffset are used: initLayout sets
     * them and enterChapter reads them.
     */
    Equipment[] chapters = new Equipment[18];

    /**
     * Static game tables: texts, mob and boss stats, prices, item data, experience thresholds and
     * tracker curves.
     */
    GameData gameData = new GameData();

    /**
     * One Sound per clip, created in loadAssets; playSound picks them by number, 0 to 6.
     */
    Sound titlePlayer;

    Sound magicPlayer;

    Sound hurtPlayer;

    Sound missPlayer;

    Sound confirmPlayer;

    Sound townPlayer;

    Sound hitPlayer;

    public static byte[] titleSound = { 2, 74, 58, 64, 4, 0, 39, 30, 80, -124, 24, 73, -123, 24, 93, 8, 50, -61, -116, 73, 86, 32, -37, 18, 73, -123, -40, -125, 108, 56, -48, 0 };

    public static byte[] magicSound = { 2, 74, 58, 64, 4, 0, 13, 36, -125, 53, 51, 83, 53, 51, 80, 0 };

    public static byte[] hurtSound = { 2, 74, 58, 64, 4, 0, 11, 36, -126, 49, 35, 19, 113, 0 };

    public static byte[] missSound = { 2, 74, 58, 64, 4, 0, 13, 36, -126, -112, 39, 2, 80, 57, 0, 0 };

    public static byte[] confirmSound = { 2, 74, 58, 64, 4, 0, 9, 28, -126, -79, 35, 16, 0 };

    public static byte[] townSound = { 2, 74, 58, 64, 4, 0, 31, 24, 77, 8, 48, -61, 72, 56, -60, -109, 97, 20, 24, 97, 118, 19, 73, 22, 32, -29, 0, 0 };

    public static byte[] hitSound = { 2, 74, 58, 64, 4, 0, 17, 36, -126, -48, 49, 83, 80, 57, 4, -111, -88, 0 };

    /**
     * Also the world-map and town entry, the status-screen row, and the frame counter on the
     * splash screen. setState clears or restores it on most screen changes.
     */
    int selection = 0; // menu option cursor

    /**
     * Scratch pair: hero-to-mob pixel offsets, tracker and shot positions, and in drawShopPanel
     * first an x origin and then an item id.
     */
    int deltaX = 0;

    int deltaY = 0;

    /**
     * Action of a mob waiting for its next decision, and also the focusIndex value set by hero
     * moves.
     */
    public static final int IDLE = 255;

    /**
     * Stage whose mob sheets are loaded. It starts at 0, so the first map always loads them.
     */
    int loadedImageSet;

    public static final int NO_TARGET = 255;

    public int distance;

    /**
     * Scratch: the roll and agility in updateHitFlag, and the hero row and column in drawTiles.
     * drawEnemyHpBar reuses rand and hitChance for the maximum and current hp.
     */
    int rand = 0;

    int hitChance = 0;

    int charDef = 0;

    int tileVal = 0;

    int slotItem = 0;

    int y = 0;

    int i = 0;

    int rowIdx;

    int colIdx;

    int mapOffset;

    /**
     * Width of the 120-pixel layout, used by drawTiles.
     */
    public static final int PANEL_WIDTH = 120;

    int effectCounter = 0;

    public GameCanvas(Nar midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        // loadAssets must run first: initLayout writes into the chapter entries that loadAssets
        // creates.
        loadAssets();
        initLayout();
        // This runs after initLayout, so it acts on the reset state with CMD_NEW_GAME.
        onCommand(CMD_NEW_GAME);
    }

    /**
     * Creates every node, shot, actor, tracker and chapter object that later code expects to be
     * non-null, loads the tile sheet and builds the seven sounds.
     */
    void loadAssets() {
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
        // Only the first 22 saveData entries are cleared; all 46 already start at 0 when the array
        // is created.
        for (loopIndex = 0; loopIndex < 22; loopIndex++) {
            saveData[loopIndex] = 0;
        }
        try {
            // A failed load is swallowed and mapImage stays null.
            if (mapImage == null) {
                mapImage = Image.createImage("/map.png");
            }
        } catch (Exception e) {
        }
        // tone sequences in Nokia's tone format (1)
        titlePlayer = new Sound(titleSound, 1);
        magicPlayer = new Sound(magicSound, 1);
        hurtPlayer = new Sound(hurtSound, 1);
        missPlayer = new Sound(missSound, 1);
        confirmPlayer = new Sound(confirmSound, 1);
        townPlayer = new Sound(townSound, 1);
        hitPlayer = new Sound(hitSound, 1);
    }

    // redraws the screen every 100 ms and drives the blink counters
    public void run() {
        // stopThread ends the loop by clearing the thread field.
        while (thread != null) {
            // blinkPhase flips sign and blinkCounter steps once per pass, about every 100 ms plus
            // the time taken by the repaint request.
            blinkPhase *= -1;
            blinkCounter++;
            // Only a repaint is requested here. Input, simulation and drawing all run inside paint
            // on the UI thread, so this loop sets the game speed.
            repaint(0, 0, getWidth(), getHeight());
            if (blinkCounter > 5) {
                blinkCounter = 0;
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Synchronized with the key callbacks, so lastKey and keyHandled cannot change during a frame.
     */
    public synchronized void paint(Graphics graphics) {
        // State 28 is not cleared, so each wider wipe bar is drawn over whatever the screen
        // already shows.
        if (state != 28) {
            clearScreen(graphics);
        }
        // Keys are handled before drawing, so a screen change made by a key is drawn in the same
        // frame.
        handleKeyInput();
        // States 1, 3 and 7 to 10 have no case and show only the black screen and any message.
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
                drawEmblemText(graphics);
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
                drawLevelUp(graphics);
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
                drawInn(graphics);
                break;
            case 15:
            case 21:
            case 22:
                drawShopPanel(graphics, shopRow);
                break;
            case 26:
                drawEnding(graphics);
                break;
            // Exit can also be reached as a state; exitApp then runs from inside paint.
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
                drawPauseMenu(graphics);
                break;
        }
        // Every other state draws the message box last so that it covers the screen; state 30 drew
        // it before the pause bar.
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

    /**
     * Draws the width x height part of image that starts at (xOffset, yOffset) to screen point
     * (xStart, yStart). It clips to the target box and shifts the whole image by the source
     * offset. Anchor 20 is TOP|LEFT. The clip is reset to the whole canvas afterwards.
     */
    public void drawClippedImage(Graphics graphics, Image image, int xStart, int yStart, int xOffset, int yOffset, int width, int height) {
        graphics.setClip(xStart, yStart, width, height);
        graphics.drawImage(image, xStart - xOffset, yStart - yOffset, 20);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    // draws a horizontally mirrored frame (8192 = DirectGraphics.FLIP_HORIZONTAL)
    public void drawFlippedImage(Graphics graphics, Image image, int xStart, int yStart, int xOffset, int yOffset, int width, int height, int frameWidth) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(xStart, yStart, width, height);
        // In the mirrored image a source column x lands at frameWidth - 1 - x, so the part
        // starting at xOffset begins at frameWidth - (xOffset + width); frameWidth must therefore
        // be the image width. Example: frameWidth 418, xOffset 404 and width 14 give a shift of 0.
        directGraphics.drawImage(image, xStart - (frameWidth - (width + xOffset)), yStart - yOffset, 20, 8192);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws the whole image mirrored at (x, y) with a TOP|LEFT anchor.
     */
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
        // bounds give a modulo by zero, which throws ArithmeticException.
        return Math.abs(random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * Reached from the last main menu entry and from state 27 in paint.
     */
    public void exitApp() {
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
        midlet = null;
    }

    /**
     * Each call starts a new thread on this canvas's run loop.
     */
    synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    synchronized void stopThread() {
        // The run loop sees the cleared reference and ends.
        thread = null;
    }

    /**
     * A newer press replaces a key that was not yet handled. Setting keyHandled to false keeps the
     * key pending until some case handles it.
     */
    public synchronized void keyPressed(int keyCode) {
        lastKey = keyCode;
        keyHandled = false;
    }

    /**
     * A release marks the key handled, so lastKey is cleared on the next frame. This is what ends
     * a held walk, because the walking cases never set keyHandled.
     */
    public synchronized void keyReleased(int keyCode) {
        keyHandled = true;
    }

    /**
     * A repeat keeps the held key pending, so walking continues while the key is held.
     */
    public synchronized void keyRepeated(int keyCode) {
        keyHandled = false;
    }

    /**
     * Sets the layout offsets, the six-entry main menu ring and the chapter map table, then resets
     * the session and starts on the splash screen.
     */
    void initLayout() {
        if (getWidth() >= 120) {
            offsetX2 = (getWidth() - 120) / 2;
        }
        // On a screen shorter than 106 pixels this offset is negative.
        offsetY2 = (getHeight() - 106) / 2;
        linkNodes(6);
        // This sets each chapter's map width, height and tile offset. loadAssets must already
        // have created all 18 chapter entries.
        chapters[0].width = 12;
        chapters[1].width = 12;
        chapters[1].height = chapters[0].height = 26;
        // The tile offsets follow the stage groups of loadMap: maps 0-4 and 15 use 0, maps 5-12
        // and 16 use 8, and maps 13, 14 and 17 use 16. Each stage therefore draws from its own
        // band of map.png.
        chapters[15].tileOffset = chapters[4].tileOffset = chapters[3].tileOffset = chapters[2].tileOffset = chapters[1].tileOffset = chapters[0].tileOffset = 0;
        chapters[2].width = 12;
        chapters[2].height = 52;
        chapters[3].width = 24;
        chapters[3].height = 13;
        chapters[4].width = 12;
        chapters[4].height = 13;
        chapters[15].width = chapters[16].width = chapters[17].width = 12;
        chapters[15].height = chapters[16].height = chapters[17].height = 13;
        chapters[5].width = 12;
        chapters[5].height = 39;
        chapters[5].tileOffset = chapters[6].tileOffset = chapters[7].tileOffset = chapters[8].tileOffset = chapters[9].tileOffset = 8;
        chapters[6].width = chapters[9].width = chapters[12].width = 12;
        chapters[7].width = chapters[8].width = chapters[11].width = 24;
        chapters[6].height = chapters[9].height = chapters[12].height = 13;
        chapters[7].height = chapters[8].height = chapters[11].height = 13;
        chapters[10].width = 12;
        chapters[10].height = 26;
        chapters[10].tileOffset = chapters[11].tileOffset = chapters[12].tileOffset = chapters[16].tileOffset = 8;
        chapters[13].width = 36;
        chapters[14].width = 36;
        chapters[14].height = chapters[13].height = 26;
        chapters[14].tileOffset = chapters[13].tileOffset = chapters[17].tileOffset = 16;
        resetState();
        state = 0;
        // Screen centre, used to centre captions and the wipe.
        screenCenterX = getWidth() / 2;
        screenCenterY = getHeight() / 2;
    }

    /**
     * Resets the stats and the per-session fields and disables all trackers. Items, equipment and
     * emblems are kept; onCommand(CMD_NEW_GAME) clears those.
     */
    void resetState() {
        resetDefaults();
        defeated = false;
        gainTimer = 0;
        viewCol = 0;
        lastKey = 0;
        // Frame 2 is the up-facing rest pose.
        heroFrame = 2;
        confirmed = false;
        messageId = 0;
        // With no target, no enemy bar and no hit label are drawn.
        targetMob = NO_TARGET;
        introPhase = 0;
        stage = 0;
        combo = 0;
        pausedState = 0;
        pauseCursor = 0;
        optionIndex = 0;
        minimapOn = 15;
        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
            trackers[loopIndex].enabled = false;
        }
    }

    // ends the running game, clearing its state, items, equipment and emblems and the key that
    // ended it
    void stopGame() {
        resetState();
        onCommand(CMD_NEW_GAME);
    }


  /**
   * Interprets the pending key for the current state, once per frame from paint. The labelled
   * block keys lets a handled case leave both switches at once. Cases that only break out of the
   * key switch fall into the shared up-key code below it.
   */
  void handleKeyInput() {
    // During level-up and the wipe the key is neither used nor cleared, so it is still waiting
    // when those screens end.
    if (lastKey != 0 && state != 18 && state != 28) {
      // A new key press dismisses the shown message, except confirm message 7, which needs its own
      // keys.
      if (messageId != 7) {
        messageId = 0;
      }
      // Any key leaves state 25 for state 2. This returns before the clearing at the end;
      // stopGame clears the key code with the rest of the game.
      if (state == 25) {
        setState(2);
        stopGame();
        return;
      }
      // While an action runs, no key is dispatched and keyHandled stays false. The key code is
      // kept and is handled once command is back to zero.
      if (command == 0) {
        keys: {
          switch (lastKey) {
          // KEY_CLEAR and KEY_3 are the back keys.
          case KEY_CLEAR:
          case KEY_3:
            switch (state) {
            case 4:
            case 5:
            case 6:
              // pauseCursor 3 marks that state 6 was opened from the pause menu. Backing out then
              // returns to pause state 30 instead of state 2.
              if (pauseCursor == 3) {
                state = 30;
                pauseCursor = 0;
                break;
              }
              // Back from an option page returns to the title and resets the title's animation
              // fields.
              state = 2;
              playSound(0);
              itemId = 0;
              animTick = 0;
              frameIndex = 6;
              optionIndex = 0;
              break;
            case 11:
              // Back from the story page goes straight to the town.
              setState(14);
              break;
            case 12:
              // Back on the emblem page takes two presses; the first is only recorded in
              // confirmed.
              if (!confirmed) {
                confirmed = true;
                break;
              }
              // Region 3 leaves through the wipe, which then opens the ending because setState
              // leaves previousState at 12.
              if (region == 3) {
                setState(28);
                break;
              }
              setState(13);
              break;
            // Back on the world map only closes the confirm message and turns the hero to face
            // down.
            case 13:
              command = 0;
              heroFrame = 12;
              messageId = 0;
              break;
            case 14:
              // Back in the town opens the world map.
              setState(13);
              break;
            case 15:
              // Back from the shop grid returns to the buy/sell choice with the cursor reset.
              state = 21;
              centerY = 0;
              gridCol = 0;
              cursorSlot = 0;
              selection = 0;
              break;
            case 16:
              // Back from the inn returns to the town on its first entry.
              state = 14;
              selection = 0;
              break;
            case 20:
              state = previousState;
              centerY = 0;
              gridCol = 0;
              cursorSlot = 0;
              selection = 0;
              break;
            case 21:
              // Returns to state 14 with the selection derived from shopRow. For example, shopRow 4
              // gives 4/3+1 = 2.
              selection = shopRow / 3 + 1;
              state = 14;
              break;
            case 22:
              // Back from equipping returns to the status screen.
              state = 20;
              selection = 0;
              centerY = 0;
              gridCol = 0;
              cursorSlot = 0;
              break;
            // Back from the village menu puts the hero on the cell it came from and returns to the
            // town.
            case 23:
              setTileIndex(previousCell);
              heroFrame = 12;
              state = 14;
              break;
            case 26:
              // Back on the ending returns to the title without the save that select makes.
              setState(2);
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          // -7 is the right soft key. It leaves the sound page with a save, leaves the other
          // option pages, and toggles the status screen from the field screens.
          case -7:
            switch (state) {
            case 5:
              // saveGame writes the sound setting to the options store before leaving.
              saveGame();
              // fall through
            case 4:
              state = 2;
              itemId = 0;
              animTick = 0;
              frameIndex = 6;
              playSound(0);
              break;
            case 6:
              if (pauseCursor == 3) {
                state = 30;
                pauseCursor = 0;
                break;
              }
              state = 2;
              itemId = 0;
              animTick = 0;
              frameIndex = 6;
              playSound(0);
              break;
            case 13:
            case 14:
            case 17:
              // The field screens remember where the status screen was opened from.
              previousState = state;
              state = 20;
              selection = 0;
              break;
            case 20:
              state = previousState;
              centerY = 0;
              gridCol = 0;
              cursorSlot = 0;
              selection = 0;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case KEY_SOFT_LEFT:
            switch (state) {
            case 2:
              // With no dialog open, the cursor picks the main menu entry. Otherwise the dialog is
              // advanced: dialog 1 saves a new game over the old one and moves to 3, dialog 3
              // starts state 11 and closes, and dialog 2 closes. The same logic is repeated for
              // KEY_SELECT.
              if (focusIndex == 0) {
                switch (selection) {
                // Entry 0 continues: it loads the saved game and opens the town, or, with no save,
                // starts a new game on the story page.
                case 0: {
                  if (onCommand(CMD_LOAD_GAME)) {
                    setState(14);
                    break;
                  }
                  onCommand(CMD_NEW_GAME);
                  setState(11);
                  break;
                }
                // Entry 1 starts a new game. If a save exists, it first asks whether to overwrite
                // it by opening dialog 1.
                case 1:
                  if (onCommand(CMD_LOAD_GAME)) {
                    focusIndex = 1;
                    break;
                  }
                  setState(11);
                  break;
                // Entries 2 to 4 open the three option pages, and entry 5 exits.
                case 2:
                  setState(4);
                  break;
                case 3:
                  setState(5);
                  break;
                case 4:
                  setState(6);
                  break;
                case 5:
                  exitApp();
                  break;
                default:
                  break;
                }
                break;
              }
              switch (focusIndex) {
              case 1:
                onCommand(CMD_NEW_GAME);
                // After the reset, saveGame2 writes the fresh character over the old save and the
                // notice of dialog 3 is shown.
                saveGame2();
                focusIndex = 3;
                break;
              case 2:
                focusIndex = 0;
                break;
              case 3: {
                onCommand(CMD_NEW_GAME);
                setState(11);
                focusIndex = 0;
                break;
              }
              default:
                break;
              }
              break;
            case 5:
              // The left soft key on the sound page saves and leaves, like -7.
              state = 2;
              saveGame();
              playSound(0);
              itemId = 0;
              animTick = 0;
              frameIndex = 6;
              break;
            case 13:
            case 14:
            case 15:
            case 17:
            case 24:
              // The pause menu remembers the paused screen so drawPauseMenu can draw it and resume
              // can return to it.
              pausedState = state;
              state = 30;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case KEY_SELECT:
            switch (state) {
            case 2:
              if (focusIndex == 0) {
                switch (selection) {
                case 0: {
                  if (onCommand(CMD_LOAD_GAME)) {
                    setState(14);
                    break;
                  }
                  onCommand(CMD_NEW_GAME);
                  setState(11);
                  break;
                }
                case 1:
                  if (onCommand(CMD_LOAD_GAME)) {
                    focusIndex = 1;
                    break;
                  }
                  setState(11);
                  break;
                case 2:
                  setState(4);
                  break;
                case 3:
                  setState(5);
                  break;
                case 4:
                  setState(6);
                  break;
                case 5:
                  exitApp();
                  break;
                default:
                  break;
                }
                break;
              }
              switch (focusIndex) {
              case 1:
                onCommand(CMD_NEW_GAME);
                saveGame2();
                focusIndex = 3;
                break;
              case 2:
                focusIndex = 0;
                break;
              case 3: {
                onCommand(CMD_NEW_GAME);
                setState(11);
                focusIndex = 0;
                break;
              }
              default:
                break;
              }
              break;
            case 5:
              // On the sound page select toggles sound; the setting is saved only when the page is
              // left with a soft key.
              if (soundOn == 0) {
                soundOn = 1;
                break;
              }
              soundOn = 0;
              break;
            case 11:
              // Select skips the story page; combo, its line counter, is reset.
              combo = 0;
              if (agility == 0) {
                onCommand(CMD_NEW_GAME);
              }
              setState(14);
              break;
            case 12:
              if (region == 3) {
                // centerY starts at the bottom edge and combo at 0, ready for the ending's caption
                // and scroll after the wipe.
                centerY = getHeight();
                combo = 0;
                setState(28);
                break;
              }
              setState(13);
              break;
            case 13:
              // The first press opens confirm message 7 with confirmed set to false. The second
              // press acts on the choice: true only closes the message, and false enters the entry
              // at selection.
              if (messageId == 7) {
                if (confirmed) {
                  messageId = 0;
                  break;
                }
                switch (selection) {
                case 0:
                  setState(14);
                  break;
                case 1:
                case 2:
                case 3:
                  if (selection > 1) {
                    // Entries 2 and 3 need emblems[0] and emblems[1] respectively. If
                    // the needed slot is zero, the entry is refused with message 21 instead of
                    // entering state 17.
                    if (emblems[selection - 2] != 0) {
                      setState(17);
                      break;
                    }
                    messageId = 21;
                    System.out.println("NEED  11");
                    break;
                  }
                  setState(17);
                  break;
                default:
                  break;
                }
                break;
              }
              messageId = 7;
              confirmed = false;
              break;
            case 14:
              // Town entries: 0 is the inn, 3 the world map, and 1 and 2 the shop choice.
              if (selection == 0) {
                setState(16);
                break;
              }
              if (selection == 3) {
                setState(13);
                break;
              }
              setState(21);
              break;
            case 15:
              // Select buys or sells the item under the cursor, depending on shopMode.
              useSlot(shopRow);
              playSound(4);
              break;
            case 20:
              // Equipment cannot be changed when the status screen was opened from the dungeon;
              // message 18 is shown instead.
              if (previousState == 17) {
                messageId = 18;
                break;
              }
              state = 22;
              shopMode = 3;
              // selection is kept between 0 and 4 in state 20, so slot ranges from 1 to 5.
              slot = selection + 1;
              centerY = 0;
              gridCol = 0;
              selection = 0;
              break;
            case 22:
              // Select equips the highlighted item into slot.
              useItem();
              break;
            case 26:
              // Select on the ending saves the character and returns to the title.
              combo = 0;
              saveGame2();
              setState(2);
              break;
            case 30:
              // Pause cursor 0 opens the key page marked with pauseCursor 3, 1 quits to the title,
              // and 2 resumes.
              if (pauseCursor == 0) {
                state = 6;
                pauseCursor = 3;
                break;
              }
              if (pauseCursor == 1) {
                stopGame();
                setState(2);
                break;
              }
              state = pausedState;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case KEY_RIGHT_ARROW:
          case KEY_6:
            switch (state) {
            // Right and left both swap the dialog cursor between 1 and 2.
            case 2:
              if (focusIndex != 0) {
                if (focusIndex == 1) {
                  focusIndex = 2;
                } else if (focusIndex == 2) {
                  focusIndex = 1;
                }
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex++;
              // Page 4 has a single entry, so optionIndex stays 0.
              if (optionIndex > 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex++;
              if (optionIndex > 5) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 13:
              // With the confirm message open, right moves its cursor to the confirmed side.
              if (messageId == 7) {
                confirmed = true;
              } else {
                // The next and previous fields of the current entry hold the index of the entry
                // that becomes current.
                selection = nodes[selection].next;
              }
              keyHandled = true;
              break;
            case 14:
              selection = nodes[selection].next;
              keyHandled = true;
              break;
            case 15:
            case 22:
              // The grid is 5 columns by 2 rows, so cursorSlot runs from 0 to 9 and cursorSlot
              // equals centerY*5+gridCol. Moving right past column 4 wraps to the next row.
              if (cursorSlot < 9) {
                cursorSlot++;
                if (gridCol < 4) {
                  gridCol++;
                } else {
                  gridCol = 0;
                  centerY++;
                }
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              // A walk key in the field calls isCellFree with moveHere true, which moves or turns
              // the hero or starts a melee swing. The right-facing rest frame is set only when the
              // step is free.
              if (isCellFree(mapPos, 2, true)) {
                heroFrame = 6;
              }
              break;
            case 30:
              // The pause cursor stops at 2 instead of wrapping.
              if (++pauseCursor > 2) {
                pauseCursor = 2;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case KEY_LEFT_ARROW:
          case KEY_4:
            switch (state) {
            case 2:
              if (focusIndex != 0) {
                if (focusIndex == 1) {
                  focusIndex = 2;
                } else if (focusIndex == 2) {
                  focusIndex = 1;
                }
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex--;
              if (optionIndex < 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex--;
              if (optionIndex < 0) {
                optionIndex = 5;
              }
              keyHandled = true;
              break;
            case 13:
              if (messageId == 7) {
                confirmed = false;
              } else {
                selection = nodes[selection].previous;
              }
              keyHandled = true;
              break;
            case 14:
              selection = nodes[selection].previous;
              keyHandled = true;
              break;
            case 15:
            case 22:
              // Left steps back through the ten cells; column 0 of row 1 wraps to column 4 of row
              // 0.
              if (cursorSlot > 0) {
                if (gridCol > 0) {
                  gridCol--;
                }
                // Stepping left from index 5 wraps to column 4 of row 0, which keeps cursorSlot
                // equal to centerY*5+gridCol.
                if (cursorSlot % 5 == 0 && gridCol == 0) {
                  gridCol = 4;
                  centerY--;
                }
                cursorSlot--;
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              if (isCellFree(mapPos, 4, true)) {
                heroFrame = 18;
              }
              break;
            case 30:
              if (--pauseCursor < 0) {
                pauseCursor = 0;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case KEY_DOWN_ARROW:
          case KEY_8:
            switch (state) {
            // Down moves to the next menu entry; drawMenuSelect clears deltaY again on every
            // frame.
            case 2:
              if (focusIndex == 0) {
                selection = nodes[selection].next;
                deltaY = 1;
              }
              keyHandled = true;
              break;
            case 4:
              optionIndex++;
              if (optionIndex > 0) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 5:
              // Down also toggles sound on the sound page.
              if (soundOn == 0) {
                soundOn = 1;
              } else {
                soundOn = 0;
              }
              keyHandled = true;
              break;
            case 6:
              optionIndex++;
              if (optionIndex > 5) {
                optionIndex = 0;
              }
              keyHandled = true;
              break;
            case 13:
            case 14:
              // Down on the world and town maps moves to the previous node, the opposite of right.
              if (messageId != 7) {
                selection = nodes[selection].previous;
              }
              keyHandled = true;
              break;
            case 15:
            case 22:
              // Down moves from row 0 to the same column in row 1.
              if (cursorSlot < 5) {
                cursorSlot += 5;
                centerY++;
              }
              keyHandled = true;
              break;
            case 17:
            case 24:
              if (isCellFree(mapPos, 3, true)) {
                heroFrame = 12;
              }
              break;
            case 20:
              // The status cursor runs over the five equipment slots 0 to 4.
              if (selection < 4) {
                selection++;
              }
              keyHandled = true;
              break;
            default:
              break;
            }
            break keys;
          case KEY_UP_ARROW:
            // Up breaks only out of the key switch, so the shared code after it handles the key.
            break;
          case KEY_STAR:
            // Star toggles the status screen like -7 and also works from the shop grid.
            switch (state) {
            case 13:
            case 14:
            case 15:
            case 17:
              previousState = state;
              state = 20;
              selection = 0;
              break;
            case 20:
              state = previousState;
              centerY = 0;
              gridCol = 0;
              cursorSlot = 0;
              selection = 0;
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case KEY_1:
            switch (state) {
            case 16:
              // The rest price grows by 20 for each of the first two emblems. For
              // example, 0 and 0 cost 30, 1 and 0 cost 50, and 1 and 1 cost 70. Full HP and MP are
              // restored only if adjustGold succeeds.
              goldAmount = 30 + (emblems[0] + emblems[1]) * 20;
              // adjustGold with -1 pays only when gold suffices; otherwise message 8 is shown and
              // nothing changes.
              if (adjustGold(goldAmount, -1)) {
                curHp = maxHp;
                curMp = maxMp;
                messageId = 9;
                System.out.println("Rest !!");
                break;
              }
              messageId = 8;
              break;
            case 21:
              // KEY_1 and KEY_2 both open the shop grid. lastKey still holds the key at this
              // point, and setState reads it to choose buy (1) or sell (2).
              setState(15);
              break;
            default:
              break;
            }
            keyHandled = true;
            break keys;
          case KEY_2:
            switch (state) {
            case 16:
              // Option 2 at the inn saves; saveGame2 then shows message 10 because this is not the
              // title screen.
              saveGame2();
              System.out.println("SavePlayer =========");
              keyHandled = true;
              break;
            case 21:
              setState(15);
              keyHandled = true;
              break;
            default:
              break;
            }
            break;
          case KEY_5:
            // Casting needs at least 2 MP and takes its command from the facing group of
            // heroFrame: up, right, down and left give 245 to 248. spawnShot then pays the MP and
            // launches the shot, unless a shot is already flying.
            if ((state == 17 || state == 24) && curMp >= 2) {
              switch (heroFrame) {
              case 0:
              case 2:
              case 3:
                command = 245;
                heroFrame = 3;
                break;
              case 6:
              case 8:
              case 9:
                command = 246;
                heroFrame = 9;
                break;
              case 12:
              case 14:
              case 15:
                command = 247;
                heroFrame = 15;
                break;
              case 18:
              case 19:
              case 21:
                command = 248;
                heroFrame = 21;
                break;
              default:
                // If the frame is in no facing group, the shot is dropped. The key is cleared here
                // and the method returns early, so animTick is not reset.
                lastKey = 0;
                return;
              }
              spawnShot(0, command);
            }
            keyHandled = true;
            break keys;
          case KEY_7:
          case KEY_9:
            if (state == 17 || state == 24) {
              // KEY_7 uses item slot 3 and KEY_9 uses slot 4. itemId is cleared again right
              // after the effect is applied.
              if (lastKey == KEY_7) {
                itemId = readByte(equipSlots, 3);
              } else {
                itemId = readByte(equipSlots, 4);
              }
              // applyItemEffect ignores ids outside 1 to 27, so an empty slot does nothing.
              applyItemEffect(itemId);
              itemId = 0;
            }
            keyHandled = true;
            break keys;
          default:
            break keys;
          }
          // KEY_UP_ARROW and KEY_2 also land here
          switch (state) {
          case 2:
            if (focusIndex == 0) {
              // Up moves to the previous menu entry.
              selection = nodes[selection].previous;
              deltaX = 1;
            }
            keyHandled = true;
            break;
          case 3:
          case 5:
            // In states 3 and 5 up toggles sound.
            if (soundOn == 0) {
              soundOn = 1;
            } else {
              soundOn = 0;
            }
            keyHandled = true;
            break;
          case 4:
            optionIndex--;
            if (optionIndex < 0) {
              optionIndex = 0;
            }
            keyHandled = true;
            break;
          case 6:
            optionIndex--;
            if (optionIndex < 0) {
              optionIndex = 5;
            }
            keyHandled = true;
            break;
          case 13:
          case 14:
            // Up on the world and town maps moves to the next node, like right.
            if (messageId != 7) {
              selection = nodes[selection].next;
            }
            keyHandled = true;
            break;
          case 15:
          case 22:
            if (cursorSlot >= 5) {
              cursorSlot -= 5;
              // Movement in states 17 and 24 never sets keyHandled, so lastKey is not cleared. The
              // direction is re-applied on every call until the key code changes.
              centerY--;
            }
            keyHandled = true;
            break;
          case 17:
          case 24:
            // An up step starts on frame 0 only when the cell is free.
            if (isCellFree(mapPos, 1, true)) {
              heroFrame = 0;
            }
            break;
          case 20:
            if (selection > 0) {
              selection--;
            }
            keyHandled = true;
            break;
          default:
            break;
          }
        }
        // Any key that reaches here restarts animTick, except in states 11 and 26.
        if (state != 11 && state != 26) {
          animTick = 0;
        }
      }
      // Only handled keys are consumed. Unhandled ones stay in lastKey for the next call.
      if (keyHandled) {
        lastKey = 0;
        keyHandled = false;
      }
      return;
    }
  }

    
    /**
     * Advances the field by one step for states 17 and 24: the hero command, the effect timers,
     * the tile under the hero, mob decisions and steps, the draw order, and then tracker and shot
     * movement. drawScene and stepBoss call it once per frame.
     */
    void update() {
        
        // States 20 and 15 freeze all simulation, including the regenTimer and blockTimer
        // countdowns.
        if(state ==20 || state ==15) return;
                                           
        // Any command other than the two close-screen phases and 249 ends a walk step early,
        // rolling heroFrame back to its direction's rest value (2->0, 8->6, 14->12, 20->18) and
        // restarting animTick.
        if (command != 249 && command != CMD_CLOSE_SCREEN && command != CMD_GAME_OVER ) {
            animTick = 0;
            switch (heroFrame - 1) {
                case 1:
                    heroFrame = 0;
                    break;
                case 7:
                    heroFrame = 6;
                    break;
                case 13:
                    heroFrame = 12;
                    break;
                case 19:
                    heroFrame = 18;
                    break;
            }
        }        
        if (state == 17 || state == 24) {        
             // Fires on each exact multiple of 1000 on the way down, e.g. a regenTimer of 3000
             // triggers at 3000, 2000 and 1000, not at 0.
             if (regenTimer > 0 && regenTimer % 1000 == 0) {
                // Example: the 20000 set by the regeneration item fires at 20000, 19000 and so on
                // down to 1000, which is twenty heals of 3 HP.
                restoreStat(3, false);
            }
            if (regenTimer > 0) {
                regenTimer -= 100;
            } else {
                regenTimer = 0;
            }
            if (blockTimer > 0) {
                // The block item sets 20000, so the effect lasts 200 field updates.
                blockTimer -= 100;
            } else {
                blockTimer = 0;
            }
        }
        // processScript may switch to the loading screen or the world map, after which the state
        // 17 sections below are skipped.
        processScript();
        if (state == 17) {

            // Any movement command clears the first 250 move-stack entries and marks targetMob as
            // NO_TARGET, discarding a queued path.
            if (command >= 1 && command <= 4) {

                fillInts(moveStack, 250, 0);
                targetMob = NO_TARGET;
                hitFlag = 0;
            } else if (command >= 241 && command <= 244) {

                // A melee swing starts with zero launch offsets.
                offsetY = 0;
                offsetX = 0;
            }
        }

        //<editor-fold defaultstate="collapsed" desc=" Player Move (system) Step 0, 1 and 3">
        try {
            switch (command) {

                case 0:                   
                    // Idle frames are counted in animTick.
                    animTick++;
                    offsetY = 0;
                    offsetX = 0;
                    break;

                // A walk step takes two updates: the first moves to the mid frame, and the second
                // to the end frame, clearing command. isCellFree already moved mapPos and 8
                // pixels, and the second update adds 7, which makes one 15-pixel tile.
                case 1:                   
                    switch (heroFrame) {
                        case 0:
                            heroFrame = 1;
                            // If the new row lies above the view, animateMove scrolls the map and
                            // the hero is shown in its rest pose.
                            if (viewRow > mapPos / mapWidth) {
                                scrollDirection = 1;
                                setState(29);
                                heroFrame = 0;
                            }
                            break;
                        case 1:
                            heroFrame++;
                            command = 0;
                            // With focusIndex IDLE the camera baseline follows the step by 7
                            // pixels. The direction cases change baseX or baseY by the same
                            // amount.
                            if (focusIndex == IDLE) {
                                baseY -= 7;
                            }
                            break;
                    }
                    break;
                case 2:                   
                    switch (heroFrame) {
                        case 6:
                            heroFrame = 7;
                            // The view shows columns viewCol to viewCol + 11, so a column equal to
                            // viewCol + 12 has just left it on the right.
                            if (viewCol + 12 == mapPos % mapWidth) {
                                scrollDirection = 2;
                                setState(29);
                                heroFrame = 6;
                            }
                            break;
                        case 7:
                            heroFrame++;
                            command = 0;
                            if (focusIndex == IDLE) {
                                baseX += 7;
                            }
                            break;
                    }
                    break;
                case 3:                    
                    switch (heroFrame) {
                        case 12:
                            heroFrame = 13;
                            // Rows viewRow to viewRow + 12 are shown, so row viewRow + 13 has just
                            // left the view at the bottom.
                            if (viewRow + 13 == mapPos / mapWidth) {
                                scrollDirection = 3;
                                setState(29);
                                heroFrame = 12;
                            }
                            break;
                        case 13:
                            heroFrame++;
                            command = 0;
                            if (focusIndex == IDLE) {
                                baseY += 7;
                            }
                            break;
                    }
                    break;
                case 4:                 
                    switch (heroFrame) {

                        case 18:
                            heroFrame = 19;
                            if (viewCol > mapPos % mapWidth) {
                                scrollDirection = 4;
                                setState(29);
                                heroFrame = 18;
                            }

                            break;

                        case 19:
                            heroFrame++;
                            command = 0;
                            if (focusIndex == IDLE) {
                                baseX -= 7;
                            }
                            break;
                    }
                    break;
                case 241: 
                case 245:  
                    // drawCharacter advances heroFrame once per frame during these commands, so
                    // the swing or cast ends when frame 3 has counted up to 6, after three drawn
                    // frames. Only then is the melee hit resolved; the spell's shot was already
                    // launched by the key.
                    if (heroFrame == 6) {
                        heroFrame = 0;
                        if (command == 241) {
                            heroFrame = 3;
                            hitAtCell(command);
                        } else if (command == 245) {
                            playSound(1);

                        }
                        command = 0;
                    }
                    break;
                case 242: 
                case 246: 
                    // Right-facing attack: frame 9 counts up to 12.
                    if (heroFrame == 12) {
                        heroFrame = 6;
                        if (command == 242) {
                            heroFrame = 9;
                            hitAtCell(command);
                        } else if (command == 246) {
                            playSound(1);

                        }
                        command = 0;
                    }
                    break;
                case 243: 
                case 247:  
                    // Down-facing attack: frame 15 counts up to 18.
                    if (heroFrame == 18) {
                        heroFrame = 12;
                        if (command == 243) {
                            heroFrame = 15;
                            hitAtCell(command);
                        } else if (command == 247) {
                            playSound(1);
                        }
                        command = 0;
                    }
                    break;
                case 244: 
                case 248:  
                    // Left-facing attack: frame 21 counts up to 24.
                    if (heroFrame == 24) {
                        heroFrame = 18;
                        if (command == 244) {
                            heroFrame = 21;
                            hitAtCell(command);
                        } else if (command == 248) {
                            playSound(1);
                        }
                        command = 0;
                    }
                    break;
                // Close sequence: frames 6-9 show pose 25, and frame 10 switches to CMD_GAME_OVER.
                // Five more frames then set state 28. Returning here skips all mob and shot updates
                // during the close.
                case CMD_CLOSE_SCREEN:
                    animTick++;
                    if (animTick > 5 && animTick < 10) {
                        heroFrame = 25;
                    } else if (animTick >= 10) {
                        command = CMD_GAME_OVER;
                        animTick = 0;
                    }
                    return;
                case CMD_GAME_OVER:
                    animTick++;
                    if (animTick > 5) {
                        animTick = 0;
                        state = 28;
                    }
                    return;
            }
        } catch (Exception ex) {
            System.out.println("boss !! process " + ex);
        }// </editor-fold>

        try {
            if (state == 17) {

                // The list of visible mobs is rebuilt on every update.
                mobTotal = 0;

                // mapWidth must be nonzero: mob screen positions divide and mod by it. cell
                // is the mob's tile index, and 15 is the tile size in pixels.
                for (loopIndex = 0; loopIndex < loadCounter; loopIndex++) {

                    if (actors[loopIndex].action != 0) {

                        // Screen position of the mob relative to the view
                        actors[loopIndex].screenX = (actors[loopIndex].cell % mapWidth - viewCol) * 15;
                        actors[loopIndex].screenY = (actors[loopIndex].cell / mapWidth - viewRow) * 15;
                        // Only a mob whose own screen position is in view moves and is drawn.
                        if (actors[loopIndex].screenX >= -15 && actors[loopIndex].screenX < 176) {
                            if (actors[loopIndex].screenY >= -00 && actors[loopIndex].screenY < 208) {
                                //Mob Move Step 01
                                if (actors[loopIndex].action != 1) {

                                    // An IDLE mob waits: waitTicks counts idle frames until it
                                    // exceeds actionDelay, and then the mob decides.
                                    if (actors[loopIndex].action == IDLE) {
                                        actors[loopIndex].waitTicks++;

                                    }
                                    //Mob Move Step 02
                                    if (actors[loopIndex].waitTicks > actionDelay && actors[loopIndex].action == IDLE) {
                                        // A mob within range 4 gets a chasing flag. Once set, the
                                        // flag stays set until the mob leaves view, so the mob
                                        // keeps chasing.
                                        if (isWithinRange(loopIndex, 4)) {
                                            mobChasing[loopIndex] = 1;

                                        }
                                        //Mob Move Step 03
                                        if (mobChasing[loopIndex] != 0) {
                                            // engageMob first lets the mob attack or face the
                                            // hero; moveMob chooses a step only if engageMob did
                                            // nothing.
                                            if (!engageMob(loopIndex)) {
                                                moveMob(loopIndex);
                                            }
                                            // Action 229-232 marks a facing-attack pose. Flag 2
                                            // suppresses the hit on the player.
                                            if (actors[loopIndex].action >= 229 && actors[loopIndex].action <= 232) {
                                                updateHitFlag(loopIndex, false);
                                                if (mobHitFlags[loopIndex] != 2) {
                                                    mobAttacks(loopIndex);
                                                }
                                            }
                                        } else {

                                            // With no target the mob resets to idle with frame
                                            // 10, which is M3's base frame.
                                            actors[loopIndex].frame = 10;
                                            actors[loopIndex].action = IDLE;
                                        }
                                        // waitTicks restarts after each decision, so the mob waits
                                        // again before the next one.
                                        actors[loopIndex].waitTicks = 0;
                                    }
                                    // Monster move frame -- Mob Move Step 5 and End step 6
                                    switch (actors[loopIndex].action) {
                                        // Each step takes three updates: +7 pixels, then +8 pixels
                                        // with the cell moved one tile, then back to the base
                                        // frame and IDLE. Up uses base frame 0, right 5, down 10
                                        // and left 15.
                                        case 113:  //M1
                                            if (actors[loopIndex].frame == 0) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenY -= 7;
                                            } else if (actors[loopIndex].frame == 1) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenY -= 8;
                                                actors[loopIndex].cell -= mapWidth;
                                            } else {
                                                actors[loopIndex].frame = 0;
                                                actors[loopIndex].action = IDLE;
                                            }
                                            // A step clears the mob's attack roll.
                                            mobHitFlags[loopIndex] = 00;
                                            break;
                                        case 114:  //M2
                                            if (actors[loopIndex].frame == 5) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenX += 7;
                                            } else if (actors[loopIndex].frame == 6) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenX += 8;
                                                actors[loopIndex].cell++;
                                            } else {
                                                actors[loopIndex].frame = 5;
                                                actors[loopIndex].action = IDLE;
                                            }
                                            mobHitFlags[loopIndex] = 0;
                                            break;
                                        case 115:  //M3
                                            if (actors[loopIndex].frame == 10) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenY += 7;
                                            } else if (actors[loopIndex].frame == 11) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenY += 8;
                                                actors[loopIndex].cell += mapWidth;
                                            } else {
                                                actors[loopIndex].frame = 10;
                                                actors[loopIndex].action = IDLE;
                                            }
                                            mobHitFlags[loopIndex] = 0;
                                            break;
                                        case 116:  //M4
                                            if (actors[loopIndex].frame == 15) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenX -= 7;
                                            } else if (actors[loopIndex].frame == 16) {
                                                actors[loopIndex].frame++;
                                                actors[loopIndex].screenX -= 8;
                                                actors[loopIndex].cell--;
                                            } else {
                                                actors[loopIndex].frame = 15;
                                                actors[loopIndex].action = IDLE;
                                            }
                                            mobHitFlags[loopIndex] = 0;

                                            break;
                                            
                                  // Attack and face actions play two frames (3 and 4 for up) and
                                  // then return to the base frame of that direction and IDLE. A
                                  // regular mob's attack was already applied when the action was
                                  // chosen.
                                  case 229: 
                                  case 233:              
                                            if  (actors[loopIndex].frame == 3){
                                                actors[loopIndex].frame = 4;
                                            } else     if (actors[loopIndex].frame == 4){
                                                actors[loopIndex].frame = 0;
                                                actors[loopIndex].action = IDLE;                                              
                                            } else                                                                                         
                                                actors[loopIndex].frame = 3;                                             
                                        break;   
                                  case 230:
                                  case 234:     
                                            if  (actors[loopIndex].frame == 8)
                                                actors[loopIndex].frame = 9;                                            
                                            else   if (actors[loopIndex].frame == 9){
                                                actors[loopIndex].frame = 5;
                                                actors[loopIndex].action = IDLE;                                              
                                            }else
                                                actors[loopIndex].frame = 8;                                          
                                        break;  
                                  case 231:
                                  case 235:                         
                                            if (actors[loopIndex].frame == 13) {
                                                actors[loopIndex].frame++;
                                            } else if (actors[loopIndex].frame == 14) {
                                                actors[loopIndex].frame = 10;                                                
                                                actors[loopIndex].action = IDLE;
                                            } else {
                                                actors[loopIndex].frame = 13;                                                
                                            }                                         
                                        break;
                                        case 232:
                                        case 236:     
                                        if (actors[loopIndex].frame == 18) {
                                                actors[loopIndex].frame++;
                                            } else if (actors[loopIndex].frame == 19) {
                                                actors[loopIndex].frame = 15;                                                
                                                actors[loopIndex].action = IDLE;
                                            } else {
                                                actors[loopIndex].frame = 18;                                                
                                            }                                                   
                                            break;                                       
                                    }
                                }
                                // Every mob in view is listed for drawing, including dying ones.
                                drawOrder[mobTotal] = loopIndex;
                                mobTotal++;
                            } else {
                                // Leaving the view drops the chase, so the mob idles until the
                                // hero is near again.
                                mobChasing[loopIndex] = 0;
                            }
                        } else {
                            mobChasing[loopIndex] = 0;
                        }
                    }
                }

                // Order visible mobs by screen row
                for (index = 0; index < mobTotal; index++) {
                    // Each pass swaps pairs so that the lower screenY comes first. The result is
                    // ascending screenY, which drawWorld needs so it can draw the mobs above the
                    // hero before the hero.
                    for (loopIndex = index; loopIndex < mobTotal; loopIndex++) {
                        for (innerIndex = index; innerIndex < mobTotal; innerIndex++) {
                            if (actors[drawOrder[loopIndex]].screenY < actors[drawOrder[innerIndex]].screenY) {
                                swapTemp = drawOrder[loopIndex];
                                drawOrder[loopIndex] = drawOrder[innerIndex];
                                drawOrder[innerIndex] = swapTemp;
                            }
                        }
                    }
                }
                // Within the same row, order by column
                for (index = 0; index < mobTotal; index++) {
                    for (loopIndex = index; loopIndex < mobTotal; loopIndex++) {
                        for (innerIndex = index; innerIndex < mobTotal; innerIndex++) {
                            // After the first sort, mobs on the same row are next to each other,
                            // so this pass only orders mobs within a row, by ascending screenX.
                            if (actors[drawOrder[loopIndex]].screenY == actors[drawOrder[innerIndex]].screenY && actors[drawOrder[loopIndex]].screenX < actors[drawOrder[innerIndex]].screenX) {
                                swapTemp = drawOrder[loopIndex];
                                drawOrder[loopIndex] = drawOrder[innerIndex];
                                drawOrder[innerIndex] = swapTemp;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            System.out.println(" @@@@@@@!!!!!!!!@@@@@@@@" + ex);
        }

        // <editor-fold defaultstate="collapsed" desc=" Trackers  & Shift">           
       //Start tracking mob & tracket shift 
        if (activeFoes != 0) {
            
            // Mob projectiles move 5 pixels per update.
            for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                if (trackers[loopIndex].enabled) {
                    try {
                        moveFoe(loopIndex, 5);
                    } catch (Exception ex) {
                        System.out.println("TrackingM 3");
                    }
                }
            }
        }
        //Get objects shot..
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (shots[loopIndex].enabled) {
                // The hero's shot moves 10 pixels per update and resolves its hit.
                shotCollide(loopIndex, 10);
            }
        }
                
    }// </editor-fold>
    
   /**
    * Draws the field in painter's order: tiles, mobs at or above the hero's row, shots, the hero,
    * the remaining mobs and projectile overlays, then the gain text, enemy bar, HUD and quick
    * items. Dying mobs also count down here.
    */
   void drawWorld(Graphics graphics) {
        if (state == 25) {
            return;
        }
        
        drawTiles(graphics);

        if (mobTotal != 0) {
          
            for (loopIndex = 0; loopIndex < mobTotal; loopIndex++) {

                // drawOrder is ascending, so the first mob below baseY ends this loop, and
                // loopIndex keeps that position for the loop after the hero.
                if (actors[drawOrder[loopIndex]].screenY <= baseY) {
                    // Action 1 is a timed state. deathTimer counts frames up to 5, after which the
                    // actor becomes action 0 with deathTimer 3. Action 0 actors are skipped in
                    // update.
                    if (actors[drawOrder[loopIndex]].action == 1) {
                        // A kill sets deathTimer to 4, so the mob is drawn for two more frames: 4
                        // becomes 5, and then the action becomes 0.
                        if (actors[drawOrder[loopIndex]].deathTimer < 5) {
                            actors[drawOrder[loopIndex]].deathTimer++;
                        } else {
                            actors[drawOrder[loopIndex]].action = 0;
                            actors[drawOrder[loopIndex]].deathTimer = 3;
                        }
                    }
                    drawSprite(graphics, drawOrder[loopIndex]);
                    drawHitEffect(graphics, drawOrder[loopIndex]);
                    
                } else {
                    break;
                   
                }

            }
         
            // Shots are drawn between the upper mobs and the hero.
            drawMarkers(graphics);
            drawCharacter(graphics);

            while (loopIndex < mobTotal) {
                if (actors[drawOrder[loopIndex]].action == 1) {
                    if (actors[drawOrder[loopIndex]].deathTimer < 5) {
                        actors[drawOrder[loopIndex]].deathTimer++;
                    } else {
                        actors[drawOrder[loopIndex]].action = 0;
                        actors[drawOrder[loopIndex]].deathTimer = 3;
                    }
                }
                drawSprite(graphics, drawOrder[loopIndex]);
                drawHitEffect(graphics, drawOrder[loopIndex]);
                 
                loopIndex++;
            }
            for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                // A slot whose actor's action is 3, 8, 13 or 18 is skipped. actors must hold at
                // least 50 entries.
                if (activeFoes != 0 && trackers[loopIndex].enabled && (actors[loopIndex].action != 3 && actors[loopIndex].action != 8 && actors[loopIndex].action != 13 && actors[loopIndex].action != 18)) {
                    drawSpriteEffects(graphics, loopIndex);
                   
                }             
            }
        } else {
       
            // With no mob in view only the hero is drawn; shots and projectile overlays are not
            // drawn.
            drawCharacter(graphics);
        }
        drawGainEffect(graphics);       
        drawEnemyHpBar(graphics);       
        try {
            drawHud(graphics);                                     
        } catch (Exception ex) {
            System.out.println("DrawStatusBar 1" + ex);
        }
        drawEquippedItems(graphics);   
    }

    /**
     * Draws a projectile overlay for mob actor at its tracker's position. The tracker is read
     * through loopIndex, which the caller sets to the same value as actor.
     */
    void drawSpriteEffects(Graphics graphics, int actor) {
        // The overlay depends on stage and the actor's monsterId. Stages and values not listed
        // draw nothing.
        switch (stage) {
            case 1:
                switch (actors[actor].monsterId) {
                    case 2:
                    case 5:
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 5, trackers[loopIndex].y + 5, 438, 4, 4, 4);
                        break;
                }
                break;
            case 2:
                switch (actors[actor].monsterId) {
                    case 8:      
                    case 11:       
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 5, trackers[loopIndex].y + 6, 326, 0, 4, 3);
                        break;
                        
                }
                
                break;
             case 3:               
                switch (actors[actor].monsterId) {
                    case 14: 
                    case 17:       
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 4, trackers[loopIndex].y + 3, 261, 0, 3, 3);
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 8, trackers[loopIndex].y + 4, 265, 0, 3, 3); 
                        drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 5, trackers[loopIndex].y + 7, 269, 0, 3, 3);
                        break;  
                   case 15:     
                    case 18: 
                      drawClippedImage(graphics, spriteSheet, trackers[loopIndex].x + 4, trackers[loopIndex].y + 4, 420, 3, 7, 6);       
                        break;
                }                
                
                break;   
        }

    }

	

	/**
	 * Draws actor i at its current position: monsterId selects the sprite set and frame selects the
	 * frame within that set. The sets come in pairs (1/4, 2/5, 3/6, 7/10, 8/11, 9/12, 13/16,
	 * 14/17, 15/18) that draw identically. A monsterId or frame value with no case draws nothing.
	 */
	void drawSprite(Graphics g, int i)
	{
		//Coordenadas de la pantalla donde se va a dibujar el sprite
		spriteX  = actors[i].screenX;
		// Attack frames of some sets also draw pieces from characterImage beside the mob, placed
		// from this anchor.
		spriteY = actors[i].screenY;
		
		//Dibujamos el sprite numero i, depende de sus estados de animacion
		try {
		// In most sets, frame values 0 to 14 form three runs of five frames (0-4, 5-9, 10-14).
		// Values 15 to 19 repeat the 5-9 source rectangles through drawFlippedImage. Within a run,
		// 1 and 2 (and 6/7, 11/12, 16/17) share one frame.
		switch (actors[i].monsterId)
			{
			case 1:
			case 4:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-3, 0, 0, 17, 20);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 17, 0, 17, 24);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-6, 100, 0, 17, 21);
										break;
					case 4:
										// Frames 4 and 14 draw a 14-pixel piece from
										// characterImage on each side of the mob, with the right
										// piece mirrored. Frames 9 and 19 draw one piece, on the
										// right or on the left.
										drawClippedImage(g, characterImage, spriteX-13, spriteY-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX, spriteY-6, 117, 0, 17, 21);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-3, 34, 0, 16, 20);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 50, 0, 16, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-6, 134, 0, 16, 21);
										break;
					case 9:
										drawFlippedImage(g, characterImage, spriteX+14+15, spriteY-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-6, 150, 0, 16, 21);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-3, 66, 0, 17, 20);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 83, 0, 16, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-6, 166, 0, 17, 21);
										break;
					case 14:
										drawClippedImage(g, characterImage, spriteX-13, spriteY+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX, spriteY-6, 183, 0, 17, 21);										
										break;
					case 15:
										// The last argument is the sheet width that
										// drawFlippedImage uses to find the same frame in the
										// mirrored image.
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-3, 34, 0, 16, 20, 685);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-7, 50, 0, 16, 24, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-6, 134, 0, 16, 21, 685);
										break;
					case 19:
										drawClippedImage(g, characterImage, spriteX-13-15, spriteY-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-6, 150, 0, 16, 21, 685);										
										break;
					default:
									break;
					}
				break;
			case 2:
			case 5:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-4, 200, 0, 20, 21);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 220, 0, 20, 21);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-4, 317, 0, 20, 21);
										break;
					case 4:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 337, 0, 20, 21);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-4, 258, 0, 18, 21);
										break;
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 240, 0, 18, 21);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-4, 357, 0, 18, 21);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-5, 375, 0, 18, 21);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-4, 276, 0, 20, 21);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 296, 0, 20, 21);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 393, 0, 20, 21);
										break;
					case 14:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-6, 413, 0, 20, 21);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-4, 258, 0, 18, 21, 685);
										break;
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-2, spriteY-6, 240, 0, 18, 21, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-4, 357, 0, 18, 21, 685);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, spriteX-2, spriteY-5, 375, 0, 18, 21, 685);
										break;
					default:
									break;
					}
				break;
			case 3:
			case 6:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-5, 443, 0, 21, 24);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-8, 464, 0, 21, 24);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-7, 559, 0, 21, 24);
										break;
					case 4:
										drawClippedImage(g, characterImage, spriteX-13, spriteY-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-7, 580, 0, 21, 24);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-6, 485, 0, 16, 24);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-6, 501, 0, 16, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-5, 601, 0, 18, 24);
										break;
					case 9:
										drawFlippedImage(g, characterImage, spriteX+14+15, spriteY-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-5, 619, 0, 24, 24);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-8, 517, 0, 21, 24);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-8, 538, 0, 21, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-5, 643, 0, 21, 24);
										break;
					case 14:
										drawClippedImage(g, characterImage, spriteX-13, spriteY+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-5, 664, 0, 21, 24);										
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-6, 485, 0, 16, 24, 685);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-6, 501, 0, 16, 24, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-3, spriteY-5, 601, 0, 18, 24, 685);
										break;
					case 19:
										drawClippedImage(g, characterImage, spriteX-13-15, spriteY-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, spriteX-9, spriteY-5, 619, 0, 24, 24, 685);
										break;
					default:
									break;
					}
				break;
			case 7:
			case 10:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-1, 0, 0, 18, 19);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-1, 18, 0, 18, 19);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-2, 110, 0, 19, 19);
										break;
					case 4:
										drawClippedImage(g, characterImage, spriteX-13, spriteY-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-2, 129, 0, 18, 19);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-1, 36, 0, 17, 19);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-1, 53, 0, 21, 19);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-2, 147, 0, 17, 19);
										break;
					case 9:
										drawFlippedImage(g, characterImage, spriteX+14+15, spriteY-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-5, spriteY-2, 164, 0, 22, 19);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-1, 74, 0, 18, 19);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-1, 92, 0, 18, 19);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-2, 186, 0, 18, 19);
										break;
					case 14:
										drawClippedImage(g, characterImage, spriteX-13, spriteY+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-2, 204, 0, 19, 19);										
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-1, 36, 0, 17, 19, 223);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-1, 53, 0, 21, 19, 223);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-2, spriteY-2, 147, 0, 17, 19, 223);
										break;
					case 19:
										drawClippedImage(g, characterImage, spriteX-13-15, spriteY-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, spriteX-3, spriteY-2, 164, 0, 22, 19, 223);
										break;
					default:
									break;
					}
				break;
			case 8:
			case 11:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 223, 0, 15, 22);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 238, 0, 15, 22);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-3, 314, 4, 15, 18);
										break;
					case 4:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-3, 329, 4, 15, 18);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 253, 0, 15, 22);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 268, 0, 14, 22);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 344, 0, 14, 22);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 358, 0, 14, 22);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 282, 0, 17, 22);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX+1, spriteY-7, 299, 0, 15, 22);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 372, 0, 17, 22);
										break;
					case 14:
										drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 389, 0, 17, 22);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-7, 253, 0, 15, 22, 597);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-7, 268, 0, 14, 22, 597);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX, spriteY-7, 344, 0, 14, 22, 597);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, spriteX, spriteY-7, 358, 0, 14, 22, 597);
										break;
					default:
									break;
					}
				break;
			case 9:
			case 12:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 406, 0, 13, 18);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 419, 0, 13, 18);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 510, 0, 19, 18);
										break;
					case 4:
										drawClippedImage(g, characterImage, spriteX-13, spriteY-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY-11-8, 404, 0, 14, 20, 418);
										drawFlippedImage(g, spriteSheet, spriteX, spriteY, 510, 0, 19, 18, 597);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 432, 0, 26, 18);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 458, 0, 26, 18);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 529, 0, 26, 18);
										break;
					case 9:
										drawFlippedImage(g, characterImage, spriteX+14+15, spriteY-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 555, 0, 23, 18);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 484, 0, 13, 18);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 497, 0, 13, 18);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX, spriteY, 578, 0, 19, 18);
										break;
					case 14:
										drawClippedImage(g, characterImage, spriteX-13, spriteY+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY+15, 404, 0, 14, 20, 418);
										drawFlippedImage(g, spriteSheet, spriteX, spriteY, 578, 0, 19, 18, 597);										
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY, 432, 0, 26, 18, 597);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY, 458, 0, 26, 18, 597);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX, spriteY, 529, 0, 26, 18, 597);
										break;
					case 19:
										drawClippedImage(g, characterImage, spriteX-13-15, spriteY-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, spriteX, spriteY, 555, 0, 23, 18, 597);										
										break;
					default:
									break;
					}
				break;
			case 13:
			case 16:
				switch (actors[i].frame)
					{
					case 0:
					case 1:
					case 2:
										// While the mob walks or stands, these sets swap between
										// two poses on each tick through the sign of blinkPhase.
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 0, 0, 17, 25);
											else
												drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 17, 0, 13, 25);
										break;
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 0, 0, 17, 25);
										break;										
					case 4:
										drawClippedImage(g, characterImage, spriteX-13, spriteY-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 101, 0, 13, 25);
										break;
					case 5:
					case 6:
					case 7:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-4, spriteY-7, 30, 0, 22, 25);
											else
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 52, 0, 19, 25);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-7, 30, 0, 22, 25);
										break;										
					case 9:
										drawFlippedImage(g, characterImage, spriteX+14+15, spriteY-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-7, 131, 0, 20, 25);											
										break;
					case 10:
					case 11:
					case 12:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 71, 0, 17, 25);
											else
												drawClippedImage(g, spriteSheet, spriteX, spriteY-7, 88, 0, 13, 25);
										break;										
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 71, 0, 17, 25);
										break;
					case 14:
										drawClippedImage(g, characterImage, spriteX-13, spriteY+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, spriteX+14, spriteY+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-7, 114, 0, 17, 25);										
										break;
					case 15:
					case 16:
					case 17:
										if (blinkPhase>0)
												drawFlippedImage(g, spriteSheet, spriteX-4, spriteY-7, 30, 0, 22, 25, 443);
											else
												drawFlippedImage(g, spriteSheet, spriteX-4, spriteY-7, 52, 0, 19, 25, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-4, spriteY-7, 30, 0, 22, 25, 443);
										break;										
					case 19:
										drawClippedImage(g, characterImage, spriteX-13-15, spriteY-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, spriteX-4, spriteY-7, 131, 0, 20, 25, 443);											
										break;
					default:
									break;
					}
				break;
			case 14:
			case 17:
				switch (actors[i].frame)
					{
					case 0:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 151, 0, 19, 24);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-9, 170, 0, 21, 24);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-9+5, 261, 5, 22, 19);
										// After the body, drawAttackPieces is called with 1 or 0.
										// Odd-numbered poses here (3, 8, 13, 18) pass 1, and the
										// following poses (4, 9, 14, 19) pass 0.
										drawAttackPieces(g, 1);
										break;
					case 4:
										drawFlippedImage(g, spriteSheet, spriteX-4, spriteY-9+5, 261, 5, 22, 19, 443);
										drawAttackPieces(g, 0);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-9, 191, 0, 15, 24);
										break;
					case 6: 
					case 7:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-9, 206, 0, 15, 24);
										break;										
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-9, 305, 0, 21, 24);
										drawAttackPieces(g, 1);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-9, 326, 0, 21, 24);
										drawAttackPieces(g, 0);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 221, 0, 19, 24);
										break;										
					case 11: 
					case 12:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-9, 240, 0, 21, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-3, spriteY-9, 283, 0, 22, 24);
										drawAttackPieces(g, 1);
										break;
					case 14:
										drawFlippedImage(g, spriteSheet, spriteX-3, spriteY-9, 283, 0, 22, 24, 443);
										drawAttackPieces(g, 0);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-9, 191, 0, 15, 24, 443);
										break;										
					case 16: 
					case 17:
										drawFlippedImage(g, spriteSheet, spriteX-1, spriteY-9, 206, 0, 15, 24, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX-3, spriteY-9, 305, 0, 21, 24, 443);
										drawAttackPieces(g, 1);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, spriteX-3, spriteY-9, 326, 0, 21, 24, 443);
										drawAttackPieces(g, 0);
										break;
					default:
									break;
					}
				break;
			case 15:
			case 18:
				switch (actors[i].frame)
					{
					case 0:
					case 1:
					case 2:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 347, 0, 17, 24);
											else
												drawClippedImage(g, spriteSheet, spriteX+2, spriteY-9, 364, 0, 9, 24);
										break;
					case 3:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 347, 0, 17, 24);
										break;										
					case 4:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-10, 347, 0, 17, 24);
										break;
					case 5:
					case 6:
					case 7:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-1, spriteY-9, 373, 0, 11, 24);
											else
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 384, 0, 11, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-9, 373, 0, 11, 24);
										break;										
					case 9:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-10, 373, 0, 11, 24);
										break;
					case 10:
					case 11:
					case 12:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 395, 0, 17, 24);
											else
												drawClippedImage(g, spriteSheet, spriteX+2, spriteY, 412, 9, 9, 15);
										break;	
					case 13:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-9, 395, 0, 17, 24);
										break;										
					case 14:
										drawClippedImage(g, spriteSheet, spriteX-2, spriteY-10, 395, 0, 17, 24);
										break;
					case 15:
					case 16:
					case 17:
										if (blinkPhase>0)
												drawFlippedImage(g, spriteSheet, spriteX+6, spriteY-9, 373, 0, 11, 24, 443);
											else
												drawFlippedImage(g, spriteSheet, spriteX+5, spriteY-9, 384, 0, 11, 24, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, spriteX+6, spriteY-9, 373, 0, 11, 24, 443);
										break;										
					case 19:
										drawFlippedImage(g, spriteSheet, spriteX+6, spriteY-10, 373, 0, 11, 24, 443);
										break;
					default:
									break;
					}
				// Sets 15 and 18 draw extra pieces after the body on the attack frames.
				switch (actors[i].frame)
					{
					case 3:
					case 8:
					case 13:
					case 18:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-3, 437, 2, 6, 13);
										drawFlippedImage(g, spriteSheet, spriteX+8, spriteY-3, 437, 2, 6, 13, 443);										
										break;
					case 4:
					case 9:
					case 14:
					case 19:
										drawClippedImage(g, spriteSheet, spriteX-1, spriteY-3, 437, 2, 6, 13);
										drawFlippedImage(g, spriteSheet, spriteX+8, spriteY-3, 437, 2, 6, 13, 443);										
										drawClippedImage(g, spriteSheet, spriteX-4, spriteY-6, 427, 0, 10, 19);
										drawFlippedImage(g, spriteSheet, spriteX+7, spriteY-6, 427, 0, 10, 19, 443);											
										drawClippedImage(g, spriteSheet, spriteX-6, spriteY-7, 422, 10, 3, 3);
										drawClippedImage(g, spriteSheet, spriteX-6, spriteY+9, 422, 10, 3, 3);											
										drawClippedImage(g, spriteSheet, spriteX+16, spriteY-6, 422, 10, 3, 3);											
										drawClippedImage(g, spriteSheet, spriteX+17, spriteY+11, 422, 10, 3, 3);
										break;
					default:
									break;
					}
				break;
			default:
							break;
			}
		}
		catch (Exception e) {	}	//Se ignoran los errores de dibujo
	}


    /**
     * case 0 has no break and falls through into case 1, so part 0 draws all fifteen pieces and
     * part 1 draws only the last six.
     */
    void drawAttackPieces(Graphics graphics, int part) {
        switch (part) {
            case 0:
                drawClippedImage(graphics, spriteSheet, spriteX - 5, spriteY + 4, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX - 1, spriteY + 5, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX - 4, spriteY + 8, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 5, spriteY - 10, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 9, spriteY - 9, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 6, spriteY - 6, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 12, spriteY + 6, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 16, spriteY + 7, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 13, spriteY + 10, 269, 0, 3, 3);
            case 1:
                drawClippedImage(graphics, spriteSheet, spriteX - 5, spriteY - 6, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX - 1, spriteY - 5, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX - 4, spriteY - 2, 269, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 14, spriteY - 4, 261, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 18, spriteY - 3, 265, 0, 3, 3);
                drawClippedImage(graphics, spriteSheet, spriteX + 15, spriteY, 269, 0, 3, 3);
                break;
        }
    }

    /**
     * Chooses a step for a chasing mob. deltaX and deltaY are the hero's pixel offset from the
     * mob. With an empty detour stack the mob steps along the larger offset, and stepMob takes
     * that step or asks routeMob for a turn, which may push detour directions.
     */
    void moveMob(int mobIndex) {
        // 主人公位置と現在位置の差分を計算
        deltaX = baseX - actors[mobIndex].screenX;
        deltaY = baseY - actors[mobIndex].screenY;
        // 通常の判断
        if (getMoveDepth(mobIndex) > 0) {
            // The detour stack is only consulted when getMoveDepth reports a positive value for
            // this mob. Otherwise the mob simply heads toward the player.
            int dir = peekMove(mobIndex);//moveStackから移動方向を取り出して、移動方向を決める
        // currentIndexが一致したら、次のstackを取り出しなおして移動方向を再チェック
            if (actors[mobIndex].detourCell == actors[mobIndex].cell) {
                popMove(mobIndex);
            } else {
                // 1マス分移動先をまだチェックしていなければ空いてるかチェックしてみる
                if (isCellFree(actors[mobIndex].cell, dir, false) == true) {
                    // 空いていたらそのまま現在位置に設定して移動する
                    // Setting both heading and action keeps the remembered heading in line
                    // with the move actually taken.
                    actors[mobIndex].heading = dir;
                    actors[mobIndex].action = dir;
                } else {
                    // 空いていなければ自分の位置から見て右か左に移動する
                    switch (actors[mobIndex].heading) {
                // When a detour step is blocked, the mob retries in its remembered heading, and
                // the offset across that heading picks the side to turn to.
                case 'q':
                stepMob(mobIndex, 'q', deltaX);
                break;
                case 'r':
                stepMob(mobIndex, 'r', deltaY);
                break;
                case 's':
                stepMob(mobIndex, 's', deltaX);
                break;
                case 't':
                stepMob(mobIndex, 't', deltaY);
                break;
                    }
                }
            }
        } else {
            // Example: with the hero 45 pixels right and 15 below, 45 > 15, so the mob tries 'r'
            // (right) and, if that is blocked, turns according to the sign of deltaY.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // X方向に補正 xが正の場合右にそれ以外は左に移動する。
                if (deltaX > 0) {
                    stepMob(mobIndex, 'r', deltaY);
                } else {
                    stepMob(mobIndex, 't', deltaY);
                }
            } else {
                // Y方向に補正 yが正の場合下にそれ以外は上に移動する。
                if (deltaY > 0) {
                    stepMob(mobIndex, 's', deltaX);
                } else {
                    stepMob(mobIndex, 'q', deltaX);
                }
            }
        }
    }

    /**
     * Takes direction if the next cell is free. Otherwise routeMob looks for another direction,
     * clockwise when gap is 0 or more and counter-clockwise when it is negative.
     */
    void stepMob(int mobIndex, int direction, int gap) {
        if (isCellFree(actors[mobIndex].cell, direction, false) == true) {
            actors[mobIndex].action = direction;
        } else {
            if (gap >= 0) {
                routeMob(mobIndex, direction, true);
            } else {
                routeMob(mobIndex, direction, false);
            }
        }
    }

    /**
     * Directions run 113 up, 114 right, 115 down and 116 left, so +1 turns clockwise. On success
     * the directions between the chosen one and the wanted one are pushed onto the detour stack,
     * and detourCell marks the cell where the detour step ends.
     */
    void routeMob(int mobIndex, int direction, boolean clockwise) {
        int found = 0;
        if (clockwise == false) {
            // Counter-clockwise search: tries direction - 1 down to 113, then wraps from 116 down
            // to direction + 1. Example: 115 blocked with 114 free gives action 114, with 115
            // pushed to try again later.
            index = direction - 1;
            while (index > 112) {
                if (isCellFree(actors[mobIndex].cell, index, false) == true) {
                    actors[mobIndex].action = actors[mobIndex].heading = index;
                    pendingAction = direction;
                    while (pendingAction > index) {
                        pushMove(mobIndex, pendingAction);
                        pendingAction--;
                    }
                    found = 1;
                    break;
                }
                index--;
            }
            if (found == 0) {
                index = 116;
                while (index > direction) {
                    if (isCellFree(actors[mobIndex].cell, index, false) == true) {
                        actors[mobIndex].action = actors[mobIndex].heading = index;
                        pendingAction = direction;
                        while (pendingAction > 112) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction--;
                        }
                        pendingAction = 116;
                        while (pendingAction > direction) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction--;
                        }
                        found = 1;
                        break;
                    }
                    index--;
                }
            }
        } else {
            // The clockwise branch checks only direction+1 before wrapping round from 113.
            index = direction + 1;
            // Example: 114 blocked with 115 free gives action 115, with 114 pushed to try again
            // later.
            if (index < 117) {
                if (isCellFree(actors[mobIndex].cell, index, false) == true) {
                    actors[mobIndex].action = actors[mobIndex].heading = index;
                    pendingAction = direction;
                    while (pendingAction < index) {
                        pushMove(mobIndex, pendingAction);
                        pendingAction++;
                    }
                    found = 1;
                }
            }
            if (found == 0) {
                // The wrap tries 113 up to direction - 1. On success it pushes direction up to 115
                // and then 113 up to direction - 1.
                index = 113;
                while (index < direction) {
                    if (isCellFree(actors[mobIndex].cell, index, false) == true) {
                        actors[mobIndex].action = actors[mobIndex].heading = index;
                        pendingAction = direction;
                        while (pendingAction < 116) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction++;
                        }
                        pendingAction = 113;
                        while (pendingAction < direction) {
                            pushMove(mobIndex, pendingAction);
                            pendingAction++;
                        }
                        found = 1;
                        break;
                    }
                    index++;
                }
            }
        }
        // IDLE is the "no move" action value that engageMob also uses to stop a mob.
        if (found == 0) {
            // 見つからなかったので移動を取り消す
            actors[mobIndex].action = IDLE;
        } else {
            // 次の移動先のcurrentIndexを設定
            switch (actors[mobIndex].action) {
            // Converts the chosen direction into a target cell. moveMob compares that cell with
            // cell to know when the detour step has ended.
            case 'q':
            actors[mobIndex].detourCell = actors[mobIndex].cell - mapWidth;
            break;
            case 'r':
            actors[mobIndex].detourCell = actors[mobIndex].cell + 1;
            break;
            case 's':
            actors[mobIndex].detourCell = actors[mobIndex].cell + mapWidth;
            break;
            case 't':
            actors[mobIndex].detourCell = actors[mobIndex].cell - 1;
            break;
            }
        }
    }

    /**
     * Tests one step from currentIndex. Directions 1-4 are the hero's and 113-116 ('q' to 't') the
     * mobs'. Map edges, wall tiles and occupied cells fail. With moveHere true it also acts for
     * the hero: a wall turns it, an occupant starts a melee swing, and a free cell moves it.
     * Afterwards nextCell, gridCol and innerIndex are changed, and in state 24 also centerY and
     * loadCounter.
     */
    boolean isCellFree(int currentIndex, int direction, boolean moveHere) {
        switch (direction) {
            // 上
        case 1:
        case 'q':
        // Row 0 has no cell above it.
        if (currentIndex <  mapWidth) {
            return false;
        }
        nextCell = currentIndex - mapWidth;
        break;
            // 右
        case 2:
        case 'r':
        // The last column has no right neighbour; with mapWidth 12, cell 23 is rejected.
        if (currentIndex % mapWidth == mapWidth - 1 ) {
            return false;
        }
        nextCell = currentIndex + 1;
        break;
            // 下
        case 3:
        case 's':
        // The last row starts at mapWidth*(mapHeight - 1); on a 12 by 13 map, cells 144 and up
        // cannot step down.
        if (currentIndex > (mapWidth * (mapHeight - 1))-1) {
            return false;
        }
        nextCell = currentIndex + mapWidth;
        break;
            // 左
        case 4:
        case 't':
        // Column 0 has no left neighbour.
        if (currentIndex % mapWidth == 0 ) {
            return false;
        }
        nextCell = currentIndex - 1;
        break;
        }
        // gridCol is reused as scratch here to hold the tile type.
        gridCol = mapData[nextCell]; // タイルタイプを取得
        // Tile type 1 blocks movement. When the player walks into it, heroFrame picks a facing
        // pose in steps of 6 per direction (0, 6, 12, 18).
        if (gridCol == 1) {//壁の場合
            // 歩けないタイルなので移動できない
            if (moveHere == true) {
                command = 0;
                switch (direction) {
                case 1:
                heroFrame = 0;
                break;
                case 2:
                heroFrame = 6;
                break;
                case 3:
                heroFrame = 12;
                break;
                case 4:
                heroFrame = 18;
                break;
                }
            }
                return false;
            }
            // 次の移動先に他のキャラがいるかチェック
        // state 24では2マス幅の相手1体だけを調べる
        if (state == 24) {
            loadCounter = 1;
            if (moveHere == false) {
                centerY = mapData[nextCell + 1]; // タイルタイプを取得
                if (gridCol == 0 && centerY == 0) {
                    return true;
                }
                return false;
            }
        }
        // Any loaded mob, alive or dying, standing on the next cell blocks the step.
        innerIndex = 0;
        while (innerIndex < loadCounter) {
            // An action of 0 marks an empty slot, and those slots are skipped during collision
            // checks.
            if (actors[innerIndex].action != 0) {
                if (actors[innerIndex].cell == nextCell) {
                    // 攻撃方向の変換 移動してきた方向を攻撃方向に逆変換する
                    if (moveHere == true) {
                        // The swing faces the occupant and starts on the first swing frame of that
                        // facing.
                        switch (direction) {
                            case 1:
                            command = 241;
                            heroFrame = 3;
                            break;
                            case 2:
                            command = 242;
                            heroFrame = 9;
                            break;
                            case 3:
                            command = 243;
                            heroFrame = 15;
                            break;
                            case 4:
                            command = 244;
                            heroFrame = 21;
                            break;
                            default:
                            lastKey = 0;
                            break;
                        }
                        focusIndex = IDLE;
                    }
                    return false;
                }
                else if (actors[innerIndex].cell + 1 == nextCell && state == 24) {
                    if (moveHere == true) {
                        switch (direction) {
                            case 1:
                            command = 241;
                            heroFrame = 3;
                            break;
                            case 2:
                            command = 242;
                            heroFrame = 9;
                            break;
                            case 3:
                            command = 243;
                            heroFrame = 15;
                            break;
                            case 4:
                            command = 244;
                            heroFrame = 21;
                            break;
                            default:
                            lastKey = 0;
                            break;
                        }
                    focusIndex = IDLE;
                    }
                    return false;
                }
            }
            innerIndex++;
        }
        if (moveHere == true) {
            // A free step moves mapPos at once and the pose by 8 pixels; update completes the
            // step.
            previousCell = mapPos;
            mapPos = nextCell;
            switch (direction) {
                case 1:
                baseY = baseY - 8;
                break;
                case 2:
                baseX = baseX + 8;
                break;
                case 3:
                baseY = baseY + 8;
                break;
                case 4:
                baseX = baseX - 8;
                break;
            }
            focusIndex = IDLE;
            command = direction;
        }
        return true;
    }

    /**
     * Tile distance from mob to hero: both pixel positions are divided by 15, then |dx| + |dy| is
     * taken. Example: a mob at (45, 30) and the hero at (75, 60) give 2 + 2 = 4. The actor read is
     * the one at loopIndex.
     */
    boolean isWithinRange(int mobIndex, int maxDistance) {
        if (Math.abs(actors[loopIndex].screenX / 15 - baseX / 15) +
        Math.abs(actors[loopIndex].screenY / 15 - baseY / 15) <= maxDistance) {
            return true;
        }
        return false;
    }

    /**
     * Sets an attack or facing code in action and returns true when the mob acts this turn.
     * Codes 229..232 attack up, right, down and left; codes 233..236 only set a facing direction.
     */
    boolean engageMob(int mobIndex) {
        if (state == 24) {
            // The state-24 opponent covers cell and cell+1, so the right neighbour is +2
            // and the rows above and below are checked for both cells.
            if (mapPos == actors[mobIndex].cell + 2) {
                actors[mobIndex].action = 230;
                return true;
            }

            if (mapPos == actors[mobIndex].cell - 1) {
                actors[mobIndex].action = 232;
                return true;
            }

            if (mapPos == actors[mobIndex].cell - mapWidth) {
                actors[mobIndex].action = 229;
                return true;
            }

            if (mapPos == actors[mobIndex].cell - mapWidth + 1) {
                actors[mobIndex].action = 229;
                return true;
            }

            if (mapPos == actors[mobIndex].cell + mapWidth) {
                actors[mobIndex].action = 231;
                return true;
            }

            if (mapPos == actors[mobIndex].cell + mapWidth + 1) {
                actors[mobIndex].action = 231;
                return true;
            }
            return false;
        }

        // 条件を満たすモンスターは隣接時のみ攻撃し、それ以外は何もしない
        if (isDamageHigher(mobIndex) == true) {
            if (mapPos == actors[mobIndex].cell + 1) {
                actors[mobIndex].action = 230;
            }

            else if (mapPos == actors[mobIndex].cell - 1) {
                actors[mobIndex].action = 232;
            }

            else if (mapPos == actors[mobIndex].cell - mapWidth) {
                actors[mobIndex].action = 229;
            }

            else if (mapPos == actors[mobIndex].cell + mapWidth) {
                actors[mobIndex].action = 231;
            } else {
                return false;
            }

            frameIndex = 1;
            return true;

        }

        // Other mobs stop within 3 tiles and shoot.
        if (isWithinRange(mobIndex, 3)) {
            // 現在移動中の場合は停止する
            if(trackers[mobIndex].enabled == true) {
                actors[mobIndex].action = IDLE;
                return true;
            }

            // Only mobs whose waitTicks value is above actionDelay launch a tracked foe toward the
            // player. activeFoes counts how many were launched.
            if (actors[mobIndex].waitTicks > actionDelay) {
                setFoe(mobIndex, actors[mobIndex].screenX + offsetX, actors[mobIndex].screenY + offsetY, baseX + offsetX, baseY + offsetY);
                activeFoes++;
            }
            // 主人公が攻撃範囲にいるので、方向フラグの設定だけ行う
            deltaX = actors[mobIndex].screenX - baseX;
            deltaY = actors[mobIndex].screenY - baseY;
            // The face code points at the hero: a negative deltaX means the hero is to the right,
            // which gives 234.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // X方向の差が大きい場合左か右のフラグを設定
                if (deltaX < 0) {
                    actors[mobIndex].action = 234;
                } else {
                    actors[mobIndex].action = 236;
                }
            } else {
                // それ以外の場合上か下のフラグを設定

                if (deltaY < 0) {
                    actors[mobIndex].action = 235;
                } else {
                    actors[mobIndex].action = 233;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves the hero's melee swing on the cell in front of it. It rolls hitFlag, deals
     * getAttack minus the mob's defence scaled by the roll, and grants rewards on a kill. Example:
     * attack 6 against defence 2 deals 4, 6 on roll 3 and 0 on roll 2.
     */
    void hitAtCell(int command) {
        int targetCell;
        switch (command) {
            case 241:
            targetCell = mapPos - mapWidth;
            break;
            case 242:
            targetCell = mapPos + 1;
            break;
            case 243:
            targetCell = mapPos + mapWidth;
            break;
            case 244:
            targetCell = mapPos - 1;
            break;
            default:
            return;
        }

        // モンスターにダメージを与える
        if (state != 24) {
            loopIndex = 0;
            // Only mobs listed in drawOrder, the ones in view, can be hit.
            while (loopIndex < mobTotal) {
                index = drawOrder[loopIndex];
                // action 0 is an empty slot and 1 is a defeated actor, and actors at 0
                // hp are skipped.
                if (actors[index].cell == targetCell && actors[index].action != 0 && actors[index].action != 1 &&
                actors[index].hp > 0) {
                    // 攻撃を受けたことを表示するためダメージフラグを設定
                    updateHitFlag(index, true);
                    // モンスターにダメージを与える
                    int attackValue = getAttack();
                    // Regular mobs use their table defence; the boss branch below reads bossStats
                    // instead.
                    int mobDefense = getMobDefense(actors[index].monsterId);
                    int damage = calcDamage(attackValue, mobDefense, 0, true);
                    // On a kill, the actor is marked defeated (action 1, deathTimer 4) and both
                    // reward paths run before defeated is raised.
                    actors[index].hp -= damage;
                    if (actors[index].hp <= 0) {
                        actors[index].hp = 0;
                        actors[index].action = 1;
                        actors[index].deathTimer = 4;
                        gainExperience(actors[index].monsterId);
                        addGoldReward(actors[index].monsterId);
                        defeated = true;
                        targetMob = NO_TARGET;
                    }
                }
                loopIndex++;
            }
            return;
        }

        // state 24では2マス幅の相手にダメージを与える
        if (actors[0].cell == targetCell || actors[0].cell + 1 == targetCell) {
            if (actors[0].action == 0 || actors[0].action == 1) {
                return;
            }
            if (actors[0].hp > 0) {
                updateHitFlag(0, true);
                int attackValue = getAttack();
                int mobDefense = getBossDefense(actors[0].monsterId);
                int damage = calcDamage(attackValue, mobDefense, 0, true);
                actors[0].hp -= damage;
                if (actors[0].hp <= 0) {
                    actors[0].hp = 0;
                    actors[0].action = 1;
                    actors[0].deathTimer = 4;
                    gainExperience(actors[0].monsterId);
                    addGoldReward(actors[0].monsterId);
                    defeated = true;
                    targetMob = NO_TARGET;
                }
            }
        }
    }

    /**
     * Applies a mob's attack (action 229..232) to the player if the attacked cell is mapPos.
     * Any other action returns without effect.
     */
    void mobAttacks(int mobIndex) {
        try {
            int targetCell;
            // 主人公が攻撃範囲にいる
            switch (actors[mobIndex].action) {
                case 229:
                targetCell = actors[mobIndex].cell - mapWidth;
                break;
                case 230:
                targetCell = actors[mobIndex].cell + 1;
                break;
                case 231:
                targetCell = actors[mobIndex].cell + mapWidth;
                break;
                case 232:
                targetCell = actors[mobIndex].cell - 1;
                break;
                default:
                return;
            }
            // 主人公にダメージを与える
            index = 1;
            if (state == 24) {
                // state 24の相手は2マス幅なので2マス分チェックする
                index = 2;
            }
            pendingAction = 0;
            while (pendingAction < index) {
                if (targetCell == mapPos) {
                    if (state == 24) {
                        itemId = getBossAttack(actors[0].monsterId);
                    } else {
                        itemId = getMobAttack(actors[mobIndex].monsterId);
                    }
                    // updateHitFlag must already have set mobHitFlags for this mob. The damage is
                    // kept in frameIndex.
                    frameIndex = calcDamage(itemId, getDefense(), mobIndex, false);
                    // No more damage is taken once the defeat sequence has begun.
                    if (curHp > 0 && command != CMD_CLOSE_SCREEN) {
                        curHp -= frameIndex;
                        if (curHp <= 0) {
                            command = CMD_CLOSE_SCREEN;
                            heroFrame = 24;
                        }
                        playSound(2);
                    }
                }
                // The target moves one cell right for the second check.
                targetCell++;
                pendingAction++;
            }
        } catch (Exception e1) {
            System.out.println("DamageToChar 2 " + e1);
        }
    }

    /**
     * Returns attack minus defence, at least 1, scaled by the roll: 1 full, 2 none, 3 one and a
     * half, and any other value 0. Hero attacks read hitFlag and mob attacks read
     * mobHitFlags[mobIndex]. Example: 7 against 3 with roll 3 gives 4*3/2 = 6. The result is also
     * left in itemId.
     */
    int calcDamage(int attack, int defense, int mobIndex, boolean playerAttack) {
        if (playerAttack == false && blockTimer > 0) {
            return 0;
        }
        itemId = attack - defense;
        if (itemId <= 0) {
            // ダメージが0以下でも最低1は与える
            itemId = 1;
        }

        // Command 249 returns the base damage without a roll.
        if (command == 249) {
            return itemId;
        }

        int kind = mobHitFlags[mobIndex];
        if (playerAttack == true) {
            kind = hitFlag;
        }

        switch (kind) {
            case 1 :
            return itemId;
            case 2 :
            return 0;
            case 3 :
            return (itemId * 3) / 2;
        }
        return 0;
    }

    void addGoldReward(int actorType) {
        // Ids above 20 are read from the boss table.
        if (actorType > 20) {
            itemId = getBossLevel(actorType);
        } else {
            itemId = getMobLevel(actorType);
        }

        // The reward is a random part between itemId*5 and itemId*10+1, plus
        // itemId*10*goldBonus/5+1. For example, itemId=4 and goldBonus=0 gives a value from 20..41
        // plus 1.
        goldAmount = (randomInt((itemId * 10) / 2, itemId * 10 + 1)) + ((itemId * 10 * goldBonus / 5) + 1); 
        rewardValue = goldAmount;
        adjustGold(goldAmount, 1);
        itemId = 0;
    }

    /**
     * Loads map file mapN.bin into the three layers and spawns its mobs. It then picks the sprite
     * stage from the map number, loads that stage's sheets if the stage changed, and disables all
     * trackers.
     */
    void loadMap(int width, int height, int mapNumber) {
        try {
            DataInputStream stream = null;
            // Mob slots are refilled from 0; a boss goes to slot 0 without being counted.
            loadCounter = 0;
            mapWidth = width;
            mapHeight = height;
            tileIndices = null;
            mapData = null;
            objectLayer = null;
            tileIndices = new byte[width * height];
            mapData = new byte[width * height];
            objectLayer = new byte[width * height];
            // The file is read as a resource next to the Nar class. If it cannot be read, the
            // exception is logged and the layers stay zero from the point where reading stopped.
            stream = new DataInputStream(Class.forName("Nar").getResourceAsStream("map" + mapNumber + ".bin"));

            loopIndex = 0;
            while (loopIndex < height) {
                innerIndex = 0;
                while (innerIndex < width) {
                    // Each cell is one big-endian 16-bit value: bits 0-5 tile graphic, bits 6-10
                    // tile type, bits 11-15 mob id. Example: 0x0843 gives tile 3, type 1 and mob
                    // 1.
                    short s = stream.readShort();
                    tileIndices[innerIndex + loopIndex * width] = (byte) (s & 63); //TGT
                    mapData[innerIndex + loopIndex * width] = (byte) (s >> 6 & 31); //JIGEN
                    objectLayer[innerIndex + loopIndex * width] = (byte) (s >> 11 & 31); //MOB
                    if (objectLayer[innerIndex + loopIndex *  width] != 0x00) {
                        spawnMob(objectLayer[innerIndex + loopIndex *  width], innerIndex + loopIndex * width);
                    }
                    innerIndex++;
                }
                loopIndex++;
            }
            stream.close();
        } catch (Exception e0) {
            System.out.println("DataInputStream " + e0);
        }

        // Maps 0-4 and 15 are stage 1, maps 5-12 and 16 stage 2, and maps 13, 14 and 17 stage 3;
        // any other number keeps the previous stage.
        if (mapNumber >= 0 && mapNumber < 5 || mapNumber == 15) {
            stage = 1;
        } else if (mapNumber >= 5 && mapNumber < 13 || mapNumber ==16) {
            stage = 2;
        } else if (mapNumber >= 13 && mapNumber < 15 || mapNumber == 17) {
            stage = 3;
        }

        try {
            // Sheets are reloaded only when the stage changes, and the old ones are dropped first.
            if (loadedImageSet != stage) {
                loadedImageSet = stage;
                spriteSheet = null;
                bossImage = null;

                switch (stage) {
                    case 1 :
                    spriteSheet = Image.createImage("/mob_01_all.png");
                    bossImage = Image.createImage("/mob_01_04.png");
                    break;
                    case 2 :
                    spriteSheet = Image.createImage("/mob_02_all.png");
                    bossImage = Image.createImage("/mob_02_04.png");
                    break;
                    case 3 :
                    spriteSheet = Image.createImage("/mob_03_all.png");
                    bossImage = Image.createImage("/mob_03_04.png");
                    break;
                }
            }
            if (hudImage == null) {
                hudImage = Image.createImage("/ui.png");
            }
        } catch (Exception e2) {
            System.out.println("Mob image load " + e2);
        }

        loopIndex = 0;
        // This assumes trackers and mobChasing hold at least 50 entries.
        while (loopIndex < 50) {
            trackers[loopIndex].enabled = false;
            mobChasing[loopIndex] = 0;
            loopIndex++;
        }
        activeFoes = 0;
    }

    /**
     * Ids 20 and above are written to slot 0 without advancing loadCounter; lower ids fill the
     * next slot. New mobs start IDLE, facing down (frame 10), with full HP from their table.
     */
    void spawnMob(int actorType, int cell) {
        if (actorType >= 20) {
            actors[0].monsterId = actorType;
            actors[0].cell = cell;
            actors[0].action = IDLE;
            actors[0].heading = 255;
            actors[0].deathTimer = 3;
            actors[0].frame = 10;
            actors[0].hp = getBossMaxHp(actorType);
            trackers[0].enabled = false;
        } else {
            actors[loadCounter].monsterId = actorType;
            actors[loadCounter].cell = cell;
            actors[loadCounter].action = IDLE;
            actors[loadCounter].heading = 255;
            actors[loadCounter].deathTimer = 3;
            actors[loadCounter].frame = 10;
            actors[loadCounter].hp = getMobMaxHp(actorType);
            trackers[loadCounter].enabled = false;
            loadCounter++;
        }
    }

    void pushMove(int mobIndex, int direction) {
        // A push onto a full stack (depth 4) also clears the 250 entries: a fifth direction would
        // land in the next mob's depth slot.
        if (moveStack[mobIndex * 5] < 4 && moveStack[mobIndex * 5] >= 0) {
            moveStack[mobIndex * 5] = moveStack[mobIndex * 5] + 1;
            moveStack[mobIndex * 5 + moveStack[mobIndex * 5]] = direction & 255;
        } else {
            fillInts(moveStack, 250, 0);
        }
    }

    void popMove(int mobIndex) {
        // A pop clears the slot that was the top.
        if (moveStack[mobIndex * 5] <= 4 && moveStack[mobIndex * 5] >= 0) {
            moveStack[mobIndex * 5] -= 1;
            moveStack[mobIndex * 5 + moveStack[mobIndex * 5]] = 0;
        } else {
            fillInts(moveStack, 250, 0);
        }
    }

    /**
     * Returns the top direction, or 0 for an empty stack, because depth 0 points at the depth slot
     * itself, which then holds 0.
     */
    int peekMove(int mobIndex) {
        int direction;
        if (moveStack[mobIndex * 5] <= 4 && moveStack[mobIndex * 5] >= 0) {
            direction = moveStack[mobIndex * 5 + moveStack[mobIndex * 5]];
        } else {
            fillInts(moveStack, 250, 0);
            direction = 0;
        }
        return direction;
    }

    /**
    * byte配列の先頭count個の要素を指定された値で初期化
    */
    void fillBytes(byte[] array, int count, int value) {
        index = 0;
        while (index < count) {
            array[index] = (byte) value;
            index++;
        }
    }

    /**
     * Sets the first count entries. It uses the shared index field as its counter and leaves it
     * equal to count.
     */
    void fillInts(int[] array, int count, int value) {
        index = 0;
        while (index < count) {
            array[index] = value;
            index++;
        }
    }

    /**
     * True when the mob's physical attack is higher than its magic attack, which makes it a melee
     * mob in engageMob.
     */
    boolean isDamageHigher(int mobIndex) {
        if (getMobAttack(actors[mobIndex].monsterId) > getMobMagicAttack(actors[mobIndex].monsterId)) {
            return true;
        }
        return false;
    }

    /**
     * Starting stats of a new character: level 1, 10 HP, 5 MP and 100 gold. Items, equipment and
     * emblems are not touched.
     */
    void resetDefaults() {
        level = 1;
        curMp = 5;
        attack = 4;
        intellect = 5;
        magicDefense = 5;
        agility = 1;
        curHp = maxHp = 10;
        maxMp = 5;
        defense = 4;
        exp = 0;
        gold = 100;
    }

    /**
     * CMD_NEW_GAME resets stats and items for a new game, and CMD_LOAD_GAME loads. Any other code
     * is accepted without doing anything.
     */
    synchronized boolean onCommand(int code) {
        switch (code) {
            case CMD_NEW_GAME:
            resetDefaults();
            for (loopIndex = 0; loopIndex < 10; loopIndex++) {
                inventory[loopIndex] = 0;
                inventory[10 + loopIndex] = 0;
                equipSlots[loopIndex] = 0;
            }
            emblems[2] = emblems[1] = emblems[0] = 0;
            return true;
            case CMD_LOAD_GAME:
            return loadGame2();
        }
        return true;
    }

    /**
     * Writes the options store chinarpg_op: record 1 holds marker 77 and record 2 holds soundOn,
     * each as a 4-byte big-endian int. saveData[0] and saveData[1] are the shared buffer for both
     * stores. Errors are swallowed.
     */
    synchronized void saveGame() {
        try {
            saveData[0] = 77;
            saveData[1] = soundOn;
        } catch (Exception e0) {
        }
        try {
            recordStore = RecordStore.openRecordStore("chinarpg_op", true);
            // A new store first gets two empty records, so that record ids 1 and 2 exist for
            // setRecord.
            if (recordStore.getNumRecords() == 0) {
                initRecords(1);
            }
            loopIndex = 0;
            while (loopIndex < 2) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream writer = new DataOutputStream(byteStream);
                writer.writeInt(saveData[loopIndex] );
                byte[] data = byteStream.toByteArray();
                recordStore.setRecord(loopIndex + 1, data, 0, data.length);
                writer.close();
                loopIndex++;
            }
            recordStore.closeRecordStore();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads the two option records back into saveData. It returns true and applies soundOn only
     * when the marker is 77.
     */
    synchronized boolean loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("chinarpg_op", true);
            loopIndex = 0;
            while (loopIndex < 2) {
                byte[] data = recordStore.getRecord(loopIndex + 1);
                ByteArrayInputStream is = new ByteArrayInputStream(data);
                DataInputStream reader = new DataInputStream(is);
                saveData[loopIndex] = reader.readInt();
                reader.close();
                loopIndex++;
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.getMessage(); // record not exist
            // the store opened on a first launch has no records; it is closed all the same
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        // gridCol is only scratch for the marker check.
        gridCol = saveData[0];
        if (gridCol != 77) {
            return false;
        }
        soundOn = saveData[1];
        return true;
    }



    /**
     * Copies the character into saveData and writes all 46 entries as records 1 to 46 of store
     * chinarpg. Current HP and MP are not stored.
     */
    synchronized void saveGame2() {

        try {

            saveData[0] = 77;

            // Entries 1 and 2 are written as 0.
            saveData[1] = 0;
            saveData[2] = 0;


            saveData[3] = emblems[0];
            saveData[4] = emblems[1];
            saveData[5] = emblems[2];


            // equipSlots goes into entries 6 to 15 in order.
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {

                saveData[6 + loopIndex * 2] = equipSlots[loopIndex * 2];
                saveData[6 + loopIndex * 2 + 1] = equipSlots[loopIndex * 2 + 1];
            }


            // Inventory pairs are interleaved: the count at 16 + 2k and the id at 17 + 2k.
            // Example: slot 3 has its count at 22 and its id at 23.
            for (loopIndex = 0; loopIndex < 10; loopIndex++) {

                saveData[16 + loopIndex * 2] = inventory[loopIndex];
                saveData[16 + loopIndex * 2 + 1] = inventory[10 + loopIndex];
            }

            saveData[36] = level;
            saveData[37] = maxHp;
            saveData[38] = maxMp;
            saveData[39] = attack;
            saveData[40] = defense;
            saveData[41] = intellect;
            saveData[42] = magicDefense;
            saveData[43] = agility;
            saveData[44] = exp;
            saveData[45] = gold;

        } catch (Exception e) {

            System.out.println("Save input ");

        }


        try {


            // The first save creates the 46 records.
            recordStore = RecordStore.openRecordStore("chinarpg", true);

            if (recordStore.getNumRecords() == 0) {


                initRecords(0);
            }


            for (loopIndex = 0; loopIndex < 46; loopIndex++) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);


                dos.writeInt(saveData[loopIndex]);


                byte[] data = baos.toByteArray();


                recordStore.setRecord(loopIndex + 1, data, 0, data.length);

                dos.close();
            }


            recordStore.closeRecordStore();


        } catch (Exception e) {

            e.getMessage();

        }


        // Message 10 confirms the save everywhere except on the title screen.
        if (state != 2) {
            messageId = 10;
        }

    }   // End of saveGame2()


    /**
     * Reads the 46 records into saveData. If the marker is 77, it restores emblems, equipment,
     * inventory, stats and gold in the saveGame2 layout. It returns false when there is no valid
     * save, and the character is not touched in that case.
     */
    synchronized boolean loadGame2() {


        try {


            recordStore = RecordStore.openRecordStore("chinarpg", true);


            for (loopIndex = 0; loopIndex < 46; loopIndex++) {


                byte[] data = recordStore.getRecord(loopIndex + 1);


                ByteArrayInputStream bais = new ByteArrayInputStream(data);


                DataInputStream dis = new DataInputStream(bais);


                saveData[loopIndex] = dis.readInt();


                dis.close();
            }


            recordStore.closeRecordStore();


        } catch (Exception e) {

            e.getMessage();
            try {
                recordStore.closeRecordStore();
            } catch (Exception e2) {
            }
            // no saved game: the buffer may still hold the options' 77 marker
            saveData[0] = 0;
        }


        gridCol = saveData[0];

        if (gridCol != 77) {

            return false;
        }


        emblems[0] = saveData[3];
        emblems[1] = saveData[4];
        emblems[2] = saveData[5];


        // A new equipment array replaces the old one before the stored bytes are copied in.
        equipSlots = new byte[10];
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {

            writeByte(equipSlots, loopIndex * 2, saveData[6 + loopIndex * 2]);
            writeByte(equipSlots, loopIndex * 2 + 1, saveData[6 + loopIndex * 2 + 1]);
        }


        for (loopIndex = 0; loopIndex < 10; loopIndex++) {

            inventory[loopIndex] = saveData[16 + loopIndex * 2];
            inventory[10 + loopIndex] = saveData[16 + loopIndex * 2 + 1];
        }


        level = saveData[36];
        maxHp = saveData[37];
        maxMp = saveData[38];
        attack = saveData[39];
        defense = saveData[40];
        intellect = saveData[41];
        magicDefense = saveData[42];
        agility = saveData[43];
        exp = saveData[44];

        // HP and MP are not stored, so a loaded game starts at full HP and MP.
        curHp = maxHp;
        curMp = maxMp;

        gold = saveData[45];


        return true;

    } //End of loadGame2()


    /**
     * Fills an empty store with records holding 0: 46 for the save, 2 for the options. RecordStore
     * gives the first added record id 1, so these ids match the ones setRecord and getRecord use.
     */
    void initRecords(int store) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(0);

            byte data[] = baos.toByteArray();
            dos.close();

            // store 0 creates the 46 save records; any other value creates 2.
            if (store == 0) {


                for (loopIndex = 0; loopIndex < 46; loopIndex++) {

                    recordStore.addRecord(data, 0, data.length);
                }

            } else {

                for (loopIndex = 0; loopIndex < 2; loopIndex++) {

                    recordStore.addRecord(data, 0, data.length);
                }
            }

        } catch (Exception e) {
        }

        System.out.println("initializeScores() ");

    } //end of initRecords()


    /**
     * Moves tracker index mobSpeed pixels toward its target and retires it on a wall. On reaching
     * the hero's 15-pixel box it deals magic damage and retires. Example of one move: offset (30,
     * 40) gives approxDistance 51, so x grows by 5*30/51 = 2 and y by 5*40/51 = 3.
     */
    void moveFoe(int index, int mobSpeed) {
        deltaX = trackers[index].targetX - trackers[index].x;
        deltaY = trackers[index].targetY - trackers[index].y;


        distance = approxDistance(deltaX, deltaY);

        // A shot closer than one step to its target is retired instead of overshooting; activeFoes
        // is not decremented on this path.
        if (distance < mobSpeed - 1) {
            trackers[index].enabled = false;
            return;
        }


        trackers[index].x += mobSpeed * deltaX / distance;
        trackers[index].y += mobSpeed * deltaY / distance;

        deltaX = trackers[index].x;
        deltaY = trackers[index].y;


        // Converts the shot's pixel position to a map tile index relative to the player's tile,
        // with 15-pixel tiles and mapWidth tiles per row. Example: a shot 30 px right and 15 px
        // below the player is at mapPos + 2 + mapWidth.
        int v = (deltaX - baseX) / 15 + (deltaY - baseY) / 15 * mapWidth + mapPos;


        // A projectile reaching a wall tile is retired and activeFoes goes down by one.
        if (readByte(mapData, v) == 1) {

            trackers[index].enabled = false;
            activeFoes--;
        }


        // With index at 0 the vertical test covers only the 15 pixels above baseY.
        this.index = 0;


        // The hit box is 15 pixels wide starting at baseX.
        if (deltaX <= (baseX + 15) && deltaX >= baseX &&
                deltaY < (baseY + this.index) && deltaY >= (baseY - 15)) {

            trackers[index].enabled = false;
            activeFoes--;

            frameIndex = 1;

            // Roll 1 means full damage in calcDamage.
            mobHitFlags[index] = 1;


            // Damage uses the magic attack of the mob with the same index, against
            // getMagicDefense.
            itemId = calcDamage(getMobMagicAttack(actors[index].monsterId), getMagicDefense(), index, false);

            // In the boss room, tracker 3 uses the boss's physical attack and the others use its
            // magic attack.
            if (state == 24) {

                if (index == 3) {
                    itemId = calcDamage(getBossAttack(actors[0].monsterId), getMagicDefense(), index, false);

                } else {
                    itemId = calcDamage(getBossMagicAttack(actors[0].monsterId), getMagicDefense(), index, false);
                }


            }


            curHp -= itemId;

            if (curHp <= 0) {

                // Zero HP starts the defeat sequence.
                command = CMD_CLOSE_SCREEN;
                heroFrame = 24;
            }
        } //Collision

    } //End of moveFoe()


    /**
     * Moves the hero's shot speed pixels toward its target and stops it at its end or at a wall.
     * On entering a mob's 15-pixel box it deals intellect-based damage and grants rewards on a
     * kill.
     */
    void shotCollide(int index, int speed) {
        deltaX = shots[index].targetX - shots[index].x;
        deltaY = shots[index].targetY - shots[index].y;

        distance = approxDistance(deltaX, deltaY);

        // Close to its end the shot simply stops.
        if (distance < speed - 1) {
            shots[index].enabled = false;
            return;
        }

        shots[index].x += speed * deltaX / distance;
        shots[index].y += speed * deltaY / distance;


        deltaX = shots[index].x;
        deltaY = shots[index].y;


        int v = (deltaX - baseX) / 15 + (deltaY - baseY) / 15 * mapWidth + mapPos;


        // A shot reaching a wall tile stops there.
        if (readByte(mapData, v) == 1) {

            shots[index].enabled = false;
            return;
        }


        // State 24 checks only monster slot 0, whatever drawOrder holds.
        if (state == 24) {
            mobTotal = 1;
        }


        // this.index is the mob loop, while the parameter index still names the shot.
        for (this.index = 0; this.index < mobTotal; this.index++) {

            combo = drawOrder[this.index];

            if (state == 24) {
                combo = 0;
            }


            // Monster screenY and screenX hold the pixel Y and X of its 15-pixel hit box.
            if (deltaY >= actors[combo].screenY && deltaY <= (actors[combo].screenY + 15) &&
                    deltaX >= actors[combo].screenX && deltaX <= (actors[combo].screenX + 15)) {


                // Shots always hit with roll 1, for full damage.
                hitFlag = 1;
                gridCol = actors[combo].monsterId;


                shots[index].enabled = false;


                targetMob = combo;


                // A monster whose action is 0 or 1 or whose hp is already 0 or less
                // dies outright on any hit.
                if (actors[combo].action != 0 && actors[combo].hp > 0 && actors[combo].action != 1) {

                    if (state == 24) {

                        damage = getBossMagicDefense(gridCol);

                        // Example: intellect 7 against magic defence 3 takes 4 HP.
                        actors[combo].hp -= calcDamage(getIntellect(), damage, 0, true);


                        // Slot 0 is tested here because state 24 forces combo to 0.
                        if (actors[0].hp <= 0) {

                            actors[0].hp = 0;
                            actors[0].action = 1;

                            actors[0].deathTimer = 4;

                            gainExperience(actors[0].monsterId);
                            addGoldReward(actors[0].monsterId);

                            defeated = true;
                            targetMob = NO_TARGET;

                        }


                    } else {

                        actors[combo].hp -= calcDamage(getIntellect(), getMobMagicDefense(gridCol), 0, true);

                        if (actors[combo].hp <= 0) {

                            actors[combo].hp = 0;

                            actors[combo].action = 1;

                            actors[combo].deathTimer = 4;

                            gainExperience(gridCol);
                            addGoldReward(actors[combo].monsterId);

                            defeated = true;

                        }

                    }


                } else {


                    actors[combo].hp = 0;

                    actors[combo].action = 1;

                    actors[combo].deathTimer = 4;

                    gainExperience(gridCol);
                    addGoldReward(actors[combo].monsterId);

                    defeated = true;

                }

            } //End Collision
        } //End monster loop

    }  //End of shotCollide()


    //returns the approximate distance between two x,y points
    int approxDistance(int dx, int dy) {
        int absX;
        int absY;

        absX = Math.abs(dx);
        absY = Math.abs(dy);
        int min;

        if (absX > absY) {

            min = absY;
        } else {

            min = absX;
        }

        // The result is max + min - min/2 - min/4 + min/8, about max + 0.375*min. Example: (30,
        // 40) gives 40 + 30 - 15 - 7 + 3 = 51, where the true distance is 50. It is 0 only for (0,
        // 0), which the callers retire before they divide.
        return absX + absY - (min / 2) - (min / 4) + (min / 8);

    } //end of approxDistance()


    /**
     * Adds experience for a kill and raises at most one level per call.
     */
    void gainExperience(int monsterId) {

        int gained = monsterId;
        if (monsterId == 99) {
            gained = 2;
        }


        if (monsterId > 20) {

            gained = (getBossLevel(monsterId) + level) / 3;
        } else {

            // The gain is (mob level + player level) / 3, at least 1. Example: mob level 5 and
            // player level 4 give 3.
            gained = (getMobLevel(monsterId) + level) / 3;
        }


        if (gained <= 0) {
            gained = 1;
        }
        gainValue = gained;
        exp += gained;
        int threshold = 0;
        // The next-level threshold is the sum of the expThresholds entries 0..level. Example:
        // entries 10, 20 at level 1 give 30.
        for (innerIndex = 0; innerIndex < level + 1 && innerIndex < 15; innerIndex++) {
            threshold += readInt(gameData.expThresholds, innerIndex);
        }

        // Levels stop at 15.
        if (exp >= threshold && level < 15) {

            // levelGrowth holds 7 growth values per level, in the order maxHp, maxMp, attack,
            // defense, intellect, magicDefense, agility.
            maxHp += readByte(gameData.levelGrowth, (level * 7));
            maxMp += readByte(gameData.levelGrowth, (level * 7) + 1);
            attack += readByte(gameData.levelGrowth, (level * 7) + 2);
            defense += readByte(gameData.levelGrowth, (level * 7) + 3);
            intellect += readByte(gameData.levelGrowth, (level * 7) + 4);
            magicDefense += readByte(gameData.levelGrowth, (level * 7) + 5);
            agility += readByte(gameData.levelGrowth, (level * 7) + 6);

            // After the growth, the new level refills HP and MP.
            level++;

            curHp = maxHp;
            curMp = maxMp;


            // In the dungeon a level-up shows banner state 18, which returns to state 17 by
            // itself.
            if (state == 17) {

                state = 18;
                defeated = false;
                selection = 0;
                pendingAction = 0;
                animTick = 0;
                fadeTimer = 249;
                command = 0;
                heroFrame = 12;


            }  //End of state check


        } //End if exp check


    } //End gainExperience()


    /**
     * Acts on the tile type under the hero: types 2 to 15 and 30 start the loading screen, where
     * drawLoading moves to another map, and type 31 returns to the world map. state is assigned
     * directly, so command is not cleared until drawLoading runs.
     */
    void processScript() {

        mapType = mapData[mapPos];


        if ((mapType >= 2 && mapType <= 15) || (mapType == 30)) {

            state = 19;

        } else {

            switch (mapType) {

                case 31:
                    setState(13);
                    break;
            }
        }

    } //End of processScript()


    /**
     * Weapon power, plus 1 for an accessory with effect 22.
     */
    int getAttack() {
        bonus = 0;
        if (readByte(equipSlots, 0) > 0) {

            bonus = getItemPower(readByte(equipSlots, 0));
        }

        // An accessory whose effect is 22 adds 1 attack; 23 adds intellect and 20 adds agility by
        // its amount.
        if (getItemEffect(readByte(equipSlots, 2)) == 22) {
            bonus += 1;
        }

        return attack + bonus;

    } //end of getAttack()

    int getDefense() {

        bonus = 0;
        // Armour power adds to defence.
        if (readByte(equipSlots, 1) > 0) {
            bonus = getItemPower(readByte(equipSlots, 1));
        }
        return defense + bonus;

    } //end of getDefense()

    /**
     * Intellect gains the weapon's effect column.
     */
    int getIntellect() {

        bonus = 0;
        if (readByte(equipSlots, 0) > 0) {
            bonus = getItemEffect(readByte(equipSlots, 0));
        }

        if (getItemEffect(readByte(equipSlots, 2)) == 23) {
            bonus += 1;
        }


        return intellect + bonus;

    } //end of getIntellect()


    /**
     * Magic defence gains the armour's effect column.
     */
    int getMagicDefense() {

        bonus = 0;
        if (readByte(equipSlots, 1) > 0) {
            bonus = getItemEffect(readByte(equipSlots, 1));
        }


        return magicDefense + bonus;


    } //end of getMagicDefense()

    int getAgility() {
        bonus = 0;
        if (getItemEffect(readByte(equipSlots, 2)) == 20) {
            bonus = getItemAmount(readByte(equipSlots, 2));
        }

        return agility + bonus;

    } //end of getAgility()


    //Fires a player shot in the given direction, unless one is already flying
    void spawnShot(int shotIndex, int direction) {


        // A new shot is refused while any shot is still flying.
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (shots[loopIndex].enabled) {
                return;
            }
        }

        // An offset of 7 starts the shot near the middle of the hero's 15-pixel tile, and the
        // target lies 60 pixels (four tiles) away.
        index = 7;

        switch (shotIndex) {

            case 0:

                if (curMp - 2 < 0) {
                    return;
                }

                curMp -= 2;

                shots[shotIndex].enabled = true;

                shots[shotIndex].x = baseX + index;
                shots[shotIndex].y = baseY + index;


                switch (direction) {

                    case 241:
                    case 245:
                        shots[shotIndex].targetX = baseX + index;
                        shots[shotIndex].targetY = baseY + index - 60;
                        break;

                    case 242:
                    case 246:
                        shots[shotIndex].targetX = baseX + 60;
                        shots[shotIndex].targetY = baseY + index;
                        break;

                    case 243:
                    case 247:
                        shots[shotIndex].targetX = baseX;
                        shots[shotIndex].targetY = baseY + index + 60;
                        break;

                    case 244:
                    case 248:
                        shots[shotIndex].targetX = baseX - 60;
                        shots[shotIndex].targetY = baseY + index;
                        break;

                }

                break;

        } //End shotType switch

    } //End of spawnShot()


    void setFoe(int index, int x, int y, int targetX, int targetY) {

        trackers[index].x = x;
        trackers[index].y = y;
        trackers[index].targetX = targetX;
        trackers[index].targetY = targetY;


        // In state 24 the shot is positioned but left disabled, while activeFoes is still
        // incremented.
        if (state != 24) {
            trackers[index].enabled = true;
        }


        activeFoes++;

    } //end of setFoe()


    /**
     * Restores HP or, when magic is set, MP, up to the maximum
     */
    void restoreStat(int amount, boolean magic) {

        if (amount <= 0) return;

        if (magic) {

            curMp += amount;
            if (curMp > maxMp) {

                curMp = maxMp;
            }

        } else {

            curHp += amount;
            if (curHp > maxHp) {

                curHp = maxHp;
            }
        }

    }


    /**
     * Called when the player selects an item to equip
     */
    void useItem() {

        // inventory holds counts in 0-9 and item ids in 10-19; cursorSlot selects the pair.
        itemId = inventory[10 + cursorSlot];
        if (itemId == 0) return;

        frameIndex = getItemKind(itemId);


        // Item kinds 1 and 2 require the player's level to reach getItemLevel of the item.
        if (frameIndex == 1 || frameIndex == 2) {

            frameIndex = getItemLevel(itemId);
            if (level < frameIndex) {

                messageId = 3;
                return;

            }
        }


        // Slots 4 and 5 take an item of kind 4 or 5; slots 1 to 3 need the item kind to equal the
        // slot.
        if (slot == 4 || slot == 5) {
            if (getItemKind(itemId) != 4 && getItemKind(itemId) != 5) {

                messageId = 4;
                return;

            }
        } else {


            if (getItemKind(itemId) != slot) {

                messageId = 4;
                return;
            }

        }


        // slot counts from 1, so equipment index is one less.
        writeByte(equipSlots, slot - 1, itemId);


        // Confirmation messages run from 11 for slot 1 to 15 for slot 5, and 15 is shown as 16.
        messageId = 11 + slot - 1;


        if (messageId == 15) {
            messageId = 16;
        }


        // Equipping an accessory refreshes goldBonus from its effect.
        if (slot == 3) {

            itemId = readByte(equipSlots, 2);

            if (itemId != 0) {

                frameIndex = getItemEffect(itemId);

                switch (frameIndex) {

                    case 21:
                        // An accessory with effect 21 raises the gold reward; example: amount 100
                        // gives a bonus of 5.
                        goldBonus = getItemAmount(itemId) / 20;
                        break;
                    default:
                        goldBonus = 0;
                        break;
                }

            }

        } //slot check


        itemId = 0;
        frameIndex = 3;

        playSound(4);

    } //end of useItem()


    /**
     * Used if the player consumes an item like a potion
     */
    void applyItemEffect(int item) {

        // Only item ids 1 to 27 are accepted; the cases below are effect codes.
        if (!(item > 0 && item < 28)) return;


        // Consumables are marked by power 98; items with any other power are not used here.
        itemId = getItemPower(item);


        if (itemId == 98) { //recovery items


            itemId = getItemEffect(item);
            frameIndex = getItemAmount(item);


            switch (itemId) {


                case 24:

                    // Recovery amount is a percentage of the maximum. Example: maxHp 80 and
                    // amount 25 restore 20 HP, capped at maxHp.
                    frameIndex = maxHp * frameIndex / 100;

                    frameIndex = curHp + frameIndex;
                    if (frameIndex > maxHp) {

                        curHp = maxHp;

                    } else {

                        curHp = frameIndex;
                    }

                    break;

                case 25:

                    // Example: maxMp 20 and amount 50 restore 10 MP, capped at maxMp.
                    frameIndex = maxMp * frameIndex / 100;

                    curMp += frameIndex;
                    if (curMp > maxMp) {

                        curMp = maxMp;
                    }

                    break;

                case 26:
                    blockTimer = 20000;
                    break;

                case 27:
                    regenTimer = 20000;
                    break;

                case 28: //drains HP from every visible monster

                    if (mobTotal == 0) {
                        return;
                    }

                    // Each visible mob loses a tenth of its maximum HP (at least 1) and the hero
                    // gains the same amount; kills pay their rewards.
                    for (loopIndex = 0; loopIndex < mobTotal; loopIndex++) {

                        combo = 0;

                        if (actors[drawOrder[loopIndex]].hp > 0) {


                            combo = getMobMaxHp(actors[drawOrder[loopIndex]].monsterId);
                            combo /= 10;


                            if (combo == 0) {
                                combo = 1;
                            }


                            actors[drawOrder[loopIndex]].hp -= combo;


                            if (actors[drawOrder[loopIndex]].hp <= 0) {


                                actors[drawOrder[loopIndex]].hp = 0;

                                actors[drawOrder[loopIndex]].action = 1;

                                actors[drawOrder[loopIndex]].deathTimer = 4;

                                gainExperience(actors[drawOrder[loopIndex]].monsterId);
                                addGoldReward(actors[drawOrder[loopIndex]].monsterId);

                            }

                        } //End of check hp


                        curHp += combo;

                        if (curHp > maxHp) {
                            curHp = maxHp;
                        }

                        damage = 0;


                    } //end loop mobTotal

                    break;

                case 30:
                    // Effect 30 returns to the world map with a three-entry ring.
                    linkNodes(3);


                    state = 13;
                    selection = region;

                    heroFrame = 12;
                    command = 0;

                    break;

                default:
                    itemId = 0;
                    frameIndex = 3;

                    return;
            }


            //use up one of the consumed item

            for (loopIndex = 0; loopIndex < 10; loopIndex++) {

                itemId = inventory[10 + loopIndex];

                if (itemId == item) {

                    frameIndex = inventory[loopIndex];

                    if (frameIndex != 1) {

                        inventory[loopIndex] = frameIndex - 1;
                        inventory[10 + loopIndex] = item;
                        return;

                    } else {


                        for (innerIndex = 0; innerIndex < 10; innerIndex++) {

                            itemId = equipSlots[innerIndex];

                            if (itemId == item) {
                                writeByte(equipSlots, innerIndex, 0);
                            }

                        }

                        inventory[10 + loopIndex] = 0;
                        inventory[loopIndex] = 0;

                    }
                } //end value==item

            } //end loop

        }

        itemId = 0;
        frameIndex = 3;

    } //end of applyItemEffect()


    /**
     * Called when the player involves money
     */
    boolean adjustGold(int amount, int mode) {

        // Mode 1 adds and caps at 50000. Mode -1 pays only when gold covers the amount and returns
        // false otherwise. Any other mode changes nothing and returns true.
        switch (mode) {

            case 1:

                gold += amount;

                if (gold > 50000) {
                    gold = 50000;
                }

                break;

            case -1:

                if (gold < amount) {
                    return false;
                }

                gold -= amount;

                System.out.println(" inHand = " + gold);

                break;
        }

        return true;

    } //end of adjustGold()


    /**
     * Called when the player purchases or sells an item
     */
    void useSlot(int index) {

        switch (shopMode) {


            case 1: //buying items

                // The price is taken only if the item fitted into the inventory; addSlotItem
                // already checked that gold covers it.
                if (addSlotItem(getShopItem(index, cursorSlot), true)) {
                    adjustGold(gameData.itemPrices[getShopItem(index, cursorSlot)], -1);
                }

                break;


            case 2: //selling items


                itemId = inventory[cursorSlot];
                frameIndex = inventory[10 + cursorSlot];


                //empty slot? Leave!
                if (itemId == 0) return;


                //Otherwise, give the player half the item's purchase price
                goldAmount = gameData.itemPrices[frameIndex] / 2;
                // Example: an item priced 25 sells for 12.
                adjustGold(goldAmount, 1);


                //Selling the last one empties the slot and unequips the item; otherwise one is taken away
                if (itemId == 1) {

                    inventory[cursorSlot] = inventory[10 + cursorSlot] = 0;


                    for (loopIndex = 0; loopIndex < 10; loopIndex++) {

                        itemId = readByte(equipSlots, loopIndex);

                        if (frameIndex == itemId) {
                            writeByte(equipSlots, loopIndex, 0);
                        }
                    }

                } else {

                    inventory[cursorSlot] = itemId - 1;
                    inventory[10 + cursorSlot] = frameIndex;

                }


                itemId = 0;
                frameIndex = 0;


                break;

        } //end shopMode check


    } //end of useSlot()


    /**
     * Draws a dialog frame from the tiles of /status.png
     */
    void drawFrame(Graphics g, int wX, int wY, int wW, int wH) {
        int cornerSize = 10;


        try {
            if (statusImage == null) {
                statusImage = Image.createImage("/status.png");
            }

        } catch (Exception e) {

            System.out.println("Status Image " + e);
        }


        // The box is built from 10-pixel tiles, and this loop draws the top and bottom edges and
        // the fill. Example: width 90 gives columns at 10 to 70, with the right edge at 80.
        for (loopIndex = cornerSize; loopIndex < wW - cornerSize; loopIndex += cornerSize) {

            drawClippedImage(g, statusImage, wX + loopIndex, wY, 42, 25, 10, 10); //top
            drawClippedImage(g, statusImage, wX + loopIndex, wY + wH - cornerSize, 42, 47, 10, 10); //bottom
            for (innerIndex = cornerSize; innerIndex < wH - cornerSize; innerIndex += cornerSize) {

                drawClippedImage(g, statusImage, wX + loopIndex, wY + innerIndex, 42, 36, 10, 10);

            }
        }


        // Corners are drawn inside this loop, so a height of 20 or less draws no sides and no
        // corners.
        for (innerIndex = cornerSize; innerIndex < wH - cornerSize; innerIndex += cornerSize) {
            drawClippedImage(g, statusImage, wX, wY + innerIndex, 31, 36, 10, 10); //left
            drawClippedImage(g, statusImage, wX + wW - cornerSize, wY + innerIndex, 53, 36, 10, 10); //right

            //To draw the corners
            drawClippedImage(g, statusImage, wX, wY, 31, 25, 10, 10);
            drawClippedImage(g, statusImage, wX + wW - cornerSize, wY, 53, 25, 10, 10);
            drawClippedImage(g, statusImage, wX, wY + wH - cornerSize, 31, 47, 10, 10);
            drawClippedImage(g, statusImage, wX + wW - cornerSize, wY + wH - cornerSize, 53, 47, 10, 10);
        }
    }



    // draws the visible 12x13 part of the tile map
    void drawTiles(Graphics g) {
        mapOffset = 0;

        charDef = getWidth() - PANEL_WIDTH;
        if (charDef > 0) {
            charDef = charDef / 15 + 1;
        } else {
            charDef = 0;
        }
        // rand and hitChance are used here only as scratch for mapPos split into row (mapPos /
        // mapWidth) and column (mapPos % mapWidth). updateHitFlag and drawEnemyHpBar overwrite
        // them.
        rand = mapPos / mapWidth;
        hitChance = mapPos % mapWidth;

        // Rows viewRow to viewRow + 12 and columns viewCol to viewCol + 11 are drawn, so the view
        // must lie inside the map.
        for (rowIdx = viewRow; rowIdx < viewRow + 13; rowIdx++) {
            for (colIdx = viewCol; colIdx < viewCol + 12; colIdx++) {
                // tileOffset shifts the index to the stage's tiles. The result selects a 15-pixel
                // column of map.png, and values above 23 draw nothing. Example: tile 3 with offset
                // 8 draws column 11, from x 165.
                tileVal = tileIndices[rowIdx * mapWidth + colIdx] + tileOffset;
                int sX = (colIdx - viewCol) * 15;
                int sY = (rowIdx - viewRow) * 15;
                g.setClip(sX, sY, 15, 15);
                switch (tileVal) {
                    case 0:
                        g.drawImage(mapImage, sX - (0 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawImage(mapImage, sX - (1 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(mapImage, sX - (2 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawImage(mapImage, sX - (3 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 4:
                        g.drawImage(mapImage, sX - (4 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        g.drawImage(mapImage, sX - (5 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        g.drawImage(mapImage, sX - (6 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 7:
                        g.drawImage(mapImage, sX - (7 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 8:
                        g.drawImage(mapImage, sX - (8 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 9:
                        g.drawImage(mapImage, sX - (9 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 10:
                        g.drawImage(mapImage, sX - (10 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 11:
                        g.drawImage(mapImage, sX - (11 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 12:
                        g.drawImage(mapImage, sX - (12 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 13:
                        g.drawImage(mapImage, sX - (13 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 14:
                        g.drawImage(mapImage, sX - (14 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 15:
                        g.drawImage(mapImage, sX - (15 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 16:
                        g.drawImage(mapImage, sX - (16 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 17:
                        g.drawImage(mapImage, sX - (17 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 18:
                        g.drawImage(mapImage, sX - (18 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 19:
                        g.drawImage(mapImage, sX - (19 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 20:
                        g.drawImage(mapImage, sX - (20 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 21:
                        g.drawImage(mapImage, sX - (21 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 22:
                        g.drawImage(mapImage, sX - (22 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 23:
                        g.drawImage(mapImage, sX - (23 * 15), sY, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                g.setClip(0, 0, getWidth(), getHeight());
            }
        }
    }

    // rolls the outcome of an attack: for the hero into hitFlag, for a mob into its flag
    void updateHitFlag(int actorIndex, boolean heroAttacks) {
        // The roll runs from 1 to 100 inclusive.
        rand = randomInt(1, 100 + 1);

        if (heroAttacks) {
            hitChance = getAgility();

            if (state == 24)
                charDef = getBossAgility(actors[0].monsterId);
            else
                charDef = getMobAgility(actors[actorIndex].monsterId);


            // Outcome 3 when the roll is at or below the table value at agility+20.
            if (rand <= readByte(gameData.hitChances, hitChance + 20))
                hitFlag = 3;
            else {
                // Outcome 1 when the roll is at or below table[agility] + 75 - table[defence+10].
                // For example, table values 30 and 20 give 30+75-20 = 85, so rolls 11..85 are
                // outcome 1 if table[agility+20] is 10.
                if (rand <= readByte(gameData.hitChances, hitChance) + 75 -
                        readByte(gameData.hitChances, charDef + 10)) {
                    hitFlag = 1;
                } else {
                    hitFlag = 2;
                }
            }
            // Only this branch records which actor is targeted. drawEnemyHpBar and drawHitEffect
            // read targetMob.
            targetMob = actorIndex;
        } else {
            // The mob branch swaps roles: the mob's value indexes the table, and the hero's agility
            // acts as the defence term. The result goes into mobHitFlags instead of hitFlag.
            if (state == 24)
                hitChance = getBossAgility(actors[0].monsterId);
            else
                hitChance = getMobAgility(actors[actorIndex].monsterId);

            // the bosses of regions 2 and 3 have 10 and 16: the row of ten stops at its last entry
            if (rand <= readByte(gameData.hitChances, Math.min(hitChance, 9) + 20))
                mobHitFlags[actorIndex] = 3;
            else {
                if (rand <= readByte(gameData.hitChances, hitChance) + 75 -
                        readByte(gameData.hitChances, getAgility() + 10)) {
                    mobHitFlags[actorIndex] = 1;
                } else {
                    mobHitFlags[actorIndex] = 2;
                }
            }
            System.out.println(" HitFlagMob[iNdx] = " + mobHitFlags[actorIndex]);

        }
        rand = 0;
    }

    /**
     * inventory holds counts in slots 0..9 and item ids in slots 10..19, paired by position. Id 0
     * means no item, so it is rejected. When priced, gold is only compared against the price, not
     * changed. messageId is set to a shop message number on each failure.
     */
    boolean addSlotItem(int item, boolean priced) {
        if (item == 0) return false;

        if (priced)
            if (gameData.itemPrices[item] > gold) {
                messageId = 8;
                return false;
            }

        for (colIdx = 0; colIdx < 10; colIdx++) {
            itemId = inventory[10 + colIdx];
            if (itemId == item) {
                itemId = inventory[colIdx];
                // A stack holds at most 99.
                if (itemId == 99) {
                    messageId = 19;
                    return false;
                }
                inventory[colIdx] = itemId + 1;
                inventory[10 + colIdx] = item;
                return true;
            }
        }
        // Otherwise the first completely empty pair takes the item with count 1; a full inventory
        // shows message 1.
        for (colIdx = 0; colIdx < 10; colIdx++) {
            if ((inventory[colIdx] == 0) && (inventory[10 + colIdx] == 0)) {
                inventory[colIdx] = 1;
                inventory[10 + colIdx] = item;
                return true;
            }
        }
        messageId = 1;
        return false;
    }


    /**
     * Only messageId values 1..21 show a message, taken from shopMessages[messageId]. Codes 14, 16
     * and 19 use a taller box and also print the following entry as a second line, so
     * shopMessages must have an entry at messageId+1.
     */
    void drawMessageBox(Graphics g) {
        if (messageId > 0 && messageId < 22) {
            g.setColor(0xFFFFFF);
            if ((messageId == 14) || (messageId == 16) || (messageId == 19)) {
                drawFrame(g, 5, getHeight() - 50, getWidth() - 10, 45);

                g.drawString(gameData.shopMessages[messageId], offsetX2 + 60, getHeight() - 40, Graphics.HCENTER | Graphics.TOP);
                g.drawString(gameData.shopMessages[messageId + 1], offsetX2 + 60, getHeight() - 25, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawFrame(g, 10, getHeight() - 40, getWidth() - 20, 30);

                g.drawString(gameData.shopMessages[messageId], offsetX2 + 60, getHeight() - 32, Graphics.HCENTER | Graphics.TOP);
            }
            // Code 7 asks yes or no. The cursor sits at x 120 when confirmed and at 92 otherwise,
            // both offset by blinkPhase.
            if (messageId == 7) { // yes / no
                try {
                    if (selectImage == null)
                        selectImage = Image.createImage("/villagesel.png");
                } catch (Exception e) {
                    System.out.println("villagesel img error" + e);
                }
                if (confirmed) {
                    drawClippedImage(g, selectImage,
                            120 + blinkPhase,
                            getHeight() - 32, 0, 0, 12, 14);
                } else
                    drawClippedImage(g, selectImage,
                            92 + blinkPhase,
                            getHeight() - 32, 0, 0, 12, 14);
            }
        }
    }

    //logo рисование
    void drawLogoFrame(Graphics g, int type, int logoY) {
        // Draws the title frame: a 3 by 7 grid of background tiles, top and bottom strips, side
        // strips and four corners, with the right-hand ones mirrored. Type 0 adds the logo at
        // logoY and a caption near the bottom.
        try {
            if (logoImage == null)
                logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println("logo img error" + e);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {// заполнение
                drawClippedImage(g, logoImage, i * 69, j * 31, 130, 0, 69, 31);
            }
        }
        for (int i = 0; i < 7; i++) {
            drawClippedImage(g, logoImage, i * 28, 0, 0, 51, 28, 7);
            drawClippedImage(g, logoImage, i * 28, getHeight() - 7, 0, 51, 28, 7);
        }
        for (int i = 0; i < 8; i++) {
            drawClippedImage(g, logoImage, 0, i * 26, 187, 31, 7, 26);
            drawClippedImage(g, logoImage, getWidth() - 7, i * 26, 187, 31, 7, 26);
        }
        drawClippedImage(g, logoImage, 0, 0, 130, 31, 28, 27);
        drawClippedImage(g, logoImage, 0, getHeight() - 27, 158, 31, 28, 27);
        drawFlippedImage(g, logoImage, getWidth() - 28, 0, 130, 31, 28, 27, 199);
        drawFlippedImage(g, logoImage, getWidth() - 28, getHeight() - 27, 158, 31, 28, 27, 199);

        if (type == 0) {
            drawClippedImage(g, logoImage, 18, logoY, 0, 0, 130, 50);
            drawClippedImage(g, logoImage, 19, 170, 0, 60, 137, 9);
        }
    }

    /**
     * Draws str in shadowColor one pixel down and right, then in normalColor on top; anchor 4|16
     * is LEFT|TOP.
     */
    void drawShadowText(Graphics g, int x, int y, int normalColor, int shadowColor, String str) {
        g.setColor(shadowColor);
        g.drawString(str, x + 1, y + 1, 4 | 16);
        g.setColor(normalColor);
        g.drawString(str, x, y, 4 | 16);
    }


    void drawHud(Graphics g) {
        g.setColor(0x000000);

        drawClippedImage(g, hudImage, 0, getHeight() - 28, 0, 0, 88, 28);
        drawFlippedImage(g, hudImage, 88, getHeight() - 28, 0, 0, 88, 28, 95);
        g.setColor(0xFF, 0x00, 0x00);
        // The HP bar is 31 pixels long at full HP and grows leftwards from x 70. Example: 5 of 10
        // HP draws 15 pixels from x 55. maxHp and maxMp must not be 0.
        g.fillRect(70 - 31 * curHp / maxHp, getHeight() - 8,
                31 * curHp / maxHp, 4);
        g.setColor(0x00, 0x00, 0xFF);
        // The MP bar grows rightwards from x 106.
        g.fillRect(106, getHeight() - 8,
                31 * curMp / maxMp, 4);

        // Each nonzero entry of emblems lights one 6x5 indicator.
        if (emblems[0] != 0)
            drawClippedImage(g, hudImage, 76, getHeight() - 14, 89, 1, 6, 5);
        if (emblems[1] != 0)
            drawClippedImage(g, hudImage, 85, getHeight() - 10, 89, 7, 6, 5);
        if (emblems[2] != 0)
            drawClippedImage(g, hudImage, 94, getHeight() - 14, 89, 13, 6, 5);


    }

    /**
     * heroFrame picks an animation frame. Frames 6..11 are mirrored copies of the source
     * rectangles used by frames 18..23. Each frame has its own x/y offset, so sprites of different
     * widths line up on the same anchor. A value above 23 draws nothing.
     */
    void drawCharacter(Graphics g) {
        try {
            if (characterImage == null)
                characterImage = Image.createImage("/character.png");
        } catch (Exception e) {
            System.out.println("Char img error" + e);
        }

        // rowIdx is set to 0, so it adds nothing to the y positions below.
        rowIdx = 0;
        switch (heroFrame) {
            case 0:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 5, 152, 0, 19, 24);
                break;
            case 1:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 5, 171, 0, 16, 24);
                break;
            case 2:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 7, 187, 0, 17, 26);
                break;
            case 3:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 7, 204, 0, 22, 24);
                break;
            case 4:
                drawClippedImage(g, characterImage, baseX - 1,
                        baseY + rowIdx - 6, 226, 0, 18, 25);
                break;
            case 5:
                drawClippedImage(g, characterImage, baseX - 16,
                        baseY + rowIdx - 4, 244, 0, 32, 23);
                break;
            case 6:
                drawFlippedImage(g, characterImage, baseX - 1,
                        baseY + rowIdx - 5, 0, 0, 17, 24, 0x1A2);
                break;
            case 7:
                drawFlippedImage(g, characterImage, baseX - 1,
                        baseY + rowIdx - 5, 17, 0, 19, 24, 0x1A2);
                break;
            case 8:
                drawFlippedImage(g, characterImage, baseX - 1,
                        baseY + rowIdx - 6, 36, 0, 20, 25, 0x1A2);
                break;
            case 9:
                drawFlippedImage(g, characterImage, baseX + 2,
                        baseY + rowIdx - 5, 56, 0, 26, 24, 0x1A2);
                break;
            case 10:
                drawFlippedImage(g, characterImage, baseX + 2,
                        baseY + rowIdx - 5, 82, 0, 37, 24, 0x1A2);
                break;
            case 11:
                drawFlippedImage(g, characterImage, baseX + 2,
                        baseY + rowIdx - 9, 119, 0, 33, 28, 0x1A2);
                break;
            case 12:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 5, 276, 0, 17, 24);
                break;
            case 13:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 6, 293, 0, 17, 25);
                break;
            case 14:
                drawClippedImage(g, characterImage, baseX,
                        baseY + rowIdx - 5, 310, 0, 16, 24);
                break;
            case 15:
                drawClippedImage(g, characterImage, baseX - 3,
                        baseY + rowIdx - 6, 326, 0, 18, 26);
                break;
            case 16:
                drawClippedImage(g, characterImage, baseX - 2,
                        baseY + rowIdx - 6, 344, 0, 17, 28);
                break;
            case 17:
                drawClippedImage(g, characterImage, baseX - 2,
                        baseY + rowIdx - 4, 361, 0, 33, 23);
                break;
            case 18:
                drawClippedImage(g, characterImage, baseX - 1,
                        baseY + rowIdx - 5, 0, 0, 17, 24);
                break;
            case 19:
                drawClippedImage(g, characterImage, baseX - 3,
                        baseY + rowIdx - 5, 17, 0, 19, 24);
                break;
            case 20:
                drawClippedImage(g, characterImage, baseX - 4,
                        baseY + rowIdx - 6, 36, 0, 20, 25);
                break;
            case 21:
                drawClippedImage(g, characterImage, baseX - 11,
                        baseY + rowIdx - 5, 56, 0, 26, 24);
                break;
            case 22:
                drawClippedImage(g, characterImage, baseX - 20,
                        baseY + rowIdx - 5, 82, 0, 37, 24);
                 break;
            case 23:
                drawClippedImage(g, characterImage, baseX - 18,
                        baseY + rowIdx - 9, 119, 0, 33, 28);
                 break;
                 
        }
        // During attacks and casts each drawn frame advances the pose, and update waits for this
        // count to reach the end frame.
        if (command >= 241 && command <= 248) {
            heroFrame++;
        }

    }//draw char

    //новый мир
    void enterChapter(int newState, int chapter, int cell) {
        // A newState of 0 keeps the current state. The chapter table gives the map size and tile
        // offset, and the hero is then placed on cell.
        if (newState != 0) state = newState;
        chapterIndex = chapter;

        loadMap(chapters[chapterIndex].width,
                chapters[chapterIndex].height,
                chapterIndex);

        tileOffset = chapters[chapterIndex].tileOffset;

        setTileIndex(cell);
    }


    /**
     * Draws each active shot as a 10-pixel icon from characterImage.
     */
    void drawMarkers(Graphics g) {
        for (int i = 0; i < 3; i++) {
            if (shots[i].enabled) {
                drawClippedImage(g, characterImage,
                        shots[i].x,
                        shots[i].y, 394, 9, 10, 10);
            }
        }
    }

    // links the nodes into a ring: each one points to its neighbours
    void linkNodes(int limit) {
        // Links entries 0 to limit - 1 in a ring. Example: limit 4 gives 0-1-2-3 in both
        // directions, with 3 wrapping to 0 and 0 back to 3. limit must be at least 2.
        nodes[0].previous = limit - 1;
        nodes[0].next = 1;

        for (colIdx = 1; colIdx < (limit - 1); colIdx++) {
            nodes[colIdx].previous = colIdx - 1;
            nodes[colIdx].next = colIdx + 1;
        }
        nodes[limit - 1].previous = limit - 2;
        nodes[limit - 1].next = 0;
    }

    // floats the gained values next to the character for a few frames
    void drawGainEffect(Graphics g) {
        // Shown only after a kill; the level-up banner cancels it.
        if (!defeated) {
            return;
        }
        if (state == 18) {
            defeated = false;
            gainTimer = 0;
            return;
        }
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            System.out.println("DrawGainEffect " + e);
        }
        // In the lower two thirds of the screen the text floats up above the hero; near the top it
        // drifts down below the hero.
        if (baseY > getHeight() / 3) {
            drawClippedImage(g, fontImage, baseX - 6, baseY - 23 - gainTimer, 50, 0, 13, 7);
            drawClippedImage(g, fontImage, baseX + 7, baseY - 23 - gainTimer, 177, 0, 7, 7);
            if (gainValue >= 10) {
                // Digits are 5-pixel glyphs at x 5*d of font.png; experience is shown with up to
                // two digits and gold with up to three.
                drawClippedImage(g, fontImage, baseX + 14, baseY - 23 - gainTimer, 5 * (gainValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY - 23 - gainTimer, 5 * (gainValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, baseX + 14, baseY - 23 - gainTimer, 5 * gainValue, 0, 5, 7);
            }
            drawClippedImage(g, fontImage, baseX - 10, baseY - 15 - gainTimer, 160, 0, 24, 7);
            drawClippedImage(g, fontImage, baseX + 7, baseY - 15 - gainTimer, 177, 0, 7, 7);
            if (rewardValue >= 100) {
                drawClippedImage(g, fontImage, baseX + 14, baseY - 15 - gainTimer, 5 * (rewardValue / 100), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY - 15 - gainTimer, 5 * (rewardValue % 100 / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 24, baseY - 15 - gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else if (rewardValue < 100 && rewardValue >= 10) {
                drawClippedImage(g, fontImage, baseX + 14, baseY - 15 - gainTimer, 5 * (rewardValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY - 15 - gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, baseX + 14, baseY - 15 - gainTimer, 5 * rewardValue, 0, 5, 7);
            }
        } else {
            drawClippedImage(g, fontImage, baseX - 6, baseY + 38 + gainTimer, 50, 0, 13, 7);
            drawClippedImage(g, fontImage, baseX + 7, baseY + 38 + gainTimer, 177, 0, 7, 7);
            if (gainValue >= 10) {
                drawClippedImage(g, fontImage, baseX + 14, baseY + 38 + gainTimer, 5 * (gainValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY + 38 + gainTimer, 5 * (gainValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, baseX + 14, baseY + 38 + gainTimer, 5 * gainValue, 0, 5, 7);
            }
            drawClippedImage(g, fontImage, baseX - 10, baseY + 30 + gainTimer, 160, 0, 24, 7);
            drawClippedImage(g, fontImage, baseX + 7, baseY + 30 + gainTimer, 177, 0, 7, 7);
            if (rewardValue >= 100) {
                drawClippedImage(g, fontImage, baseX + 14, baseY + 30 + gainTimer, 5 * (rewardValue / 100), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY + 30 + gainTimer, 5 * (rewardValue % 100 / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 24, baseY + 30 + gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else if (rewardValue < 100 && rewardValue >= 10) {
                drawClippedImage(g, fontImage, baseX + 14, baseY + 30 + gainTimer, 5 * (rewardValue / 10), 0, 5, 7);
                drawClippedImage(g, fontImage, baseX + 19, baseY + 30 + gainTimer, 5 * (rewardValue % 10), 0, 5, 7);
            } else {
                drawClippedImage(g, fontImage, baseX + 14, baseY + 30 + gainTimer, 5 * rewardValue, 0, 5, 7);
            }
        }
        // The text lasts 16 frames.
        gainTimer++;
        if (gainTimer > 15) {
            defeated = false;
            gainTimer = 0;
        }
    }

    /**
     * In state 24 the bar follows actors[0] and is hidden when its action is 0.
     */
    void drawEnemyHpBar(Graphics g) {
        if (targetMob == NO_TARGET) {
            return;
        }
        if (state == 24) {
            hitChance = actors[0].hp;
            rand = getBossMaxHp(actors[0].monsterId);
            if (actors[0].action == 0) {
                return;
            }
        } else {
            hitChance = actors[targetMob].hp;
            rand = getMobMaxHp(actors[targetMob].monsterId);
        }
        g.setColor(0);
        g.drawRect(offsetX2 + 29, offsetY2 + 2, 61, 4);
        g.setColor(255, 0, 0);
        // The bar is 60px wide and right-aligned at offsetX2+90. For example, hp 30 of max 120
        // draws 15px starting at offsetX2+75. The max HP value must be nonzero.
        if (hitChance > 0) {
            g.fillRect(offsetX2 + 90 - 60 * hitChance / rand, offsetY2 + 3, 60 * hitChance / rand, 3);
        }
    }

    // draws the two equipped items and how many of each are in the inventory
    void drawEquippedItems(Graphics g) {
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            // ignored
        }
        for (rowIdx = 0; rowIdx < 2; rowIdx++) {
            // The two quick items are shown on the left and right, each with its stack count.
            slotItem = readByte(equipSlots, 3 + rowIdx);
            if (slotItem != 0) {
                drawItemIcon(g, 15 + rowIdx * 132, getHeight() - 21, slotItem);
                for (colIdx = 0; colIdx < 10; colIdx++) {
                    itemId = inventory[10 + colIdx];
                    if (itemId == slotItem) {
                        itemId = inventory[colIdx];
                        // Counts of 10 or more use two digits.
                        if (itemId >= 10) {
                            drawClippedImage(g, fontImage, 3 + rowIdx * 160, getHeight() - 9, itemId / 10 * 5, 0, 5, 7);
                            drawClippedImage(g, fontImage, 8 + rowIdx * 160, getHeight() - 9, itemId % 10 * 5, 0, 5, 7);
                            break;
                        }
                        if (rowIdx == 0) {
                            drawClippedImage(g, fontImage, 3, getHeight() - 9, itemId * 5, 0, 5, 7);
                            break;
                        }
                        drawClippedImage(g, fontImage, 168, getHeight() - 9, itemId * 5, 0, 5, 7);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The label is drawn only for the targeted actor, during commands 241..244, on the strike
     * frames 3, 9, 16 and 21. hitFlag 1 starts an effect with no label.
     */
    void drawHitEffect(Graphics g, int index) {
        if (targetMob == NO_TARGET) {
            return;
        }
        try {
            if (fontImage == null)
                fontImage = Image.createImage("/font.png");
        } catch (Exception e) {
            System.out.println("Effect Image " + e);
        }
        if (index == targetMob && command >= 241 && command <= 244
                && (heroFrame == 3 || heroFrame == 9 || heroFrame == 16 || heroFrame == 21)) {
            switch (hitFlag) {
                case 1:
                    playSound(6);
                    break;
                case 2:
                    drawClippedImage(g, fontImage, actors[index].screenX, actors[index].screenY - 15 - 5, 191, 0, 23, 12);
                    playSound(3);
                    break;
                case 3:
                    drawClippedImage(g, fontImage, actors[index].screenX, actors[index].screenY - 15 - 5, 214, 0, 37, 12);
                    playSound(6);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Switches to a new state and runs that state's entry setup. The previous state is kept in
     * previousState, and messageId and command are cleared on every switch, including a switch to
     * the same state.
     */
    void setState(int state)
    {
        previousState = this.state;
        this.state = state;
        messageId = 0;
        command = 0;
        switch (state)
        {
            case 2:
                selection = 0;
                // the title's dialog starts closed; steps in the field leave focusIndex at IDLE
                focusIndex = 0;
                deltaY = 0;
                deltaX = 0;
                // The title animation restarts.
                frameIndex = 3;
                // State 2 plays sound 0 and links the nodes for six entries, so each menu entry's
                // previous and next neighbours are ready before drawMenuSelect reads
                // nodes[selection].
                playSound(0);
                linkNodes(6);
                break;

            case 4:
            case 5:
            case 6:
                combo = 0;
                // The option pages start their animation and combo from 0.
                animTick = 0;
                frameIndex = 0;
                break;

            case 12:
            case 26:
                hitFlag = 0;
                loopIndex = 6;
                confirmed = false;
                break;
            case 13:
                linkNodes(4);
                // Entering state 13 brings back the region saved when state 17 or 24 was entered,
                // so the map reopens on the last chosen entry.
                selection = region;
                heroFrame = 12;
                break;
            case 14:
                playSound(5);
                linkNodes(4);
                break;
            case 15:
                // Only KEY_1 and KEY_2 set shopMode. Any other key leaves shopMode at its
                // previous value.
                switch(lastKey){
                    case KEY_1:
                        shopMode=1;
                        break;
                    case KEY_2:
                        shopMode=2;
                        break;
                }
                gridCol = 0;
                centerY = 0;
                cursorSlot = 0;
                break;
            case 17:
                // The selection picks the chapter to enter. A selection outside 1 to 3 enters
                // nothing, but region is still set from it and selection is still reset to 0.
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
                heroFrame = 0;
                region = selection;
                selection = 0;
                break;
            case 21:
                // Worked example: selection 2 with emblems 4 and 5 gives (2 - 1) * 3 + 9 = 12. This
                // shopRow is later passed to drawShopPanel while pausedState is 15.
                shopRow = (selection - 1) * 3
                        + (emblems[0] + emblems[1]);
                break;
            case 24:
                region = selection;
                // The region is taken from the selection before it is cleared, so drawLoading with
                // mapType 30 can repeat the same enterChapter call later.
                switch (region) {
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
                heroFrame = 0;
                selection = 0;
                effectCounter = 0;
                break;
            case 28:
                loopIndex = 0;
                // blinkPhase is 1 or -1, so frameIndex is 1 or -1 here, and drawTransition draws a
                // full-width band that widens from the centre. loopIndex 0 is the band's starting
                // half height.
                frameIndex = blinkPhase % 2;
                break;
            case 29:
                frameCount = 0;
                break;
        }
        System.gc();
    }

    void drawSplash(Graphics graphics) {
        drawLogoFrame(graphics, 0,
                offsetY2 + 26);
        // selection counts frames here; after 41 frames, about four seconds, the title opens.
        selection++;

        if (selection > 40) {
            state = 2;
            selection = 0;
            itemId = 0;

            // loadGame restores the saved sound setting.
            loadGame();
            try {
                if (menuImage == null) {
                    menuImage = Image.createImage("/menu.png");
                }
            } catch (Exception e) {
            }
            playSound(0);
        }
    }

    /**
     * The main menu shows the selected label in white, with its previous and next
     * neighbours in grey above and below. Other focus values show the save-slot dialog instead.
     */
    void drawMenuSelect(Graphics graphics) {

        // itemId cycles from 0 to 3, one step every third frame.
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

        // The menu block is centred 26 pixels below the middle of the screen.
        centerY = (getHeight() + 52) / 2;
        deltaY = 0;
        deltaX = 0;

        // text color
        graphics.setColor(0xffffff);
        switch (focusIndex) {
        case 0:
            drawFrame(graphics, 43, centerY - 10, 90, 25);
            graphics.setColor(0x777777);
            graphics.drawString(gameData.mainMenuLabels[nodes[selection].previous], offsetX2
                    + 60, centerY - 24,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xffffff);
            graphics.drawString(gameData.mainMenuLabels[selection], offsetX2
                    + 60, centerY - 3,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0x777777);
            graphics.drawString(gameData.mainMenuLabels[nodes[selection].next], offsetX2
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
            // The dialog draws three lines from saveMessages; dialogs 1 and 2 add the yes/no
            // cursor on the left or the right.
            drawFrame(graphics, 23, 100, 130, 60);
            switch (focusIndex) {
            case 1:
                graphics.drawString(gameData.saveMessages[0], screenCenterX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[1], screenCenterX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[2], screenCenterX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                drawClippedImage(graphics, selectImage, 45 + blinkPhase, 138,
                        0, 0, 12, 14);
                break;
            case 2:
                graphics.drawString(gameData.saveMessages[0], screenCenterX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[1], screenCenterX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[2], screenCenterX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                drawFlippedImage(graphics, selectImage, 120 + blinkPhase, 138,
                        0, 0, 12, 14, 26);
                break;
            case 3:
                graphics.drawString(gameData.saveMessages[3], screenCenterX, 108,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[4], screenCenterX, 123,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.saveMessages[5], screenCenterX, 138,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * Draws option pages 4 (intro text), 5 (sound) and 6 (key diagram) over the title frame.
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
                // Page 4 lists 11 lines of introText, 15 pixels apart.
                for (int i = 0; i < 11; i++) {
                    graphics.drawString(gameData.introText[i], screenCenterX,
                            25 + 15 * i, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            break;

        case 5:
            graphics.drawString("音效", screenCenterX - 20, screenCenterY, Graphics.TOP
                    | Graphics.HCENTER);
            // The icon shows the current sound setting.
            if (soundOn != 0) {

                drawClippedImage(graphics, menuImage, screenCenterX + 28, screenCenterY - 2,
                        71, 0, 25, 16);
            } else {
                drawClippedImage(graphics, menuImage, screenCenterX + 30, screenCenterY - 2,
                        96, 0, 25, 16);
            }

            break;
        case 6:
            // the selected part blinks
            switch (optionIndex) {
            // Each part blinks while selected and is drawn steadily otherwise; the six switches
            // cover parts 0 to 5.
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

            // Fixed parts of the key diagram, drawn on every frame.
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
            // Each part has two lines of help, keyHelp[2n] and keyHelp[2n + 1].
            switch (optionIndex) {
            case 0:
                graphics.drawString(gameData.keyHelp[0], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[1], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                graphics.drawString(gameData.keyHelp[2], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[3], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                graphics.drawString(gameData.keyHelp[4], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[5], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;

            case 3:
                graphics.drawString(gameData.keyHelp[6], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[7], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 4:
                graphics.drawString(gameData.keyHelp[8], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[9], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            case 5:
                graphics.drawString(gameData.keyHelp[10], screenCenterX, 148,
                        Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(gameData.keyHelp[11], screenCenterX, 163,
                        Graphics.TOP | Graphics.HCENTER);
                break;
            }
            break;
        }
    }

    /**
     * Draws one part of the key diagram from menu.png relative to (x, y); mirrored pieces pass the
     * sheet width 122.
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
        // Each of the four entries is drawn as a large marker when selected and a small one
        // otherwise, and the region name is shown below the map.
        drawClippedImage(graphics, worldMapImage, 43, 5 + offsetY2, 0, 0, 89, 62);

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
    
   /**
    * Draws the town picture, the cursor over the selected building and the entry's name from
    * townMenuLabels.
    */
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
        // The cursor bobs two pixels with blinkPhase over the selected building.
        switch (selection) {
        case 0:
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
        if (state == 21 || state == 20) {
            centerY = 0;
            gridCol = 0;
            selection = 0;
        }
    }

    void drawScene(Graphics graphics) {
        // The step runs before drawing, so each frame shows the state just computed.
        update();
        drawWorld(graphics);
        // While in state 13, the selection is forced back to the saved region every frame.
        if (state == 13) {
            selection = region;
        }
    }
    
    void drawLevelUp(Graphics graphics) {
        drawWorld(graphics);
        try {
            if (fontImage == null) {
                fontImage = Image.createImage("/font.png");
            }
        } catch (Exception e) {
        }
        // The banner rises 2 pixels per frame from 50 pixels above the hero and returns to the
        // dungeon once animTick passes 30, after 17 frames.
        drawClippedImage(graphics, fontImage, baseX + offsetX2 - 6, (baseY - 20 - 30)
                + offsetY2 - animTick, 60, 0, 28, 11);
        if (animTick > 30) {
            animTick = 0;
            state = 17;
        } else {
            animTick += 2;
        }
    }
    
   /**
    * Draws the screen held in pausedState underneath the pause bar. Any pausedState value outside
    * the listed cases leaves only the bar.
    */
   void drawPauseMenu(Graphics graphics) {

        // Draws the paused screen underneath. For the field and the boss room this also runs the
        // parts of their logic that live in the draw methods, such as death countdowns and
        // projectile movement.
        switch (pausedState) {
        case 13:
            drawWorldMap(graphics);
            break;
        case 14:
            drawVillageMenu(graphics);
            break;
        case 15:
            drawShopPanel(graphics, shopRow);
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
            switch (pauseCursor) {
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
        // The highlight moves 22 pixels for each pauseCursor step, matching the 22-pixel spacing of
        // the icons.
        fillRectColor(graphics, 8 + pauseCursor * 22, (getHeight() - 23), 22, 23, 0xcee7f7);

        // The three pause icons are 20 pixels wide and placed 22 pixels apart.
        for (int i = 0; i < 3; i++) {
            drawClippedImage(graphics, pauseImage, 9 + i * 22, (getHeight() - 22), i * 20,
                    0, 20, 20);
        }
    }

    /**
     * Picks the chapter entry from mapType and region. Any pair not listed changes only mobTotal,
     * loadCounter and command. The heroFrame values are set only together with the listed
     * chapter entries, except for mapTypes 4, 5, 8, 9 and 30, which set heroFrame before
     * checking region.
     */
    void drawLoading(Graphics graphics) {
        // The text shows for one frame, since the map switch happens in this same call.
        graphics.drawString("载入中...", 60, screenCenterY, Graphics.TOP | Graphics.HCENTER);
        mobTotal = 0;
        loadCounter = 0;
        // Example: a type 3 tile in region 1 loads chapter 1 and puts the hero on cell 238, facing
        // left.
        switch (mapType) {
        case 2:
            switch (region) {
            case 1:
                heroFrame = 6;
                enterChapter(17, 0, 73);
                break;
            case 2:
                heroFrame = 6;
                enterChapter(17, 5, 73);
                break;
            case 3:
                heroFrame = 12;
                enterChapter(17, 13, 54);
                break;
            }
            break;
        case 3:
            switch (region) {
            case 1:
                enterChapter(17, 1, 238);
                heroFrame = 18;
                break;
            case 2:
                enterChapter(17, 6, 82);
                heroFrame = 18;
                break;
            case 3:
                enterChapter(17, 14, 882);
                heroFrame = 0;
                break;
            }
            break;
        case 4:
            heroFrame = 18;
            switch (region) {
            case 1:
                enterChapter(17, 1, 82);
                break;
            case 2:
                enterChapter(17, 5, 82);
                break;
            }
            break;
        case 5:
            heroFrame = 6;
            switch (region) {
            case 1:
                enterChapter(17, 2, 553);
                break;
            case 2:
                enterChapter(17, 7, 145);
                break;
            }
            break;
        case 6:
            switch (region) {
            case 1:
                enterChapter(17, 3, 145);
                heroFrame = 6;
                break;
            case 2:
                enterChapter(17, 7, 42);
                heroFrame = 12;
                break;
            }
            break;
        case 7:
            switch (region) {
            case 1:
                enterChapter(17, 2, 550);
                heroFrame = 18;
                break;
            case 2:
                enterChapter(17, 10, 293);
                heroFrame = 0;
                break;
            }
            break;
        case 8:
            heroFrame = 18;
            switch (region) {
            case 1:
                enterChapter(17, 4, 82);
                break;
            case 2:
                enterChapter(17, 7, 166);
                break;
            }
            break;
        case 9:
            heroFrame = 6;
            switch (region) {
            case 1:
                enterChapter(17, 2, 73);
                break;
            case 2:
                enterChapter(17, 8, 145);
                break;
            }
            break;
        case 10:
            switch (region) {
            case 2:
                enterChapter(17, 8, 42);
                heroFrame = 12;
                break;
            }
            break;
        case 11:
            switch (region) {
            case 2:
                enterChapter(17, 9, 137);
                heroFrame = 0;
                break;
            }
            break;
        case 12:
            switch (region) {
            case 2:
                enterChapter(17, 10, 73);
                heroFrame = 6;
                break;
            }
            break;
        case 13:
            switch (region) {
            case 2:
                enterChapter(17, 11, 166);
                heroFrame = 18;
                break;
            }
            break;
        case 14:
            switch (region) {
            case 2:
                enterChapter(17, 12, 82);
                heroFrame = 18;
                break;
            }
            break;
        case 15:
            switch (region) {
            case 2:
                enterChapter(17, 11, 145);
                heroFrame = 6;
                break;
            }
            break;
        // Type 30 leads to the boss: it loads the region's boss map in state 24, as setState(24)
        // does.
        case 30:
            heroFrame = 0;
            switch (region) {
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
        // command is cleared so the hero starts idle on the new map.
        command = 0;
    }


    void drawGameOver(Graphics graphics)
    {
	graphics.setFont(endFont);
	// The text drops 5 pixels per frame and is clamped 12 pixels above screenCenterY, so it settles
	// instead of leaving the screen.
	if(centerY >= screenCenterY - 12)
	    {
		centerY = screenCenterY - 12;
	    }
	graphics.setColor(0xffffff);
	graphics.drawString("游戏结束", screenCenterX, centerY, Graphics.TOP | Graphics.HCENTER);
	centerY += 5;

    }
    // 商店面板
    void drawShopPanel(Graphics graphics, int row) {

	try {
	    if (statusImage == null) {
		statusImage = Image.createImage("/status.png");
	    }
	} catch (Exception e) {
	    System.out.println("Step_Shop " + e);
	}

	// Each border is drawn twice, one pixel apart, to make it two pixels thick.
	graphics.setColor(192, 128, 0);
	graphics.drawRect(offsetX2 + 2, offsetY2 + 3, 118, 44);
	graphics.drawRect(offsetX2 + 3, offsetY2 + 4, 116, 42);
	graphics.drawRect(offsetX2 + 66, offsetY2 + 46, 54, 17);
	graphics.drawRect(offsetX2 + 67, offsetY2 + 47, 52, 15);
	graphics.drawRect(offsetX2 + 2, offsetY2 + 62, 118, 48);
	graphics.drawRect(offsetX2 + 3, offsetY2 + 63, 116, 46);
	// deltaX first serves as the x origin of the item grid, 34 pixels right of the panel. It
	// is reused for the selected item id further down.
	deltaX = offsetX2 + 34;
	drawClippedImage(graphics, statusImage, offsetX2, offsetY2 + 3, 0, 11, 31, 48);

	// Rows 0 to 2 and rows 3 to 5 show different keeper pictures.
	switch (row) {
	    case 0:
	    case 1:
	    case 2:
		drawClippedImage(graphics, statusImage, offsetX2 + 9, offsetY2 + 20, 82, 25, 17, 17);
		break;

	    case 3:
	    case 4:
	    case 5:
		drawClippedImage(graphics, statusImage, offsetX2 + 9, offsetY2 + 20, 82, 42, 17, 17);
		break;

	    default:
		break;
	}

	// The grid has two rows of five 17-pixel cells, at y+10 and y+30. In buy mode (shopMode 1) cells
	// come from the shop's shopItems row. In sell/equip mode inventory[0..9] holds counts and
	// inventory[10..19] the item ids of the same slots.
	for (loopIndex = 0; loopIndex < 5; loopIndex++) {
	    if (shopMode == 1) {
		itemId = gameData.shopItems[row][loopIndex];
		if (itemId > 0) {
		    drawItemIcon(graphics,
			    deltaX + loopIndex * 17,
			    offsetY2 + 10,
			    itemId);
		}
	    } else if (shopMode == 2 || shopMode == 3) { // 出售或装备
		if (inventory[loopIndex] != 0) { // 如果已拥有道具
		    drawItemIcon(graphics,
			    deltaX + loopIndex * 17,
			    offsetY2 + 10,
			    inventory[10 + loopIndex]);
		}
	    }
	}
	for (loopIndex = 5; loopIndex < 10; loopIndex++) {
	    if (shopMode == 1) {
		itemId = gameData.shopItems[row][loopIndex];
		if (itemId > 0) {
		    drawItemIcon(graphics,
			    deltaX + (loopIndex - 5) * 17,
			    offsetY2 + 30,
			    itemId);
		}
	    } else if (shopMode == 2 || shopMode == 3) { // 出售或装备
		if (inventory[loopIndex] != 0) { // 如果已拥有道具
		    drawItemIcon(graphics,
			    deltaX + (loopIndex - 5) * 17,
			    offsetY2 + 30,
			    inventory[10 + loopIndex]);
		}
	    }
	}

	// 显示持有的钱
	drawClippedImage(graphics, statusImage, offsetX2 + 70, offsetY2 + 49, 63, 44, 10, 11);
	graphics.setColor(0xffffff);
	graphics.drawString("" + gold + "G", offsetX2 + 118, offsetY2 + 49, 24);
	// 物品栏光标框
	graphics.setColor(0xc0c0c0);
	// (getHeight() - 106) / 2 equals offsetY2, so the box frames the cell at gridCol, centerY.
	graphics.drawRect(deltaX + gridCol * 17 - 1, 10 + centerY * 20 - 1 + (getHeight() - 106) / 2, 16, 16);

	// 取得当前物品编号，打印物品名称
	if (shopMode == 1) {
	    // From here on, deltaX holds the id of the item under the cursor.
	    deltaX = gameData.shopItems[row][cursorSlot];
	} else {

	    deltaX = inventory[10 + cursorSlot];
	}

	graphics.drawString("" + gameData.itemNames[deltaX],
		offsetX2 + 12, 68 + (getHeight() - 106) / 2, Graphics.TOP | Graphics.LEFT);

	// 显示持有数 - 仅购买时（选择1）
	if (shopMode == 1) {
	    // In buy mode, the number already owned of this item is shown.
	    for (loopIndex = 0; loopIndex < 10; loopIndex++) {
		if (deltaX == inventory[10 + loopIndex]) {
		    if (inventory[loopIndex] != 0) {
			graphics.drawString("x" + inventory[loopIndex],
				offsetX2 + 120 - 5, offsetY2 + 68, Graphics.TOP | Graphics.RIGHT);
		    }
		}
	    }
	}
	// 对于出售和装备模式，仅显示当前项目的数量
	if (shopMode == 2 || shopMode == 3) {
	    graphics.drawString("x" + inventory[cursorSlot],
		    offsetX2 + 120 - 5, offsetY2 + 68, Graphics.TOP | Graphics.RIGHT);
	}

	// 打印价格
	infoText = "" + gameData.itemPrices[deltaX];

	// Selling shows half the price, rounded down.
	if (shopMode == 2) {
	    goldAmount = gameData.itemPrices[deltaX] / 2;	// 出售价为一半
	    infoText = "" + goldAmount;
	}

	graphics.drawString(infoText, offsetX2 + 120 - 5, 146, Graphics.TOP | Graphics.RIGHT);

	// 显示效果
	if (getItemKind(deltaX) == 1) {
	    // Kind 1 items show their required level with attack and intellect, kind 2 items their
	    // level with defence and magic defence, and other items their effect label and amount with
	    // a unit.
	    graphics.drawString(getItemLevel(deltaX) + "级" + "以上",
		    offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
	    graphics.drawString("攻击+" + getItemPower(deltaX)
		    + " 智力+" + getItemEffect(deltaX),
		    offsetX2 + 10, 146, Graphics.TOP | Graphics.LEFT);
	} else if (getItemKind(deltaX) == 2) {
	    graphics.drawString(getItemLevel(deltaX) + "级" + "以上", offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
	    graphics.drawString("防御+" + getItemPower(deltaX)
		    + " 魔免+" + getItemEffect(deltaX),
		    offsetX2 + 10, 146, Graphics.TOP | Graphics.LEFT);
	} else {
	    // An empty cell (id 0) shows no effect.
	    if (deltaX != 0) {
		deltaY = getItemEffect(deltaX);

		// 设置增加项目
		if (deltaY == 24 || deltaY == 25 || deltaY == 28 || deltaY == 29) {
		    infoText = "" + getItemAmount(deltaX) + "%";
		} else if (deltaY == 26 || deltaY == 27) {
		    infoText = "" + getItemAmount(deltaX) + "Sec";
		} else if (deltaY == 30) {
		    infoText = "";
		} else {
		    infoText = "" + getItemAmount(deltaX);
		}

		// bonusLabels is indexed by effect - 20; example: effect 24 uses entry 4.
		deltaY -= 20;

		graphics.drawString(gameData.bonusLabels[deltaY], offsetX2 + 10, 133, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(infoText, offsetX2 + 120 - 5, 133, Graphics.TOP | Graphics.RIGHT);

	    }
	}

	// 标出已装备的物品
	if (shopMode == 3) {
	    // Only the first five equipment slots are marked, each on the first inventory cell holding
	    // that id.
	    deltaX = offsetX2 + 34;
	    graphics.setColor(0xff0000);
	    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
		itemId = equipSlots[loopIndex];
		if (itemId == 0) {
		    continue;
		}
		for (innerIndex = 0; innerIndex < 10; innerIndex++) {
		    frameIndex = inventory[10 + innerIndex];
		    if (frameIndex == itemId) {
			graphics.drawString("E",
				deltaX + (innerIndex % 5) * 17 + 16,
				offsetY2 + 10 + (innerIndex / 5) * 20 + 8,
				Graphics.TOP | Graphics.RIGHT);
			break; // 只显示一个E
		    }
		}
	    }

	}

	graphics.setColor(0xffffff);
	// In state 21 the buy/sell/back choice is drawn over the panel.
	if (state == 21) {
	    drawFrame(graphics, offsetX2 + 33, offsetY2 + 24, 58, 57);
	    graphics.drawString("1.  " + gameData.townMenuLabels[5],
		    offsetX2 + 33 + 10,
		    offsetY2 + 24 + 10,
		    Graphics.TOP | Graphics.LEFT);

	    graphics.drawString("2.  " + gameData.townMenuLabels[6],
		    offsetX2 + 33 + 10,
		    offsetY2 + 24 + 24,
		    Graphics.TOP | Graphics.LEFT);

	    graphics.drawString("3.  " + gameData.townMenuLabels[3],
		    offsetX2 + 33 + 10,
		    offsetY2 + 24 + 38,
		    Graphics.TOP | Graphics.LEFT);
	}
    }

    // --------------------------------------------------------------------------------------
    // 在物品栏中显示道具图标
    // --------------------------------------------------------------------------------------
    void drawItemIcon(Graphics graphics, int x, int y, int index) {

	try {
	    if (itemImage == null) {
		itemImage = Image.createImage("/item.png");
	    }
	} catch (Exception e) {
	}

	// Item id n is the nth 15-pixel icon of item.png, with id 1 at x 0.
	drawClippedImage(graphics, itemImage, x, y, (index - 1) * 15, 0, 15, 15);

    }
    // 显示角色状态的主画面-----------------------------------------------

    void drawStatusScreen(Graphics graphics) {

        try {
            if (statusImage == null) {
                statusImage = Image.createImage("/status.png");
            }
            if (characterImage == null) {
                characterImage = Image.createImage("/character.png");
            }
        } catch (Exception e) {
            System.out.println("Status Image " + e);
        }

        drawClippedImage(graphics, statusImage, offsetX2 + 10, 20, 0, 0, 99, 11);
        graphics.setFont(smallFont);
        drawFrame(graphics, 47, 40, 80, 160);

        drawClippedImage(graphics, statusImage, 12, 40, 0, 11, 31, 48);
        drawClippedImage(graphics, characterImage, 18, 54, 326, 0, 18, 26);

	// 累计到当前级别所需的经验
	gridCol = 0;
        // Same threshold as in gainExperience: the sum of expThresholds entries 0 to level.
        for (loopIndex = 0; loopIndex < level + 1 && loopIndex < 15; loopIndex++) {
            gridCol += readInt(gameData.expThresholds, loopIndex);
        }

        graphics.setColor(0xffffff);
        graphics.drawString("级别 " + level, 58, 48, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("经验 ", 58, 61, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("" + exp + "/" + gridCol, 113, 74, Graphics.TOP | Graphics.RIGHT);

        graphics.drawString("体力 " + curHp + "/" + maxHp, 58, 87, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("魔力 " + curMp + "/" + maxMp, 58, 100, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("攻击", 58, 113, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(attack + "", 88, 113, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("防御", 58, 126, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(defense + "", 88, 126, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("智力", 58, 139, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(intellect + "", 88, 139, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("魔免", 58, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(magicDefense + "", 88, 152, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("敏捷", 58, 165, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(agility + "", 88, 165, Graphics.TOP | Graphics.LEFT);

        // 装备带来的加成
        graphics.setColor(0xFF0000);
        // Equipment bonuses are drawn in red wherever a getter exceeds the base stat.
        if (getAttack() - attack > 0) {
            graphics.drawString("+" + (getAttack() - attack), 105, 113, Graphics.TOP | Graphics.LEFT);
        }
        if (getDefense() - defense > 0) {
            graphics.drawString("+" + (getDefense() - defense), 105, 126, Graphics.TOP | Graphics.LEFT);
        }
        if (getIntellect() - intellect > 0) {
            graphics.drawString("+" + (getIntellect() - intellect), 105, 139, Graphics.TOP | Graphics.LEFT);
        }
        if (getMagicDefense() - magicDefense > 0) {
            graphics.drawString("+" + (getMagicDefense() - magicDefense), 105, 152, Graphics.TOP | Graphics.LEFT);
        }
        if (getAgility() - agility > 0) {
            graphics.drawString("+" + (getAgility() - agility), 105, 165, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0xffffff);
        graphics.drawString("金钱", 60, 183, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(gold + "", 120, 183, Graphics.TOP | Graphics.RIGHT);
        // 装备栏的图标
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 44, 31, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 62, 46, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 80, 61, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 98, 76, 11, 15, 13);
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 17, 116, 76, 11, 15, 13);

	// 显示已装备的物品
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            itemId = readByte(equipSlots, loopIndex);
	    if (itemId < 28
		    && itemId > 0) {
                drawItemIcon(graphics,
			offsetX2 + 120 - 17,
			44 + 18 * loopIndex,
			itemId);

	    }
        }
        // 光标
        drawClippedImage(graphics, statusImage, offsetX2 + 120 - 19, 40 + 18 * selection, 63, 25, 19, 19);
    }

    /**
     * 首领战的下一帧：移动首领、发动追踪攻击，然后绘制画面
     *
     * @param graphics 画布
     */
    void stepBoss(Graphics graphics) {

        // The boss only acts once its frame counter (waitTicks, incremented each frame in
        // drawBattle) passes actionDelay / 3; resetting it here spaces its actions. It also stops
        // when it has no hp left or the hero's HP is zero.
        if (actors[0].waitTicks > actionDelay / 3 &&
	    actors[0].hp > 0 && curHp > 0 ) {
            actors[0].waitTicks = 0;

            try {
                // With the boss idle, engageMob lets it strike or face the hero; otherwise moveMob
                // picks a step from its current screen position.
                if (actors[0].action == IDLE) {	// 没有行动
		    if (engageMob(0)) {
                        // bossSteps restarts after an attack, so a volley needs six more move
                        // frames.
                        bossSteps = 0;

                    } else {
			// cell is the boss's tile index in row-major order, so column = cell %
			// mapWidth and row = cell / mapWidth; subtracting the view origin and multiplying
			// by 15 gives screen pixels. Example: mapWidth 20, cell 45, viewCol 2 gives column
			// 5 and screenX (5 - 2) * 15 = 45.
			actors[0].screenX = (actors[0].cell % mapWidth - viewCol) * 15;
                        actors[0].screenY = (actors[0].cell / mapWidth - viewRow) * 15;

                        moveMob(0);

                        bossPixelX = actors[0].screenX;
                        bossPixelY = actors[0].screenY;

                    }
                }
            } catch (Exception e) {
                System.out.println("Step Boss 1" + e);
            }
            // bossSteps counts completed move steps; after six of them the boss may launch a
            // tracking attack instead of walking.
            if (bossSteps >= 6 && actors[0].frame != 0) {
                try {
                    // 所有追踪攻击都未显示时才发动
                    if (!(trackers[0].enabled | trackers[1].enabled | trackers[2].enabled | trackers[3].enabled | trackers[4].enabled)) {

                        // 按主角相对首领的方向选择轨迹
                        deltaX = bossPixelX - baseX;
			deltaY = bossPixelY - baseY;
			if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            if (deltaY < 0) {
                                // innerIndex selects five consecutive entries of curveX and
                                // curveY: 10 when the hero is below the boss, 0 when above, 5 when
                                // to the right, and 15 when to the left.
                                innerIndex = 10;
				actors[0].action = 235;
                            } else {
                                innerIndex = 0;
                                actors[0].action = 233;
			    }
                        } else {
                            if (deltaX < 0) {

                                innerIndex = 5;
				actors[0].action = 234;
                            } else {
                                innerIndex = 15;
				actors[0].action = 236;

                            }
                        }

                        // 发动追踪攻击
			for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			    setFoe(loopIndex, bossPixelX, bossPixelY,
				bossPixelX + gameData.curveX[innerIndex + loopIndex],
				bossPixelY + gameData.curveY[innerIndex + loopIndex]);
			}

                        bossSteps = 0;
                    }
                } catch (Exception e) {
                    System.out.println("Step Boss 2" + e);
                }
            }

            try {
                // action is the current boss action and frame is its animation frame. Frame
                // bases are 0, 5, 10 and 15 per direction. When IDLE, the next eligible
                // frame chooses a new action.
                switch (actors[0].action) {
                    // Moves take three frames. Pixel shifts of 7 then 8 add up to one 15-pixel
                    // tile, and cell moves a whole tile on the second frame. 113 moves up a
                    // row (minus mapWidth), 114 right, 115 down, 116 left.
                    case 113:
                        if (actors[0].frame == 0) {
                            actors[0].frame++;
                            actors[0].screenY = actors[0].screenY - 7;
                        } else if (actors[0].frame == 1) {
                            actors[0].frame++;
                            actors[0].screenY = actors[0].screenY - 8;
			    actors[0].cell = actors[0].cell - mapWidth;
			} else {
			    actors[0].frame = 0;
			    actors[0].action = IDLE;
			}
                        mobHitFlags[0] = 0;
                        bossSteps++;
                        break;
                    case 114:
                        if (actors[0].frame == 5) {
                            actors[0].frame++;
                            actors[0].screenX = actors[0].screenX + 7;
                        } else if (actors[0].frame == 6) {
                            actors[0].frame++;
                            actors[0].screenX = actors[0].screenX + 8;
                            actors[0].cell = actors[0].cell + 1;
                        } else {
			    actors[0].frame = 5;
			    actors[0].action = IDLE;
			}
                        mobHitFlags[0] = 0;
                        bossSteps++;
                        break;
                    case 115:
                        if (actors[0].frame == 10) {
                            actors[0].frame++;
                            actors[0].screenY = actors[0].screenY + 7;
                        } else if (actors[0].frame == 11) {
                            actors[0].frame++;
                            actors[0].screenY = actors[0].screenY + 8;
			    actors[0].cell = actors[0].cell + mapWidth;
			} else {
			    actors[0].frame = 10;
			    actors[0].action = IDLE;
			}
                        mobHitFlags[0] = 0;
                        bossSteps++;
                        break;
                    case 116:
                        if (actors[0].frame == 15) {
                            actors[0].frame++;
                            actors[0].screenX = actors[0].screenX - 7;
                        } else if (actors[0].frame == 16) {
                            actors[0].frame++;
                            actors[0].screenX = actors[0].screenX - 8;
                            actors[0].cell = actors[0].cell - 1;
                        } else {
			    actors[0].frame = 15;
			    actors[0].action = IDLE;
			}
                        mobHitFlags[0] = 0;
                        bossSteps++;
                        break;

                    // 0xe5 to 0xe8 are 229 to 232. The melee attack plays two frames, and only
                    // then rolls and applies the hit.
                    case 0xe5:
                        if (actors[0].frame == 3) {
			    actors[0].frame = 4;
                        } else if (actors[0].frame == 4) {
			    actors[0].frame = 0;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].action = IDLE;
			} else {
			    actors[0].frame = 3;
			}
                        break;
                    case 0xe6:
                        if (actors[0].frame == 8) {
			    actors[0].frame = 9;
                        } else if (actors[0].frame == 9) {
			    actors[0].frame = 5;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].action = IDLE;
			} else {
			    actors[0].frame = 8;
			}
                        break;
                    case 0xe7:
                        if (actors[0].frame == 13) {
			    actors[0].frame = 14;
                        } else if (actors[0].frame == 14) {
			    actors[0].frame = 10;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].action = IDLE;
			} else {
			    actors[0].frame = 13;
			}
                        break;
                    case 0xe8:
                        if (actors[0].frame == 18) {
			    actors[0].frame = 19;
                        } else if (actors[0].frame == 19) {
			    actors[0].frame = 15;
                            updateHitFlag(0,false);
                            mobAttacks(0);
			    actors[0].action = IDLE;
			} else {
			    actors[0].frame = 18;
			}
                        break;

                    // 发动追踪攻击的动作
                    case 0xe9:
                        // 0xe9 to 0xec are 233 to 236. The second frame enables the five placed
                        // trackers, and the third returns to IDLE.
                        if (actors[0].frame == 20) {
                            actors[0].frame = 21;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].frame == 21) {
			    actors[0].frame = 0;
                            actors[0].action = IDLE;
			} else {
			    actors[0].frame = 20;
                        }
                        break;
                    case 0xea:
                        if (actors[0].frame == 25) {
                            actors[0].frame = 26;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].frame == 26) {
			    actors[0].frame = 5;
                            actors[0].action = IDLE;
			} else {
			    actors[0].frame = 25;
			}
                        break;
                    case 0xeb:
                        if (actors[0].frame == 30) {
                            actors[0].frame = 31;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].frame == 31) {
			    actors[0].frame = 10;
                            actors[0].action = IDLE;
			} else {
			    actors[0].frame = 30;
                        }
                        break;
                    case 0xec:
                        if (actors[0].frame == 35) {
                            actors[0].frame = 36;
                            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                trackers[loopIndex].enabled = true;
                            }
                        } else if (actors[0].frame == 36) {
			    actors[0].frame = 15;
                            actors[0].action = IDLE;
			} else {
			    actors[0].frame = 35;
                        }
                        break;
                }
            } catch (Exception e) {
                System.out.println("Step Boss 4 " + e);
            }
        }
        // update runs only while the boss has HP, so hero commands and timers stop once it is
        // defeated.
        if (actors[0].hp > 0) {
            try {
                update();
            } catch (Exception e) {
                System.out.println("Step Boss cProcess" + e);
            }
        }

        drawBattle(graphics);
    }

    /**
     * 首领战的绘制流程
     *
     * @param graphics
     */
    void drawBattle(Graphics graphics) {

        // Boss room frame: tiles, then the hero and boss in vertical order with shots and
        // projectiles, the death countdown, HUD, quick items and boss bar, and finally the switch
        // to the wipe on a win.
        drawTiles(graphics);

        // 主角在首领上方时，先画首领
        if (baseY < bossPixelY) {
            drawCharacter(graphics);

            if (actors[0].hp > 0) {
                drawMarkers(graphics);
            }

            drawTrackingEffects(graphics);
        }

        // Action 1 is a short death countdown: deathTimer counts frames, and after more than five
        // the action becomes 0, which the check below treats as defeat.
        if (actors[0].action == 1) {

            // A kill sets deathTimer to 4, so the action becomes 0 on the third frame (deathTimer
            // 4, 5, 6).
            if (actors[0].deathTimer > 5) {
		actors[0].action = 0;
                pendingAction = 0;
            }

            actors[0].deathTimer++;
        }

        try {
            drawBoss(graphics, region);
        } catch (Exception e) {
            System.out.println("Step Boss 5 " + e);
        }

        // 首领不在主角下方时，后画首领
        if (bossPixelY <= baseY) {

            drawTrackingEffects(graphics);

            if (actors[0].hp > 0) {
                drawMarkers(graphics);
            }

            drawCharacter(graphics);
        }

        try {
            drawHud(graphics);
        } catch (Exception e) {
            System.out.println("DrawStatusBar 2" + e);
        }

        drawEquippedItems(graphics);

        try {
            if (actors[0].hp > 0) {
                drawEnemyHpBar(graphics);

                // waitTicks counts drawn frames; stepBoss compares it with actionDelay / 3.
                actors[0].waitTicks++;

            }

            // 首领被击败时
            if (actors[0].action == 0) {

                // region is 1-based (1 to 3 select the boss sprite set), so the cleared flag for
                // this boss goes into emblems[region - 1].
                emblems[region - 1] = 1;
                defeated = false;
                gainTimer = 0;
                setState(28);
            }
        } catch (Exception e) {
            System.out.println("Step Boss 6" + e);
        }

    }

    /* 绘制追踪攻击 */
    void drawTrackingEffects(Graphics graphics) {
        // Trackers are moved here as they are drawn, 5 pixels each, and only while both the boss
        // and the hero have HP.
        if (actors[0].hp > 0 && curHp > 0) {
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (trackers[loopIndex].enabled) {
                    try {
                        moveFoe(loopIndex, 5);
                    } catch (Exception e) {
                        System.out.println("TrackingM 2");
                    }

                    switch (region) {
                        case 1:
                            drawClippedImage(graphics, bossImage,
				    trackers[loopIndex].x,
				    trackers[loopIndex].y,
                                    518, 5, 10, 9);
                            break;

                        case 2:
                            if (blinkPhase > 0) {
                                drawClippedImage(graphics, bossImage,
				    trackers[loopIndex].x,
				    trackers[loopIndex].y,
                                        84, 0, 35, 27);
                            } else {
                                drawFlippedImage(graphics, bossImage,
				    trackers[loopIndex].x,
				    trackers[loopIndex].y,
                                        84, 0, 35, 27, 149);
                            }
                            break;

                        case 3:
                            drawClippedImage(graphics, bossImage,
				    trackers[loopIndex].x + 4,
				    trackers[loopIndex].y + 3,
                                    487, 2, 3, 3);
                            drawClippedImage(graphics, bossImage,
				    trackers[loopIndex].x + 8,
				    trackers[loopIndex].y + 4,
                                    491, 2, 3, 3);
                            drawClippedImage(graphics, bossImage,
				    trackers[loopIndex].x + 5,
				    trackers[loopIndex].y + 7,
                                    498, 2, 3, 3);
                            break;

                    }

                }
            }
        }
    }


    /**
     * region picks the sprite set and actors[0].frame picks the frame. Frame values without a
     * case draw nothing. Any exception here is swallowed, so a bad frame rectangle leaves the
     * boss invisible for that frame instead of stopping the game.
     */
    void drawBoss(Graphics g, int region) {
        // Screen position from the boss cell and the view origin.
        this.spriteX = (this.actors[0].cell % this.mapWidth - this.viewCol) * 15;
        this.spriteY = (this.actors[0].cell / this.mapWidth - this.viewRow) * 15;
        try {
            switch (region) {
                case 1:
                    switch (this.actors[0].frame) {
                        case 0:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 0, 0, 32, 36);
                            break;
                        case 1:
                        case 2:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 32, 0, 30, 36);
                            break;
                        case 3:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 0, 0, 32, 36);
                            break;
                        case 4:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 180, 0, 31, 39);
                            break;
                        case 5:
                            drawClippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 18, 62, 0, 28, 36);
                            break;
                        case 6:
                        case 7:
                            drawClippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 18, 90, 0, 28, 36);
                            break;
                        case 8:
                            drawClippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 20, 242, 0, 40, 39);
                            break;
                        case 9:
                            drawClippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 20, 282, 0, 41, 39);
                            break;
                        case 10:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 118, 0, 32, 36);
                            break;
                        case 11:
                        case 12:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 150, 0, 30, 36);
                            break;
                        case 13:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 118, 0, 32, 36);
                            break;
                        case 14:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 211, 0, 31, 39);
                            break;
                        case 15:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 62, 0, 28, 36, 532);
                            break;
                        case 16:
                        case 17:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 90, 0, 28, 36, 532);
                            break;
                        case 18:
                            drawFlippedImage(g, this.bossImage, this.spriteX - 13, this.spriteY - 20, 242, 0, 40, 39, 532);
                            break;
                        case 19:
                            drawFlippedImage(g, this.bossImage, this.spriteX - 14, this.spriteY - 20, 282, 0, 41, 39, 532);
                            break;
                        case 20:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 323, 0, 35, 39);
                            break;
                        case 21:
                            drawClippedImage(g, this.bossImage, this.spriteX - 5, this.spriteY - 18, 358, 0, 30, 39);
                            break;
                        case 25:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 388, 0, 28, 39);
                            break;
                        case 26:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 416, 0, 34, 39);
                            break;
                        case 30:
                            drawClippedImage(g, this.bossImage, this.spriteX - 8, this.spriteY - 18, 450, 0, 38, 39);
                            break;
                        case 31:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 18, 488, 0, 30, 39);
                            break;
                        case 35:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 18, 388, 0, 28, 39, 532);
                            break;
                        case 36:
                            drawFlippedImage(g, this.bossImage, this.spriteX - 6, this.spriteY - 18, 416, 0, 34, 39, 532);
                            break;
                    }
                    break;
                // Region 2 is symmetric: most frames draw a left half and then its mirror.
                case 2:
                    switch (this.actors[0].frame) {
                        case 0:
                        case 3:
                        case 5:
                        case 8:
                        case 10:
                        case 13:
                        case 15:
                        case 18:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 15, 0, 0, 14, 35);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14, this.spriteY - 15, 0, 0, 14, 35, 149);
                            break;
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                        case 11:
                        case 12:
                        case 16:
                        case 17:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 15, 14, 0, 28, 35);
                            break;
                        case 4:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 15 - 2, 42, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14, this.spriteY - 15 - 2, 42, 0, 14, 28, 149);
                            break;
                        case 9:
                            drawClippedImage(g, this.bossImage, this.spriteX + 2, this.spriteY - 15, 42, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14 + 2, this.spriteY - 15, 42, 0, 14, 28, 149);
                            break;
                        case 14:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 15 + 2, 42, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14, this.spriteY - 15 + 2, 42, 0, 14, 28, 149);
                            break;
                        case 19:
                            drawClippedImage(g, this.bossImage, this.spriteX - 2, this.spriteY - 15, 42, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14 - 2, this.spriteY - 15, 42, 0, 14, 28, 149);
                            break;
                        case 20:
                        case 25:
                        case 30:
                        case 35:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 10, 56, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14, this.spriteY - 10, 56, 0, 14, 28, 149);
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 10 + 3, 119, 0, 30, 28);
                            break;
                        case 21:
                        case 26:
                        case 31:
                        case 36:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 10, 70, 0, 14, 28);
                            drawFlippedImage(g, this.bossImage, this.spriteX + 14, this.spriteY - 10, 70, 0, 14, 28, 149);
                            break;
                    }
                    break;
                case 3:
                    switch (this.actors[0].frame) {
                        case 0:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 26, 0, 0, 30, 42);
                            break;
                        case 1:
                        case 2:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 30, 0, 30, 42);
                            break;
                        case 3:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 341, 0, 30, 42);
                            break;
                        case 4:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 371, 0, 30, 42);
                            break;
                        case 5:
                            drawClippedImage(g, this.bossImage, this.spriteX + 3, this.spriteY - 26, 60, 0, 25, 42);
                            break;
                        case 6:
                        case 7:
                            drawClippedImage(g, this.bossImage, this.spriteX + 4, this.spriteY - 26, 85, 0, 22, 42);
                            break;
                        case 8:
                            drawClippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 26, 401, 0, 27, 42);
                            break;
                        case 9:
                            drawClippedImage(g, this.bossImage, this.spriteX + 2, this.spriteY - 26, 428, 0, 32, 42);
                            break;
                        case 10:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 26, 107, 0, 30, 42);
                            break;
                        case 11:
                        case 12:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 26, 137, 0, 30, 42);
                            break;
                        case 13:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY + 9 - 26, 460, 0, 30, 33);
                            break;
                        case 14:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY + 15 - 26, 490, 15, 30, 27);
                            break;
                        case 15:
                            drawFlippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 26, 60, 0, 25, 42, 520);
                            break;
                        case 16:
                        case 17:
                            drawFlippedImage(g, this.bossImage, this.spriteX + 1, this.spriteY - 26, 85, 0, 22, 42, 520);
                            break;
                        case 18:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 401, 0, 27, 42, 520);
                            break;
                        case 19:
                            drawFlippedImage(g, this.bossImage, this.spriteX - 4, this.spriteY - 26, 428, 0, 32, 42, 520);
                            break;
                        case 20:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 26, 167, 0, 30, 42);
                            break;
                        case 21:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 197, 0, 30, 42);
                            break;
                        case 25:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 227, 0, 27, 42);
                            break;
                        case 26:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 254, 0, 27, 42);
                            break;
                        case 30:
                            drawClippedImage(g, this.bossImage, this.spriteX - 1, this.spriteY - 26, 281, 0, 30, 42);
                            break;
                        case 31:
                            drawClippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 311, 0, 30, 42);
                            break;
                        case 35:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 227, 0, 27, 42, 520);
                            break;
                        case 36:
                            drawFlippedImage(g, this.bossImage, this.spriteX, this.spriteY - 26, 254, 0, 27, 42, 520);
                            break;
                    }
                    break;
            }


        } catch (Exception e) {
        }

    }

    /**
     * Draws the inn: keeper picture, title, a picture and the three options.
     */
    void drawInn(Graphics g) {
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
        // The price shown for option 1 is 30 plus 20 for each unit in emblems[0] and emblems[1].
        // For example, with 2 and 1 it shows 30 + 3*20 = 90 G. emblems[2] does not affect it.
        g.drawString("1.  " + this.gameData.townMenuLabels[7] + "    " + (30 + (this.emblems[0] + this.emblems[1]) * 20) + " G", this.offsetX2 + 10, this.offsetY2 + 66, 20);
        g.drawString("2.  " + this.gameData.townMenuLabels[8], this.offsetX2 + 10, this.offsetY2 + 66 + 12, 20);
        g.drawString("3.  " + this.gameData.townMenuLabels[3], this.offsetX2 + 10, this.offsetY2 + 66 + 24, 20);
        // On screens wider than 120 pixels the sides are blacked out.
        if (getWidth() > 120) {
            g.setColor(0);
            g.fillRect(0, 0, this.offsetX2 - 1, getHeight());
            g.fillRect(this.offsetX2 + 120, 0, getWidth(), getHeight());
        }
    }

    void drawTextPage(Graphics g) {
        g.setColor(16777215);
        // At the start of each line step, the eight visible lines are refilled from storyText
        // beginning at index combo; entries past 35, or null entries, become blank.
        if (this.animTick == 0)
            for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
                if (this.combo + this.loopIndex <= 35 && this.gameData.storyText[this.combo + this.loopIndex] != null) {
                    this.lines[this.loopIndex] = this.gameData.storyText[this.combo + this.loopIndex];
                    continue;
                }
                this.lines[this.loopIndex] = "";

            }

        for (int loopIndex = 0; loopIndex < 8; loopIndex++) {
            // The lines are filled only when animTick is 0, so a page entered at another tick
            // has none yet.
            if (this.lines[loopIndex] != null && this.lines[loopIndex].length() != 0)
                g.drawString(this.lines[loopIndex], this.offsetX2 + 60, this.offsetY2 + 20 + loopIndex * 13 - this.animTick, 17);

        }
        // Black bands hide everything outside the 60-pixel text window.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), this.offsetY2 + 20);
        g.fillRect(0, this.offsetY2 + 80, getWidth(), getHeight());
        this.animTick++;
        // 13 frames scroll one 13-pixel line, after which combo moves to the next line.
        if (this.animTick > 12) {
            this.animTick = 0;
            this.combo++;
        }
        // combo > 37 lets the last lines scroll fully out before the state changes.
        // onCommand(CMD_NEW_GAME) is sent only when agility is 0.
        if (this.combo > 37) {
            if (this.agility == 0)
                onCommand(CMD_NEW_GAME);
            setState(14);
        }
    }

    /**
     * Shows the first emblem line and the line for the cleared region.
     */
    void drawEmblemText(Graphics g) {
        drawFrame(g, 28, 80, 120, 50);
        g.setColor(16777215);
        g.drawString(this.gameData.emblemText[0], this.screenCenterX, 90, 17);
        g.drawString(this.gameData.emblemText[this.region], this.screenCenterX, 105, 17);

    }

    /**
     * Works like drawTextPage over endingText, which holds up to 14 lines (0..13), but without
     * switching state. After 8 lines have passed, "The End" is drawn, starting no higher than
     * screenCenterY-12 and rising 2 pixels per frame.
     */
    void drawEnding(Graphics g) {
        g.setColor(16777215);
        if (this.animTick == 0)
            for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
                if (this.combo + this.loopIndex <= 13 && this.gameData.endingText[this.combo + this.loopIndex] != null) {
                    this.lines[this.loopIndex] = this.gameData.endingText[this.combo + this.loopIndex];
                    continue;
                }
                this.lines[this.loopIndex] = "";

            }

        for (this.loopIndex = 0; this.loopIndex < 8; this.loopIndex++) {
            if (this.lines[this.loopIndex] != null && this.lines[this.loopIndex].length() != 0)
                g.drawString(this.lines[this.loopIndex], this.offsetX2 + 60, this.offsetY2 + 20 + this.loopIndex * 13 - this.animTick, 17);

        }
        this.animTick++;
        if (this.animTick > 12) {
            this.animTick = 0;
            this.combo++;
        }
        if (this.combo >= 8) {
            g.setFont(endFont);
            // This clamp runs every frame. Because centerY is lowered by 2 right after drawing, the
            // clamp pulls it back each time, so the caption is held at screenCenterY-12 rather than
            // leaving the screen.
            if (this.centerY < this.screenCenterY - 12)
                this.centerY = this.screenCenterY - 12;
            g.setColor(16777215);
            g.setFont(endFont);
            g.drawString("The End", this.screenCenterX, this.centerY, 17);
            this.centerY -= 2;

        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), this.offsetY2 + 20);
        g.fillRect(0, this.offsetY2 + 80, getWidth(), getHeight());
    }

    // widens a black bar from the screen centre, then moves on to the next state
    void drawTransition(Graphics g, int i) {
        // loopIndex is the half width of the black band and grows by 5 pixels per frame.
        g.setColor(0);
        if (i == 0) {
            g.fillRect(this.screenCenterX - this.loopIndex, 0, this.loopIndex * 2, getHeight());
            if (this.screenCenterX + this.loopIndex < getWidth()) {
                this.loopIndex += 5;

            } else {
                // Command CMD_GAME_OVER ends in state 25 and resets centerY to 0, skipping the
                // region-based choice below. The "The End" text in drawEnding starts from that
                // reset position.
                if (this.command == CMD_GAME_OVER) {
                    this.state = 25;
                    this.centerY = 0;
                    return;
                }
                // When the wipe finishes, the next state comes from the region and previousState:
                // region 3 with previousState 26 resumes play, previousState 24 goes to 12, and any
                // other previousState goes to 26. Every other region goes to 12. Both branches must
                // stay identical.
                if (this.region == 3) {
                    if (this.previousState == 26) {
                        setState(STATE_MENU_SELECT);

                    } else if (this.previousState == 24) {
                        setState(12);

                    } else {
                        setState(26);
                    }
                } else {
                    setState(12);
                }
            }
        } else {
            g.fillRect(0, this.screenCenterY - this.loopIndex, getWidth(), this.loopIndex * 2);
            if (this.screenCenterY + this.loopIndex < getHeight()) {
                this.loopIndex += 5;

            } else {
                if (this.command == CMD_GAME_OVER) {
                    this.state = 25;
                    this.centerY = 0;
                    return;
                }
                if (this.region == 3) {
                    if (this.previousState == 26) {
                        setState(STATE_MENU_SELECT);
                    } else if (this.previousState == 24) {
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
     * Sets the view origin so that the hero's cell sits about six tiles in from the view edge.
     * Near the left and top edges the origin is clamped to 0. baseX and baseY are then the cell's
     * pixel offset inside that view, at 15 pixels per tile.
     */
    void setTileIndex(int cell) {
        // Example: mapWidth 12, mapHeight 26 and cell 294 give column 6, row 24. For viewCol, 6 +
        // 6 = 12 is not above 12, so it becomes 6 - 6 = 0. For viewRow, 24 + 7 = 31 > 26, so it
        // becomes 24 - 6 - 5 = 13. Then baseX = 90 and baseY = (24 - 13)*15 = 165.
        this.mapPos = cell;
        this.viewCol = this.mapPos % this.mapWidth + 6;
        if (this.viewCol > this.mapWidth) {
            this.viewCol -= this.mapWidth;
            this.viewCol = this.mapPos % this.mapWidth - 6 - this.viewCol;

        } else {
            this.viewCol = this.mapPos % this.mapWidth - 6;
            if (this.viewCol < 0)
                this.viewCol = 0;

        }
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
     * Scrolls the view one tile per frame in the direction given by scrollDirection (1 up, 2 right,
     * 3 down, 4 left) and moves baseX or baseY the opposite way so the player keeps its map
     * position. The scroll stops at the map edge, after 12 frames vertically or 11 frames
     * horizontally. It then switches to state 17, applies an 8-pixel correction and disables all 50
     * trackers. trackers must hold at least 50 entries.
     */
    void animateMove(Graphics g) {
        // setState(29) cleared frameCount when the scroll began.
        switch (this.scrollDirection) {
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
        this.frameCount++;
    }

    /**
     * mobStats stores 7 ints per actor, and actor ids start at 1. The fields in order are level,
     * maxHp, attack, defense, magicAttack, magicDefense, agility. For actor 3, level is at index
     * 14 and agility at index 20. An id of 0 or less gives a negative index.
     */
    int getMobLevel(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7];

    }

    int getMobMaxHp(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 1];

    }

    int getMobAttack(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 2];

    }

    int getMobDefense(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 3];

    }

    int getMobMagicAttack(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 4];

    }

    int getMobMagicDefense(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 5];

    }

    int getMobAgility(int actorId) {
        return this.gameData.mobStats[(actorId - 1) * 7 + 6];

    }

    int getMobPixelSize(int actorId) {
        // (agility + 4)*15; example: agility 2 gives 90.
        return (getMobAgility(actorId) + 4) * 15;

    }

    int highWord(int value) {
        // Upper 16 bits as an unsigned value.
        return value >> 16 & 0xFFFF;

    }

    int lowWord(int value) {
        return value & 0xFFFF;

    }

    // packs two 16-bit values into one int, high word first
    int packWords(int low, int high) {
        // Example: packWords(5, 2) gives 0x00020005; highWord then returns 2 and lowWord 5.
        return (high << 16 & 0xFFFF0000) | low & 0xFFFF;

    }

    /**
     * bossStats uses the same 7-field layout, but monster ids start at 25. Id 25 maps to index 0,
     * and any id below 25 gives a negative index.
     */
    int getBossLevel(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7];

    }

    int getBossMaxHp(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 1];

    }

    int getBossAttack(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 2];

    }

    int getBossDefense(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 3];

    }

    int getBossMagicAttack(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 4];

    }

    int getBossMagicDefense(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 5];

    }

    int getBossAgility(int monsterId) {
        return this.gameData.bossStats[(monsterId - 25) * 7 + 6];

    }

    /**
     * Each itemTable row needs at least five columns, read here as kind, power, effect, amount
     * and required level.
     */
    int getItemKind(int item) {
        return this.gameData.itemTable[item][0];

    }

    int getItemPower(int item) {
        return this.gameData.itemTable[item][1];

    }

    int getItemEffect(int item) {
        return this.gameData.itemTable[item][2];

    }

    int getItemAmount(int item) {
        return this.gameData.itemTable[item][3];

    }

    int getItemLevel(int item) {
        return this.gameData.itemTable[item][4];

    }

    int getShopItem(int row, int col) {
        return this.gameData.shopItems[row][col];

    }

    /**
     * moveStack holds 5 ints per mob, and the depth is the first of them.
     */
    int getMoveDepth(int mobIndex) {
        return this.moveStack[mobIndex * 5];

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
     * this canvas as listener. clip runs from 0 to 6. Any other value only stops clips, and nothing
     * is played when soundOn is 0. All seven sounds must be created before this is called.
     */
    private void playSound(int clip) {
        // 0 is Sound.SOUND_PLAYING in the Nokia API, so clips still playing are cut off before the
        // requested one starts.
        if (this.soundOn == 0)
            return;
        if (this.titlePlayer.getState() == 0) {
            this.titlePlayer.stop();
        }
        if (this.magicPlayer.getState() == 0) {
            this.magicPlayer.stop();
        }
        if (this.hurtPlayer.getState() == 0) {
            this.hurtPlayer.stop();
        }
        if (this.missPlayer.getState() == 0) {
            this.missPlayer.stop();
        }
        if (this.confirmPlayer.getState() == 0) {
            this.confirmPlayer.stop();
        }
        if (this.townPlayer.getState() == 0) {
            this.townPlayer.stop();
        }
        if (this.hitPlayer.getState() == 0) {
            this.hitPlayer.stop();
        }
        try {
            switch (clip) {
                case 0:
                    this.titlePlayer.setSoundListener(this);
                    this.titlePlayer.play(1);
                    break;
                case 1:
                    this.magicPlayer.setSoundListener(this);
                    this.magicPlayer.play(1);
                    break;
                case 2:
                    this.hurtPlayer.setSoundListener(this);
                    this.hurtPlayer.play(1);
                    break;
                case 3:
                    this.missPlayer.setSoundListener(this);
                    this.missPlayer.play(1);
                    break;
                case 4:
                    this.confirmPlayer.setSoundListener(this);
                    this.confirmPlayer.play(1);
                    break;
                case 5:
                    this.townPlayer.setSoundListener(this);
                    this.townPlayer.play(1);
                    break;
                case 6:
                    this.hitPlayer.setSoundListener(this);
                    this.hitPlayer.play(1);
                    break;
            }
        } catch (Exception e) {
            System.out.println("Sound  " + e);
        }
    }

    /**
     * Required by SoundListener; state changes are ignored.
     */
    public void soundStateChanged(Sound sound, int i) {
    }
}
