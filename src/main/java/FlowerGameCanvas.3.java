/*
 * Runs a flower-trading farm game on one canvas. Each frame, drawCurrentState uses nextScreenState
 * to pick a screen. Handlers read pendingKey, act on it, then overwrite it with a value no case
 * matches, so each press is handled once. The player's money and three rivals' assets, debt
 * counters and crop stages sit in shared fields that checkRoundResult, checkEndConditions and
 * checkDebt test; a loss or win sets gameState to 2 and switches to screen 999 or 888.
 * classifyCurrentTile sets cursorX, which picks the option group drawMenu2 shows and then, once
 * exitFlag is 2, the sub-screen for the chosen row.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlowerGameCanvas extends Canvas implements Runnable {

    /**
     * When true, drawNamePair draws the arrow at the bottom-left instead of the bottom-right and
     * swaps which label goes on which side.
     */
    public boolean mirrored;
    public static FlowerGameCanvas instance = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int tileCols;
    public static int cellSize;
    public static boolean running;
    public int frameDelay;
    public byte[] buffer = new byte[12];

    public int money = 50000;
    public Image cursorImage2;
    public Image buttonImage;
    public Image backgroundImage3;
    public Image cursorImage;
    public Image bagImage;
    public Image bottomImage;
    public Image imageY;
    public Image buttonImage2;
    public Image bgImage;
    public Image backgroundImage2;
    public Image labelImage;
    public Image dialogImage;
    public Image arrowImage;
    public Image cardImage;
    public Image divider;
    public Image bannerImage;
    public Image bedImage;
    public Image cropImage;
    public Image endLostImage;
    public Image leadIcon;
    public Image arrowIcon;
    public Image arrowRight;
    /**
     * Set to 2 by every win or lose check and back to 1 when an end screen is dismissed.
     */
    public int gameState = 0;
    /**
     * Screen selector read by drawCurrentState: 0 is the map, 1 the map with the option box, 2 the
     * menu, 3 and 4 the load sequence, 5 scrolling text, 6 bubbles, 50 the speed menu, 888 win and
     * 999 lose.
     */
    public int nextScreenState = 0;
    /**
     * Handlers compare this against key codes such as -1 UP, -2 DOWN and 53 SELECT, then store 99,
     * 888 or 8888, which no case matches.
     */
    public int pendingKey = 0;
    public String aboutText =
            "[\u5173\u4e8e]\n\u516c\u53f8\u540d\u79f0\uff1a\n\u793a\u4f8b\u8f6f\u4ef6\n\u5ba2\u670d\u7535\u8bdd\uff1a\n4000000000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\n" +
            "service@mail.example";
    public int dayIndex;
    public byte[][] cropTable = (byte[][]) null;
    public byte[][] overlayMap = (byte[][]) null;
    /**
     * Row index into cropTable and overlayMap for the tile under the cursor; buyCount is the
     * column index.
     */
    public short cursorRow2 = 0;
    public short buyCount = 0;
    public byte menuLevel = 1;
    public int charWidth;
    public int lineHeight;
    public int drawCount;
    public int goalCount;
    public int dayNow;
    public boolean[] bubbleVisible;
    public byte animFrame;
    public byte stepCounter;
    /**
     * Option group 1 to 5 chosen by classifyCurrentTile; drawMenu2 indexes menuGroups with cursorX
     * - 1.
     */
    public byte cursorX;
    public int currentIndex;
    public byte boxAnimStep;
    public String[][] menuGroups;
    /**
     * Highlighted row in the option box, wrapped within the current group's length.
     */
    public byte menuMode;
    public int boxX;
    public int boxY;
    public byte coinVisible;
    public byte bonus;
    public byte[] cropStage;
    public Image endWinImage;
    public byte fertilizerLevel;
    public byte[] debtTicks;
    public String[] companyNames;
    public String[] companyInfos;
    public String[][] gardenerComments;
    /**
     * Set to random.nextInt() % 10, so each entry lies in -9..9; the rival detail panel shows 20
     * plus this value.
     */
    public int[] bonusCount;
    /**
     * Funds of the three rivals, indexed 0..2 like companyNames, active, debtTicks and cropStage.
     */
    public long[] assets;
    public boolean[] active;
    /**
     * Month of the next random market event in advanceMarket; plantCount is its day.
     */
    public int lastSeason;
    public int plantCount;
    public byte blinkFrame2;
    /**
     * Rival highlighted on the rival screen, kept in 0..2 by the UP/DOWN handlers.
     */
    public byte bugLevel;
    public byte panelMode;
    public byte selectedPeriod;
    /**
     * Indexed [item][month][series], with four series per month, as drawPriceChart and fillHistory
     * use it.
     */
    public int[][][] history;
    /**
     * 1 shows the option box in drawMenu2, 2 shows the sub-screen for the chosen row; sub-screens
     * set it back to 1 to leave.
     */
    public byte exitFlag;
    public boolean needsRefresh;
    /**
     * eventRows, eventCols and crop are parallel per-building arrays of length buildingCount or
     * more; a crop of -1 means the building holds nothing.
     */
    public byte[] eventRows;
    public byte[] eventCols;
    public byte[] crop;
    public byte cursorRow;
    public String[] axisLabels;
    public String[] itemNames;
    public int[][] flowerStock;
    /**
     * When set, load state 4 calls loadGame after loadMap and, at the end, clears bubbleVisible[0]
     * instead of raising it.
     */
    private boolean finished;
    public int currentYear;
    public int month;
    public int day;
    public short buildingCount;
    public static Random random = new Random();
    public byte drawFrame;

    public void drawNamePair(Graphics graphics, String leftText, String rightText, boolean flag) {
        // animFrame cycles 0..5, so the arrow sits at the bottom edge for three frames and one
        // pixel higher for three, giving a bob.
        this.animFrame = (byte) (++this.animFrame % 6);
        // With the flag set only the arrow is drawn and both texts are ignored, which is why
        // callers pass empty strings.
        if (flag) {
            if (this.mirrored) {
                if (this.animFrame < 3) {
                    graphics.drawImage(this.arrowImage, 0, screenHeight, 36);
                } else {
                    graphics.drawImage(this.arrowImage, 0, screenHeight - 1, 36);
                }
            } else if (this.animFrame < 3) {
                graphics.drawImage(this.arrowImage, screenWidth, screenHeight, 40);
            } else {
                graphics.drawImage(this.arrowImage, screenWidth, screenHeight - 1, 40);
            }
        } else if (this.mirrored) {
            // A dark box is drawn behind a label only when its text is non-empty, so an empty
            // label leaves that corner bare.
            if (rightText.length() != 0) {
                drawBox(graphics, -1, (screenHeight - 20), 37, 21, 0x621c01, true);
            }
            if (leftText.length() != 0) {
                drawBox(graphics, (screenWidth - 35), (screenHeight - 20), 36, 21, 0x621c01, true);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(rightText, 3, screenHeight - 17, 20);
            graphics.drawString(leftText, 144, screenHeight - 17, 20);
        } else {
            if (leftText.length() != 0) {
                drawBox(graphics, -1, (screenHeight - 20), 37, 21, 0x621c01, true);
            }
            if (rightText.length() != 0) {
                drawBox(graphics, (screenWidth - 35), (screenHeight - 20), 36, 21, 0x621c01, true);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(leftText, 3, screenHeight - 17, 20);
            graphics.drawString(rightText, 144, screenHeight - 17, 20);
        }
    }


    private void checkTriggers() {
        int i;
        // Only the first three bubble flags are checked; any visible one opens screen 6 without
        // clearing the flag.
        for (i = 0; i <= 2; i++) {
            if (this.bubbleVisible[i]) {
                this.nextScreenState = 6;
                break;
            }
        }
    }

    // Draws the current screen state and handles its keys
    private void drawCurrentState(Graphics graphics) {
        // Each case paints one frame; most also change nextScreenState, and that change takes
        // effect on the next call.
        switch (this.nextScreenState) {
            case 0:
                // Cursor movement and the bubble check run before paintGame, so a state change to
                // 6 still lets this frame paint the plain map.
                updateCursor();
                checkTriggers();
                // Keys here are acted on only at menu level 1; storing 99 or 8888 consumes the
                // press.
                if (this.menuLevel == 1) {
                    switch (this.pendingKey) {
                        case -7:
                            this.nextScreenState = 50;
                            this.pendingKey = 99;
                            break;
                        case -6:
                            this.nextScreenState = 2;
                            this.pendingKey = 8888;
                            break;
                    }
                }
                paintGame(graphics);
                break;
            case 1:
                paintGame(graphics);
                drawMenu2(graphics);
                break;
            case 2:
                paintMenu(graphics);
                break;
            case 3:
                // Blanks the whole screen for one frame and starts the ten-frame load sequence
                // with counters reset.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                this.nextScreenState = 4;
                this.stepCounter = 0;
                this.drawFrame = 0;
                return;
            case 4:
                // Loading happens only on the first frame of the sequence; drawFrame is held at 0
                // for the first two frames.
                if (this.stepCounter == 0) {
                    loadMap(this.dayIndex);
                    if (this.finished) {
                        loadGame();
                    }
                }
                if (this.stepCounter < 2) {
                    this.drawFrame = 0;
                }
                paintGame(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                drawFlash(graphics, 0);
                this.stepCounter++;
                // After ten frames play resumes; a fresh map raises bubble 0 so checkTriggers
                // opens screen 6 on the next frame, while a loaded save does not.
                if (this.stepCounter >= 10) {
                    this.nextScreenState = 0;
                    if (this.finished) {
                        this.bubbleVisible[0] = false;
                        this.finished = false;
                    } else {
                        this.bubbleVisible[0] = true;
                    }
                }
                return;
            case 5:
                // A non-zero return from drawScrollText means the text has finished, and control
                // returns to the menu screen.
                if (drawScrollText(graphics, storyText) != 0) {
                    this.nextScreenState = 2;
                }
                return;
            case 6:
                paintGame(graphics);
                paintBubbles(graphics);
                return;
            case 50:
                paintGame(graphics);
                paintSpeedMenu(graphics);
                return;
            case 100:
                drawScreen2(graphics);
                return;
            case 888:
                drawWinScreen(graphics);
                return;
            case 999:
                drawLoseScreen(graphics);
                return;
        }
    }


    // Sets cursorX to the menu group for the tile under the cursor
    private boolean classifyCurrentTile() {
        // A type 1 tile maps its overlay value to a group: 2..4 or 10..12 give 1, 0, 1, 8 or 9
        // give 2, and 5, 6, 13, 14 or 22 give 3; for example overlay 11 gives group 1.
        if (this.cropTable[this.cursorRow2][this.buyCount] == 1) {
            if ((this.overlayMap[this.cursorRow2][this.buyCount] >= 2 && this.overlayMap[this.cursorRow2][this.buyCount] <= 4) || (this.overlayMap[this.cursorRow2][this.buyCount] >= 10 && this.overlayMap[this.cursorRow2][this.buyCount] <= 12)) {
                this.cursorX = 1;
            }
            if (this.overlayMap[this.cursorRow2][this.buyCount] == 0 || this.overlayMap[this.cursorRow2][this.buyCount] == 1 || this.overlayMap[this.cursorRow2][this.buyCount] == 8 || this.overlayMap[this.cursorRow2][this.buyCount] == 9) {
                this.cursorX = 2;
            }
            if (this.overlayMap[this.cursorRow2][this.buyCount] == 5 || this.overlayMap[this.cursorRow2][this.buyCount] == 6 || this.overlayMap[this.cursorRow2][this.buyCount] == 13 || this.overlayMap[this.cursorRow2][this.buyCount] == 14 || this.overlayMap[this.cursorRow2][this.buyCount] == 22) {
                this.cursorX = 3;
            }
            // Any other overlay value on a type 1 tile leaves cursorX at its previous value but
            // still returns true.
            return true;
        } else if (this.cropTable[this.cursorRow2][this.buyCount] == 2) {
            // A type 2 tile gives group 4 only if a building at this row and column holds a crop,
            // and records that building in currentIndex; otherwise it falls to group 5.
            for (int i = 0; i < this.buildingCount; i++) {
                if (this.eventRows[i] == this.cursorRow2 && this.eventCols[i] == this.buyCount && this.crop[i] != -1) {
                    this.cursorX = 4;
                    this.currentIndex = i;
                    return true;
                }
            }
            this.cursorX = 5;
            return true;
        } else {
            // Other tile types leave cursorX unchanged and report that no menu applies.
            return false;
        }
    }

    private void drawTextBox(Graphics graphics, int x, int y, String[] options) {
        // Box width comes from the longest option in characters, so all options are assumed to use
        // the fixed charWidth.
        int n = options.length, w = options[0].length();
        for (int i = 1; i < n; i++) {
            if (options[i].length() > w) {
                w = options[i].length();
            }
        }
        w = w * this.charWidth + 6;
        // Example: three options, longest 4 characters, charWidth 12 and lineHeight 14 give w 54,
        // h 50 and growth steps maxW 9 and maxH 8.
        int h = n * this.lineHeight + 8, maxW = w / 6, maxH = h / 6;
        // A box that would cross the right or bottom edge is moved back so it ends 2 pixels inside
        // the screen.
        if (x + w > screenWidth) {
            x -= (x + w - screenWidth + 2);
        }
        if (y + h > screenHeight) {
            y -= (y + h - screenHeight + 2);
        }
        // boxAnimStep climbs 1 to 6 and then is pinned at 10, so growth plays once until something
        // else resets it; at step 3 the example box is drawn 27 by 24.
        this.boxAnimStep++;
        if (this.boxAnimStep > 6) {
            this.boxAnimStep = 10;
        }
        if (this.boxAnimStep <= 6) {
            // Fill only a portion while animating open
            drawTiledImage(graphics, x, y, maxW * this.boxAnimStep, maxH * this.boxAnimStep, 0);
            drawGrid(graphics, x, y, 1, 1, maxW * this.boxAnimStep, maxH * this.boxAnimStep);
        } else {
            drawTiledImage(graphics, x, y, w, h, 0);
            drawGrid(graphics, x, y, 1, 1, w, h);
            graphics.setColor(0x94bdc6);
            // Highlight bar for menuMode; its y offset matches drawStrings starting at y + 3 with
            // lineHeight spacing.
            graphics.fillRect(x + 1, y + 3 + this.lineHeight * this.menuMode, w - 2, this.lineHeight);
            drawStrings(graphics, options, x + 3, y + 3, this.lineHeight);
        }
    }


    public void drawMenu2(Graphics graphics) {
        switch (this.exitFlag) {
            case 1:
                // The option list comes from the group chosen by classifyCurrentTile, so cursorX
                // must be 1..5 here.
                drawTextBox(graphics, this.boxX, this.boxY, this.menuGroups[this.cursorX - 1]);
                switch (this.pendingKey) {
                    case -7:
                        this.nextScreenState = 0;
                        // Closing the box goes back to the map and runs the unlock check.
                        checkUnlocks();
                        break;
                    case -2:    // DOWN
                        this.menuMode++;
                        if (this.menuMode > this.menuGroups[this.cursorX - 1].length - 1) {
                            this.menuMode = 0;
                        }
                        break;
                    case -1:    // UP
                        this.menuMode--;
                        if (this.menuMode < 0) {
                            this.menuMode = (byte) (this.menuGroups[this.cursorX - 1].length - 1);
                        }
                        break;
                    // SELECT keeps menuMode as the chosen row, resets cursorRow for the
                    // sub-screen, and runs per-group setup for groups 4 and 5.
                    case 53:    // SELECT
                        this.cursorRow = 0;
                        this.exitFlag = 2;
                        if (this.cursorX == 4) {
                            rollDrumEvent();
                        }
                        if (this.cursorX == 5) {
                            this.needsRefresh = true;
                        }
                        break;
                }
                // Stored after every frame of the box, so a key that matched no case is also
                // dropped.
                this.pendingKey = 888;
                return;
            case 2:
                // Groups 1 and 3 use menuMode to choose among their rows; groups 2, 4 and 5 each
                // have one sub-screen whatever row was chosen.
                switch (this.cursorX) {
                    case 1:
                        switch (this.menuMode) {
                            case 0:
                                drawSplash(graphics);
                                break;
                            case 1:
                                drawCompanyScreen(graphics);
                                break;
                            case 2:
                                drawManagement(graphics);
                                break;
                        }
                        return;
                    case 2:
                        drawWarehouse(graphics);
                        return;
                    case 3:
                        switch (this.menuMode) {
                            case 0:
                                drawMarket(graphics);
                                break;
                            case 1:
                                paintHireScreen(graphics);
                                break;
                            case 2:
                                drawSeedShop(graphics);
                                break;
                            case 3:
                                drawPriceChart(graphics, 20, screenHeight - 40, 150, 30, 0xff3575);
                                break;
                        }
                        return;
                    case 4:
                        drawTraining(graphics);
                        return;
                    case 5:
                        drawPlanner(graphics);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void checkRoundResult() {
        byte k = 0;
        // Scoring runs only on day 1; k ends as the richest rival, with a tie keeping the lower
        // index.
        if (this.day == 1) {
            for (byte i = 1; i < 3; i++) {
                if (this.assets[i] > this.assets[k]) {
                    k = (byte) i;
                }
            }
            // Example: assets 30000, 45000 and 45000 give k = 1; money 50000 beats 45000, so bonus
            // goes up, otherwise rival 1's cropStage would.
            if (this.money > this.assets[k]) {
                this.bonus = (byte) (this.bonus + 1);
            } else {
                int i = k;
                this.cropStage[i] = (byte) (this.cropStage[i] + 1);
            }
        }
        // Ten won rounds mean a win, but the loss loop below runs after it and overrides the
        // screen if any rival has reached 10.
        if (this.bonus >= 10) {
            this.gameState = 2;
            this.nextScreenState = 888;
        }
        for (byte i = 0; i < 3; i++) {
            if (this.cropStage[i] >= 10) {
                this.gameState = 2;
                this.nextScreenState = 999;
                return;
            }
        }
    }

    private void checkEndConditions() {
        // Money of 100000 or more wins; a rival needs strictly more than 100000, and that loss
        // check runs second, so it wins a tie between the two.
        if (this.money >= 100000) {
            this.gameState = 2;
            this.nextScreenState = 888;
        }
        for (int i = 0; i < 3; i++) {
            if (this.assets[i] > 100000) {
                this.gameState = 2;
                this.nextScreenState = 999;
                return;
            }
        }
    }

    public void drawWinScreen(Graphics graphics) {
        resetClip(graphics);
        // The image is loaded on first display; if loading throws, the field stays null.
        if (this.endWinImage == null) {
            try {
                this.endWinImage = Image.createImage("/endwin.png");
            } catch (Exception e) {
            }
        }
        graphics.drawImage(this.endWinImage, screenWidth >> 1, screenHeight >> 1, 3);
        switch (this.pendingKey) {
            case -7:
            case 53:
                // Leaving drops the image reference so its memory can be freed and it is reloaded
                // on the next end screen.
                clearMapData();
                this.endWinImage = null;
                System.gc();
                this.gameState = 1;
                this.nextScreenState = 0;
                break;
        }
        this.pendingKey = 888;
    }

    private void checkDebt() {
        // fertilizerLevel counts consecutive calls with negative money and resets once money is
        // back at zero or above; 14 in a row is a loss.
        if (this.money < 0) {
            this.fertilizerLevel = (byte) (this.fertilizerLevel + 1);
        } else {
            this.fertilizerLevel = 0;
        }
        if (this.fertilizerLevel >= 14) {
            this.gameState = 2;
            this.nextScreenState = 999;
        }
        for (int i = 0; i < 3; i++) {
            // Each rival's debtTicks counts its own consecutive calls with negative assets.
            if (this.assets[i] < 0) {
                this.debtTicks[i] = (byte) (this.debtTicks[i] + 1);
            } else {
                this.debtTicks[i] = 0;
            }
            // The first active rival to reach 10 ticks gets a bankruptcy message and is
            // deactivated; the return stops later rivals from being checked until the next call.
            if (this.active[i] && this.debtTicks[i] >= 10) {
                addMessage("\u5012\u95ed", this.companyNames[i] + "\u7531\u4e8e\u957f\u671f\u8d1f\u503a\uff0c\u5df2\u7ecf\u5ba3\u5e03\u5012\u95ed\uff01");
                this.active[i] = false;
                return;
            }
        }
    }

    public void drawLoseScreen(Graphics graphics) {
        resetClip(graphics);
        if (this.endLostImage == null) {
            try {
                this.endLostImage = Image.createImage("/endlost.png");
            } catch (Exception e) {
            }
        }
        graphics.drawImage(this.endLostImage, screenWidth >> 1, screenHeight >> 1, 3);
        switch (this.pendingKey) {
            case -7:
            case 53:
                clearMapData();
                this.endLostImage = null;
                System.gc();
                this.gameState = 1;
                this.nextScreenState = 0;
                break;
        }
        this.pendingKey = 888;
    }

    // Changes the competitors' funds at period boundaries and on the random event day
    private void advanceMarket() {
        int last = 0;
        // The date test matches the day after the reference date dayNow, goalCount, drawCount,
        // including the roll to day 1 of the next month or next year.
        if ((this.day == this.dayNow + 1 && this.month == this.goalCount && this.currentYear == this.drawCount) || (((this.day == 1 && this.month == this.goalCount + 1) && this.day < this.dayNow && this.currentYear == this.drawCount) || (this.day == 1 && this.month == 1 && this.currentYear == this.drawCount + 1 && this.day < this.dayNow))) {
            for (int i = 0; i <= 2; i++) {
                if (this.active[i]) {
                    // Each active rival loses 20000 plus 0..4999.
                    this.assets[i] = this.assets[i] - 20000 - Math.abs(random.nextInt() % 5000);
                    this.bonusCount[i] = random.nextInt() % 10;
                }
            }
            last = this.lastSeason;
            // The event month advances by 0 or 1; if it stays the same the day moves forward by
            // 0..29 - plantCount, otherwise a new day 1..15 is drawn.
            this.lastSeason += Math.abs(random.nextInt() % 2);
            if (last == this.lastSeason) {
                this.plantCount += Math.abs(random.nextInt() % (30 - this.plantCount));
            } else {
                this.plantCount = 1 + Math.abs(random.nextInt() % 15);
            }
            if (this.lastSeason > 12) {
                this.lastSeason = 1;
            }
        }
        // On the event day each active rival's funds change by -4999..4999, then a new event date
        // is chosen the same way, with a new day drawn from 1..30.
        if (this.lastSeason == this.month && this.plantCount == this.day) {
            for (int i = 0; i <= 2; i++) {
                if (this.active[i]) {
                    this.assets[i] = this.assets[i] + random.nextInt() % 5000;
                    this.bonusCount[i] = random.nextInt() % 10;
                }
            }
            last = this.lastSeason;
            this.lastSeason += Math.abs(random.nextInt() % 2);
            // Here the month wraps to 1 before the comparison, while the first branch compares
            // before wrapping.
            if (this.lastSeason > 12) {
                this.lastSeason = 1;
            }
            if (last == this.lastSeason) {
                this.plantCount += Math.abs(random.nextInt() % (30 - this.plantCount));
            } else {
                this.plantCount = 1 + Math.abs(random.nextInt() % 30);
            }

        }
        // Once past the reference date, every rival, active or not, gains 351..449 on every call.
        if (this.month > this.goalCount || this.currentYear > this.drawCount || this.day > this.dayNow + 20) {
            for (int i = 0; i <= 2; i++) {
                this.assets[i] = this.assets[i] + (400 + random.nextInt() % 50);
            }
        }
    }

    public void drawCompanyScreen(Graphics graphics) {
        resetClip(graphics);
        graphics.drawImage(this.backgroundImage2, 0, 0, 20);
        graphics.drawImage(this.backgroundImage3, 0, 0, 20);
        graphics.setColor(16777215);
        graphics.drawString("\u67e5\u8be2\u5bf9\u624b\u4fe1\u606f", 3, 2, 20);
        switch (this.panelMode) {
            case 0:
                int px = 8;
                int py = 24;
                // Each rival occupies a box two lines tall plus 4 pixels, and boxes are spaced 4
                // pixels apart.
                int dy = 4 + ((2 * this.lineHeight) + 4);
                for (int y = 0; y < 3; y++) {
                    drawRoundBox(graphics, 0x621c01, px, py + (y * dy), screenWidth - (px * 2), (2 * this.lineHeight) + 4);
                    graphics.drawString(this.companyNames[y], px + 2, py + 2 + (y * dy), 20);
                    graphics.drawString(this.companyInfos[y], px + 2, (py + 2) + this.lineHeight + (y * dy), 20);
                    // An inactive rival has its top line covered with tile pattern 2.
                    if (!this.active[y]) {
                        drawTiledImage(graphics, px, py + (y * dy), screenWidth - (px * 2), this.lineHeight + 2, 2);
                    }
                }
                // The red frame around the highlighted rival shows on three frames out of every
                // six, so it blinks.
                this.blinkFrame2 = (byte) (++this.blinkFrame2 % 6);
                if (this.blinkFrame2 < 3) {
                    drawRoundBox(graphics, 0xff0000, px, py + (this.bugLevel * dy), screenWidth - (px * 2), (2 * this.lineHeight) + 4);
                }
                drawNamePair(graphics, "", "", true);
                switch (this.pendingKey) {
                    // Goes back to the option box in drawMenu2.
                    case -7:
                        this.exitFlag = 1;
                        break;
                    case -2:    // DOWN
                        this.bugLevel = (byte) (this.bugLevel + 1);
                        if (this.bugLevel > 2) {
                            this.bugLevel = 0;
                        }
                        break;
                    case -1:    // UP
                        this.bugLevel = (byte) (this.bugLevel - 1);
                        if (this.bugLevel < 0) {
                            this.bugLevel = 2;
                        }
                        break;
                    case -6:
                    case 53:
                        // Details open only for an active rival; a press on a deactivated one does
                        // nothing.
                        if (this.active[this.bugLevel]) {
                            this.panelMode = 1;
                            break;
                        }
                        break;
                }
                this.pendingKey = 888;
                return;
            case 1:
                int sx = 8;
                int sy = 24;
                graphics.setColor(0x621c01);
                graphics.drawString(this.companyNames[this.bugLevel], sx, sy, 20);
                graphics.drawString(this.companyInfos[this.bugLevel], sx, sy + (this.lineHeight + 2), 20);
                graphics.drawString("\u8d44\u91d1\uff1a" + this.assets[this.bugLevel], sx, sy + ((this.lineHeight + 2) * 2), 20);
                // The shown count is 20 plus bonusCount, so it ranges 11..29.
                graphics.drawString("\u82b1\u5703\u6570\u76ee\uff1a" + (20 + this.bonusCount[this.bugLevel]), sx, sy + ((this.lineHeight + 2) * 3), 20);
                // The cropStage count and its icon are drawn only while coinVisible is 0.
                if (this.coinVisible == 0) {
                    graphics.drawImage(this.leadIcon, sx + (this.charWidth * 4), sy + 2, 20);
                    graphics.drawString(String.valueOf(this.cropStage[this.bugLevel]), (this.charWidth * 5) + sx, sy, 20);
                }
                // bedImage holds rival portraits side by side in 30-pixel frames; the clip plus an
                // offset of bugLevel * 30 shows that rival's frame.
                graphics.setClip(sx, (screenHeight - 30) - 15, 30, 30);
                graphics.drawImage(this.bedImage, sx - (this.bugLevel * 30), (screenHeight - 30) - 15, 20);
                resetClip(graphics);
                graphics.drawImage(this.cropImage, 38, ((screenHeight - 30) - 15) - 10, 20);
                sx += 15;
                drawRoundBox(graphics, 0x621c01, sx, (((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4 + 2 + 4, screenWidth - (sx * 2), (2 * this.lineHeight) + 4);
                // Rivals with more than 30000 get their second comment line, all others their
                // first.
                if (this.assets[this.bugLevel] > 30000) {
                    drawWrappedText2(graphics, this.gardenerComments[this.bugLevel][1], sx + 2, ((((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4) + 2 + 2 + 4, 7, 2, 0x621c01);
                } else {
                    drawWrappedText2(graphics, this.gardenerComments[this.bugLevel][0], sx + 2, ((((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4) + 2 + 2 + 4, 7, 2, 0x621c01);
                }
                drawNamePair(graphics, "", "", true);
                return;
            default:
                return;
        }
    }

    /**
     * The sx and sy arguments give the chart origin; dx and dy are the ends of the x and y axes,
     * not lengths.
     */
    public void drawPriceChart(Graphics g, int sx, int sy, int dx, int dy, int axisColor) {
        int i;
        resetClip(g);
        g.drawImage(this.backgroundImage2, 0, 0, 20);
        g.setColor(0);
        drawArrowLine(g, sx, sy, sx, dy, axisColor);
        drawArrowLine(g, sx, sy, dx, sy, axisColor);
        // Legend colours here must match the series colours in the plotting loop below so each
        // label names its line.
        for (i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    g.setColor(16711680);
                    break;
                case 1:
                    g.setColor(16772608);
                    break;
                case 2:
                    g.setColor(16772846);
                    break;
                case 3:
                    g.setColor(255);
                    break;
            }
            g.drawString(this.axisLabels[i], screenWidth - 2, 4 + (i * this.lineHeight), 24);
        }
        g.setColor(0);
        g.drawString("\u6708\u4efd", dx - 15, sy + 4, 20);
        g.drawString("\u5e93\u5b58", sx + 4, dy, 20);
        drawArrows(g, true, screenWidth >> 1, 30 + (this.lineHeight / 2), 24);
        g.drawString(this.itemNames[this.selectedPeriod], screenWidth >> 1, 30, 17);
        int realx = 0;
        int realy = 0;
        int cutx = 10;
        int cuty = 5;
        int m = 0;
        int n = 0;
        // Eleven x ticks 10 pixels apart mark months, and nineteen y ticks 5 pixels apart mark the
        // stock scale.
        int maxx = 12;
        int maxy = 20;
        for (i = 1; i < maxx; i++) {
            g.drawLine(sx + (cutx * i), sy, sx + (cutx * i), sy - 2);
        }
        for (i = 1; i < maxy; i++) {
            g.drawLine(sx, sy - (cuty * i), sx + 2, sy - (cuty * i));
        }
        // Values are plotted at half height, so a stock of 40 sits 20 pixels above the axis; month
        // m gives m - 1 segments per series, joining month i - 1 to month i.
        for (i = 1; i < this.month; i++) {
            for (int j = 0; j < 4; j++) {
                switch (j) {
                    case 0:
                        g.setColor(16711680);
                        break;
                    case 1:
                        g.setColor(16772608);
                        break;
                    case 2:
                        g.setColor(16772846);
                        break;
                    case 3:
                        g.setColor(255);
                        break;
                }
                // Requires history[selectedPeriod] to have at least month entries per item.
                g.drawLine((cutx * (i - 1)) + sx, sy - (this.history[this.selectedPeriod][i - 1][j] / 2), (cutx * i) + sx, sy - (this.history[this.selectedPeriod][i][j] / 2));
            }
        }
        drawNamePair(g, "", "", true);
        switch (this.pendingKey) {
            case -7:
                this.exitFlag = 1;
                break;
            // DOWN and UP cycle selectedPeriod through itemNames, wrapping at both ends.
            case -2:
                this.selectedPeriod = (byte) (this.selectedPeriod + 1);
                if (this.selectedPeriod > this.itemNames.length - 1) {
                    this.selectedPeriod = 0;
                    break;
                }
                break;
            case -1:
                this.selectedPeriod = (byte) (this.selectedPeriod - 1);
                if (this.selectedPeriod < 0) {
                    this.selectedPeriod = (byte) (this.itemNames.length - 1);
                    break;
                }
                break;
        }
        this.pendingKey = 8888;
    }

    private void fillHistory() {
        // Copies the current flowerStock, stored [series][item], into every month from 0 to month
        // - 1 of history, stored [item][month][series], so each series starts as a flat line.
        for (int i = 0; i < this.itemNames.length; i++) {
            for (int j = 0; j < this.month; j++) {
                for (int m = 0; m < 4; m++) {
                    this.history[i][j][m] = this.flowerStock[m][i];
                }
            }
        }
    }

    private void drawArrowLine(Graphics g, int sx, int sy, int dx, int dy, int lineColor) {
        g.setColor(lineColor);
        // A vertical segment is drawn three pixels wide; an arrowhead is added only when it points
        // up.
        if (sx == dx) {
            g.drawLine(sx, sy, dx, dy);
            g.drawLine(sx + 1, sy, dx + 1, dy);
            g.drawLine(sx - 1, sy, dx - 1, dy);
            if (dy < sy) {
                // The 9 by 5 clip at the tip, with the image drawn 9 pixels left of it, shows only
                // columns 9 to 17 of arrowIcon.
                g.setClip(dx - 4, dy - 5, 9, 5);
                g.drawImage(this.arrowIcon, (dx - 4) - 9, dy - 5, 20);
                resetClip(g);
            }
        }
        // Tested on its own rather than as else-if, so a zero-length segment goes through both
        // branches.
        if (sy == dy) {
            g.drawLine(sx, sy, dx, dy);
            g.drawLine(sx, sy + 1, dx, dy + 1);
            g.drawLine(sx, sy - 1, dx, dy - 1);
            if (dx > sx) {
                // The 5 by 9 clip, with arrowRight drawn 9 pixels up, shows only rows 9 to 17 of
                // that image.
                g.setClip(dx, dy - 4, 5, 9);
                g.drawImage(this.arrowRight, dx, (dy - 4) - 9, 20);
                resetClip(g);
            } else {
                // A leftward horizontal line ends with a small filled arc instead of an image
                // arrowhead.
                g.fillArc(dx - 8, dy - 1, 8, 4, 45, 135);
            }
        }
    }

}
