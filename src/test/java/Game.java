import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

/**
 * Test driver: starts MainMidlet in MicroEmulator's Headless launcher inside the test JVM, counts
 * the frames the emulator paints, and presses keys through the emulator's display as a user's
 * keys arrive.
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY5 = 53;

    static FlowerGameCanvas canvas;
    private static volatile int frames;
    private static volatile int[] screen = new int[176 * 220];

    private Game() {
    }

    /** Starts the MIDlet once per JVM and waits until the loading screen has passed. */
    public static synchronized FlowerGameCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (FlowerGameCanvas.instance == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        canvas = FlowerGameCanvas.instance;
        Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        f.setAccessible(true);
        EmulatorContext context = (EmulatorContext) f.get(MIDletBridge.getMicroEmulator());
        context.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                int[] rgb = new int[176 * 220];
                image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
                screen = rgb;
                frames++;
            }
        });
        until(() -> canvas.gameState == 1 && canvas.nextScreenState == 88, 200);
        return canvas;
    }

    /** Waits until the emulator has painted n more frames. */
    public static void frames(int n) throws InterruptedException {
        int target = frames + n;
        long end = System.currentTimeMillis() + 1000L * n + 5000;
        while (frames < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no frames painted");
            }
            Thread.sleep(5);
        }
    }

    /** The colour of a pixel of the last painted frame, as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        return screen[y * 176 + x] & 0xffffff;
    }

    /** Lets frames pass until the condition holds; fails after max frames. */
    public static void until(java.util.function.BooleanSupplier condition, int max) throws InterruptedException {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + max + " frames");
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess();
    }

    /** Presses a key for one frame, then releases it and lets a frame pass. */
    public static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        frames(1);
        display().keyReleased(code);
        frames(1);
    }

    /** Presses the keys one after the other. */
    public static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            key(code);
        }
    }

    /** Holds a key down for the given frames. */
    public static void hold(int code, int n) throws InterruptedException {
        display().keyPressed(code);
        frames(n);
        display().keyReleased(code);
        frames(1);
    }

    /** Runs the code on the emulator's event thread, between two frames, and waits for it. */
    public static void run(Runnable code) throws InterruptedException {
        final boolean[] done = {false};
        Display.getDisplay(MainMidlet.instance).callSerially(() -> {
            code.run();
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            while (!done[0]) {
                done.wait(5000);
            }
        }
    }

    /** From the start prompt or any screen: the title menu, as the main-menu item leaves a game. */
    public static void toTitle() throws InterruptedException {
        run(() -> {
            canvas.clearMapData();
            canvas.gameState = 1;
            canvas.nextScreenState = 0;
            canvas.paused = false;
        });
        // the first visit drops the menu plates, which take no keys until they land
        frames(2);
        until(() -> !canvas.effectsActive, 60);
    }

    /**
     * Starts a new game from the title menu in mode 0 (crown) or 1 (assets): pages through the
     * mode's description until the map is loaded and shows the first tutorial bubble.
     */
    public static void newGame(int mode) throws InterruptedException {
        toTitle();
        run(() -> canvas.menuCursor = (byte) mode);
        key(KEY5);
        for (int i = 0; i < 20 && canvas.gameState == 1; i++) {
            key(KEY5);
        }
        until(() -> canvas.nextScreenState == 6, 30);
    }

    /** Pages through the tutorial bubbles on the map until they close. */
    public static void closeBubbles() throws InterruptedException {
        while (canvas.nextScreenState == 6) {
            key(KEY5);
        }
    }

    /** One step on the map: the key for one frame, then the frames until the step is done. */
    public static void step(int direction) throws InterruptedException {
        key(direction);
        until(() -> canvas.viewStep == 0, 10);
    }

    /** Walks the cursor to a map tile, step by step. */
    public static void walkTo(int x, int y) throws InterruptedException {
        while (canvas.cursorTileX != x) {
            step(canvas.cursorTileX < x ? RIGHT : LEFT);
        }
        while (canvas.cursorTileY != y) {
            step(canvas.cursorTileY < y ? DOWN : UP);
        }
    }

    /** Walks to a tile and presses select there, which opens its option box if it has one. */
    public static void openBox(int x, int y) throws InterruptedException {
        walkTo(x, y);
        key(KEY5);
    }

    /** The last day of a month, the next frame of the clock ending it. */
    public static void monthEnd(int month) throws InterruptedException {
        run(() -> {
            canvas.month = month;
            canvas.day = canvas.monthDays[month - 1];
            canvas.dayTicks = canvas.daySpeed - 1;
        });
    }

    /** Puts n plots of flower 0 on the farmland, each with four gardeners of type 0. */
    public static void plots(int n) throws InterruptedException {
        run(() -> {
            for (int p = 0; p < n; p++) {
                canvas.plotX[p] = (byte) (9 + p % 4);
                canvas.plotY[p] = (byte) (5 + p / 4);
                canvas.plotFlower[p] = 0;
                canvas.plotGrowthMonths[p] = 100;
                canvas.plotYield[p] = 50;
                canvas.assignments[p] = new byte[]{0, 0, 0, 0};
            }
            canvas.buildingCount = (short) n;
        });
    }

    /** Opens the newest message from the mail icon and pages through it. */
    public static void readMessage() throws InterruptedException {
        key(SOFT_RIGHT);
        assertEquals(2, canvas.inboxView);
        for (int i = 0; i < 20 && canvas.paused; i++) {
            key(KEY5);
        }
        assertFalse(canvas.paused);
    }
}
