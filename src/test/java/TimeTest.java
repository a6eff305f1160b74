/*
 * Drives the calendar on the map: the tests set month, day and dayTicks through monthEnd or run so
 * the next frame ends a day or a month, then wait a few frames and check money, prices, plots,
 * messages and end screens. FlowerGameCanvas.random is static and shared by every test in the JVM,
 * so the test that swaps in a fixed-roll Random puts it back in finally. Tests that set daySpeed
 * to 1 to speed days set it back to 5 afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Time on the map: days, months, plots, events, the end of the game and bankrupt rivals. */
public class TimeTest {
    static FlowerGameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = Game.start();
    }

    @Test
    public void daysPassOnTheMapOnlyAndAMonthChargesWagesAndPrices() throws Exception {
        Game.newGame(1);
        Game.closeBubbles();
        int start = c.day;
        // Days advance on the map within 12 frames. With the system menu open, or while a new
        // message pauses the game, 12 frames pass with no change of day.
        Game.until(() -> c.day != start, 12);
        Game.key(Game.SOFT_LEFT);
        int day = c.day;
        Game.frames(12);
        assertEquals(day, c.day);
        Game.key(Game.SOFT_RIGHT);
        Game.run(() -> c.addMessage("t", "x"));
        Game.frames(12);
        assertEquals(day, c.day);
        Game.readMessage();

        Game.plots(1);
        Game.run(() -> {
            // Each entry of assignments is a gardener type, so this puts one gardener of each type
            // on the plot.
            c.assignments[0] = new byte[]{0, 1, 2, 3};
            c.idleGardeners[1] = 2;
            c.money = 50000;
        });
        Game.monthEnd(4);
        Game.until(() -> c.month == 5, 3);
        assertEquals(1, c.day);
        // two idle gardeners of type 1 and the plot's four, one of each type
        assertEquals(50000 - 2 * 1200 - (800 + 1200 + 1500 + 2000), c.money);
        // At the month's start each village's stock of each flower is stored as history month
        // index 4, and the price is rebuilt as 100 * basePrice / stock: base 30 and stock 60 give
        // 3000 / 60 = 50.
        for (int item = 0; item < 10; item++) {
            for (int market = 0; market < 4; market++) {
                int stock = c.flowerStock[market][item];
                assertEquals(stock, c.history[item][4][market]);
                assertEquals(100 * FlowerGameCanvas.basePrices[item] / stock, c.flowerPrices[market][item]);
            }
        }
        // The end of December rolls to January and adds one to the year.
        Game.monthEnd(12);
        int year = c.currentYear;
        Game.until(() -> c.month == 1, 3);
        assertEquals(year + 1, c.currentYear);
    }

    @Test
    public void aPlantedPlotGrowsAndIsHarvestedAndACancelledOneGivesBack() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        // seed market: one seed of flower 0
        Game.openBox(6, 6);
        // DOWN, DOWN and select open the seed market, select buys one seed of flower 0, and the
        // soft key returns to the box.
        Game.keys(Game.DOWN, Game.DOWN, Game.KEY5, Game.KEY5, Game.SOFT_RIGHT);
        assertEquals(1, c.seedOwned[0]);
        // talent market: four gardeners of type 0
        Game.keys(Game.UP, Game.KEY5, Game.KEY5, Game.KEY5, Game.KEY5, Game.KEY5, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertEquals(4, c.idleGardeners[0]);
        Game.closeBubbles();

        // An empty farmland tile opens the planting box, category 5.
        Game.openBox(9, 5);
        assertEquals(5, c.menuCategory);
        // the seed and one gardener, then back: both return
        Game.keys(Game.KEY5, Game.KEY5, Game.KEY5);
        assertEquals(0, c.seedOwned[0]);
        assertEquals(3, c.idleGardeners[0]);
        // Leaving before the plot is built gives back the seed and the gardener and builds
        // nothing.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, c.seedOwned[0]);
        assertEquals(4, c.idleGardeners[0]);
        assertEquals(0, c.buildingCount);

        // Five selects pick the seed and four gardeners and build plot 0 on the tile, using up
        // both.
        Game.keys(Game.KEY5, Game.KEY5, Game.KEY5, Game.KEY5, Game.KEY5);
        assertEquals(1, c.buildingCount);
        assertEquals(9, c.plotX[0]);
        assertEquals(5, c.plotY[0]);
        assertEquals(0, c.plotFlower[0]);
        assertEquals(0, c.seedOwned[0]);
        assertEquals(0, c.idleGardeners[0]);
        assertEquals(0, c.nextScreenState);
        Game.step(Game.LEFT);
        Game.step(Game.UP);
        // growthStep 6 lets the plot grow and be harvested within 40 frames. Each frame samples
        // the centre of tile (9, 5) in screen pixels from the view offsets, to see both plant
        // pictures drawn.
        Game.run(() -> c.growthStep = 6);
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 40 && c.buildingCount > 0; i++) {
            Game.frames(1);
            drawn.add(Game.pixel((9 - c.moveTileX - 1) * 16 + 8, (5 - c.moveTileY - 1) * 16 + 8));
        }
        Game.run(() -> c.growthStep = 1);
        assertTrue("plant.png drawn", drawn.contains(0x60c040));
        assertTrue("plant_0.png drawn", drawn.contains(0xe060a0));
        assertEquals(0, c.buildingCount);
        assertTrue(c.flowersHeld[0] == 50 || c.flowersHeld[0] == 42);
        // After the harvest the four gardeners are idle again, and the amount harvested shows as a
        // floating "+" text.
        assertEquals(4, c.idleGardeners[0]);
        boolean shown = false;
        for (int i = 0; i < 10; i++) {
            shown |= ("+" + c.flowersHeld[0]).equals(c.effectText[i]);
        }
        assertTrue(shown);
    }

    @Test
    public void withFivePlotsAnEventArrivesAsAMessage() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        // Five plots are set, and startMonth 4 with the end of April makes 1 May the first day
        // after the start month.
        Game.plots(5);
        Game.run(() -> c.startMonth = 4);
        Game.monthEnd(4);
        // day 1 of the month after the start month arms the events; event 0 fires the next day
        Game.until(() -> c.paused, 15);
        assertEquals(2, c.day);
        // The event arrives as the newest message, titled with its label, and cuts plot 0's yield
        // from 50 to 45.
        assertEquals(c.events[0].label, c.messageTitles[c.messageCount - 1]);
        assertEquals(45, c.plotYield[0]);
        Game.frames(1);
        // While the message waits, the pixel near the bottom right corner is white.
        assertEquals(0xffffff, Game.pixel(170, 214));
        Game.readMessage();
    }

    @Test
    public void theGameIsWonAndLostInEachMode() throws Exception {
        // Mode 0 with 9 crowns and 1000000 reaches state 888 at the month's end, and select
        // returns to the title and clears the map; a rival with 9 crowns and 900000 against no
        // money gives 999.
        Game.newGame(0);
        Game.closeBubbles();
        Game.run(() -> {
            c.crowns = 9;
            c.money = 1000000;
        });
        Game.monthEnd(4);
        Game.until(() -> c.nextScreenState == 888, 3);
        Game.key(Game.KEY5);
        assertEquals(1, c.gameState);
        assertNull(c.tileMap);

        Game.newGame(0);
        Game.closeBubbles();
        Game.run(() -> {
            c.rivalCrowns[2] = 9;
            c.rivalAssets[2] = 900000;
            c.money = 0;
        });
        Game.monthEnd(4);
        Game.until(() -> c.nextScreenState == 999, 3);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, c.gameState);

        // In mode 1, money 100000 alone reaches 888 within eight frames without a month end; money
        // -1 at daySpeed 1 reaches 999 after 14 ticks of debt.
        Game.newGame(1);
        Game.closeBubbles();
        Game.run(() -> c.money = 100000);
        Game.until(() -> c.nextScreenState == 888, 8);
        Game.key(Game.KEY5);
        assertEquals(1, c.gameState);

        Game.newGame(1);
        Game.closeBubbles();
        Game.run(() -> {
            c.money = -1;
            c.daySpeed = 1;
        });
        Game.until(() -> c.nextScreenState == 999, 20);
        Game.run(() -> c.daySpeed = 5);
        assertEquals(14, c.playerDebtTicks);
        Game.key(Game.KEY5);
        assertEquals(1, c.gameState);
    }

    /** A random whose every roll is value. */
    static Random rolls(int value) {
        // Only nextInt() is overridden; the other methods of Random keep rolling at random.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    @Test
    public void theRivalsEventOnTheLastDayThatCanBeDrawnRunsItsDay() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        Random random = FlowerGameCanvas.random;
        try {
            // every roll 59: the event of 10 April moves to May and draws the highest day
            Game.run(() -> {
                FlowerGameCanvas.random = rolls(59);
                c.startMonth = 3;
                c.month = 4;
                c.day = 9;
                c.rivalEventMonth = 4;
                c.rivalEventDay = 10;
                // dayTicks at daySpeed - 1 ends day 9 on the next frame, so the day-10 event is
                // handled at once.
                c.dayTicks = c.daySpeed - 1;
            });
            Game.until(() -> c.day == 10, 3);
            assertEquals(5, c.rivalEventMonth);
            // every roll 0: on that day the event keeps its month, then the rivals gain their 400
            Game.run(() -> {
                FlowerGameCanvas.random = rolls(0);
                c.month = 5;
                // The day before the drawn one, so the next frame is the event's day; rival 0
                // gains 400 there, 50000 to 50400.
                c.day = c.rivalEventDay - 1;
                c.dayTicks = c.daySpeed - 1;
                c.rivalAssets[0] = 50000;
            });
            int day = c.rivalEventDay;
            Game.until(() -> c.day == day, 3);
            assertEquals(50400, c.rivalAssets[0]);
        } finally {
            Game.run(() -> FlowerGameCanvas.random = random);
        }
    }

    @Test
    public void aRivalLongInDebtGoesBankrupt() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
        // A huge debt and daySpeed 1 let ten debt ticks pass quickly; rival 1 then goes bankrupt,
        // a message starting with its name pauses the game, and rivals 0 and 2 stay active.
        Game.run(() -> {
            c.rivalAssets[1] = -10000000;
            c.daySpeed = 1;
        });
        Game.until(() -> !c.rivalActive[1], 15);
        Game.run(() -> c.daySpeed = 5);
        assertEquals(10, c.debtTicks[1]);
        assertTrue(c.paused);
        assertTrue(c.messageBodies[c.messageCount - 1].startsWith(c.rivalNames[1]));
        assertTrue(c.rivalActive[0] && c.rivalActive[2]);
        Game.readMessage();
    }
}
