/*
 * Draws every screen of a game on one canvas, one frame per call: a loader that brings in images
 * over three frames behind a logo splash, a blinking start prompt, a title menu whose plates drop
 * into place, paged info and scrolling text pages, a message inbox and tip bubbles. paintStage
 * picks the screen from nextScreenState, while gameState decides where drawWrappedText2 leads once
 * its last page is passed. A key code waits in pendingKey; each painter reads it and then
 * overwrites it with 888 or 8888, which no case matches, so one press acts in one frame only.
 * Fields such as balance, scrollOffset, displayOffset and the anim arrays keep page, selection and
 * animation state from frame to frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen, input and animation state sits in public fields that the painters below read and
 * change each frame.
 */
public class FlowerGameCanvas extends Canvas implements Runnable {
    public static FlowerGameCanvas instance = null;
    // 屏幕宽
    public static int screenWidth;
    // 屏幕高
    public static int screenHeight;
    public static int cellSize;
    // 线程开关的状态
    public static boolean running;
    public int frameDelay;
    public int step;
    public int charIndex;
    public byte[] buffer = new byte[12];
    public Image imgRole;
    public Image imgNpc;
    public Image imgLogo;
    public Image imgMapName;
    public Image imgBack;
    public Image imgHead;
    public Image imgPoint;
    public Image imgBottom;
    public Image imgDialog;
    public Image imgTitle;
    public Image imgMoney;
    public Image imgTip;
    public Image imgBackground;
    public Image imgL;
    public Image imgItem;
    public Image imgMarket;
    public Image imgFarmer;
    public Image imgPeopleIcon;
    public Image imgGoBack;
    public Image imgPlant;
    public Image imgPlant0;
    public Image imgWork;
    public Image imgUp;
    public Image imgDown;
    public Image imgRestW;
    public Image imgWorkW;
    public Image imgNumber;
    public Image imgH;
    public Image imgJ;
    public Image imgMail;
    public Image imgHorner;
    public Image imgGread;
    public Image imgUpDown;
    public Image arrowImage;
    // 记录当前主状态
    public int gameState = 0;
    // 记录下一个屏幕状态
    public int nextScreenState = 0;
    /**
     * Set by addMessage when a message arrives; cleared by the inbox's third button or by
     * drawWrappedText2 when the message's last page is passed.
     */
    public boolean paused = false;
    /**
     * Key code not yet handled; 888 and 8888 are the "nothing pending" values written back after
     * each frame's handling.
     */
    public int pendingKey = 0;
    public String aboutText = "[关于]\n公司名称：\n示例公司\n客服电话：\n0000000000\n客服邮箱：\nservice@mail.example";
    public String cheatCode = "gogogogo";
    public short cursorRow = 0;
    public short cursorRow2 = 0;
    public byte facing = 4;
    /**
     * Character width in pixels; the inbox buttons are spaced (charWidth + 2) * 2 apart.
     */
    public int charWidth;
    /**
     * Row height in pixels used to space inbox rows and wrapped text lines.
     */
    public int lineHeight;
    /**
     * While true, paintAnimations draws the slots and the title menu neither draws itself nor
     * takes keys.
     */
    public boolean animating = false;
    /**
     * animKinds through animActive are parallel arrays indexed by slot; paintAnimations walks
     * slots 0 to 9, kind 2 being a dropping plate and kind 5 a red text.
     */
    public byte[] animKinds;
    public int[] animTargets;
    public int[] animX;
    public int[] animY;
    public int[] animFrames;
    public String[] animTexts;
    public boolean[] animActive;
    /**
     * messageLines, messageBodies and messageIds are parallel inbox arrays holding at most 20
     * entries, filled from index 0 upward.
     */
    public String[] messageLines;
    public String[] messageBodies;
    public String[] messageIds;
    public byte blinkFrame;
    /**
     * Inbox view: 0 shows the bobbing mail icon, 1 the message list, 2 one message in full.
     */
    public byte selectedTab;
    public byte selectedMessage;
    /**
     * Highlighted inbox button, kept in 0 to 2 by wrapping.
     */
    public byte buttonIndex;
    public String[] actionLabels;
    /**
     * Number of stored messages, which is also the next free index; addMessage never lets it go
     * past 20.
     */
    public byte actionIndex;
    /**
     * Time stamp the loader measures its splash waits from.
     */
    public long nextEventTime;
    /**
     * Index 0 is drawn behind the highlighted menu row, index 1 behind the others and as the
     * dropping plate.
     */
    public Image[] iconImages;
    /**
     * Vertical shift added to menu and animation drawing.
     */
    public byte offsetY;
    /**
     * Highlighted title-menu row, wrapped within 0 to 5.
     */
    public byte displayOffset;
    public byte blinkPhase;
    /**
     * Frames counted on the title menu; menu item i starts its drop when this equals 3 * i.
     */
    public int eventCounter;
    // 功能菜单
    public String[] mainMenuItems;
    public String[] modeItems;
    public String[] guideTexts;
    /**
     * Counts 0 to 5 so the pointer on the info page bobs between two heights.
     */
    public byte dialogLevel;
    /**
     * Page number currently shown by drawWrappedText2, shared by every caller of that method.
     */
    public int balance;
    /**
     * Marks bubbles 1 and 2 as not yet earned; checkUnlocks clears a flag once it shows that
     * bubble, so each appears only once.
     */
    public boolean[] slotUnlocked;
    // 气泡旗标，用来显示和隐藏对话框
    public boolean[] bubbleVisible;
    public String[] bubbleTexts;
    /**
     * Page number currently shown by drawScrollText.
     */
    public int scrollOffset;
    /**
     * Which info page is open, 0 or 1, taken from the chosen menu row; it indexes modeItems and
     * guideTexts.
     */
    public byte panelMode;
    public byte coinVisible;
    /**
     * Set to 1 when the inbox is closed, either by its third button or by key -7 on an empty
     * inbox.
     */
    public byte exitFlag;
    /**
     * itemCounts runs parallel to itemNames; flowerCounts is read at indices 0 to 3 by
     * checkUnlocks.
     */
    public int[] itemCounts;
    public String[] itemNames;
    /**
     * Read by paintStage's case 3 right after validate() to choose between starting a game and
     * returning to the menu.
     */
    private boolean finished;
    public int[] flowerCounts;
    /**
     * Frames the progress panel has been shown on the title screen; it stops after three.
     */
    public byte eventLevel;
    public byte introState;
    /**
     * Any value above zero earns bubble 2 in checkUnlocks.
     */
    public short buildingCount;

    /**
     * Draws each active slot and then ages it by one frame. A kind 2 plate is clamped at its
     * target y once it reaches it, and the landing of slot 5 ends the whole drop: slots 0 to 5 go
     * inactive and animating turns false, which lets paintStage draw the real menu. A kind 5 text
     * is drawn in red and goes inactive on the frame its count reaches 8, so it shows for nine
     * frames (counts 0 to 8).
     */
    public void paintAnimations(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The clip is reset first so later painters get a full-screen clip even when nothing is
        // animating.
        if (!this.animating) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            if (this.animActive[i]) {
                switch (this.animKinds[i]) {
                    case 2:
                        if (this.animY[i] >= this.animTargets[i]) {
                            this.animY[i] = this.animTargets[i];
                            if (i == 5) {
                                for (int n = 0; n < 6; n++) {
                                    this.animActive[n] = false;
                                    this.animating = false;
                                }
                            }
                        }
                        g.drawImage(this.iconImages[1], this.animX[i], this.animY[i] + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 5:
                        g.setColor(0xff0000);
                        g.drawString(this.animTexts[i], this.animX[i], this.animY[i] + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                        if (this.animFrames[i] >= 8) {
                            this.animActive[i] = false;
                        }
                        break;
                }
                // Counted after the kind check, so a kind 5 text is still drawn on the frame it
                // turns inactive.
                this.animFrames[i]++;
            }
        }
    }

    private int scaleByTen(int v) {
        return v * 10;
    }

    /**
     * Stores a new message, sets paused and switches the inbox back to the blinking mail icon.
     * When 20 messages are held, the index steps back to 19 first, so the newest message
     * overwrites the last slot and the count stays at 20. messageIds is not written here.
     */
    public void addMessage(String action, String text) {
        this.paused = true;
        this.selectedTab = 0;
        if (this.actionIndex == 20) {
            this.actionIndex = (byte) (this.actionIndex - 1);
        }
        this.messageLines[this.actionIndex] = action;
        this.messageBodies[this.actionIndex] = text;
        this.actionIndex = (byte) (this.actionIndex + 1);
    }

    /**
     * Paints the inbox view selected by selectedTab and handles its keys. When clear is true, key
     * -7 on the mail icon opens the newest message, and tab 2 then shows entry actionIndex - 1;
     * when clear is false, tab 2 shows the message picked in the list.
     */
    public void paintScene(Graphics g, boolean clear) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (this.selectedTab) {
            case 0:
                    // blinkFrame runs 0 to 5; on 3 to 5 the icon sits one pixel higher, which
                    // makes it bob.
                    blinkFrame = (byte) (++blinkFrame % 6);
                    if (blinkFrame < 3) {
                        g.drawImage(this.imgMail, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage(this.imgMail, screenWidth, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (this.pendingKey == -7 && clear) {
                        this.selectedTab = 2;
                    }
                    pendingKey = 888;
                break;
            case 1:
                // A 140 by 160 frame is centered on screen, and a dark fill inset by 2 pixels goes
                // inside it.
                drawRoundBox(g, 0xea9352, screenWidth / 2 - 70, screenHeight / 2 - 80, 140, 160);
                g.setColor(0x5b0406);
                g.fillRoundRect(screenWidth / 2 - 68, screenHeight / 2 - 78, 136, 156, 4, 4);
                g.setColor(0xea9352);
                g.drawString("信息", screenWidth >> 1, screenHeight / 2 - 76, Graphics.TOP | Graphics.HCENTER);
                // Six rows fit, so the window scrolls to keep the selection on the bottom row:
                // selectedMessage 8 gives startIndex 3, showing rows 3 to 8.
                int startIndex = 0;
                if (this.selectedMessage > 5) {
                    startIndex = this.selectedMessage - 5;
                }
                for (int i = startIndex; i < this.actionIndex && i < startIndex + 6; i++) {
                    if (this.messageLines[i] != "") {
                        // Row y is the panel top plus lineHeight * (1 + i - startIndex), which
                        // leaves the first line for the heading.
                        g.drawImage(this.imgMail, screenWidth / 2 - 66, screenHeight / 2 - 76 + 2 + this.lineHeight + this.lineHeight * (i - startIndex), Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xea9352);
                        if (i == this.selectedMessage) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(messageLines[i], screenWidth / 2 - 66 + 20, screenHeight / 2 - 76 + 2 + lineHeight + this.lineHeight * (i - startIndex), Graphics.LEFT | Graphics.TOP);
                    }
                }

                if (this.actionIndex > 0) {
                    for (int i = 0; i < 3; i++) {
                        g.setColor(0xea9352);
                        if (i == this.buttonIndex) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(this.actionLabels[i], screenWidth / 2 - 47 + (charWidth + 2) * 2 * i, screenHeight / 2 + 78, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // With no messages, the three buttons are replaced by a drawNamePair call with
                    // empty names.
                    drawNamePair(g, "", "", true);
                }
                if (this.actionIndex > 0) {
                    // Keys -4 and -3 cycle buttonIndex through 0 to 2 with wraparound; -2 and -1
                    // move selectedMessage, clamped to 0 .. actionIndex - 1.
                    switch (this.pendingKey) {
                        case -4:
                            this.buttonIndex = (byte) (this.buttonIndex + 1);
                            if (this.buttonIndex > 2) {
                                this.buttonIndex = 0;
                            }
                            break;
                        case -3:
                            this.buttonIndex = (byte) (this.buttonIndex - 1);
                            if (this.buttonIndex < 0) {
                                this.buttonIndex = 2;
                            }
                            break;
                        case -2:
                            this.selectedMessage = (byte) (this.selectedMessage + 1);
                            if (this.selectedMessage > this.actionIndex - 1) {
                                this.selectedMessage = (byte) (this.actionIndex - 1);
                            }
                            break;
                        case -1:
                            this.selectedMessage--;
                            if (this.selectedMessage < 0) {
                                this.selectedMessage = 0;
                            }
                            break;
                        // 53 is the number-5 key: button 0 opens the selected message, button 1
                        // deletes it, button 2 closes the inbox back to the list tab and clears
                        // paused.
                        case 53:
                            switch (this.buttonIndex) {
                                case 0:
                                    this.selectedTab = 2;
                                    break;
                                case 1:
                                    deleteMessage();
                                    break;
                                case 2:
                                    this.exitFlag = 1;
                                    this.selectedTab = 1;
                                    this.paused = false;
                                    break;
                            }
                            break;
                    }
                } else if (this.pendingKey == -7) {
                    this.exitFlag = 1;
                }

                pendingKey = 888;
                break;
            case 2:
                // Tab 2 reads no keys itself; paging and leaving happen in drawWrappedText2, which
                // shows the body five characters per line and five lines per page.
                drawRoundBox(g, 0xea9352, screenWidth / 2 - 50, screenHeight / 2 - 60, 100, 140);
                g.setColor(0x5b0406);
                g.fillRoundRect(screenWidth / 2 - 48, screenHeight / 2 - 61, 96, 145, 4, 4);
                g.setColor(0xffffff);

                if (clear) {
                    g.drawString(this.messageLines[this.actionIndex - 1], screenWidth >> 1, screenHeight / 2 - 56, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText2(g, this.messageBodies[this.actionIndex - 1], screenWidth / 2 - 46, screenHeight / 2 - 56 + 20, 5, 5, 0xffffff);
                } else {
                    g.drawString(this.messageLines[this.selectedMessage], screenWidth >> 1, screenHeight / 2 - 56, Graphics.TOP | Graphics.HCENTER);
                    drawWrappedText2(g, this.messageBodies[this.selectedMessage], screenWidth / 2 - 46, screenHeight / 2 - 56 + 20, 5, 5, 0xffffff);
                }

                break;
        }
    }

    /**
     * Removes the selected entry by shifting every later entry one place left, blanking the freed
     * last slot and lowering the count. With 4 messages and selectedMessage 1, entries 2 and 3
     * move to 1 and 2, slot 3 becomes "", and actionIndex becomes 3.
     */
    private void deleteMessage() {
        for (int i = this.selectedMessage; i < this.actionIndex - 1; i++) {
            this.messageIds[i] = this.messageIds[i + 1];
            this.messageBodies[i] = this.messageBodies[i + 1];
            this.messageLines[i] = this.messageLines[i + 1];
        }
        this.messageIds[this.actionIndex - 1] = "";
        this.messageBodies[this.actionIndex - 1] = "";
        this.messageLines[this.actionIndex - 1] = "";
        this.actionIndex--;
    }

    /**
     * Loads images over three frames, doing one step per call while a white screen with the logo
     * is shown. Step 0 loads the interface images and records the time. Step 1 loads the second
     * set, holds the splash until 1.5 s have passed since step 0, redraws the new logo centered
     * and records the time again. Step 2 loads the rest, sets gameState to 1 and moves to the
     * start prompt after holding until 3 s have passed since step 1. An exception ends its step
     * quietly, and the images after the failing one in that step stay null.
     */
    private void loadResources(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(this.imgLogo, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // nextScreenState serves as the step counter here; the post-increment means the switch
        // sees the old value and the next call runs the next step.
        switch (this.nextScreenState++) {
            case 0:
                try {
                    this.imgBackground = Image.createImage("/bg.png");
                    this.imgMapName = Image.createImage("/mapname.png");
                    this.imgBack = Image.createImage("/back.png");
                    this.imgHead = Image.createImage("/head.png");
                    this.imgPoint = Image.createImage("/point.png");
                    this.imgUp = Image.createImage("/up.png");
                    this.imgDown = Image.createImage("/down.png");
                    this.imgBottom = Image.createImage("/buttom.png");
                    this.imgDialog = Image.createImage("/dialog.png");
                    this.imgUpDown = Image.createImage("/updown.png");
                    this.imgNumber = Image.createImage("/number.png");
                    this.imgMoney = Image.createImage("/money.png");
                    this.imgTip = Image.createImage("/tip.png");
                    this.imgL = Image.createImage("/l.png");
                    this.imgItem = Image.createImage("/item.png");
                    this.imgMarket = Image.createImage("/market.png");
                    this.imgPlant = Image.createImage("/plant.png");
                    this.imgPlant0 = Image.createImage("/plant_0.png");
                    this.imgGread = Image.createImage("/gread.png");
                    this.nextEventTime = System.currentTimeMillis();
                } catch (Exception e) {}
                break;
            case 1:
                try {
                    this.imgLogo = Image.createImage("/logo2.png");
                    this.imgRole = Image.createImage("/role.png");
                    this.imgNpc = Image.createImage("/npc.png");
                    this.imgTitle = Image.createImage("/title.png");
                    this.arrowImage = Image.createImage("/rightleft.png");
                    this.imgFarmer = Image.createImage("/famer.png");
                    this.imgPeopleIcon = Image.createImage("/peopleico.png");
                    this.imgGoBack = Image.createImage("/goback.png");
                    this.imgMail = Image.createImage("/mail.png");
                    this.imgWork = Image.createImage("/work.png");
                    try {
                        // The remaining wait is 1500 minus the time elapsed: if step 0 stamped t
                        // and this runs at t + 400 ms, it sleeps about 1100 ms.
                        if (1500 - (System.currentTimeMillis() - this.nextEventTime) > 0) {
                            Thread.sleep(1500 - (System.currentTimeMillis() - this.nextEventTime));
                        }
                    } catch (Exception e) {
                    }

                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    g.drawImage(this.imgLogo, (screenWidth - this.imgLogo.getWidth()) >> 1, (screenHeight - this.imgLogo.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
                    this.nextEventTime = System.currentTimeMillis();

                    System.gc();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The logo is dropped and a collection is requested before the last images are
                    // loaded, to free its memory first.
                    this.imgLogo = null;
                    System.gc();

                    this.imgWorkW = Image.createImage("/w_work.png");
                    this.imgRestW = Image.createImage("/w_rest.png");
                    this.imgH = Image.createImage("/h.png");
                    this.imgJ = Image.createImage("/j.png");
                    this.iconImages[0] = Image.createImage("/s1.png");
                    this.iconImages[1] = Image.createImage("/s2.png");

                    this.gameState = 1;
                    // 88 selects the blinking "press any key" prompt in paintStage.
                    this.nextScreenState = 88;

                    this.displayOffset = 0;
                    if (3000 - (System.currentTimeMillis() - this.nextEventTime) > 0) {
                        Thread.sleep(3000 - (System.currentTimeMillis() - this.nextEventTime));
                    }
                } catch (Exception e) {
                }
                // Any key pressed during loading is discarded here, because the prompt starts the
                // menu on any pendingKey other than 888.
                this.pendingKey = 888;
                break;
        }
    }

    /**
     * Draws the title menu as a vertical stack of plates centered on the screen. The top is
     * screenHeight / 2 - (n / 2) * plateHeight, and for an odd count another half plate is
     * subtracted so the middle item sits on the center line. Example: screen height 208, plate
     * height 20 and six items put rows at 44, 64 … 144; five items give a top of 54, with item 2
     * spanning 94 to 114. The highlighted row uses iconImages[0] and is shifted 4 pixels left, and
     * each label sits 2 pixels below its plate top.
     */
    private void drawMenu(Graphics g) {
        // The plates are reloaded here when missing, because every y position below divides by
        // iconImages[1]'s height.
        if (this.iconImages[0] == null) {
            try {
                this.iconImages[0] = Image.createImage("/s1.png");
                this.iconImages[1] = Image.createImage("/s2.png");
            } catch (Exception e) {
            }
        }
        int offset = 0;
        // adjust is extra spacing between plates; at 0 the plates touch.
        int adjust = 0;
        boolean even = this.mainMenuItems.length % 2 == 0;
        for (int i = 0; i < this.mainMenuItems.length; i++) {
            if (!even) {
                if (this.displayOffset == i) {
                    g.drawImage(this.iconImages[0], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - this.iconImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(this.mainMenuItems[i], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - this.iconImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + 2 + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(this.iconImages[1], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - this.iconImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(this.mainMenuItems[i], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - this.iconImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + 2 + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (this.displayOffset == i) {
                g.drawImage(this.iconImages[0], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.mainMenuItems[i], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + 2 + this.offsetY, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(this.iconImages[1], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + this.offsetY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.mainMenuItems[i], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.iconImages[1].getHeight() + adjust) + 2 + this.offsetY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Runs the current screen chosen by nextScreenState: 0 is the title menu, 1 to 6 are the
     * menu's choices, 88 is the start prompt and 99 sets up a new game.
     */
    private void paintStage(Graphics g) {
        switch (this.nextScreenState) {
            case 0:

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(this.imgTitle, 0, 0, Graphics.LEFT | Graphics.TOP);

                // Item i is launched at frame 3i from just above the screen to screenHeight / 2 -
                // (n / 2) * plateHeight + (5 - i) * plateHeight; with six plates of 20 on a 208
                // screen, item 0 lands at 144 and item 5 at 44, so the plates fill the menu from
                // the bottom up.
                for (int i = 0; i < this.mainMenuItems.length; i++) {
                    if (this.eventCounter == i * 3) {
                        addEffect(2, screenWidth >> 1, -this.iconImages[1].getHeight(), screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.iconImages[1].getHeight() + (5 - i) * this.iconImages[1].getHeight(), 0, "");
                    }
                }
                this.eventCounter++;
                if (!this.animating) {
                    drawMenu(g);
                }

                // The progress panel shows for three frames while introState is 0, then introState
                // becomes 1 and the panel stays hidden until case 3 resets it.
                if (this.introState == 0 && this.eventLevel < 3) {
                    drawPanel(g, 4, 155, 167, 47, 0, true);
                    drawPanel(g, 7, 158, 161, 41, 0, true);
                    g.setColor(0xffffff);
                    switch (this.eventLevel) {
                        default:
                            g.drawString("没有进度", 17, 163, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                    this.eventLevel = (byte)(this.eventLevel + 1);
                } else {
                    this.introState = 1;
                    this.eventLevel = 0;
                }
                // Keys act only after the drop has finished. Selecting row r sets nextScreenState
                // to r + 1, so rows 0 to 5 lead to cases 1 to 6; up and down wrap over six rows
                // whatever the length of mainMenuItems.
                if (!this.animating) {
                    switch (this.pendingKey) {
                        case -6:
                        case 53:
                            this.nextScreenState = this.displayOffset + 1;
                            pendingKey = 8888;
                            break;
                        case -2:
                            if (this.displayOffset < 5) {
                                this.displayOffset++;
                            } else {
                                this.displayOffset = 0;
                            }
                            pendingKey = 8888;
                            break;
                        case -1:
                            if (this.displayOffset > 0) {
                                this.displayOffset--;
                            } else {
                                this.displayOffset = 5;
                            }
                            pendingKey = 8888;
                            break;
                    }
                }
                break;
            case 1:
            case 2:
                // Rows 0 and 1 share the info page and differ only in panelMode.
                this.panelMode = (byte)(this.nextScreenState - 1);
                paintMainPage(g);
                break;
            // Case 3 goes to game setup (99) when validate() leaves finished true; otherwise it
            // returns to the menu with the progress panel armed again.
            case 3:
                validate();
                if(finished)
                    this.nextScreenState = 99;
                else {
                    this.nextScreenState = 0;
                    this.introState = 0;
                    this.eventLevel = 0;
                }
                break;
            // Cases 4 and 5 page through a text until drawScrollText reports the back key, and
            // then return to the menu.
            case 4:
                if(drawScrollText(g,storyText)!=0)
                    this.nextScreenState = 0;

                break;
            case 5:
                // 关于
                if(drawScrollText(g,aboutText)!=0)
                    this.nextScreenState = 0;
                break;
            // Exit only clears running, the flag that holds the canvas thread's on/off state.
            case 6:
                //结束游戏

                running = false;
                break;
            /***下面这段为闪动的“按任意键开始”***/
            case 88:
                // blinkPhase runs 0 to 4 and the prompt shows on 0 to 2, so it is visible three
                // frames out of five.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(this.imgTitle, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xfef072);
                this.blinkPhase = (byte)(++this.blinkPhase % 5);
                if (this.blinkPhase < 3) {
                    g.drawString("按任意键开始", screenWidth >> 1, screenHeight - 10, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (this.pendingKey != 888) {
                    this.nextScreenState = 0;
                }
                pendingKey = 888;
                break;
            /*****闪动处理结束*****/
            case 99:
                // Sets the cursor to 3, 3 and facing to 1 around resetGame() and loadMap(1); this
                // case runs again every frame until those calls change nextScreenState.
                this.cursorRow = 3;
                this.cursorRow2 = 3;
                resetGame();
                loadMap(1);
                this.facing = 1;
                break;
        }
    }

    /**
     * Draws the info page for panelMode: header with the mode name, a bobbing pointer in the
     * corner and the guide text in a dialog box at y 115. The horner image is loaded the first
     * time mode 0 is shown. Paging and leaving the page are left to drawWrappedText2, which goes
     * to state 99 after the last page while gameState is 1.
     */
    public void paintMainPage(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.panelMode == 0 && this.imgHorner == null) {
            try {
                this.imgHorner = Image.createImage("/horner.png");
            } catch (Exception e) {
            }
        }
        g.drawImage(this.imgBack, 0, 20, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.imgMapName, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(this.modeItems[this.panelMode], screenWidth >> 1, 4, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(this.imgHead, 4, 179, Graphics.LEFT | Graphics.TOP);

        g.setClip(0, 0, screenWidth, screenHeight);
        // dialogLevel runs 0 to 5; on 3 to 5 the pointer is drawn 2 pixels higher.
        this.dialogLevel = (byte)(++this.dialogLevel % 6);
        if (this.dialogLevel < 3) {
            g.drawImage(this.imgPoint, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawImage(this.imgPoint, screenWidth - 2, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
        int infoY = 115;
        g.drawImage(this.imgDialog, 0, infoY, Graphics.LEFT | Graphics.TOP);
        drawWrappedText2(g, this.guideTexts[this.panelMode], 17, infoY + 10, 6, 2, 0x621c01);
    }

    public void drawWrappedText2(Graphics g, String text, int leftXpos, int topYpos, int maxRow, int right, int color) {

        String currentLine = "";
        int lineIndex = 0;
        g.setColor(color);
        this.charIndex = this.balance * right * maxRow;
        while (this.charIndex < text.length() && this.charIndex - this.balance * right * maxRow < right * maxRow) {
            // A new line begins once charIndex reaches the page start plus maxRow * (lineIndex +
            // 1).
            if (this.charIndex < this.balance * right * maxRow + maxRow + maxRow * lineIndex) {
                currentLine = currentLine + text.charAt(this.charIndex);
            } else {
                currentLine = "";
                lineIndex++;
                currentLine = currentLine + text.charAt(this.charIndex);
            }
            g.drawString(currentLine, leftXpos, topYpos + (this.lineHeight + 1) * lineIndex, Graphics.LEFT | Graphics.TOP);
            this.charIndex++;
        }
        // Keys -7, -2 and 53 turn to the next page while text remains. With 30 characters and 12
        // per page, the tests are 12 < 30 then 24 < 30, and at balance 2 the test 36 < 30 fails,
        // so balance resets to 0 and the exit action runs.
        switch (this.pendingKey) {
            case -7:
            case -2:
            case 53:
                if ((this.balance + 1) * right * maxRow < text.length()) {
                    this.balance++;
                } else {
                    this.balance = 0;
                    // The exit action depends on gameState: in state 1 it starts game setup; in
                    // state 2 it closes a paused message back to the inbox list, closes bubbles
                    // when nextScreenState is 6, or otherwise switches to the inbox list.
                    if(this.gameState == 1){
                        this.nextScreenState = 99;
                    }else if(this.gameState == 2){
                        if (this.paused) {
                            this.nextScreenState = 0;
                            this.selectedTab = 1;
                            this.paused = false;
                        } else if(this.nextScreenState == 6){
                            this.nextScreenState = 0;
                            for (int i = 0; i < 3; i++) {
                                this.bubbleVisible[i] = false;
                            }
                        }else{
                            if(this.nextScreenState == 1){this.coinVisible = 0;}
                            this.selectedTab = 1;
                        }
                    }
                }
                break;
            // Key -1 goes back one page, but not below page 0.
            case -1:
                this.balance--;
                if (this.balance < 0) {
                    this.balance = 0;
                }
                break;
        }
        // The key is always consumed here, so a caller drawing two texts in one frame lets only
        // the first one see the key.
        pendingKey = 888;
    }

    /**
     * Shows each bubble the first time its condition holds, clearing its slotUnlocked flag so it
     * never shows again. Bubble 1 needs one of flowerCounts 0 to 3 above zero together with any
     * itemCounts entry above zero; bubble 2 needs buildingCount above zero.
     */
    private void checkUnlocks() {
        if (this.slotUnlocked[1]) {
                for (int i = 0; i < 4; i++) {
                    if (this.flowerCounts[i] > 0) {
                        for (int n = 0; n < this.itemNames.length; n++) {
                            if (this.itemCounts[n] > 0) {
                                this.bubbleVisible[1] = true;
                                this.slotUnlocked[1] = false;
                                break;
                            }
                        }
                    }
                }
            }
        if (this.slotUnlocked[2] && this.buildingCount > 0) {
            this.bubbleVisible[2] = true;
            this.slotUnlocked[2] = false;
            }
        }

    /**
     * Every visible bubble is drawn in the same place, with its text set seven characters per line
     * and four lines per page, so bubbles shown together overlap and share one page counter.
     */
    public void paintBubbles(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 3; i++) {
            if (this.bubbleVisible[i]) {
                g.drawImage(this.imgHead, 4, 179, Graphics.LEFT | Graphics.TOP);
                g.drawImage(this.imgTip, 4, 87, Graphics.LEFT | Graphics.TOP);
                drawWrappedText2(g, this.bubbleTexts[i], 8, 91, 7, 4, 0x621c01);
            }
        }
    }

    /**
     * Shows one page of a text on black: lines of up to 25 characters, 9 lines per page, 7 pixels
     * from the left and 4 from the top. It returns 1 when key -7 asks to go back, after resetting
     * scrollOffset to 0, and returns 0 otherwise.
     */
    public byte drawScrollText(Graphics g,String scrollText) {
        g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            int textWidth = 25;
            int textHeight = 9;
            int leftPadding = 7;
            int topPadding = 4;
            int rowCount = 0;
                // After the loop, i is the index of the first character on page scrollOffset; at
                // page 0 the loop does not run, so i is 0.
                int i=0,places=0;
                // 跳过已翻过的行，找出当前页的起始字符
                for (i = 0; i < scrollText.length()&& (rowCount / textHeight) < this.scrollOffset; i++) {
                    // An '&' resets the column count, so it starts a new count of 25 without
                    // ending a row.
                    if (scrollText.charAt(i) == '&') {
                        places = 0;
                }
                    // A row ends after 25 characters or at a newline; every 9 rows make one page.
                    if (++places >= textWidth || scrollText.charAt(i) == '\n') // 换行
                    {
                        rowCount++;
                        places = 0;
                }
                }
                // If the pages to skip run past the end of the text, nothing is drawn and the page
                // number steps back, so the next frame shows the last page.
                if(i<scrollText.length())
                drawWrappedText3(g, scrollText, leftPadding, topPadding, i, textHeight, textWidth);
                else
                    this.scrollOffset--;

            // Keys -6, -5, -2 and 53 move forward while (scrollOffset + 1) * i is less than the
            // text length; at page 0 this product is 0, so the test always passes, and any
            // overshoot is undone by the step back above.
            switch (this.pendingKey) {
                case -7:
                    pendingKey = 8888;
                    this.scrollOffset = 0;
                    return 1;
                case -6:
                case -5:
                case -2:
                case 53:
                    if ((this.scrollOffset + 1) * i < scrollText.length()) {
                        this.scrollOffset++;
                    }
                    break;
                case -1:
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                    break;
            }
            pendingKey = 8888;
            // The text is compared to cheatCode by reference, so the "skip" label appears only
            // when that very string object is passed; the anchor 20 is Graphics.TOP |
            // Graphics.LEFT.
            if (scrollText==cheatCode) {
                g.drawString("跳过", 135, screenHeight - 20, 20);
            } else {

                g.drawString("返回", 135, screenHeight - 20, 20);

            }
        // 0 tells the caller to stay on this screen.
        return 0;
        }
    }
