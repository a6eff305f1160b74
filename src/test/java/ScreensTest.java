/*
 * Reaches each option-box screen as a player would: openBox walks to a building tile, the row is
 * set through subMenuIndex, then keys are pressed and canvas fields, money or pixels of the last
 * painted frame are checked. The @Before method starts a fresh game in mode 0 and closes its
 * bubbles, so each test begins on the map and any field a test writes through Game.run is replaced
 * by the next newGame. open and back bracket each screen: boxState 1 is the box, 2 a screen inside
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the option boxes, each reached from the map as a user goes. */
public class ScreensTest {
    /**
     * Tile coordinates of the three buildings on a new map, the same tiles MapTest opens.
     */
    static final int HOUSE_X = 5, HOUSE_Y = 3, WAREHOUSE_X = 3, WAREHOUSE_Y = 6, MARKET_X = 6, MARKET_Y = 6;
    static FlowerGameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = Game.start();
    }

    @Before
    public void newGame() throws Exception {
        Game.newGame(0);
        Game.closeBubbles();
    }

    /** Opens a tile's box and selects a row of it. */
    static void open(int x, int y, int row) throws InterruptedException {
        Game.openBox(x, y);
        assertEquals(1, c.nextScreenState);
        // The row is written on the event thread instead of moving the cursor, and select must
        // then open the screen, boxState 2.
        Game.run(() -> c.subMenuIndex = (byte) row);
        Game.key(Game.KEY5);
        assertEquals(2, c.boxState);
    }

    /** Leaves a screen for its box and the box for the map. */
    static void back() throws InterruptedException {
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, c.boxState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, c.nextScreenState);
    }

    @Test
    public void talentMarketHiresGardenersPaidMonthly() throws Exception {
        open(MARKET_X, MARKET_Y, 1);
        // Four RIGHT presses bring the type from 0 back to 0, and LEFT from 0 wraps to 3, so there
        // are four gardener types; select then hires one of type 3.
        Game.keys(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(0, c.gardenerType);
        Game.key(Game.LEFT);
        assertEquals(3, c.gardenerType);
        Game.key(Game.KEY5);
        assertEquals(1, c.idleGardeners[3]);
        back();
        // Back on the map after the first hire a tutorial bubble shows, which is closed before the
        // clock is driven.
        Game.closeBubbles();
        Game.run(() -> c.money = 50000);
        Game.monthEnd(4);
        Game.until(() -> c.month == 5, 3);
        // 2000 is the type-3 monthly wage, the last of the 800, 1200, 1500 and 2000 that TimeTest
        // charges per type.
        assertEquals(50000 - 2000, c.money);
    }

    @Test
    public void inboxViewsAndDeletesMessages() throws Exception {
        // Three messages titled a, b and c with bodies aa, bb and cc, written directly into the
        // inbox arrays.
        Game.run(() -> {
            String[] titles = {"a", "b", "c"};
            for (int i = 0; i < 3; i++) {
                c.messageTitles[i] = titles[i];
                c.messageBodies[i] = titles[i] + titles[i];
            }
            c.messageCount = 3;
            c.inboxView = 1;
        });
        open(HOUSE_X, HOUSE_Y, 0);
        // DOWN then select views message b (inboxView 2), and select again goes back to the list
        // (1).
        Game.keys(Game.DOWN, Game.KEY5);
        assertEquals(2, c.inboxView);
        Game.key(Game.KEY5);
        assertEquals(1, c.inboxView);
        // RIGHT and select on b delete it: c moves up into slot 1, the count drops to 2 and the
        // freed slot 2 holds an empty title.
        Game.keys(Game.RIGHT, Game.KEY5);
        assertEquals(2, c.messageCount);
        assertEquals("c", c.messageTitles[1]);
        assertEquals("cc", c.messageBodies[1]);
        assertEquals("", c.messageTitles[2]);
        // A further RIGHT and select leave the inbox for the box.
        Game.keys(Game.RIGHT, Game.KEY5);
        assertEquals(1, c.boxState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, c.nextScreenState);
    }

    @Test
    public void rivalsListCoversABankruptOneAndOpensTheOthers() throws Exception {
        // Rival 1 is made bankrupt. Its row, the second, starts 24 + rowHeight down, and a pixel
        // two lines into it must be the covering dark grey.
        Game.run(() -> c.rivalActive[1] = false);
        open(HOUSE_X, HOUSE_Y, 1);
        int rowHeight = 4 + 2 * c.lineHeight + 4;
        Game.frames(1);
        assertEquals(0x404040, Game.pixel(20, 24 + rowHeight + 2));
        // Select on the bankrupt rival keeps rivalPage 0; DOWN to rival 2 and select open its
        // page, and select on that page returns to the list.
        Game.keys(Game.DOWN, Game.KEY5);
        assertEquals(0, c.rivalPage);
        Game.keys(Game.DOWN, Game.KEY5);
        assertEquals(2, c.rivalCursor);
        assertEquals(1, c.rivalPage);
        // the crown count of the crown mode
        Game.frames(1);
        assertEquals(0xffd700, Game.pixel(8 + c.charWidth * 4 + 2, 24 + 4));
        Game.key(Game.KEY5);
        assertEquals(0, c.rivalPage);
        back();
    }

    @Test
    public void managementDismissesAndChangesWages() throws Exception {
        // Three idle type-1 gardeners and one occurrence of event 0 set up the dismissal and the
        // wage change.
        Game.run(() -> {
            c.idleGardeners[1] = 3;
            c.money = 50000;
            c.events[0].count = 1;
        });
        open(HOUSE_X, HOUSE_Y, 2);
        // The sequence dismisses all three type-1 gardeners, and each costs 1200, the type-1
        // monthly wage.
        Game.keys(Game.RIGHT, Game.KEY5, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.KEY5);
        assertEquals(0, c.idleGardeners[1]);
        assertEquals(50000 - 3 * 1200, c.money);
        Game.run(() -> c.idleGardeners[1] = 2);
        Game.keys(Game.DOWN, Game.KEY5);
        // Holding RIGHT for 40 frames raises the wage through key repeat; only a raise above 30 is
        // required. Setting the wage applies event 0, whose level becomes baseLevel plus the
        // month, at most 13.
        Game.hold(Game.RIGHT, 40);
        Game.key(Game.KEY5);
        int raise = c.gardenerWages[1] - 1200;
        assertTrue(raise > 30);
        assertTrue(c.events[0].applied);
        assertEquals(Math.min(13, c.events[0].baseLevel + c.month), c.events[0].level);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        Game.closeBubbles();
        Game.run(() -> c.money = 50000);
        Game.monthEnd(4);
        Game.until(() -> c.month == 5, 3);
        // At month's end the two type-1 gardeners left are each paid 1200 plus the raise.
        assertEquals(50000 - 2 * (1200 + raise), c.money);
    }

    @Test
    public void warehouseListsTheFlowersHeld() throws Exception {
        open(WAREHOUSE_X, WAREHOUSE_Y, 0);
        Game.keys(Game.DOWN, Game.DOWN);
        // Two DOWN presses move the row to 2, and back must put it to 0 so the next opening starts
        // at the top.
        assertEquals(2, c.cursorRow);
        back();
        assertEquals(0, c.cursorRow);
    }

    @Test
    public void flowerMarketSellsInAVillage() throws Exception {
        // Ten of flower 0 and no money, so the money after the sale is the proceeds alone.
        Game.run(() -> {
            c.flowersHeld[0] = 10;
            c.money = 0;
        });
        open(MARKET_X, MARKET_Y, 0);
        // RIGHT and select open village market 1 (state 100). Twelve RIGHT presses stop at 10, the
        // number held.
        Game.keys(Game.RIGHT, Game.KEY5);
        assertEquals(100, c.nextScreenState);
        assertEquals(1, c.marketIndex);
        for (int i = 0; i < 12; i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(10, c.quantity);
        int price = c.flowerPrices[1][0];
        int stock = c.flowerStock[1][0];
        Game.key(Game.KEY5);
        // Proceeds are 10 * price less the transport fee percent of that, in integer division:
        // price 30 and fee 15 give 300 - 4500 / 100 = 255. The village stock grows by the 10 sold.
        assertEquals(10 * price - 10 * price * c.transportFees[1] / 100, c.money);
        assertEquals(0, c.flowersHeld[0]);
        assertEquals(stock + 10, c.flowerStock[1][0]);
        // The right soft key goes up one level to the flower market screen, not to the box.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, c.nextScreenState);
        assertEquals(2, c.boxState);
        back();
    }

    @Test
    public void seedMarketBuysIntoDebt() throws Exception {
        // With money 1 the seed of flower 1 is still bought, and money falls by
        // Integer.parseInt(flowerGrowthMonths[1]) below 1.
        Game.run(() -> c.money = 1);
        open(MARKET_X, MARKET_Y, 2);
        Game.keys(Game.DOWN, Game.KEY5);
        assertEquals(1, c.seedOwned[1]);
        assertEquals(1 - Integer.parseInt(c.flowerGrowthMonths[1]), c.money);
        Game.frames(1);
        // A pixel near the top right, 50 pixels in from the right edge, must be red once money is
        // negative.
        assertEquals(0xff0000, Game.pixel(176 - 50 + 11 + 2, 6 + 4));
        back();
    }

    @Test
    public void marketComparisonChartsTheChosenFlower() throws Exception {
        // In village 0 flower 0 has stock 40 and flower 1 stock 80 in all twelve months, so only
        // the chosen flower changes the chart.
        Game.run(() -> {
            c.month = 3;
            for (int m = 0; m < 12; m++) {
                c.history[0][m][0] = 40;
                c.history[1][m][0] = 80;
            }
        });
        open(MARKET_X, MARKET_Y, 3);
        Game.frames(1);
        // village 0 in red, half the stock above the axis at y 180
        assertEquals(0xff0000, Game.pixel(25, 160));
        // DOWN charts flower 1: half of 80 is 40, so red reaches y 180 - 40 = 140.
        Game.key(Game.DOWN);
        assertEquals(1, c.historyFlower);
        Game.frames(1);
        assertEquals(0xff0000, Game.pixel(25, 140));
        // Two UP presses from flower 1 pass 0 and wrap to 9, the last of ten flowers.
        Game.keys(Game.UP, Game.UP);
        assertEquals(9, c.historyFlower);
        back();
    }

    @Test
    public void viewingAPlotShowsItsGardenersReply() throws Exception {
        // A built plot at (9, 5) opens category 4, not the 5 of an empty farmland tile.
        Game.plots(1);
        Game.openBox(9, 5);
        assertEquals(4, c.menuCategory);
        Game.key(Game.KEY5);
        Game.frames(1);
        // the scold picture (w_rest.png) or the encouraging drummer (w_work.png)
        int picture = Game.pixel(88, 110);
        assertTrue(picture == 0x906030 || picture == 0xa06040);
        // Select shows the gardeners' reply as a floating text in one of ten effect slots; which
        // reply is chosen follows the picture shown.
        Game.key(Game.KEY5);
        String reply = c.gardenerReplies[picture == 0x906030 ? 0 : 1];
        boolean shown = false;
        for (int i = 0; i < 10; i++) {
            shown |= c.effectUsed[i] && reply.equals(c.effectText[i]);
        }
        assertTrue(shown);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, c.boxState);
    }

    @Test
    public void bubblesFollowTheFirstGardenerAndSeedAndTheFirstPlot() throws Exception {
        // The first idle gardener and first seed raise bubble 1 when the warehouse box closes; the
        // first plot then raises bubble 2.
        Game.run(() -> {
            c.idleGardeners[2] = 1;
            c.seedOwned[4] = 1;
        });
        Game.openBox(WAREHOUSE_X, WAREHOUSE_Y);
        Game.key(Game.SOFT_RIGHT);
        Game.frames(1);
        assertEquals(6, c.nextScreenState);
        assertTrue(c.bubbleVisible[1]);
        Game.closeBubbles();
        Game.plots(1);
        Game.openBox(WAREHOUSE_X, WAREHOUSE_Y);
        Game.key(Game.SOFT_RIGHT);
        Game.frames(1);
        assertTrue(c.bubbleVisible[2]);
        Game.closeBubbles();
    }
}
