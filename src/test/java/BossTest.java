/*
 * Drives the game's boss maps through Phone, which runs the canvas in a headless emulator and
 * sends it key presses. A test reaches a boss in one of two ways: by walking into the last map's
 * exit, or through boss(), which sets the fields that exit would set and waits for state 24.
 * beat() then strikes until that state ends. The tests check the boss's stats, its moving,
 * striking and shooting, the damage it takes, and what follows its defeat: emblems, shop rows, and
 * the return to the world map or the ending and title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
    static final int UP = -1, DOWN = -2, SELECT = -5;

    /** On the boss map of a region, as its type-30 exit leads there. */
    static GameCanvas boss(int region) throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        synchronized (canvas) {
            canvas.region = region;
            // Marks the earlier bosses as beaten: region 1 sets neither emblem, and region 3 sets
            // both.
            canvas.emblems[0] = region > 1 ? 1 : 0;
            canvas.emblems[1] = region > 2 ? 1 : 0;
            canvas.mapType = 30;
            // These fields are set under the canvas lock, as Phone sets its own, so they change
            // together before state 19 loads the map.
            canvas.state = 19;
        }
        Phone.waitFor(() -> canvas.state == 24);
        return canvas;
    }

    /** Strikes the boss from below until it is beaten. */
    static void beat(final GameCanvas canvas) throws Exception {
        // An attack of 1000 is far above the region 1 boss's hp of 43. The long block timer keeps
        // the boss's blows from hurting the hero, since calcDamage gives monsters 0 while
        // blockTimer runs.
        canvas.attack = 1000;
        canvas.blockTimer = 100000000;
        Phone.strikeUp(() -> canvas.actors[0].cell, () -> canvas.state != 24);
        Phone.waitFor(() -> canvas.state == 12);
    }

    @Test
    public void theLastMapsExitLeadsToTheBoss() throws Exception {
        final GameCanvas canvas = Phone.dungeon();
        canvas.blockTimer = 1000000;
        synchronized (canvas) {
            canvas.enterChapter(17, 4, 82);
        }
        Phone.place(18);
        Phone.press(UP);
        Phone.waitFor(() -> canvas.state == 24);
        assertEquals(15, canvas.chapterIndex);
        assertEquals(25, canvas.actors[0].monsterId);
        // 43 is the boss's full hp, which meleeAndMagicHurtTheBoss counts down from.
        assertEquals(43, canvas.actors[0].hp);
        Phone.paint();
    }

    @Test
    public void theBossMovesStrikesAndShoots() throws Exception {
        final GameCanvas canvas = boss(1);
        final int cell = canvas.actors[0].cell;
        canvas.maxHp = canvas.curHp = 1000;
        final boolean[] seen = new boolean[3];
        Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                // Each flag latches through |=, because the move, the hit and the shot come at
                // different moments and need not hold at once.
                seen[0] |= canvas.actors[0].cell != cell;
                seen[1] |= canvas.curHp < 1000;
                seen[2] |= canvas.trackers[0].enabled;
                return seen[0] && seen[1] && seen[2];
            }
        });
    }

    @Test
    public void theThirdBossStrikesAHeroBesideIt() throws Exception {
        final GameCanvas canvas = boss(3);
        canvas.maxHp = canvas.curHp = 3000;
        // This puts the hero one row below the boss, since mapWidth is the step from a cell to the
        // one beneath it.
        Phone.place(canvas.actors[0].cell + canvas.mapWidth);
        Phone.waitFor(() -> canvas.curHp < 3000);
    }

    @Test
    public void meleeAndMagicHurtTheBoss() throws Exception {
        final GameCanvas canvas = boss(1);
        canvas.blockTimer = 100000000;
        Phone.strikeUp(() -> canvas.actors[0].cell, () -> canvas.actors[0].hp < 43);
        assertTrue(canvas.actors[0].hp < 43);
        // the boss is two cells wide: its right half takes strikes too
        final int hp = canvas.actors[0].hp;
        Phone.strikeUp(() -> canvas.actors[0].cell + 1, () -> canvas.actors[0].hp < hp);
        assertTrue(canvas.actors[0].hp < hp);
        Phone.paint();
        final int left = canvas.actors[0].hp;
        canvas.maxMp = canvas.curMp = 100;
        for (int i = 0; i < 20 && canvas.actors[0].hp == left; i++) {
            // This puts the hero three rows below the boss, with rows 12 cells wide. The hero is
            // placed again on each try because the boss moves, and 600 ms lets a shot travel
            // before hp is read.
            Phone.place(canvas.actors[0].cell + 3 * 12);
            Phone.press(GameCanvas.KEY_5);
            Thread.sleep(600);
        }
        assertTrue(canvas.actors[0].hp < left);
    }

    @Test
    public void aBeatenBossShowsItsEmblemAndOpensTheShops() throws Exception {
        GameCanvas canvas = boss(1);
        beat(canvas);
        assertEquals(1, canvas.emblems[0]);
        assertEquals(0, canvas.emblems[1]);
        Phone.paint();
        Phone.press(SELECT);
        assertEquals(13, canvas.state);
        // to the town, then the weapon shop: its row now counts the boss
        canvas.gold = 5000;
        Phone.press(DOWN, SELECT, SELECT, UP, SELECT);
        assertEquals(21, canvas.state);
        assertEquals(1, canvas.shopRow);
    }

    @Test
    public void onlyTheThirdBossLeadsToTheEnding() throws Exception {
        GameCanvas canvas = boss(2);
        beat(canvas);
        assertEquals(1, canvas.emblems[1]);
        Phone.press(SELECT);
        // Region 2's boss adds its emblem, but like region 1's it leads back to the world map,
        // state 13.
        assertEquals(13, canvas.state);
    }

    @Test
    public void theThirdBossLeadsToTheEndingAndBackToTheTitle() throws Exception {
        final GameCanvas canvas = boss(3);
        beat(canvas);
        assertEquals(1, canvas.emblems[2]);
        Phone.press(SELECT);
        // The test waits for combo 9 of state 26 before pressing the clear key.
        Phone.waitFor(() -> canvas.state == 26 && canvas.combo == 9);
        Phone.press(GameCanvas.KEY_CLEAR);
        assertEquals(2, canvas.state);
        // the title menu works
        Phone.press(DOWN);
        assertEquals(1, canvas.selection);
        Phone.press(SELECT);
        assertEquals(11, canvas.state);
    }
}
