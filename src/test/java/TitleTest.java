/*
 * Checks the title menu: its six entries that wrap around, new game with its story, continue with
 * or without a save, the confirm dialog before a new game overwrites a save, the help screens, and
 * the sound setting kept across starts. savedGame() writes a save directly through saveGame2, then
 * resets play through the new game command. That way, only loading can bring its values back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BACK = -8;

    /** A game saved at the inn: level 3, 777 gold and one item. */
    static void savedGame(GameCanvas canvas) {
        synchronized (canvas) {
            canvas.level = 3;
            canvas.maxHp = 30;
            canvas.gold = 777;
            canvas.addSlotItem(2, false);
            // The save holds level 3, maxHp 30, 777 gold and item 2. CMD_NEW_GAME then resets the
            // live fields, so the values seen later come from the store.
            canvas.saveGame2();
            canvas.onCommand(GameCanvas.CMD_NEW_GAME);
        }
    }

    @Test
    public void upAndDownRingRoundTheSixEntries() throws Exception {
        GameCanvas canvas = Phone.title();
        boolean[] seen = new boolean[6];
        for (int i = 0; i < 6; i++) {
            seen[canvas.selection] = true;
            Phone.press(DOWN);
        }
        // Six DOWNs return the cursor to entry 0, and one UP from there wraps to 5.
        assertEquals(0, canvas.selection);
        for (boolean entry : seen) {
            assertTrue(entry);
        }
        Phone.press(UP);
        assertEquals(5, canvas.selection);
    }

    @Test
    public void newGameTellsTheStoryThenOpensTheTown() throws Exception {
        final GameCanvas canvas = Phone.title();
        Phone.press(DOWN);
        synchronized (canvas) {
            // the menu's own animation tick is 1 on two frames of three
            canvas.animTick = 1;
            // The press is sent inside the same lock that sets animTick, so no frame runs in
            // between.
            canvas.keyPressed(SELECT);
            canvas.keyReleased(SELECT);
        }
        // The story, state 11, is answered only after combo reaches 2.
        Phone.waitFor(() -> canvas.state == 11 && canvas.combo == 2);
        Phone.press(SELECT);
        assertEquals(14, canvas.state);
        assertEquals(1, canvas.level);
        assertEquals(100, canvas.gold);
    }

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        GameCanvas canvas = Phone.title();
        savedGame(canvas);
        Phone.press(DOWN, SELECT);
        // focusIndex 1 is the confirm dialog that opens while a save exists. RIGHT moves to no,
        // which closes the dialog back to the title.
        assertEquals(1, canvas.focusIndex);
        // no: the dialog closes and the save stays
        Phone.press(RIGHT, SELECT);
        assertEquals(0, canvas.focusIndex);
        assertEquals(2, canvas.state);
        // yes: the save is cleared and a new game starts
        Phone.press(SELECT, SELECT);
        // Choosing new game again and yes gives focusIndex 3. The next SELECT starts the story
        // with focusIndex back at 0.
        assertEquals(3, canvas.focusIndex);
        Phone.press(SELECT);
        assertEquals(11, canvas.state);
        assertEquals(0, canvas.focusIndex);
        // The store still loads, but it now holds the new game's values: level 1 and 100 gold.
        assertTrue(canvas.loadGame2());
        assertEquals(1, canvas.level);
        assertEquals(100, canvas.gold);
    }

    @Test
    public void continueOpensTheTownWithTheSavedGame() throws Exception {
        GameCanvas canvas = Phone.title();
        savedGame(canvas);
        Phone.press(SELECT);
        assertEquals(14, canvas.state);
        assertEquals(3, canvas.level);
        // curHp returns as 30, equal to the saved maxHp, though only maxHp was set before saving.
        assertEquals(30, canvas.curHp);
        assertEquals(777, canvas.gold);
        // Index 10 holds the id of the first inventory slot's item, here item 2.
        assertEquals(2, canvas.inventory[10]);
    }

    @Test
    public void continueWithoutASaveStartsANewGame() throws Exception {
        GameCanvas canvas = Phone.title();
        // the sound setting is saved first, in a store of its own
        Phone.press(DOWN, DOWN, DOWN, SELECT, RIGHT_SOFT, UP, UP, UP);
        Phone.press(SELECT);
        assertEquals(11, canvas.state);
        assertEquals(1, canvas.level);
    }

    @Test
    public void instructionsAndControlsReturnWithBack() throws Exception {
        GameCanvas canvas = Phone.title();
        Phone.press(DOWN, DOWN, SELECT);
        assertEquals(4, canvas.state);
        Phone.press(BACK);
        assertEquals(2, canvas.state);
        // The cursor stays on entry 2 after BACK, so two more DOWNs reach entry 4, whose screen is
        // state 6. KEY_3 returns from there.
        Phone.press(DOWN, DOWN, SELECT);
        assertEquals(6, canvas.state);
        Phone.press(GameCanvas.KEY_3);
        assertEquals(2, canvas.state);
    }

    @Test
    public void theSoundSettingIsKeptForTheNextStart() throws Exception {
        GameCanvas canvas = Phone.title();
        Phone.press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(5, canvas.state);
        Phone.press(DOWN);
        // In state 5, DOWN turns sound off, and RIGHT_SOFT saves the setting and returns to the
        // title.
        assertEquals(0, canvas.soundOn);
        Phone.press(RIGHT_SOFT);
        assertEquals(2, canvas.state);

        GameCanvas next = new GameCanvas(canvas.midlet);
        // A new canvas starts with sound on and in state 0. It reads the stored setting only while
        // it paints out of that state.
        assertEquals(1, next.soundOn);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 208).getGraphics();
        while (next.state == 0) {
            next.paint(g);
        }
        assertEquals(0, next.soundOn);
    }
}
