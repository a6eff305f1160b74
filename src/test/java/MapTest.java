/*
 * Checks the map through Game's helpers on the one canvas the shared emulator runs. Each test
 * starts a game with newGame, closes the tutorial bubbles, then presses keys and reads canvas
 * fields or waits for painted frames, relying on newGame to load a fresh map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map: a new game in each mode, the walk, the option boxes and the speed menu. */
public class MapTest {
    static FlowerGameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = Game.start();
    }

    @Test
    public void eachModeStartsANewGameOnTheMap() throws Exception {
        // Modes 0 and 1 take the same path, and the second newGame leaves the first game, so the
        // loop also checks that every new game starts at tile (3, 3) with 50000.
        for (int mode = 0; mode < 2; mode++) {
            Game.newGame(mode);
            assertEquals(2, c.gameState);
            assertNotNull(c.tileMap);
            assertEquals(20, c.mapWidth);
            assertEquals(16, c.mapHeight);
            assertEquals(3, c.cursorTileX);
            assertEquals(3, c.cursorTileY);
            assertEquals(mode, c.modeIndex);
            assertEquals(50000, c.money);
            assertTrue(c.bubbleVisible[0]);
            Game.closeBubbles();
            assertFalse(c.bubbleVisible[0]);
            assertEquals(0, c.nextScreenState);
        }
    }

    @Test
    public void holdingADirectionWalksAndTheViewFollowsInsideTheMap() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        List<int[]> seen = new ArrayList<>();
        // The key goes straight to the canvas and stays down for all 90 frames, unlike Game.key,
        // so the walk repeats; each frame records cursor column, view column and viewStep.
        Game.run(() -> c.keyPressed(Game.RIGHT));
        for (int i = 0; i < 90; i++) {
            Game.frames(1);
            seen.add(new int[]{c.cursorTileX, c.moveTileX, c.viewStep});
        }
        Game.run(() -> c.keyReleased(Game.RIGHT));
        Game.until(() -> c.viewStep == 0, 10);
        int x = c.cursorTileX;
        Game.frames(6);
        assertEquals(x, c.cursorTileX);
        assertEquals(4, c.facing);
        // walked to the right edge of the 20-wide map, the view pinned 11 columns from it
        assertEquals(19, x);
        assertEquals(8, c.moveTileX);
        boolean moved = false;
        boolean stayed = false;
        // moved needs a mid-step sample (viewStep 1) at column 8, where the view scrolls with the
        // cursor; stayed needs one at viewStep 2 at column 3 or 18, where it holds still. The view
        // column must stay within -1 to 8.
        for (int[] s : seen) {
            moved |= s[2] == 1 && s[0] == 8;
            stayed |= s[2] == 2 && (s[0] == 3 || s[0] == 18);
            assertTrue(s[1] >= -1 && s[1] <= 8);
        }
        assertTrue("the view moves with the cursor in the middle", moved);
        assertTrue("the view stays at the edges", stayed);
        Game.step(Game.LEFT);
        assertEquals(18, c.cursorTileX);
        assertEquals(3, c.facing);
    }

    @Test
    public void selectOpensTheOptionsOfEachKindOfTile() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        // Each row holds tile x, tile y and the expected menuCategory: house, warehouse, market
        // and an empty farmland tile.
        int[][] tiles = {{5, 3, 1}, {3, 6, 2}, {6, 6, 3}, {9, 5, 5}};
        for (int[] t : tiles) {
            Game.openBox(t[0], t[1]);
            assertEquals(1, c.nextScreenState);
            assertEquals(t[2], c.menuCategory);
            assertEquals(1, c.boxState);
            Game.key(Game.SOFT_RIGHT);
            assertEquals(0, c.nextScreenState);
        }
        // Tile (4, 4) has no box, so select leaves state 0 even two frames later.
        Game.openBox(4, 4);
        Game.frames(2);
        assertEquals(0, c.nextScreenState);
    }

    @Test
    public void theRightSoftKeyOpensTheSpeedMenu() throws Exception {
        Game.newGame(1);
        Game.closeBubbles();
        // The speed menu is state 50. DOWN and select set fastMode, opening and closing it with
        // two soft keys changes nothing, and UP and select clear it.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(50, c.nextScreenState);
        Game.keys(Game.DOWN, Game.KEY5);
        assertTrue(c.fastMode);
        assertEquals(0, c.nextScreenState);
        Game.keys(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertTrue(c.fastMode);
        assertEquals(0, c.nextScreenState);
        Game.keys(Game.SOFT_RIGHT, Game.UP, Game.KEY5);
        assertFalse(c.fastMode);
    }
}
