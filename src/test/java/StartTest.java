/*
 * Checks the start on the canvas Game.start leaves at the prompt, state 88: the images loading has
 * set, the title menu's cursor and the help and about pages. The second test reaches the title
 * with toTitle and puts back the help text it swaps in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start: loading, the prompt, the title menu and its help and about pages. */
public class StartTest {
    static FlowerGameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = Game.start();
    }

    @Test
    public void loadingSetsEveryImageAndAKeyOpensTheTitleMenu() throws Exception {
        // Every image field loading sets, both menu images included; the index in the message
        // names the one missing.
        Object[] images = {c.imgBackground, c.imgMapName, c.imgBack, c.imgHead, c.imgPoint, c.imgUp,
                c.imgDown, c.imgBottom, c.imgDialog, c.imgUpDown, c.imgNumber, c.imgMoney, c.imgTip,
                c.debtIcon, c.imgItem, c.imgMarket, c.imgPlant, c.imgPlant0, c.imgGread, c.imgRole, c.imgNpc,
                c.imgTitle, c.arrowRight, c.imgFarmer, c.imgPeopleIcon, c.imgGoBack, c.imgMail, c.imgWork,
                c.imgWorkW, c.imgRestW, c.imgH, c.imgJ, c.menuImages[0], c.menuImages[1]};
        for (int i = 0; i < images.length; i++) {
            assertNotNull("image " + i, images[i]);
        }
        // the logo is dropped once loading is done
        assertNull(c.imgLogo);
        assertEquals(88, c.nextScreenState);
        Game.key(Game.KEY5);
        assertEquals(1, c.gameState);
        assertEquals(0, c.nextScreenState);
        // Menu keys only count once the falling plates have landed and effects stop.
        Game.until(() -> !c.effectsActive, 60);
        // DOWN steps through 1 to 5 and then wraps to 0, so the menu has six rows; UP from 0 wraps
        // to 5.
        int[] rows = {1, 2, 3, 4, 5, 0};
        for (int row : rows) {
            Game.key(Game.DOWN);
            assertEquals(row, c.menuCursor);
        }
        Game.key(Game.UP);
        assertEquals(5, c.menuCursor);
        // The last DOWN leaves the cursor at 0 again.
        Game.key(Game.DOWN);
    }

    @Test
    public void helpAndAboutPageAndReturn() throws Exception {
        Game.toTitle();
        // help has two pages, about one: paging past the last page stays on it
        int[][] cases = {{3, 1}, {4, 0}};
        for (int[] t : cases) {
            Game.run(() -> c.menuCursor = (byte) t[0]);
            Game.key(Game.KEY5);
            // The page's screen state is the row plus one: help at cursor 3 opens state 4, about
            // at cursor 4 state 5.
            assertEquals(t[0] + 1, c.nextScreenState);
            Game.key(Game.DOWN);
            assertEquals(t[1], c.scrollOffset);
            Game.key(Game.UP);
            assertEquals(0, c.scrollOffset);
            Game.key(Game.SOFT_RIGHT);
            assertEquals(0, c.nextScreenState);
            assertEquals(1, c.gameState);
        }
        // a help text of five pages: next reaches the last page and stays there
        String help = c.storyText;
        // Forty-five lines of one character each make the five pages, and five DOWN presses stop
        // on page index 4.
        Game.run(() -> c.storyText = new String(new char[45]).replace("\0", "a\n"));
        Game.run(() -> c.menuCursor = 3);
        Game.keys(Game.KEY5, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(4, c.scrollOffset);
        Game.key(Game.SOFT_RIGHT);
        // The help text saved above is put back so later tests see the real pages.
        Game.run(() -> c.storyText = help);
    }
}
