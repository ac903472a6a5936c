/*
 * Plays the first region's maps through Phone's key presses, and also calls canvas methods
 * directly under the canvas lock. The map tests cover walking, walls, scrolling, exits, monsters
 * closing in and striking, melee and magic, levelling, quick items, pausing and death. Other tests
 * call gainExperience, calcDamage and the map loader with chosen field values, so that thresholds,
 * damage outcomes and landing cells can be checked without waiting on play. Many tests set a large
 * blockTimer first, because while it runs monster damage is 0 and the hero cannot die midway.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DungeonTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @Test
    public void theWorldMapEntersTheFirstMapOfARegion() throws Exception {
        GameCanvas canvas = Phone.town();
        Phone.press(DOWN, SELECT);
        assertEquals(13, canvas.state);
        Phone.paint();
        // the second region needs the first one's boss
        Phone.press(UP, UP, SELECT, SELECT);
        assertEquals(21, canvas.messageId);
        assertEquals(13, canvas.state);
        Phone.press(DOWN, SELECT, SELECT);
        assertEquals(17, canvas.state);
        assertEquals(0, canvas.chapterIndex);
        // With rows 12 cells wide, 294 is row 24, column 6: the start cell that walking and exit
        // tests count from.
        assertEquals(294, canvas.mapPos);
        Phone.paint();
    }

    @Test
    public void theHeroWalksAndWallsStopHim() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        int viewRow = canvas.viewRow;
        for (int i = 0; i < 11; i++) {
            Phone.press(UP);
        }
        // Each UP moves the hero back 12 cells, so eleven steps give 294 - 132 = 162 with the view
        // unchanged.
        assertEquals(294 - 11 * 12, canvas.mapPos);
        assertEquals(viewRow, canvas.viewRow);
        // past the top of the view, the view moves up a page
        Phone.press(UP);
        Phone.waitFor(() -> canvas.state == 17);
        assertTrue(canvas.viewRow < viewRow);
        // Cell 13 is row 1, column 1. LEFT and UP leave the hero there because walls stand beside
        // it, while RIGHT reaches 14.
        Phone.place(13);
        Phone.press(LEFT);
        assertEquals(13, canvas.mapPos);
        Phone.press(UP);
        assertEquals(13, canvas.mapPos);
        Phone.press(RIGHT);
        assertEquals(14, canvas.mapPos);
    }

    @Test
    public void monstersComeAndStrike() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        final int mob = canvas.actors[1].cell;
        Phone.place(mob + 3 * 12);
        // Both conditions are read in one check, so the test passes only once the monster has
        // moved and the hero has been hurt.
        Phone.waitFor(() -> canvas.actors[1].cell != mob && canvas.curHp < canvas.maxHp);
    }

    @Test
    public void onlyMonstersInViewTakePart() throws Exception {
        GameCanvas canvas = Phone.dungeon();
        synchronized (canvas) {
            // of the first map's three, on rows 2, 12 and 16, the view of rows 13 to 25 holds one
            assertEquals(1, canvas.mobTotal);
            for (int i = 0; i < canvas.mobTotal; i++) {
                // Each counted monster is drawn at a screen row of 0 or more, so none is above the
                // view.
                assertTrue(canvas.actors[canvas.drawOrder[i]].screenY >= 0);
            }
        }
    }

    @Test
    public void someMonstersShoot() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        Phone.place(canvas.actors[0].cell + 3 * 12);
        // The hero is three rows below monster 0. activeFoes rising above 0 is taken as a shot
        // fired at him.
        Phone.waitFor(() -> canvas.activeFoes > 0);
    }

    @Test
    public void meleeKillsAMonsterForExperienceAndGold() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        // 8 is this monster's full hp, so any landing blow makes the check pass. Misses are
        // retried by strikeUp up to 40 times.
        Phone.strikeUp(() -> canvas.actors[0].cell, () -> canvas.actors[0].hp < 8);
        assertTrue(canvas.actors[0].hp < 8);
        Phone.paint();
        canvas.attack = 100;
        // 1 is a monster dying, 0 one gone
        Phone.strikeUp(() -> canvas.actors[0].cell, () -> canvas.actors[0].action <= 1);
        assertTrue(canvas.actors[0].action <= 1);
        assertEquals(1, canvas.exp);
        // The run starts with 100 gold, so rewardValue holds exactly the gold this kill paid.
        assertTrue(canvas.gold > 100);
        assertEquals(canvas.gold - 100, canvas.rewardValue);
    }

    @Test
    public void aMagicShotCostsTwoMpAndHurts() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        Phone.place(canvas.actors[0].cell + 3 * 12);
        Phone.press(GameCanvas.KEY_5);
        // One shot takes 2 MP, so 3 left shows the hero started with 5.
        assertEquals(3, canvas.curMp);
        Phone.waitFor(() -> canvas.actors[0].hp < 8);
        // too little MP: nothing is fired
        canvas.curMp = 1;
        Phone.press(GameCanvas.KEY_5);
        assertEquals(1, canvas.curMp);
        // With 1 MP the key changes nothing: MP stays 1 and no shot is enabled.
        assertFalse(canvas.shots[0].enabled);
    }

    @Test
    public void reachingTheThresholdRaisesTheLevel() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        canvas.attack = 100;
        // 3 + 10 experience make level 2; this kill gives 1
        canvas.exp = 12;
        Phone.strikeUp(() -> canvas.actors[0].cell, () -> canvas.level == 2);
        assertEquals(2, canvas.level);
        // At level 2, maxHp is 12, curHp is refilled to it, and defense becomes 5.
        assertEquals(12, canvas.maxHp);
        assertEquals(12, canvas.curHp);
        assertEquals(5, canvas.defense);
        // the level's title fades in state 18, then play goes on
        Phone.waitFor(() -> canvas.state == 17);
        // level 15 is the top: a kill there still pays, and status paints its figures
        canvas.level = 15;
        // At exp 3100, level 15 is kept while the kill of monster 1 still adds gold.
        canvas.exp = 3100;
        final int gold = canvas.gold;
        Phone.strikeUp(() -> canvas.actors[1].cell, () -> canvas.actors[1].action <= 1);
        assertEquals(15, canvas.level);
        assertTrue(canvas.gold > gold);
        Phone.press(RIGHT_SOFT);
        assertEquals(20, canvas.state);
        Phone.paint();
    }

    @Test
    public void levelThresholdsAddUp() throws Exception {
        // title() is enough here because gainExperience needs no map. The lock keeps the game
        // thread from touching exp between the calls.
        GameCanvas canvas = Phone.title();
        synchronized (canvas) {
            canvas.exp = 11;
            // 11 + 1 = 12 is still below 13, so level stays 1; the next point reaches 13 and level
            // 2.
            canvas.gainExperience(1);
            assertEquals(1, canvas.level);
            canvas.gainExperience(1);
            assertEquals(2, canvas.level);
            // level 3 at 3 + 10 + 21
            canvas.exp = 32;
            // 32 + 1 = 33 keeps level 2, and 34 = 3 + 10 + 21 gives level 3.
            canvas.gainExperience(1);
            assertEquals(2, canvas.level);
            canvas.gainExperience(1);
            assertEquals(3, canvas.level);
        }
    }

    @Test
    public void quickItemsAreUsedFromSlotsFourAndFive() throws Exception {
        GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        canvas.curHp = 1;
        // Two of item 13 share inventory slot 0, with ids held from index 10, so its count is 2.
        // Item 21 takes slot 1, so its id is at index 11.
        canvas.addSlotItem(13, false);
        canvas.addSlotItem(13, false);
        canvas.addSlotItem(21, false);
        canvas.equipSlots[3] = 13;
        canvas.equipSlots[4] = 21;
        Phone.paint();
        // KEY_7 uses the item in equipSlots[3], taking slot 0's count from 2 to 1 and raising
        // curHp.
        Phone.press(GameCanvas.KEY_7);
        assertEquals(1, canvas.inventory[0]);
        assertTrue(canvas.curHp > 1);
        // the escape scroll
        Phone.press(GameCanvas.KEY_9);
        assertEquals(13, canvas.state);
        assertEquals(0, canvas.inventory[11]);
    }

    @Test
    public void exitsLoadTheMapTheyName() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        Phone.place(73);
        // Cell 73 is row 6, column 1, and stepping left takes its exit into chapter 1 at cell 238.
        // Stepping right there returns to cell 73 of chapter 0.
        Phone.press(LEFT);
        Phone.waitFor(() -> canvas.chapterIndex == 1);
        assertEquals(238, canvas.mapPos);
        Phone.press(RIGHT);
        Phone.waitFor(() -> canvas.chapterIndex == 0);
        assertEquals(73, canvas.mapPos);
        // type 31: back to the world map
        Phone.place(294);
        Phone.press(DOWN);
        Phone.waitFor(() -> canvas.state == 13);
    }

    @Test
    public void everyExitAndEntryArrivesOnFloor() throws Exception {
        GameCanvas canvas = Phone.dungeon();
        int[] types = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 30};
        for (int region = 1; region <= 3; region++) {
            for (int type : types) {
                synchronized (canvas) {
                    // Setting -1 marks no map loaded, so a region and exit type whose load leaves
                    // chapterIndex below 0 are skipped.
                    canvas.chapterIndex = -1;
                    canvas.region = region;
                    canvas.mapType = type;
                    // drawLoading runs the map load on the test thread, drawing into an off-screen
                    // 176 by 208 image.
                    canvas.drawLoading(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
                    if (canvas.chapterIndex >= 0) {
                        // The hero's landing cell must be 0 in both mapData and objectLayer.
                        assertEquals("region " + region + " exit " + type, 0, canvas.mapData[canvas.mapPos]);
                        assertEquals(0, canvas.objectLayer[canvas.mapPos]);
                    }
                }
            }
        }
        // and each region's first map, entered from the world map
        for (int region = 1; region <= 3; region++) {
            synchronized (canvas) {
                canvas.selection = region;
                // selection picks the region, and state 17 loads its first map, as choosing it on
                // the world map does.
                canvas.setState(17);
                assertEquals(0, canvas.mapData[canvas.mapPos]);
            }
        }
        // This leaves the canvas on the title menu.
        canvas.setState(2);
    }

    @Test
    public void pauseEndsTheGameOrGoesOn() throws Exception {
        GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        // LEFT_SOFT opens the pause menu, state 30. Its first entry opens help, state 6, and the
        // clear key returns to pause.
        Phone.press(LEFT_SOFT);
        assertEquals(30, canvas.state);
        Phone.paint();
        // help, then back to the pause menu
        Phone.press(SELECT);
        assertEquals(6, canvas.state);
        Phone.press(GameCanvas.KEY_CLEAR);
        assertEquals(30, canvas.state);
        // Moving the cursor and selecting resumes play in state 17. The next sequence selects the
        // entry that ends the game, state 2.
        Phone.press(RIGHT, RIGHT, SELECT);
        assertEquals(17, canvas.state);
        Phone.press(LEFT_SOFT, LEFT, LEFT, RIGHT, SELECT);
        assertEquals(2, canvas.state);
        // the title menu works again
        Phone.press(DOWN, SELECT, SELECT);
        assertEquals(14, canvas.state);
    }

    @Test
    public void deathLeadsToGameOverAndBackToTheTitle() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.addSlotItem(1, false);
        canvas.equipSlots[0] = 1;
        canvas.emblems[0] = 1;
        canvas.curHp = 1;
        // With 1 hp, the hero is placed one row below monster 0 to be struck dead, reaching state
        // 25.
        Phone.place(canvas.actors[0].cell + 12);
        Phone.waitFor(() -> canvas.state == 25);
        Phone.paint();
        Phone.press(SELECT);
        assertEquals(2, canvas.state);
        Phone.press(DOWN, SELECT, SELECT);
        assertEquals(14, canvas.state);
        assertEquals(1, canvas.level);
        // a new game with no save leaves nothing of the last one
        assertEquals(0, canvas.inventory[10]);
        assertEquals(0, canvas.equipSlots[0]);
        assertEquals(0, canvas.emblems[0]);
    }

    @Test
    public void damageMissesAndCriticals() throws Exception {
        GameCanvas canvas = Phone.start();
        synchronized (canvas) {
            canvas.command = 0;
            canvas.blockTimer = 0;
            canvas.hitFlag = 1;
            // With hitFlag 1, attack 10 against 4 gives 6, and 3 against 4 still gives 1, not 0.
            // hitFlag 2 gives 0, and hitFlag 3 gives 9 for the same 10 against 4.
            assertEquals(6, canvas.calcDamage(10, 4, 0, true));
            assertEquals(1, canvas.calcDamage(3, 4, 0, true));
            canvas.hitFlag = 2;
            assertEquals(0, canvas.calcDamage(10, 4, 0, true));
            canvas.hitFlag = 3;
            assertEquals(9, canvas.calcDamage(10, 4, 0, true));
            // a charm's block stops what monsters deal, not what the hero deals
            canvas.blockTimer = 500;
            canvas.mobHitFlags[0] = 1;
            // With blockTimer running and mobHitFlags[0] at 1, a monster's damage is 0. The hero's
            // damage, still under hitFlag 3, stays 9.
            assertEquals(0, canvas.calcDamage(10, 4, 0, false));
            assertEquals(9, canvas.calcDamage(10, 4, 0, true));
            // blockTimer is put back to 0 so the shared canvas goes on without the block.
            canvas.blockTimer = 0;
        }
    }
}
