/*
 * Runs a flower-growing and trading game on a MIDP canvas: public fields hold all game state, and
 * the methods draw the plot field, the seed shop and the market, and save that state to one
 * record-store record. Plots live in parallel arrays indexed 0..buildingCount-1. drawPlots
 * advances their growth every frame; when a plot matures, harvestPlot credits its crop and
 * removePlot compacts the arrays. Each screen method reads pendingKey, which is set elsewhere,
 * then overwrites it with a value no case matches, so a key press acts once. initPlotArrays must
 * run before plots are restored or built, and saveGame and loadGame must keep the same field
 * order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class FlowerGameCanvas extends Canvas implements Runnable {
    public static FlowerGameCanvas instance = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int cellSize;
    /**
     * Starts at 50000 and may go below zero, in which case drawSeedShop draws debtIcon followed by
     * the absolute value.
     */
    public int money = 50000;
    public Calendar calendar = Calendar.getInstance();
    public Image logoImage;
    public Image backgroundImage3;
    public Image cursorImage;
    public Image bagImage;
    public Image bottomImage;
    public Image imageY;
    public Image buttonImage2;
    public Image bgImage;
    public Image backgroundImage2;
    public Image debtIcon;
    public Image labelImage;
    public Image cardImage;
    public Image divider;
    public Image arrowDownImage;
    public Image arrowUpImage;
    public Image frameImage;
    public Image bannerImage;
    public Image bedImage;
    public Image hornerImage;
    public Image gradeImage;
    /**
     * drawPlots grows plots only while this is 2.
     */
    public int gameState = 0;
    /**
     * Plots grow only while this is 0, 3 or 4, and harvest only while it is 0; drawMarket sets it
     * to 100 on confirm.
     */
    public int nextScreenState = 0;
    public boolean paused = false;
    /**
     * Key code waiting to be handled: -1 and -2 move the list cursor, -3 and -4 step the market
     * selection, -7 sets exitFlag and 53 confirms. Handlers replace it with 88, 99 or 888 so it is
     * not handled twice.
     */
    public int pendingKey = 0;
    public String cheatCode = "gogogogo";
    /**
     * Number of rows in cropTable; cols is the number of columns, and a cell holding 2 counts as
     * one plot slot.
     */
    public short mapWidth = 0;
    public short cols = 0;
    public byte[][] cropTable = (byte[][]) null;
    /**
     * Pixel offsets subtracted from plot positions only while getMoveStatus() is neither 0 nor 2.
     */
    public byte moveOffsetX = 0;
    public byte moveOffsetY = 0;
    public int charWidth;
    public int drawCount;
    public int goalCount;
    public int dayNow;
    public byte actionIndex;
    public boolean[] slotUnlocked;
    public byte coinVisible;
    public byte bonus;
    public byte[] cropStage;
    public long[] assets;
    public boolean[] active;
    public int lastSeason;
    /**
     * Indexed [item][month 0..11][market]; refreshPrices stores each market's stock for the
     * current month here.
     */
    public int[][][] history;
    public byte exitFlag;
    public byte selectedPlot;
    public byte[] eventRows;
    public byte[] eventCols;
    /**
     * Per-plot growth counter, compared with fertilizerStock*30 and fertilizerStock*60 to pick the
     * drawn stage and to trigger the harvest.
     */
    public int[] growth;
    /**
     * Per-plot harvest value; harvestPlot may lower it before it is added to flowerCosts.
     */
    public short[] cropPrices;
    /**
     * Per-plot crop index into flowerCosts and sprite column; -1 marks an empty slot.
     */
    public byte[] CROP_TYPE;
    public byte[] fertilizerStock;
    /**
     * Four gardener indices per plot, used to index chances and flowerCounts; -1 marks an empty
     * slot.
     */
    public byte[][] assignments;
    public int scrollX;
    public int gardenCount;
    public String[] gardenSizes;
    public int[] itemCounts;
    public byte animFrame3;
    public byte cursorRow;
    public byte marketIndex;
    public String[] itemNames;
    public int[][] flowerPrices;
    public int[][] flowerStock;
    public int[] flowerCosts;
    public int[] capacity;
    /**
     * Base price per item; refreshPrices derives a market price as 100*base/stock, so a stock of
     * 100 gives exactly the base price.
     */
    public static final int[] basePrices = {256, 230, 263, 278, 250, 282, 290, 233, 290, 200};
    private boolean finished;
    public final int[] gardenerSalaries;
    public Tile[] effects;
    /**
     * Pool of free gardeners per type; removePlot returns a plot's gardeners here.
     */
    public int[] flowerCounts;
    /**
     * Per-gardener weight out of 500 used by harvestPlot as the chance of a price penalty.
     */
    public byte[] chances;
    public int[] gardenerHireCost;
    public byte cropYield;
    public int currentYear;
    public int month;
    public int day;
    public boolean autoSave;
    /**
     * Growth added to every plot per frame; growth is kept a multiple of it.
     */
    public byte growthStep;
    /**
     * cameraX and buyAmount are the map cell at the screen's top-left, used by drawPlots as the
     * scroll origin.
     */
    public short cameraX;
    public short buyAmount;
    /**
     * Number of live plots; entries from this index up to the array length are unused.
     */
    public short buildingCount;
    public static Random random = new Random();
    public byte drawFrame;

    /**
     * Sizes every plot array to the number of cropTable cells equal to 2, so three such cells give
     * arrays of length 3. All slots start empty, and the old arrays are dropped, so existing plots
     * are lost.
     */
    public void initPlotArrays() {
        eventRows = null;
        eventCols = null;
        growth = null;
        cropPrices = null;
        CROP_TYPE = null;
        fertilizerStock = null;
        assignments = (byte[][]) null;
        int plotCount = 0;

        int index;
        for (index = 0; index < this.mapWidth; ++index) {
            for (int col = 0; col < this.cols; ++col) {
                if (this.cropTable[index][col] == 2) {
                    ++plotCount;
                }
            }
        }

        this.eventRows = new byte[plotCount];
        this.eventCols = new byte[plotCount];
        this.growth = new int[plotCount];
        this.cropPrices = new short[plotCount];
        this.CROP_TYPE = new byte[plotCount];
        this.fertilizerStock = new byte[plotCount];
        // Array length is the plot capacity; buildingCount must never exceed it.
        this.assignments = new byte[plotCount][4];

        for (index = 0; index < plotCount; ++index) {
            this.eventRows[index] = 0;
            this.eventCols[index] = 0;
            this.growth[index] = 0;
            this.cropPrices[index] = 0;
            this.CROP_TYPE[index] = -1;
            this.fertilizerStock[index] = 0;

            for (int slot = 0; slot < 4; ++slot) {
                this.assignments[index][slot] = -1;
            }
        }
    }

    /**
     * Sums the chance weights of the plot's four gardeners and compares the sum with a random
     * 0..499. A sum of 100 therefore cuts the price by 8 about one time in five. The final price
     * is then added to flowerCosts for the plot's crop. This assumes every slot holds an index
     * into chances.
     */
    public void harvestPlot(int plot) {
        int chanceSum = 0;

        for (int slot = 0; slot < 4; ++slot) {
            chanceSum += this.chances[this.assignments[plot][slot]];
        }

        boolean penalized = false;
        if (chanceSum > Math.abs(random.nextInt() % 500)) {
            penalized = true;
        }

        if (penalized) {
            this.cropPrices[plot] -= 8;
        }

        // A price driven below zero, such as 5 becoming -3, is replaced by a random value from 0
        // to 9.
        if (this.cropPrices[plot] < 0) {
            this.cropPrices[plot] = (short) Math.abs(random.nextInt() % 10);
        }

        this.flowerCosts[this.CROP_TYPE[plot]] += this.cropPrices[plot];
        System.out.println("shou huo le ..............");
    }

    /**
     * Draws a marquee that moves 2 px left per call. scrollX is a single shared field, so one
     * scrolling text at a time is assumed. With 10 chars, charWidth 12 and width 176, it restarts
     * after scrollX passes 296, about every 149 calls.
     */
    public void drawScrollingText(Graphics g, String text, int x, int y, int width, int height) {
        g.setColor(0);
        g.setClip(x, y, width, height);
        this.scrollX += 2;
        g.drawString(text, x + width - this.scrollX, y + 2, 20);
        if (this.scrollX > text.length() * this.charWidth + width) {
            this.scrollX = 0;
        }

        // Restores the full-screen clip so later drawing is not confined to the marquee box.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Splits the text into rows of lineLength chars, each 16 px below the last, and the whole
     * block rises 1 px per call because gardenCount only grows. With lineLength 10, chars 0 to 9
     * form row 1 at bottom-gardenCount, and char 10 starts row 2 at 16 px lower. The growing
     * partial row is redrawn after each char.
     */
    public void drawWrappedText(Graphics g, String text, int lineLength, int x, int bottom, int width, int height) {
        String line = "";
        int lineNumber = 1;
        ++this.gardenCount;
        g.setClip(x, bottom - height, width, height);

        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            if (charIndex < lineLength * lineNumber) {
                line += text.charAt(charIndex);
            } else {
                line = "" + text.charAt(charIndex);
                ++lineNumber;
            }

            g.drawString(line, x, bottom - 16 + lineNumber * 16 - this.gardenCount * 1, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Moves the last plot into the freed slot and returns its gardeners to the pool.
    private void removePlot(int plot) {
        // Overwrites the freed slot with the last live plot. When plot is already the last one, it
        // copies onto itself.
        this.CROP_TYPE[plot] = this.CROP_TYPE[this.buildingCount - 1];
        this.eventRows[plot] = this.eventRows[this.buildingCount - 1];
        this.eventCols[plot] = this.eventCols[this.buildingCount - 1];
        this.growth[plot] = this.growth[this.buildingCount - 1];
        this.cropPrices[plot] = this.cropPrices[this.buildingCount - 1];
        this.fertilizerStock[plot] = this.fertilizerStock[this.buildingCount - 1];

        for (int slot = 0; slot < 4; ++slot) {
            // Returns the removed plot's gardeners to their pools before its slots are
            // overwritten; reversing these two steps would credit the moved plot's gardeners
            // instead.
            ++this.flowerCounts[this.assignments[plot][slot]];
            this.assignments[plot][slot] = this.assignments[this.buildingCount - 1][slot];
            // Clears the vacated last row so that a plot built there later starts with no
            // gardeners.
            this.assignments[this.buildingCount - 1][slot] = -1;
        }

        for (int slot = 0; slot < 4; ++slot) {
        }

        // Shrinking the count keeps live plots contiguous at indices 0..buildingCount-1.
        --this.buildingCount;
    }

    /**
     * Places each plot on a 16 px grid relative to the camera; eventRows 5 with cameraX 2 gives x
     * = (5-2-1)*16 = 32. The plot shows cardImage below fertilizerStock*30 growth and divider
     * below *60, and is harvested beyond that.
     */
    public void drawPlots(Graphics g) {
        int mapBackColumn = 0;
        int mapFrontColumn = 0;

        for (int plot = 0; plot < this.buildingCount; ++plot) {
            if (this.CROP_TYPE[plot] == -1) {
            }

            if (getMoveStatus() != 0 && getMoveStatus() != 2) {
                mapBackColumn = (eventRows[plot] - cameraX - 1) * 16 - moveOffsetX;
                mapFrontColumn = (eventCols[plot] - buyAmount - 1) * 16 - moveOffsetY;
            } else {
                mapBackColumn = (eventRows[plot] - cameraX - 1) * 16;
                mapFrontColumn = (eventCols[plot] - buyAmount - 1) * 16;
            }

            if (this.growth[plot] < this.fertilizerStock[plot] * 30) {
                g.setClip(mapBackColumn, mapFrontColumn, 16, 16);
                // The image is shifted left by 16*CROP_TYPE inside a 16x16 clip, which selects one
                // sprite column; crop 3 draws the strip 48 px left.
                g.drawImage(cardImage, mapBackColumn - 16 * CROP_TYPE[plot], mapFrontColumn, 20);
            } else if (this.growth[plot] < this.fertilizerStock[plot] * 60) {
                g.setClip(mapBackColumn, mapFrontColumn, 16, 16);
                g.drawImage(divider, mapBackColumn - 16 * CROP_TYPE[plot], mapFrontColumn, 20);
            } else if (this.growth[plot] >= this.fertilizerStock[plot] * 60 && !this.paused && this.nextScreenState == 0
                    && this.CROP_TYPE[plot] != -1) {
                // The harvested value is read before removePlot, because removal overwrites this
                // index with the last plot. The growth step below then applies to the plot moved
                // in, which is not drawn this frame.
                harvestPlot(plot);
                this.CROP_TYPE[plot] = -1;
                short harvested = this.cropPrices[plot];
                removePlot(plot);
                this.addEffect(5, mapBackColumn, mapFrontColumn, 0, 0, 0, "+" + harvested);
            }

            // Growth advances only on the game screen while not paused and the next state is 0, 3
            // or 4.
            if (!this.paused && gameState == 2
                    && (nextScreenState == 0 || nextScreenState == 3 || nextScreenState == 4)) {
                this.growth[plot] += growthStep;
                // Rounds growth up to a multiple of growthStep: with a step of 3, 7 becomes 10 and
                // then 12. The step must be nonzero here, since % by zero throws
                // ArithmeticException.
                if (this.growth[plot] % growthStep != 0) {
                    this.growth[plot] += growthStep - this.growth[plot] % growthStep;
                }
            }
        }
    }

    /**
     * Draws the seed shop: a money badge, a scrolling hint, a 7x3 grid with a header row, and the
     * name, price and owned-count columns scrolled by drawTable. Confirm buys one of the selected
     * item.
     */
    public void drawSeedShop(Graphics g) {
        this.resetClip(g);
        g.drawImage(this.backgroundImage2, 0, 0, 20);

        g.drawImage(this.backgroundImage3, 0, 0, 20);
        g.drawImage(this.buttonImage2, screenWidth - 50, 4, 20);
        if (this.money >= 0) {
            this.drawBitmapText(g, 1,
                    String.valueOf(this.money), screenWidth - 50 + 11, 4);
        } else {
            g.drawImage(this.debtIcon, screenWidth - 50 + 11, 6, 20);
            this.drawBitmapText(g, 1,
                    String.valueOf(Math.abs(this.money)), screenWidth - 50 + 17, 4);
        }

        g.setColor(16777215);
        g.drawString("\u79cd\u5b50\u4ea4\u6613\u6240", 4, 2, 20);
        this.drawNamePair(g, "", "", true);
        this.drawScrollingText(g, "\u4e00\u628a\u79cd\u5b50\uff0c\u53ea\u80fd\u64ad\u79cd\u4e00\u5757\u82b1\u5703\uff01", 0, screenHeight - 30, screenWidth, 20);
        int left = 20;
        int top = 24;
        int rows = 7;
        int columns = 3;
        int cellWidth = 40;
        int cellHeight = 20;
        this.drawGrid(g, left, top, rows, columns, cellWidth, cellHeight);
        g.drawString("\u79cd\u5b50", left + 20, top + 2, 17);
        g.drawString("\u4ef7\u683c", left + cellWidth + 20, top + 2, 17);
        g.drawImage(this.gradeImage, left + 2 * cellWidth + 20, top + 2, 17);
        int row = 0;
        // drawTable handles up and down and returns the y where the list starts, moved up once the
        // cursor goes past the visible rows.
        int listY = this.drawTable(g, top + cellHeight, this.itemNames.length, rows - 1, left, top + cellHeight,
                cellWidth * columns, cellHeight * (rows - 1), cellHeight);
        this.drawStrings(g, this.itemNames, left + 2, listY + 2, cellHeight);
        this.drawStrings(g, this.gardenSizes, left + cellWidth + 2, listY + 2, cellHeight);
        this.drawStrings(g, this.toStringArray(itemCounts), left + 2 * cellWidth + 2, listY + 2, cellHeight);
        this.resetClip(g);
        this.drawLabel(g, (screenWidth >> 1) - this.bottomImage.getWidth() / 2, screenHeight - 23, "\u8d2d\u4e70");
        // For cursor rows 0 to 4 the marker follows the row at top+20+20*cursorRow. From row 5 on,
        // the list scrolls instead and an animated marker stays pinned at the last visible row.
        if (this.cursorRow < rows - 2) {
            g.drawImage(this.arrowUpImage, 10, 148, 20);
            g.drawImage(this.bagImage, 10, top + 20 + 20 * this.cursorRow, 20);
        } else {
            g.drawImage(this.arrowDownImage, 10, 50, 20);
            this.drawCursor(g, left - 10, top + cellHeight + cellHeight * (rows - 2));
        }

        switch (this.pendingKey) {
            case -7:
                this.exitFlag = 1;
                break;
            // Buying adds one to the count and subtracts the price parsed from gardenSizes. An
            // entry that is not numeric throws NumberFormatException, and money is allowed to go
            // negative.
            case 53:
                ++this.itemCounts[this.cursorRow];
                this.money = (int) ((long) this.money - Long.parseLong(this.gardenSizes[this.cursorRow]));
        }

        // 88 matches no handler, so the key that was just processed is not handled again.
        this.pendingKey = 88;
    }

    private String[] toStringArray(int[] values) {
        String[] result = new String[values.length];

        for (int index = 0; index < values.length; ++index) {
            result[index] = String.valueOf(values[index]);
        }

        return result;
    }

    /**
     * animFrame3 cycles 0 to 3 and drops the marker 1 px on frames 2 and 3, making it bob.
     */
    private void drawCursor(Graphics g, int x, int y) {
        this.resetClip(g);
        ++this.animFrame3;
        this.animFrame3 = (byte) (this.animFrame3 % 4);
        if (this.animFrame3 < 2) {
            g.drawImage(this.bagImage, x, y, 20);
        } else {
            g.drawImage(this.bagImage, x, y + 1, 20);
        }

    }

    private void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a double outer border, 2x2 corner marks and inner cell lines. Seven rows by three
     * columns of 40x20 cells give a 120x140 box.
     */
    private void drawGrid(Graphics g, int x, int y, int rows, int columns, int cellWidth, int cellHeight) {
        g.setColor(6429697);
        int width = cellWidth * columns;
        int height = cellHeight * rows;
        g.drawRect(x, y, width, height);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
        g.drawRect(x - 2, y - 2, 2, 2);
        g.drawRect(x - 1 + width + 1, y - 2, 2, 2);
        g.drawRect(x - 2, y - 1 + height + 2, 2, 2);
        g.drawRect(x - 1 + width + 1, y - 1 + height + 2, 2, 2);

        int line;
        for (line = 1; line < rows; ++line) {
            g.drawLine(x, y + cellHeight * line, x + width, y + cellHeight * line);
        }

        for (line = 1; line < columns; ++line) {
            g.drawLine(x + cellWidth * line, y, x + cellWidth * line, y + height);
        }

    }

    private void drawStrings(Graphics g, String[] lines, int x, int y, int lineHeight) {
        g.setColor(0);

        for (int index = 0; index < lines.length; ++index) {
            g.drawString(lines[index], x, y + index * lineHeight, 20);
        }

    }

    // Handles up/down keys for the list and returns the y of the first row after scrolling.
    private int drawTable(Graphics g, int startY, int itemCount, int visibleRows, int clipX, int clipY, int clipWidth,
                          int clipHeight, int rowHeight) {
        // The clip stays set on return, so the list strings drawn afterwards are cut to the table
        // body.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Scrolls so the cursor row stays visible; with 6 visible rows and cursorRow 8 the list
        // moves up 3*rowHeight. The shift uses the cursor before this call's key, so a move shows
        // on the next frame.
        if (this.cursorRow > visibleRows - 1) {
            startY -= rowHeight * (this.cursorRow - visibleRows + 1);
        }

        switch (this.pendingKey) {
            case -2:
                ++this.cursorRow;
                // Clamps the cursor to the last item rather than wrapping.
                if (this.cursorRow > itemCount - 1) {
                    this.cursorRow = (byte) (itemCount - 1);
                }

                // 888 ensures the drawSeedShop switch that follows does not act on the same key.
                this.pendingKey = 888;
                break;
            case -1:
                --this.cursorRow;
                if (this.cursorRow < 0) {
                    this.cursorRow = 0;
                }

                this.pendingKey = 888;
        }

        return startY;
    }

    /**
     * Draws the market screen with a marker at one of four fixed positions chosen by marketIndex.
     * Left and right wrap it through 0 to 3, and confirm requests state 100.
     */
    public void drawMarket(Graphics g) {
        this.resetClip(g);

        g.drawImage(this.backgroundImage3, 0, 0, 20);

        g.setColor(16777164);
        g.drawString("\u5e02\u573a", screenWidth >> 1, 3, 17);
        g.drawImage(this.labelImage, 0, 20, 20);
        switch (this.marketIndex) {
            case 0:
                g.drawImage(this.bagImage, 10, 39, 20);
                break;
            case 1:
                g.drawImage(this.bagImage, 20, 151, 20);
                break;
            case 2:
                g.drawImage(this.bagImage, 117, 29, 20);
                break;
            case 3:
                g.drawImage(this.bagImage, 135, 119, 20);
                break;
        }
        switch (this.pendingKey) {
            case -7:
                this.exitFlag = 1;
                this.marketIndex = 0;
                break;
            case -4:
                ++this.marketIndex;
                if (this.marketIndex > 3) {
                    // Wraps from 3 to 0, and the -3 case below wraps from 0 to 3.
                    this.marketIndex = 0;
                }
                break;
            case -3:
                --this.marketIndex;
                if (this.marketIndex < 0) {
                    this.marketIndex = 3;
                }
                break;
            case 53:
                this.nextScreenState = 100;
                this.drawFrame = 0;
        }

        // 99 matches no handler, so the key that was just processed is not handled again.
        this.pendingKey = 99;
    }

    /**
     * Gives each of the four markets the base prices, a stock of 100 per item and a capacity of 9,
     * 11, 13 or 15. flowerPrices rows need at least ten entries.
     */
    public void initSeedData() {
        for (int market = 0; market < 4; ++market) {
            this.flowerPrices[market][0] = basePrices[0];
            this.flowerPrices[market][1] = basePrices[1];
            this.flowerPrices[market][2] = basePrices[2];
            this.flowerPrices[market][3] = basePrices[3];
            this.flowerPrices[market][4] = basePrices[4];
            this.flowerPrices[market][5] = basePrices[5];
            this.flowerPrices[market][6] = basePrices[6];
            this.flowerPrices[market][7] = basePrices[7];
            this.flowerPrices[market][8] = basePrices[8];
            this.flowerPrices[market][9] = basePrices[9];

            for (int item = 0; item < this.itemNames.length; ++item) {
                this.flowerStock[market][item] = 100;
            }

            this.capacity[market] = 9 + market * 2;
        }

    }

    /**
     * Rebuilds market data, events and history first, then unlocks the first three slots with
     * 50000 assets each. It takes the date from goalCount, dayNow and drawCount and clears money,
     * plots, stocks and gardener pools.
     */
    public void resetGame() {
        this.initSeedData();
        this.initEvents();
        this.fillHistory();

        for (int slot = 0; slot < 3; ++slot) {
            this.slotUnlocked[slot] = true;
            this.assets[slot] = 50000L;
            this.active[slot] = true;
            this.cropStage[slot] = 0;
        }

        this.month = this.goalCount;
        this.day = this.dayNow;
        this.currentYear = this.drawCount;
        this.cropYield = 0;
        this.lastSeason = this.month;
        this.bonus = 0;
        this.money = 50000;
        this.actionIndex = 0;
        this.buildingCount = 0;
        this.selectedPlot = -1;

        int index;
        for (index = 0; index < itemNames.length; ++index) {
            this.flowerCosts[index] = 0;
            this.itemCounts[index] = 0;
        }

        for (index = 0; index < 4; ++index) {
            this.flowerCounts[index] = 0;
            // Hiring costs restart at each gardener's base salary.
            this.gardenerHireCost[index] = this.gardenerSalaries[index];
        }

    }

    /**
     * Writes every persistent field in a fixed order that loadGame reads back exactly. Fields
     * written with writeByte keep only their low 8 bits and return signed, so they round-trip only
     * within -128..127. Returns false on any exception.
     */
    private boolean saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.cropYield);
            out.writeInt(this.money);
            out.writeByte(this.dayNow);
            out.writeByte(this.day);
            out.writeByte(this.goalCount);
            out.writeByte(this.month);
            out.writeInt(this.drawCount);
            out.writeInt(this.currentYear);
            out.writeByte(this.bonus);
            out.writeBoolean(this.slotUnlocked[1]);
            out.writeBoolean(this.slotUnlocked[2]);
            out.writeByte(this.coinVisible);

            int index;
            for (index = 0; index < 4; ++index) {
                out.writeInt(this.flowerCounts[index]);
            }

            for (index = 0; index < this.itemNames.length; ++index) {
                out.writeInt(this.flowerCosts[index]);
                out.writeInt(this.itemCounts[index]);
            }

            out.writeShort(this.buildingCount);

            int outer;
            // Only live plots are written, preceded by their count, so loadGame knows how many to
            // read.
            for (outer = 0; outer < this.buildingCount; ++outer) {
                out.writeByte(this.assignments[outer][0]);
                out.writeByte(this.assignments[outer][1]);
                out.writeByte(this.assignments[outer][2]);
                out.writeByte(this.assignments[outer][3]);
                out.writeInt(this.growth[outer]);
                out.writeByte(this.fertilizerStock[outer]);
                out.writeByte(this.cropPrices[outer]);
                out.writeByte(this.CROP_TYPE[outer]);
                out.writeByte(this.eventRows[outer]);
                out.writeByte(this.eventCols[outer]);
            }

            for (outer = 0; outer < 4; ++outer) {
                for (int item = 0; item < this.itemNames.length; ++item) {
                    out.writeInt(this.flowerStock[outer][item]);
                    out.writeInt(this.flowerPrices[outer][item]);
                }
            }

            for (outer = 0; outer < this.effects.length; ++outer) {
                out.writeByte(this.effects[outer].level);
                out.writeByte(this.effects[outer].maxX);
                out.writeByte(this.effects[outer].count);
                out.writeBoolean(this.effects[outer].applied);
            }

            for (outer = 0; outer < this.itemNames.length; ++outer) {
                for (int monthIndex = 0; monthIndex < 12; ++monthIndex) {
                    for (int market = 0; market < 4; ++market) {
                        out.writeInt(this.history[outer][monthIndex][market]);
                    }
                }
            }

            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            RecordStore store = RecordStore.openRecordStore("jier", true);
            // An empty store gets a new record; otherwise record id 1 is overwritten, which
            // assumes the first added record got id 1.
            if (store.getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
            out = null;
            bytes = null;
            data = null;
            store = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets finished to whether the "jier" store holds any record; errors leave it unchanged.
     */
    public void checkSave() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("jier", true);
            if (store.getNumRecords() <= 0) {
                this.finished = false;
            } else {
                this.finished = true;
            }

            store.closeRecordStore();
            store = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * Reads the saved fields back in saveGame's order. Returns 0 when no record exists and 1 after
     * loading. An exception also returns 1, with the fields read before the failure already
     * replaced.
     */
    public byte loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("jier", true);
            byte[] data;
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bytes);
                this.cropYield = in.readByte();
                this.money = in.readInt();
                this.dayNow = in.readByte();
                this.day = in.readByte();
                this.goalCount = in.readByte();
                this.month = in.readByte();
                this.drawCount = in.readInt();
                this.currentYear = in.readInt();
                this.bonus = in.readByte();
                this.slotUnlocked[1] = in.readBoolean();
                this.slotUnlocked[2] = in.readBoolean();
                this.coinVisible = in.readByte();
                // horner.png is loaded only once and only when coinVisible is 0; a failed load
                // leaves the image null.
                if (this.coinVisible == 0 && this.hornerImage == null) {
                    try {
                        this.hornerImage = Image.createImage("/horner.png");
                    } catch (Exception e) {
                    }
                }

                int index;
                for (index = 0; index < 4; ++index) {
                    this.flowerCounts[index] = in.readInt();
                }

                for (index = 0; index < this.itemNames.length; ++index) {
                    this.flowerCosts[index] = in.readInt();
                    this.itemCounts[index] = in.readInt();
                }

                // The saved count must fit the arrays that initPlotArrays allocated, so that
                // method must run first.
                this.buildingCount = in.readShort();

                int outer;
                for (outer = 0; outer < this.buildingCount; ++outer) {
                    this.assignments[outer][0] = in.readByte();
                    this.assignments[outer][1] = in.readByte();
                    this.assignments[outer][2] = in.readByte();
                    this.assignments[outer][3] = in.readByte();
                    this.growth[outer] = in.readInt();
                    this.fertilizerStock[outer] = in.readByte();
                    // Read as a signed byte, so the stored price ranges from -128 to 127.
                    this.cropPrices[outer] = (short) in.readByte();
                    this.CROP_TYPE[outer] = in.readByte();
                    this.eventRows[outer] = in.readByte();
                    this.eventCols[outer] = in.readByte();
                }

                for (outer = 0; outer < 4; ++outer) {
                    for (int item = 0; item < this.itemNames.length; ++item) {
                        this.flowerStock[outer][item] = in.readInt();
                        this.flowerPrices[outer][item] = in.readInt();
                    }
                }

                for (outer = 0; outer < this.effects.length; ++outer) {
                    this.effects[outer].level = in.readByte();
                    this.effects[outer].maxX = in.readByte();
                    this.effects[outer].count = in.readByte();
                    this.effects[outer].applied = in.readBoolean();
                }

                for (outer = 0; outer < this.itemNames.length; ++outer) {
                    for (int monthIndex = 0; monthIndex < 12; ++monthIndex) {
                        for (int market = 0; market < 4; ++market) {
                            this.history[outer][monthIndex][market] = in.readInt();
                        }
                    }
                }

                in.close();
                bytes.close();
                bytes = null;
                in = null;
                data = null;
                store = null;
                System.gc();
                return 1;
            }

            store.closeRecordStore();
            store = null;
            return 0;
        } catch (Exception e) {
            System.out.println("bbbbbbbbbbb");
            return 1;
        }
    }

    /**
     * For each market, one random item among 0 to 8 gets a fresh stock of 10 to 29. The others
     * drift by -49 to 49 and are made positive, with zero raised to 1. Each price is
     * 100*base/stock: base 256 with stock 128 gives 200.
     */
    public void refreshPrices() {
        int[] scarceItems = new int[4];
        int change = 0;

        for (int market = 0; market < 4; ++market) {
            scarceItems[market] = Math.abs(random.nextInt() % 9);

            for (int item = 0; item < this.itemNames.length; ++item) {
                if (item == scarceItems[market]) {
                    this.flowerStock[market][item] = 10 + Math.abs(random.nextInt() % 20);
                } else {
                    change = random.nextInt() % 50;
                    this.flowerStock[market][item] += change;
                    // abs keeps drifted stock non-negative, and the check below lifts 0 to 1 so
                    // the price division never divides by zero.
                    this.flowerStock[market][item] = Math.abs(this.flowerStock[market][item]);
                }

                if (this.flowerStock[market][item] <= 0) {
                    this.flowerStock[market][item] = 1;
                }

                this.flowerPrices[market][item] = 100 * basePrices[item] / this.flowerStock[market][item];
            }
        }

        for (int item = 0; item < this.itemNames.length; ++item) {
            for (int market = 0; market < 4; ++market) {
                // month must be 1 to 12, because it selects history slot month-1.
                this.history[item][this.month - 1][market] = this.flowerStock[market][item];
            }
        }

        // Clears autoSave once prices have been refreshed.
        this.autoSave = false;
    }
}
