/*
 * Runs a farming management game on an MIDP canvas, with each draw method both painting one screen
 * and handling the key stored in pendingKey for that frame. All screens share this object's public
 * state: money, per-type gardener counts and wages, owned seeds, and the assignments table of four
 * gardener slots per plot. A screen consumes its key by overwriting pendingKey with a value no
 * case matches, and it sets exitFlag to 1 when it wants to leave. Planting is a two-step flow in
 * drawPlanner that snapshots gardener counts first, so that cancelling can restore them and hand
 * back the seed.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The draw methods use image anchors 20 (TOP|LEFT), 17 (TOP|HCENTER) and 3 (HCENTER|VCENTER).
 * Sprite strips are drawn by offsetting the image left and clipping to one frame.
 */
public class FlowerGameCanvas extends Canvas
        implements Runnable {
    /**
     * Nothing in this class assigns this static reference.
     */
    public static FlowerGameCanvas instance = null;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean isThreadRunning;
    /**
     * Holds one entry per month; nothing here fills or reads it.
     */
    public byte daysInMonth[] = new byte[12];
    /**
     * Starting balance. Wage changes, dismissals and deductWages subtract from it without a lower
     * bound, so it can go negative.
     */
    public int money = 50000;
    public Image imgDrum;
    public Image backgroundImage3;
    public Image arrowDownImage;
    public Image bottomImage;
    public Image divider;
    public Image panelImage;
    public Image backgroundImage2;
    public Image dialogImage;
    public Image cardImage;
    public Image iconImage;
    public Image listTopImage;
    public Image arrowUpImage;
    public Image frameImage;
    public Image imgDrummer;
    public Image arrowIcon;
    public Image arrowRight;
    /**
     * Written as 0 when the planner finishes or aborts.
     */
    public int nextScreenState = 0;
    /**
     * Holds the key code waiting for the active screen. Case 53 is Canvas.KEY_NUM5, used as
     * confirm everywhere. Screens consume a key by writing 999, 888 or 8888, values no case
     * handles.
     */
    public int pendingKey = 0;
    public int charWidth;
    public int lineHeight;
    /**
     * Row of assignments that rollDrumEvent reads.
     */
    public int currentPlot;
    /**
     * Gardener type (0 to 3) picked on the management screen. It also selects the 36-pixel frame
     * of dialogImage.
     */
    public byte plotState;
    /**
     * Which row is highlighted on the management menu, 0 or 1. In the amount dialog it decides
     * whether amount edits a count (0) or a wage (1).
     */
    public byte actionMode;
    /**
     * 0 shows the two-item menu and 1 shows the amount dialog on the management screen.
     */
    public byte dialogMode;
    /**
     * Signed delta being edited in the management dialog. It is reset to 0 on confirm and on
     * cancel.
     */
    public int amount;
    public String bottomLine;
    /**
     * Chooses which picture and which message drawTraining shows. Only rollDrumEvent sets it true.
     */
    private boolean drumActive;
    /**
     * Counts frames since the last training confirm and stays at 11 once it passes 10.
     */
    public byte animTick;
    /**
     * Cycles 0 to 5. Values below 3 show the first drummer frame and the rest show the second, so
     * each frame lasts three redraws.
     */
    public byte drumFrame;
    public String messages[];
    public byte messageIndex;
    /**
     * Set to 1 by a screen that wants to close. Nothing in this class resets it to 0.
     */
    public byte exitFlag;
    /**
     * Seed chosen in the planner, or -1 when the planner was left without planting.
     */
    public byte selectedPlot;
    /**
     * Seed currently shown in planner step 0, or -1 when no seed has a positive count.
     */
    public byte highlightSeed;
    /**
     * When true, the next step-0 frame reruns findFirstSeed. findFirstSeed clears it again.
     */
    public boolean dirty;
    /**
     * Planner step: 0 picks a seed and 1 assigns four gardeners.
     */
    public byte useCount;
    /**
     * Index (0 to 3) of the next gardener slot to fill in planner step 1.
     */
    public byte seedCount;
    /**
     * Blink counter for the active slot, cycling 0 to 5. The red frame shows while it is below 3.
     */
    public byte blinkTick2;
    /**
     * Gardener type offered for the current slot, or -1 when every type count is 0.
     */
    public byte selectedSeed;
    /**
     * Copy of flowerFlags taken when a seed is confirmed. Cancelling step 1 copies it back,
     * undoing every gardener taken so far.
     */
    public int productionCosts[];
    /**
     * Makes the next step-1 frame pick the first gardener type with a positive count.
     */
    public boolean gardenerDirty;
    /**
     * Maps a plot row and a slot 0 to 3 to a gardener type index. Cancelled rows are filled with
     * -1.
     */
    public byte assignments[][];
    /**
     * Count owned per seed, parallel to seedNames. A seed is taken when confirmed in step 0 and
     * returned on cancel.
     */
    public int seedOwned[];
    /**
     * Compared against 4 (cols - 2) to choose between two arrow layouts on the warehouse screen.
     */
    public byte hireCount;
    public String seedNames[];
    public int seedPrices[];
    public Tile slideEffects[];
    /**
     * Count of unassigned gardeners per type (four types). Assigning a gardener in the planner
     * decrements it, and dismissing lowers it by amount.
     */
    public int flowerFlags[];
    /**
     * Weight per gardener type. rollDrumEvent sums these for one plot's four slots.
     */
    public byte chances[];
    public int flowerLevels[]; // 花匠费用
    /**
     * Passed to applyBonus when a raise exceeds the threshold.
     */
    public int month;
    /**
     * Number of plot rows deductWages charges for. It is also the row the planner writes into.
     */
    public short plotCount;
    /**
     * Set to 11 when a seed is found or the planner is cancelled, and to 0 when nothing is
     * available.
     */
    public byte hintTimer;
    public static Random random = new Random();

    /**
     * Management screen. The left and right keys (-3/-4) pick one of four gardener types, and
     * up/down (-2/-1) pick a menu row. Confirm opens a dialog where amount is stepped and then
     * applied as a dismissal or a wage change.
     */
    public void drawManagement(Graphics g) {
        resetClip(g);
        g.drawImage(backgroundImage2, 0, 0, 20);
        g.drawImage(backgroundImage3, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawString("\u82B1\u5320\u7BA1\u7406", SCREEN_WIDTH >> 1, 3, 17);
        drawArrows(g, false, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 - 30, 120);
        drawGrid(g, SCREEN_WIDTH / 2 - 20, SCREEN_HEIGHT / 2 - 60, 1, 1, 40, 60);
        // A 36x56 clip shows one frame of the dialogImage strip. With plotState 2 the image is
        // shifted 72 pixels left, so that frame falls inside the clip.
        g.setClip(SCREEN_WIDTH / 2 - 18, (SCREEN_HEIGHT / 2 - 30) - 28, 36, 56);
        g.drawImage(dialogImage, (SCREEN_WIDTH / 2 - 18) - 36 * plotState, (SCREEN_HEIGHT / 2 - 30) - 28, 20);
        // The dialog is painted in the same frame that the key is handled, so a change made below
        // shows on the next redraw.
        if (dialogMode == 1) {
            // Count mode: the arrows are charWidth*2 apart because the number stays small. Wage
            // mode uses charWidth*4.
            if (actionMode == 0) {
                g.setColor(0);
                resetClip(g);
                g.drawString("\u5F53\u524D\u82B1\u5320\u6570\u91CF\uFF1A" + flowerFlags[plotState], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6, 17);
                drawArrows(g, false, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6 + lineHeight * 2, charWidth * 2);
                g.drawString(String.valueOf(amount), SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2 + 6 + lineHeight * 2) - lineHeight / 2, 17);
                drawLabel(g, SCREEN_WIDTH / 2 - (bottomImage.getWidth() >> 1), SCREEN_HEIGHT / 2 + 6 + lineHeight * 3, "\u786E\u5B9A");
                drawScrollingText(g, bottomLine, 0, SCREEN_HEIGHT - 30, SCREEN_WIDTH, 30);
            } else {
                g.setColor(0);
                resetClip(g);
                g.drawString("\u5F53\u524D\u82B1\u5320\u85AA\u6C34\uFF1A" + flowerLevels[plotState], SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6, 17);
                drawArrows(g, false, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6 + lineHeight * 2, charWidth * 4);
                g.drawString(String.valueOf(amount), SCREEN_WIDTH / 2, (SCREEN_HEIGHT / 2 + 6 + lineHeight * 2) - lineHeight / 2, 17);
                drawLabel(g, SCREEN_WIDTH / 2 - (bottomImage.getWidth() >> 1), SCREEN_HEIGHT / 2 + 6 + lineHeight * 3, "\u786E\u5B9A");
            }
        } else if (dialogMode == 0) {
            // Highlight bar moves one lineHeight per menu row, because actionMode is 0 or 1.
            drawTiledImage(g, SCREEN_WIDTH / 2 - charWidth * 2, SCREEN_HEIGHT / 2 + 6 + lineHeight * actionMode, charWidth * 4, lineHeight, 0);
            g.setColor(0);
            g.drawString("\u89E3\u96C7", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6, 17);
            g.drawString("\u85AA\u6C34", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2 + 6 + lineHeight, 17);
        }
        if (dialogMode == 0) {
            switch (pendingKey) {
                // Back key on the menu only requests exit. It leaves plotState and actionMode as
                // they are for the next visit.
                case -7:
                    exitFlag = 1;
                    pendingKey = 999;
                    break;

                // Left and right wrap across the four types. Stepping right from 3 gives 0, and
                // stepping left from 0 gives 3.
                case -4:
                    plotState++;
                    if (plotState > 3)
                        plotState = 0;
                    break;

                case -3:
                    plotState--;
                    if (plotState < 0)
                        plotState = 3;
                    break;

                // With only two rows, up and down both just toggle actionMode. Both wrap.
                case -2:
                    actionMode--;
                    if (actionMode < 0)
                        actionMode = 1;
                    pendingKey = 999;
                    break;

                case -1:
                    actionMode++;
                    if (actionMode > 1)
                        actionMode = 0;
                    pendingKey = 999;
                    break;

                case 53:
                    dialogMode = 1;
                    pendingKey = 999;
                    break;

                default:
                    break;
            }
            // Any key reaching the menu is consumed here, including left/right, which do not reset
            // it inside their cases.
            pendingKey = 999;
        } else if (dialogMode == 1) {
            switch (pendingKey) {

                // Cancel discards the edited amount without touching money or counts.
                case -7:
                    amount = 0;
                    dialogMode = 0;
                    pendingKey = 999;
                    break;

                // In count mode, amount cannot exceed the gardeners of that type. With
                // flowerFlags[plotState] = 3, a fourth press keeps amount at 3. Wage mode has no
                // upper bound here.
                case -4:
                    amount++;
                    if (actionMode == 0 && amount > flowerFlags[plotState])
                        amount = flowerFlags[plotState];
                    break;

                // In count mode the floor is 0. In wage mode the floor is minus the current wage:
                // with a wage of 200, amount stops at -200, so the wage cannot drop below 0.
                case -3:
                    amount--;
                    if (actionMode == 0) {
                        if (amount < 0)
                            amount = 0;
                    } else if (Math.abs(amount) > flowerLevels[plotState])
                        amount = -flowerLevels[plotState];
                    break;

                // Count mode removes amount gardeners and charges amount times the wage. For
                // example, 3 gardeners at 200 with amount 2 leaves 1 gardener and takes 400 from
                // money.
                case 53:
                    if (actionMode == 0) {
                        flowerFlags[plotState] -= amount;
                        applyWageChange(plotState, amount);
                    } else {
                        // A raise larger than one fortieth of the current wage (over 10 when the
                        // wage is 400) calls applyBonus on the first slide effect before the wage
                        // is updated.
                        if (amount > flowerLevels[plotState] / 40)
                            slideEffects[0].applyBonus(month);
                        flowerLevels[plotState] += amount;
                    }
                    amount = 0;
                    dialogMode = 0;
                    pendingKey = 999;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Charges wage p for c units. A positive c lowers money, and a negative c would raise it.
     */
    private void applyWageChange(int p, int c) {
        money = money - flowerLevels[p] * c;
    }

    /**
     * Charges one round of wages. Idle gardeners of each type cost count times wage. Each of the
     * four slots of every planted row costs that type's wage once. For example, 2 idle of type 0
     * at 100 plus one row assigned {0,0,1,1} with type 1 at 150 costs 200 + 100+100+150+150 = 700.
     */
    public void deductWages() {
        for (int i = 0; i < 4; i++) {
            money -= flowerLevels[i] * flowerFlags[i];
        }
        for (int i = 0; i < plotCount; i++) {
            for (int j = 0; j < 4; j++) {
                // Assumes every slot in the first plotCount rows holds a type 0 to 3. A -1 left by
                // a cancelled planner would fail the array lookup.
                money -= flowerLevels[assignments[i][j]];
            }
        }
    }

    /**
     * Draws a pair of 5x9 arrows sz pixels apart around (x, y), each clipped from a two-frame
     * strip by offsetting the image 9 pixels. Callers here always pass false, so only the
     * horizontal branch runs.
     */
    private void drawArrows(Graphics g, boolean useVertical, int x, int y, int sz) {
        if (useVertical) {
            g.setClip(x - 4, y - sz / 2 - 5, 9, 5);
            g.drawImage(arrowIcon, x - 4 - 9, y - sz / 2 - 5, 20);
            g.setClip(x - 4, y + sz / 2, 9, 5);
            g.drawImage(arrowIcon, x - 4, y + sz / 2, 20);
        } else {
            g.setClip(x - sz / 2 - 5, y - 4, 5, 9);
            g.drawImage(arrowRight, x - sz / 2 - 5, y - 4, 20);
            g.setClip(x + sz / 2, y - 4, 5, 9);
            g.drawImage(arrowRight, x + sz / 2, (y - 4) - 9, 20);
        }
        // Clip is reset so later drawing is not confined to the last arrow.
        resetClip(g);
    }

    /**
     * Training screen: either a frame picture or an animated drummer, with a labelled button.
     * Confirm ends the event and shows message 0 or 1 as an effect, depending on which picture was
     * up.
     */
    public void drawTraining(Graphics g) {
        resetClip(g);
        animTick++;
        if (animTick > 10)
            animTick = 11;
        if (drumActive) {
            g.drawImage(frameImage, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 3);
            drawLabel(g, SCREEN_WIDTH / 2 - (bottomImage.getWidth() >> 1), SCREEN_HEIGHT / 2 + frameImage.getHeight() / 2, "\u8BAD\u65A5");
        } else {
            // Advances the two-frame drummer animation. The pre-increment means the first drawn
            // value is 1.
            drumFrame = (byte) (++drumFrame % 6);
            // The clip is 50x56. The second frame starts 51 pixels to the right in imgDrummer, so
            // drawing 51 pixels further left brings it into the clip.
            g.setClip(SCREEN_WIDTH / 2 - imgDrummer.getWidth() / 4, SCREEN_HEIGHT / 2 - imgDrummer.getHeight() / 2, 50, 56);
            if (drumFrame < 3) {
                g.drawImage(imgDrummer, SCREEN_WIDTH / 2 - imgDrummer.getWidth() / 4, SCREEN_HEIGHT / 2 - imgDrummer.getHeight() / 2, 20);
            } else {
                g.drawImage(imgDrummer, (SCREEN_WIDTH / 2 - imgDrummer.getWidth() / 4) - 51, SCREEN_HEIGHT / 2 - imgDrummer.getHeight() / 2, 20);
            }
            resetClip(g);
            drawLabel(g, SCREEN_WIDTH / 2 - (bottomImage.getWidth() >> 1), SCREEN_HEIGHT / 2 + imgDrummer.getHeight() / 2, "\u9F13\u52B1");
        }
        if (drumActive)
            switch (pendingKey) {
                // messages must hold at least two entries. Index 0 is used when the frame picture
                // was showing and index 1 when the drummer was.
                case 53:
                    drumActive = false;
                    messageIndex = 0;
                    animTick = 0;
                    addEffect(5, SCREEN_WIDTH / 2, SCREEN_HEIGHT >> 1, 0, 0, 0, messages[messageIndex]);
                    break;
                default:
                    break;
            }
        else
            switch (pendingKey) {
                case 53:
                    drumActive = false;
                    messageIndex = 1;
                    animTick = 0;
                    addEffect(5, SCREEN_WIDTH / 2, SCREEN_HEIGHT >> 1, 0, 0, 0, messages[messageIndex]);
                    break;
                default:
                    break;
            }
        // Back is handled after confirm. animTick is pushed to 11, the same value the counter
        // settles at.
        switch (pendingKey) {
            case -7:
                exitFlag = 1;
                animTick = 11;
                break;
            default:
                break;
        }
        // Clears the key unconditionally, so each key acts on at most one frame of this screen.
        pendingKey = 888;
    }

    /**
     * Sums the chances weights of the four gardeners on currentPlot and compares the sum with a
     * random value in 0 to 499. A sum of 120 sets drumActive on roughly 120 of 500 draws, and a
     * sum of 500 or more always sets it.
     */
    private void rollDrumEvent() {
        int sum = 0;
        for (int j = 0; j < 4; j++) {
            sum += chances[assignments[currentPlot][j]];
        }
        // Math.abs is needed because Random.nextInt can be negative, which makes the remainder
        // negative too.
        if (sum > Math.abs(random.nextInt() % 500)) {
            drumActive = true;
        } else {
            drumActive = false;
        }
    }

    /**
     * Warehouse screen: a two-column grid listing seed names beside the values of seedPrices, with
     * list arrows whose layout depends on hireCount. The back key is the only input.
     */
    public void drawWarehouse(Graphics g) {
        resetClip(g);
        g.drawImage(backgroundImage2, 0, 0, 20);
        g.drawImage(backgroundImage3, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawString("\u4ED3\u5E93", SCREEN_WIDTH >> 1, 3, 17);
        int startX = SCREEN_WIDTH / 2 - 50;
        int startY = 24;
        int cols = 6;
        int rows = 2;
        int cellW = 50;
        int cellH = 20;
        drawGrid(g, startX, startY, cols, rows, cellW, cellH);
        g.drawString("\u79CD\u5B50", startX + 25, startY + 2, 17);
        g.drawString("\u6301\u6709\u91CF", startX + 75, startY + 2, 17);
        drawNamePair(g, "", "", true);
        int listOffset = 0;
        // drawTable gets the row count from seedNames. The y it returns is the top where both text
        // columns start, so names and values stay aligned row by row.
        int y = drawTable(g, startY + cellH, seedNames.length, cols - 1, startX, startY + cellH, cellW * rows, cellH * (cols - 1), cellH);
        drawStrings(g, seedNames, startX + 2, y + 2, cellH);
        // seedPrices goes through toStringArray first because drawStrings takes strings.
        drawStrings(g, toStringArray(seedPrices), startX + cellW + 2, y + 2, cellH);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // Below 4, the down arrow sits at row hireCount. From 4 on, a cursor is drawn at the fixed
        // row 4 instead.
        if (hireCount < cols - 2) {
            g.drawImage(arrowUpImage, 26, 128, 20);
            g.drawImage(arrowDownImage, 30, startY + cellH + cellH * hireCount, 20);
        } else {
            g.drawImage(listTopImage, 26, 50, 20);
            drawCursor(g, 30, startY + cellH + cellH * (cols - 2));
        }
        switch (pendingKey) {
            case -7:
                // Leaving resets hireCount, so the next visit starts from the first layout.
                hireCount = 0;
                exitFlag = 1;
                break;
            default:
                break;
        }
        pendingKey = 888;
    }

    /**
     * Draws the two backgrounds with the home overlay and waits only for the back key.
     */
    public void drawSplash(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(backgroundImage2, 0, 0, 20);
        g.drawImage(backgroundImage3, 0, 0, 20);
        drawHomeOverlay(g, false);
        switch (pendingKey) {
            case -7:
                exitFlag = 1;
                break;
            default:
                break;
        }
        pendingKey = 888;
    }

    /**
     * Sets highlightSeed to the first seed with a positive count and hintTimer to 11. If no count
     * is positive, the else branch leaves -1 and 0. An empty seedNames leaves both unchanged.
     */
    private void findFirstSeed() {
        for (byte j = 0; j < seedNames.length; j++)
            if (seedOwned[j] > 0) {
                highlightSeed = j;
                hintTimer = 11;
                break;
            } else {
                highlightSeed = -1;
                hintTimer = 0;
            }
        dirty = false;
    }

    /**
     * Two-step planting flow. Step 0 picks an owned seed and takes one from seedOwned. Step 1
     * fills four gardener slots of row plotCount from the idle pools. Cancelling or running out of
     * gardeners in step 1 rolls back both the seed and the gardener counts.
     */
    public void drawPlanner(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (useCount) {
            case 0:
                if (dirty)
                    findFirstSeed();
                // With no seed available, the planner shows an effect, sets selectedPlot to -1 and
                // exits at once. pendingKey is set to a value no case handles, so the triggering
                // key is dropped.
                if (highlightSeed == -1) {
                    addEffect(5, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 0, 0, 0, "\u6CA1\u6709\u8DB3\u591F\u7684\u79CD\u5B50\uFF01");
                    exitFlag = 1;
                    selectedPlot = -1;
                    nextScreenState = 0;
                    pendingKey = 8888;
                    return;
                }
                drawPanel(g, 20, 20, SCREEN_WIDTH - 40, SCREEN_HEIGHT - 20 - 60, 16777164, true);
                g.setColor(0x621c01);
                g.drawString(seedNames[highlightSeed] + "(" + seedOwned[highlightSeed] + ")", SCREEN_WIDTH >> 1, 34, 17);
                g.setClip(35, 44 + lineHeight + 4, 5, 9);
                g.drawImage(arrowRight, 35, 44 + lineHeight + 4, 20);
                g.setClip(SCREEN_WIDTH - 35 - 5, 48 + lineHeight, 5, 9);
                g.drawImage(arrowRight, SCREEN_WIDTH - 40, 48 + lineHeight - 9, 20);
                g.setClip(SCREEN_WIDTH / 2 - 7, 46 + lineHeight, 15, 15);
                // Seed icons sit 16 pixels apart in cardImage. Only the 15x15 clip of the
                // highlighted one shows.
                g.drawImage(cardImage, SCREEN_WIDTH / 2 - 7 - 16 * highlightSeed, 46 + lineHeight, 20);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawString("\u9700\u89814\u4E2A\u82B1\u5320", SCREEN_WIDTH >> 1, 46 + lineHeight + 15 + 10, 17);
                g.drawImage(bottomImage, SCREEN_WIDTH >> 1, 46 + lineHeight * 2 + 15 + 16, 17);
                g.drawString("\u4E0B\u4E00\u6B65", SCREEN_WIDTH >> 1, 46 + lineHeight * 2 + 15 + 16 + 2, 17);
                drawNamePair(g, "", "", true);
                switch (pendingKey) {
                    case -7:
                        exitFlag = 1;
                        selectedPlot = -1;
                        hintTimer = 11;
                        break;
                    // Moves right and then skips seeds with no stock, giving up after
                    // seedNames.length steps. With counts {0,2,0,5} and the cursor at 1, one press
                    // lands on 3.
                    case -4:
                        if (highlightSeed != -1) {
                            highlightSeed++;
                            if (highlightSeed > seedNames.length - 1)
                                highlightSeed = 0;
                            int k1 = 0;
                            for (; k1 < seedNames.length && seedOwned[highlightSeed] <= 0; k1++) {
                                highlightSeed++;
                                if (highlightSeed > 9)
                                    highlightSeed = 0;
                            }

                        }
                        break;
                    // Moves left and then repeatedly steps left past empty seeds, wrapping below
                    // 0.
                    case -3:
                        if (highlightSeed != -1) {
                            highlightSeed--;
                            if (highlightSeed < 0)
                                highlightSeed = (byte) (seedNames.length - 1);
                            int l1 = 0;
                            for (; l1 < seedNames.length; l1++) {
                                if (seedOwned[highlightSeed] <= 0)
                                    highlightSeed--;
                                if (highlightSeed < 0)
                                    highlightSeed = 9;
                            }

                        }
                        break;
                    // Confirming takes one seed before any gardener is placed. It also snapshots
                    // flowerFlags so that step 1 can undo partial assignments.
                    case 53:
                        if (highlightSeed != -1) {
                            selectedPlot = highlightSeed;
                            useCount = 1;
                            seedOwned[highlightSeed]--;
                            for (int i1 = 0; i1 < 4; i1++) {
                                productionCosts[i1] = flowerFlags[i1];
                            }

                            gardenerDirty = true;
                        } else {
                            exitFlag = 1;
                            hintTimer = 11;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 1:
                drawPanel(g, 20, 20, SCREEN_WIDTH - 40, SCREEN_HEIGHT - 20 - 30, 16777164, true);
                g.setColor(0x621c01);
                g.drawString("\u8BF7\u8BBE\u7F6E\u56DB\u4F4D\u82B1\u5320", SCREEN_WIDTH >> 1, 25, 17);
                drawRoundBox(g, 0x621c01, SCREEN_WIDTH / 2 - 36, 25 + lineHeight, 36, 56);
                drawRoundBox(g, 0x621c01, SCREEN_WIDTH / 2, 25 + lineHeight, 36, 56);
                drawRoundBox(g, 0x621c01, SCREEN_WIDTH / 2 - 36, 25 + lineHeight + 57, 36, 56);
                drawRoundBox(g, 0x621c01, SCREEN_WIDTH / 2, 25 + lineHeight + 57, 36, 56);
                // Runs once after each assignment or after entering step 1. It offers the first
                // gardener type still available, or -1 with a warning effect when none are left.
                if (gardenerDirty) {
                    for (byte j1 = 0; j1 < 4; j1++) {
                        if (flowerFlags[j1] > 0) {
                            selectedSeed = j1;
                            break;
                        } else {
                            selectedSeed = -1;
                        }
                    }

                    gardenerDirty = false;
                    if (selectedSeed == -1)
                        addEffect(5, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 0, 0, 0, "\u6CA1\u6709\u8DB3\u591F\u7684\u82B1\u5320\uFF01");
                }
                // The pre-increment keeps blinkTick2 cycling 1 to 5 and 0. It resets to 0 after
                // each placement, so the new slot starts visible.
                blinkTick2 = (byte) (++blinkTick2 % 6);
                // Previews the offered type in the active slot. Slots are 36x56, laid out two by
                // two around the screen centre, with the lower row 57 pixels down.
                switch (seedCount) {
                    case 0:
                        // Same strip technique as the management screen: 36 pixels per gardener
                        // type in dialogImage.
                        g.setClip(SCREEN_WIDTH / 2 - 36, 25 + lineHeight, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 - 36 * selectedSeed, 25 + lineHeight, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, SCREEN_WIDTH / 2 - 36, 25 + lineHeight, 36, 56);
                            g.setClip(SCREEN_WIDTH / 2 - 36 + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 36 + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(SCREEN_WIDTH / 2 - 6, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 6, (25 + lineHeight + 56 - 10) - 9, 20);
                        } else {
                            g.setClip((SCREEN_WIDTH / 2 - 36 + 1) + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, (SCREEN_WIDTH / 2 - 36 + 1) + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(SCREEN_WIDTH / 2 - 6 - 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 6 - 1, (25 + lineHeight + 56 - 10) - 9, 20);
                        }
                        break;
                    case 1:
                        g.setClip(SCREEN_WIDTH / 2, 25 + lineHeight, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 * selectedSeed, 25 + lineHeight, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, SCREEN_WIDTH / 2, 25 + lineHeight, 36, 56);
                            g.setClip(SCREEN_WIDTH / 2 + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(SCREEN_WIDTH / 2 + 36 - 6, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 36 - 6, (25 + lineHeight + 56 - 10) - 9, 20);
                        } else {
                            g.setClip((SCREEN_WIDTH / 2 + 1) + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, (SCREEN_WIDTH / 2 + 1) + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(SCREEN_WIDTH / 2 + 36 - 6 - 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 36 - 6 - 1, (25 + lineHeight + 56 - 10) - 9, 20);
                        }
                        break;
                    case 2:
                        g.setClip(SCREEN_WIDTH / 2 - 36, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 - 36 * selectedSeed, 25 + lineHeight + 57, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, SCREEN_WIDTH / 2 - 36, 25 + lineHeight + 57, 36, 56);
                            g.setClip(SCREEN_WIDTH / 2 - 36 + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 36 + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(SCREEN_WIDTH / 2 - 6, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 6, (82 + lineHeight - 10 - 9) + 56, 20);
                        } else {
                            g.setClip((SCREEN_WIDTH / 2 - 36 + 1) + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, (SCREEN_WIDTH / 2 - 36 + 1) + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(SCREEN_WIDTH / 2 - 6 - 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 - 6 - 1, (82 + lineHeight - 10 - 9) + 56, 20);
                        }
                        break;
                    case 3:
                        g.setClip(SCREEN_WIDTH / 2, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 * selectedSeed, 25 + lineHeight + 57, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, SCREEN_WIDTH / 2, 25 + lineHeight + 57, 36, 56);
                            g.setClip(SCREEN_WIDTH / 2 + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(SCREEN_WIDTH / 2 + 36 - 6, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 36 - 6, (82 + lineHeight - 10 + 56) - 9, 20);
                        } else {
                            g.setClip((SCREEN_WIDTH / 2 + 1) + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, (SCREEN_WIDTH / 2 + 1) + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(SCREEN_WIDTH / 2 + 36 - 6 - 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, SCREEN_WIDTH / 2 + 36 - 6 - 1, (82 + lineHeight - 10 + 56) - 9, 20);
                        }
                        break;
                    default:
                        break;
                }
                // slots already filled are drawn too: the cases fall through
                switch (seedCount) {
                    case 3:
                        g.setClip(SCREEN_WIDTH / 2, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 * assignments[plotCount][3], 25 + lineHeight + 57, 20);
                    case 2:
                        g.setClip(SCREEN_WIDTH / 2 - 36, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(dialogImage, (SCREEN_WIDTH / 2 - 36) - 36 * assignments[plotCount][2], 25 + lineHeight + 57, 20);
                    case 1:
                        g.setClip(SCREEN_WIDTH / 2, 25 + lineHeight, 36, 56);
                        g.drawImage(dialogImage, SCREEN_WIDTH / 2 - 36 * assignments[plotCount][1], 25 + lineHeight, 20);
                    case 0:
                        g.setClip(SCREEN_WIDTH / 2 - 36, 25 + lineHeight, 36, 56);
                        g.drawImage(dialogImage, (SCREEN_WIDTH / 2 - 36) - 36 * assignments[plotCount][0], 25 + lineHeight, 20);
                        break;
                    default:
                        break;
                }
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                // hintTimer is zeroed whenever no gardener can be offered.
                if (selectedSeed == -1)
                    hintTimer = 0;
                g.setColor(0x621c01);
                drawLabel(g, SCREEN_WIDTH / 2 - (bottomImage.getWidth() >> 1), 164, "\u786E\u5B9A");
                switch (pendingKey) {
                    // Back undoes the whole planting. The row is cleared to -1, gardener counts
                    // come back from the snapshot, the seed is returned and the flow goes back to
                    // step 0.
                    case -7:
                        for (int j2 = 0; j2 < 4; j2++) {
                            assignments[plotCount][j2] = -1;
                            flowerFlags[j2] = productionCosts[j2];
                        }

                        useCount = 0;
                        seedCount = 0;
                        seedOwned[highlightSeed]++;
                        break;
                    // Right steps through the four types while skipping empty pools. Each loop
                    // pass advances at most once and wraps past 3 to 0.
                    case -4:
                        if (selectedSeed != -1) {
                            selectedSeed++;
                            if (selectedSeed > 3)
                                selectedSeed = 0;
                            int k2 = 0;
                            for (; k2 < 4; k2++) {
                                if (flowerFlags[selectedSeed] <= 0)
                                    selectedSeed++;
                                if (selectedSeed > 3)
                                    selectedSeed = 0;
                            }

                        }
                        break;
                    // Left mirrors right: it steps down past empty pools and wraps below 0 to 3.
                    case -3:
                        if (selectedSeed != -1) {
                            selectedSeed--;
                            if (selectedSeed < 0)
                                selectedSeed = 3;
                            int l2 = 0;
                            for (; l2 < 4; l2++) {
                                if (flowerFlags[selectedSeed] <= 0)
                                    selectedSeed--;
                                if (selectedSeed < 0)
                                    selectedSeed = 3;
                            }

                        }
                        break;
                    case 53:
                        // Confirming with nothing to offer takes the same rollback path as the
                        // back key.
                        if (selectedSeed == -1) {
                            for (int i3 = 0; i3 < 4; i3++) {
                                assignments[plotCount][i3] = -1;
                                flowerFlags[i3] = productionCosts[i3];
                            }

                            useCount = 0;
                            seedCount = 0;
                            seedOwned[highlightSeed]++;
                        } else {
                            // Records the type, removes one idle gardener of that type and moves
                            // to the next slot. gardenerDirty makes the next frame re-pick an
                            // available type, since this one may now be empty.
                            assignments[plotCount][seedCount] = selectedSeed;
                            flowerFlags[selectedSeed]--;
                            seedCount++;
                            blinkTick2 = 0;
                            gardenerDirty = true;
                            // After the fourth slot, seedCount passes 3, and the planner resets
                            // its step counters and requests exit. The seed stays consumed and the
                            // row keeps its four types.
                            if (seedCount > 3) {
                                nextScreenState = 0;
                                useCount = 0;
                                exitFlag = 1;
                                seedCount = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Whatever key reached the planner is dropped, so holding a key does not repeat an action
        // across frames.
        pendingKey = 999;
    }
}
