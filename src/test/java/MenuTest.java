/*
 * Checks the system menu the left soft key opens on the map, and the save, load and continue paths
 * against the emulator's in-memory record store. Rows are picked by writing systemMenuIndex on the
 * event thread, so the tests cover what each row does, not the cursor. The last test pauses and
 * resumes the MIDlet through MicroEmulator's access object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The system menu on the left soft key: save, load, continue, help, main menu, pause. */
public class MenuTest {
    static FlowerGameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = Game.start();
    }

    /** Opens the system menu and selects a row. */
    static void menu(int row) throws InterruptedException {
        // State 2 is asserted first, so a call made while another screen is open fails here
        // instead of selecting a wrong row.
        Game.key(Game.SOFT_LEFT);
        assertEquals(2, c.nextScreenState);
        Game.run(() -> c.systemMenuIndex = (byte) row);
        Game.key(Game.KEY5);
    }

    @Test
    public void continueWithoutASaveStaysThenSavedGamesComeBack() throws Exception {
        // Continue at cursor 2 with nothing saved must leave the title menu showing.
        Game.toTitle();
        Game.run(() -> c.menuCursor = 2);
        Game.key(Game.KEY5);
        Game.frames(1);
        assertEquals(0, c.nextScreenState);
        assertEquals(1, c.gameState);
        // the black "no save" panel over the title
        assertEquals(0, Game.pixel(150, 195));

        Game.newGame(1);
        Game.closeBubbles();
        // daySpeed 1000 keeps the day from changing between save and load, so day 9 can be
        // compared; it goes back to 5 at the end.
        Game.run(() -> {
            c.daySpeed = 1000;
            c.money = 12345;
            c.seedOwned[3] = 2;
            c.day = 9;
        });
        // Row 1 saves. The values are then overwritten so that loading with row 2 has to restore
        // 12345, two seeds, day 9 and mode 1.
        menu(1);
        assertEquals(0, c.nextScreenState);
        Game.run(() -> {
            c.money = 1;
            c.seedOwned[3] = 0;
            c.day = 20;
        });
        menu(2);
        Game.until(() -> c.nextScreenState == 0, 20);
        assertEquals(12345, c.money);
        assertEquals(2, c.seedOwned[3]);
        assertEquals(9, c.day);
        assertEquals(1, c.modeIndex);

        // Money 7 is not saved, so Continue from the title must bring back the saved 12345 and
        // mode 1.
        Game.run(() -> c.money = 7);
        Game.toTitle();
        Game.run(() -> c.menuCursor = 2);
        Game.key(Game.KEY5);
        Game.until(() -> c.gameState == 2 && c.nextScreenState == 0, 30);
        assertEquals(12345, c.money);
        assertEquals(1, c.modeIndex);
        Game.run(() -> c.daySpeed = 5);
    }

    @Test
    public void helpAndMainMenuAndBack() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        // Row 3 opens help (state 5), where DOWN scrolls one page; the first right soft key
        // returns to the menu and the second closes it. Row 0 returns to the map, and row 4 goes
        // to the title and clears the map.
        menu(3);
        assertEquals(5, c.nextScreenState);
        Game.key(Game.DOWN);
        assertEquals(1, c.scrollOffset);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(2, c.nextScreenState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, c.nextScreenState);
        menu(0);
        assertEquals(0, c.nextScreenState);
        menu(4);
        assertEquals(1, c.gameState);
        assertEquals(0, c.nextScreenState);
        assertNull(c.tileMap);
    }

    @Test
    public void hidingTheGameOpensTheMenuAndResumeShowsIt() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        MIDletAccess access = MIDletBridge.getMIDletAccess(MainMidlet.instance);
        Display display = Display.getDisplay(MainMidlet.instance);
        // pauseApp and a Form made current hide the canvas, and the loop waits with sleep instead
        // of frames. After startApp the canvas is current again, and the system menu stays open
        // until the right soft key.
        access.pauseApp();
        Game.run(() -> display.setCurrent(new Form("")));
        for (int i = 0; i < 100 && c.nextScreenState != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, c.nextScreenState);
        access.startApp();
        Game.frames(2);
        assertSame(c, display.getCurrent());
        assertEquals(2, c.nextScreenState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, c.nextScreenState);
    }
}
