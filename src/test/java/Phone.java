import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Nar the way the host does (MicroEmulator headless, default device) and presses its
 * keys. Each test class runs in a JVM of its own and starts Nar once.
 */
class Phone {
    /**
     * Shared by every test in a class; title() swaps in a fresh canvas.
     */
    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        // Nar starts only once per JVM.
        if (canvas != null) {
            return canvas;
        }
        new Thread(new Runnable() {
            public void run() {
                // Runs on its own thread so this one can poll for the title menu.
                Headless.main(new String[] {"--usesystemclassloader", "Nar"});
            }
        }).start();
        waitFor(() -> {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas
                    && ((GameCanvas) Display.getDisplay(midlet).getCurrent()).state == 2;
        });
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return canvas;
    }

    /**
     * A new GameCanvas on the title menu, shown and run as Nar shows and runs its own, with no
     * saved game and the splash cut short.
     */
    static GameCanvas title() throws Exception {
        start();
        // Deleting both stores leaves no save behind; a store that does not exist throws, and the
        // throw is ignored below.
        deleteStore("chinarpg");
        deleteStore("chinarpg_op");
        Nar midlet = canvas.midlet;
        canvas = new GameCanvas(midlet);
        // 40 cuts the splash short, as the doc above says.
        canvas.selection = 40;
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.startThread();
        waitFor(() -> canvas.state == 2);
        return canvas;
    }

    static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** In the town of a new game, the cursor on the inn. */
    static GameCanvas town() throws Exception {
        title();
        // Down to new game, then select twice through the story to the town.
        press(-2, -5, -5);
        synchronized (canvas) {
            canvas.selection = 0;
        }
        return canvas;
    }

    /** On the first map of the first region, entered from the world map. */
    static GameCanvas dungeon() throws Exception {
        town();
        // Down to depart, select for the world map, up to the first region, then select twice to
        // enter.
        press(-2, -5, -1, -5, -5);
        return canvas;
    }

    /** Puts the hero on a cell of the map, as entering a map does. */
    static void place(int cell) {
        synchronized (canvas) {
            canvas.setTileIndex(cell);
        }
    }

    /** Strikes up at the cell below which the hero is put, until done: a blow can miss. */
    static void strikeUp(java.util.function.IntSupplier target, Check done) throws Exception {
        // At most 40 tries, so a blow that never lands fails the test's assert instead of hanging.
        for (int i = 0; i < 40 && !done.ok(); i++) {
            // One row below the target, so a strike up hits it.
            place(target.getAsInt() + canvas.mapWidth);
            press(-1);
        }
    }

    /** Paints the canvas once, as the host does, so that a fault in drawing shows. */
    static void paint() {
        synchronized (canvas) {
            canvas.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        }
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check) throws Exception {
        // 30 s before the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** One press and release, returning once the canvas has taken the key. */
    static void press(int key) throws Exception {
        // a key pressed while a step or a strike runs is dropped, so wait for it to end
        long end = System.currentTimeMillis() + 2000;
        while (canvas.command != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (canvas) {
            // Press and release inside one lock, so the game thread sees them as one key.
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
        // lastKey back at 0 shows the key was taken; the 120 ms after lets its effect run.
        waitFor(() -> canvas.lastKey == 0);
        Thread.sleep(120);
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }
}
