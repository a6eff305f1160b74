/*
 * A full-screen MIDP canvas that runs its own render thread and keeps the whole game's state in
 * public fields. The constructor fills the text, price and gardener tables, copies the device's
 * current date into the in-game and start dates, fixes a 176 by 220 layout, and starts the thread
 * last. The run loop requests a paint, waits for it to finish, then sleeps toward a 139 ms frame,
 * so drawing happens on the UI thread while the loop only paces it. Each paint draws the screen
 * selected by gameState, then an optional overlay, then a pool of up to ten effects that addEffect
 * fills and updateEffects moves.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The class is both the Canvas and the Runnable for its own render thread, so painting and the
 * frame loop share every field below without locking; the loop runs until the static running flag
 * turns false.
 */
public class FlowerGameCanvas extends Canvas implements Runnable {
  public boolean ready;
  /**
   * Holds the most recently constructed canvas, assigned in the constructor before the render
   * thread starts, so other classes can reach game state through it.
   */
  public static FlowerGameCanvas instance = null;
  /**
   * Set to fixed values of 176 and 220 in the constructor rather than read from the device; rows
   * and columns are derived from them in 16-pixel cells.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static int columns;
  public static int rows;
  public static int marginLeft;
  public static int marginTop;
  public static boolean running;
  public int viewX;
  public int viewY;
  public int viewStep;
  /**
   * Days per month indexed from 0 for January, filled in the constructor; since month holds 1 to
   * 12, a lookup for the current month needs month - 1.
   */
  public byte[] monthDays = new byte[12];
  /**
   * Starting funds, equal to each entry of rivalAssets, so the player and all three rivals begin
   * level.
   */
  public int money = 50000;
  public Calendar calendar = Calendar.getInstance();
  public Image coinImage;
  public Image cursorImage2;
  public Image buttonImage;
  public Image logoImage;
  public Image backImage;
  public Image cursorImage;
  public Image panelImage;
  public Image bgImage;
  public Image debtIcon;
  public Image cursorSprite;
  public Image labelImage;
  public Image countIcon;
  public Image starImage;
  public Image arrowImage1;
  public Image arrowImage2;
  public Image bannerImage;
  public Image bedImage;
  public Image cropImage;
  public Image windowImage;
  public Image effectImage;
  public Image canvasImage;
  public Image drummerImage;
  public Image flowerImage;
  public Image seedImage;
  public Image gardenerImage;
  public Image mailImage;
  public Image marketImage;
  public Image numberImage;
  public Image titleImage;
  /**
   * Chooses what paintFrame draws: 0 calls loadResources, 1 paintTitle and 2 drawCurrentState,
   * while any other value draws no base screen; hideNotify reads it to decide whether to change
   * nextScreenState.
   */
  public int gameState = 0;
  public int subState = 0;
  public boolean overlayOpen = false;
  /**
   * Temporarily replaced while the base screen is painted under an open overlay; see paintFrame.
   */
  public int actionCode = 0;
  public String aboutText = "[关于]\n公司名称：\n星光游戏\n客服电话：\n8000000000\n客服邮箱：\nservice@mail.example";
  public String storyText = "女孩在自己家后花园，\n种植了一个美丽的花园，\n并且打算努力的经营她，\n她把自己的花园命名为：\n美丽物语。\n为实现自己从小的梦想\n拥有世界上最美丽\n的后花园，而辛勤工作。\n操作说明：上下键翻页\n5键 确定 \n右软键 返回/游戏加速 \n左软键 系统菜单\n";
  public String cheatCode = "gogogogo";
  public int cheatProgress;
  public short mapOffsetX = 0;
  public short mapOffsetY = 0;
  /**
   * The three map grids are null after construction, so any read before they are assigned throws a
   * NullPointerException.
   */
  public byte[][] preMap = null;
  public byte[][] showMap = null;
  public byte[][] ovlMap = null;
  public int mapSize;
  public short cursorCol = 0;
  public byte menuIndex = 0;
  public byte menuScroll = 0;
  public byte menuLevel = 1;
  public byte menuPage = 4;
  public byte boxAnimStep = 0;
  public int tickCounter;
  /**
   * Zero until the first frame ends, so the first sleep calculation sees the whole epoch as
   * elapsed time and falls back to the 20 ms minimum.
   */
  public long lastFrameTime;
  public long sleepTime = 0L;
  /**
   * When true, run sleeps a fixed 80 ms per frame and ignores the computed sleepTime.
   */
  public boolean fastMode = false;
  public int savedActionCode;
  public boolean effectsActive = false;
  /**
   * Declared final and set to 10 in the constructor; the effect arrays and the effect loops are
   * sized by it.
   */
  public final byte maxEffects;
  /**
   * Parallel arrays indexed by effect slot: entry i of each describes the same effect, and
   * effectUsed marks which slots are live.
   */
  public byte[] effectFrame;
  public byte[] effectType;
  public int[] effectColor;
  public int[] effectTargetY;
  public int[] effectX;
  public int[] effectY;
  public int[] effectAge;
  public int[] effectValue;
  public String[] effectText;
  public boolean[] effectUsed;
  public String[] mailTitles;
  public String[] mailSenders;
  public String[] mailBodies;
  public byte mailCount;
  public byte mailPage;
  public byte mailCursor;
  public byte mailState;
  public String[] mailOptions;
  public byte mailOptionIndex;
  public long lastMessageTime;
  public byte menuSelection;
  public int menuOffset;
  public String[] mainMenuItems;
  public String[] modeNames;
  public String[] modeDescriptions;
  public int textScroll;
  public boolean[] tutorialShown;
  public boolean[] tutorialDone;
  public String[] tutorialTexts;
  public int tutorialStep;
  public byte tutorialIndex;
  public byte tabIndex;
  public boolean subMenuOpen;
  public int subMenuOffset;
  public String[][] categoryMenus;
  public byte categoryCount;
  public int panelX;
  public int panelY;
  public byte rivalIndex;
  public Image portraitImage;
  public byte rankCursor;
  public byte[] rivalMood;
  public int[] rivalScores;
  public boolean[] rivalWinning;
  public int reportX;
  public int reportY;
  public byte reportPage;
  public byte reportCursor;
  public byte reportYear;
  public byte reportMonth;
  /**
   * Allocated in the constructor as 10 by 12 by 4, the same counts as the flower names, the month
   * table and the village names.
   */
  public int[][][] priceHistory;
  public byte historyMonth;
  public byte historyPage;
  public int historyScroll;
  public String dismissHint;
  private boolean dismissConfirm;
  public byte monthIndex;
  public byte gardenerPage;
  public byte pendingGardener;
  public boolean gardenerListDirty;
  public byte plotCol;
  public byte plotRow;
  public byte selectedGardener;
  public byte plotCursor;
  public int[] plotInfo;
  public boolean mapDirty;
  public byte[] plotStage;
  public short[] plotDays;
  public byte[] plotWater;
  public byte[] plotOwner;
  public byte[][] plotLayout;
  public int seedPrice;
  public int seedAmount;
  public int[] seedStock;
  public byte marketVillage;
  public byte marketColumn;
  public String[] marketColumns;
  public int[][] villagePrices;
  public int[][] villageStocks;
  public int[] holdings;
  /**
   * One base price per entry of flowerNames, in the same order.
   */
  public static final int[] flowerBasePrices = {256, 230, 263, 278, 250, 282, 290, 233, 290, 200};
  private boolean tradeConfirm;
  /**
   * Fixed after construction; it holds the same four values as gardenerWages, which stays
   * assignable.
   */
  public final int[] wageLevels;
  public boolean[] gardenerHired;
  public byte gardenerType;
  public int gardenerCount;
  public int[] hireCounts;
  public String[] gardenerTypeNames;
  public byte[] gardenerEfficiency;
  public String[] gardenerDescriptions;
  public byte pauseCursor;
  public byte pauseState;
  public int year;
  public int month;
  public int day;
  public boolean dateChanged;
  public byte weather;
  public byte speed;
  public int daySpeed;
  public int dayTicks;
  public byte saveSlot;
  public byte loadSlot;
  public byte confirmChoice;
  public boolean saving;
  public byte systemMenuIndex;
  public String[] systemMenuItems;
  public int scrollOffset;
  public int scrollLimit;
  public short dialogY;
  public short dialogWidth;
  public short dialogHeight;
  public int textX;
  public int textY;
  public short boxWidth;
  public short boxHeight;
  public short lineCount;
  public short lineIndex;
  public byte lineLimit;
  /**
   * A single generator shared by every instance through the static field.
   */
  public static Random random = new Random();
  public int animTimer;
  public byte animIndex;
  public byte animDirection;
  public short animCounter;
  public byte[] rivalStates;
  public byte rivalFrame;
  public Image[] rivalImages;
  public String statusText;
  public int statusLines;

  /**
   * Field initializers have already run when this body starts, so values set here, such as
   * menuPage 1 over the initial 4, are the ones that stand.
   */
  public FlowerGameCanvas() {
    maxEffects = 10;
    effectFrame = new byte[maxEffects];
    effectType = new byte[maxEffects];
    effectColor = new int[maxEffects];
    effectTargetY = new int[maxEffects];
    effectX = new int[maxEffects];
    effectY = new int[maxEffects];
    effectAge = new int[maxEffects];
    effectValue = new int[maxEffects];
    effectText = new String[maxEffects];
    effectUsed = new boolean[maxEffects];
    messageTitles = new String[20];
    messageBodies = new String[20];
    messageIds = new String[20];
    inboxView = 1;
    mailOptions = new String[]{"\u5bdf\u770b", "\u5220\u9664", "\u8fd4\u56de"};
    menuImages = new Image[2];
    menuTop = 20;
    menuCursor = 0;
    mainMenuItems = new String[]{"\u6708\u51a0\u6a21\u5f0f", "\u8d44\u4ea7\u6a21\u5f0f", "\u7ee7\u7eed\u6e38\u620f",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    modeNames = new String[]{"\u6708\u51a0\u6a21\u5f0f", "\u8d44\u4ea7\u6a21\u5f0f"};
    modeDescriptions = new String[]{"\u590f\u5a03\u5c06\u5728\u540e\u9662\u7684\u8352\u5730\u4e0a\u79cd\u690d\u4e00\u4e2a\u82b1\u56ed\uff0c\u7136\u540e\u52aa\u529b\u5f00\u59cb\u7ecf\u8425\u5979\u3002\u6e38\u620f\u4e2d\u5e76\u975e\u53ea\u6709\u60a8\u4e00\u5bb6\u82b1\u56ed\uff0c\u8fd8\u6709\u522b\u7684\u82b1\u56ed\u4e3b\u4e5f\u79ef\u6781\u7684\u751f\u4ea7\uff01\u6bcf\u4e2a\u6708\u7684\u8d44\u4ea7\u662f\u9996\u4f4d\u7684\u8bdd\uff0c\u60a8\u5c06\u83b7\u5f97\u4e00\u679a\u6708\u51a0\u6807\u5fd7\u3002\u8c01\u5148\u7d2f\u8ba1\u523010\u4e2a\uff0c\u8c01\u5c06\u83b7\u5f97\u6e38\u620f\u7684\u80dc\u5229\uff01",
            "\u590f\u5a03\u5c06\u5728\u540e\u9662\u7684\u8352\u5730\u4e0a\u79cd\u690d\u4e00\u4e2a\u82b1\u56ed\uff0c\u7136\u540e\u52aa\u529b\u5f00\u59cb\u7ecf\u8425\u5979\u3002\u6e38\u620f\u4e2d\u5e76\u975e\u53ea\u6709\u60a8\u4e00\u5bb6\u82b1\u56ed\uff0c\u8fd8\u6709\u522b\u7684\u82b1\u56ed\u4e3b\u4e5f\u79ef\u6781\u7684\u751f\u4ea7\uff01\u8c01\u5148\u83b7\u5f97100000\u7684\u8d44\u4ea7\uff0c\u8c01\u5c06\u83b7\u5f97\u80dc\u5229\uff01\u628a\u63e1\u65f6\u95f4\uff0c\u5408\u7406\u5efa\u9020\u4e00\u5b9a\u80fd\u83b7\u5f97\u6536\u83b7\uff01\u6700\u540e\u795d\u60a8\u597d\u8fd0\uff01"};
    bubblePending = new boolean[3];
    bubbleVisible = new boolean[3];
    tutorialTexts = new String[]{"\u9996\u5148\uff0c\u60a8\u53ef\u4ee5\u53bb\u5404\u5730\u82b1\u5e02\u5bdf\u770b\u5f53\u524d\u7684\u9700\u6c42\uff0c\u7136\u540e\u8d2d\u4e70\u60a8\u6253\u7b97\u79cd\u690d\u82b1\u5349\u7684\u79cd\u5b50\u3002\u5f53\u7136\u60a8\u8fd8\u9700\u8981\u96c7\u4f63\u82b1\u5320\u6765\u4e3a\u60a8\u5de5\u4f5c\u3002",
            "\u5f88\u597d\uff0c\u5728\u79cd\u690d\u533a\u57df\u63095\u952e\uff0c\u5f00\u59cb\u79cd\u690d\u3002\u5728\u5df2\u79cd\u690d\u4e0a\u7684\u82b1\u5349\u4e0a\u63095\u952e\uff0c\u53ef\u4ee5\u5bdf\u770b\u5f53\u524d\u82b1\u5349\u7684\u751f\u957f\u60c5\u51b5\u3002",
            "\u592a\u597d\u4e86\uff0c\u60a8\u5f00\u59cb\u7ecf\u8425\u82b1\u56ed\u7684\u7b2c\u4e00\u6b65\uff0c\u82b1\u5349\u5f00\u653e\u540e\uff0c\u60a8\u53ef\u4ee5\u5230\u5e02\u573a\u4e2d\u9500\u552e\uff0c\u83b7\u5f97\u6536\u5165\uff01\u4ee5\u540e\u82b1\u56ed\u5c31\u9760\u4f60\u7684\u52aa\u529b\u4e86\uff01"};
    tutorialStep = 0;
    tabIndex = 0;
    menuGroups = new String[][]{{"\u4fe1\u7bb1", "\u67e5\u8be2", "\u82b1\u5320\u7ba1\u7406"}, {"\u4ed3\u5e93"},
            {"\u82b1\u5349\u5e02\u573a", "\u4eba\u624d\u5e02\u573a", "\u79cd\u5b50\u5e02\u573a",
            "\u5e02\u573a\u6bd4\u8f83"}, {"\u5bdf\u770b"}, {"\u79cd\u690d"}};
    rivalCrowns = new byte[3];
    debtTicks = new byte[3];
    rivalNames = new String[]{"\u7bab\u9753\u836b", "\u90b9\u6770\u84c9", "\u9646\u738e\u742a"};
    rivalGardens = new String[]{"\u8d85\u7ea7\u82b1\u56ed", "\u68a6\u60f3\u82b1\u56ed", "\u5e78\u8fd0\u82b1\u56ed"};
    rivalQuotes = new String[][]{{"\u5509\uff01\u8fd8\u9700\u8981\u66f4\u52aa\u529b\uff01",
            "\u6709\u4ed8\u51fa\u624d\u4f1a\u6709\u6536\u83b7\uff01"},
            {"\u6700\u8fd1\u8fd0\u6c14\u4e0d\u662f\u5f88\u597d\uff01",
            "\u82b1\u513f\u5e26\u7ed9\u6211\u7f8e\u4e3d\u5fc3\u60c5\uff01"},
            {"\u9634\u96e8\u5929\u5c31\u5feb\u8fc7\u53bb\u4e86~",
            "\u6700\u8fd1\u5e02\u573a\u5f88\u666f\u6c14\uff01"}};
    rivalBedOffsets = new int[3];
    // Matches the player's starting money of 50000.
    rivalAssets = new long[]{50000L, 50000L, 50000L};
    rivalActive = new boolean[3];
    history = new int[10][12][4];
    dismissHint = "\u6ca1\u5de5\u4f5c\u6ee1\u4e00\u4e2a\u6708\u7684\u82b1\u5320\u88ab\u89e3\u96c7\uff0c\u4e5f\u4f1a\u83b7\u5f97\u5f53\u6708\u7684\u5168\u90e8\u5de5\u8d44\u89e3\u96c7\u4e4b\u524d\u8981\u8003\u8651\u597d\u54e6\uff01";
    animTick = 11;
    gardenerReplies = new String[]{"\u5de5\u4f5c\uff0c\u5de5\u4f5c", "\u6211\u4eec\u4f1a\u597d\u597d\u52aa\u529b\u7684\uff01"};
    boxState = 1;
    chosenSeed = -1;
    dirty = true;
    idleSnapshot = new int[4];
    gardenerDirty = true;
    plotFlower = null;
    plotStage = null;
    plotGrowth = null;
    plotDays = null;
    plotWater = null;
    plotOwner = null;
    plotLayout = null;
    // Growth lengths are stored as text, one per flower in flowerNames order, so any arithmetic on
    // them needs parsing first.
    flowerGrowthMonths = new String[]{"2", "3", "3", "3", "4", "5", "3", "2", "1", "3"};
    seedOwned = new int[10];
    villageNames = new String[]{"\u73ab\u7470\u6751", "\u5170\u82b1\u6751", "\u7261\u4e39\u6751", "\u767e\u5408\u6751"};
    flowerNames = new String[]{"\u6708\u5b63", "\u675c\u9e43", "\u4e01\u9999", "\u73ab\u7470", "\u7261\u4e39",
            "\u7d2b\u8587", "\u8299\u84c9", "\u6d77\u68e0", "\u8309\u8389", "\u767e\u5408"};
    itemProperties = new String[]{"\u7269\u54c1", "\u6536\u8d2d\u4ef7", "\u5f53\u5730\u5e93\u5b58", "\u6301\u6709\u91cf",
            "\u8fd0\u8f93\u8d39", "\u4ea4\u6613", "\u5229\u6da6"};
    flowerPrices = new int[4][10];
    flowerStock = new int[4][10];
    flowersHeld = new int[10];
    transportFees = new int[10];
    wageLevels = new int[]{800, 1200, 1500, 2000};
    // Room for 15 events, with eventReady marking at the same index which of them may fire.
    events = new Tile[15];
    eventReady = new boolean[15];
    gardenerCount = 0;
    idleGardeners = new int[4];
    gardenerTypeNames = new String[]{"\u6563\u6f2b\u7684\u82b1\u5320", "\u9a7d\u949d\u7684\u82b1\u5320",
            "\u8f9b\u52e4\u7684\u82b1\u5320", "\u777f\u667a\u7684\u82b1\u5320"};
    // One value per gardener type, in the same order as gardenerTypeNames.
    chances = new byte[]{60, 30, 4, 20};
    gardenerDescriptions = new String[]{"\u6563\u6f2b\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u8f83\u4f4e\uff0c\u4f46\u662f\u96c7\u4f63\u6240\u4ed8\u7684\u5de5\u8d44\u4e5f\u4f1a\u8f83\u4f4e\uff01",
            "\u9a7d\u949d\u7684\u82b1\u5320\uff0c\u521d\u671f\u751f\u4ea7\u6548\u7387\u4f1a\u8f83\u4f4e\uff0c\u968f\u7740\u5de5\u4f5c\u65f6\u95f4\u53d8\u957f\uff0c\u4f1a\u9010\u6e10\u63d0\u9ad8\uff01",
            "\u8f9b\u52e4\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u8f83\u9ad8\uff0c\u4f46\u662f\u96c7\u4f63\u6240\u4ed8\u7684\u5de5\u8d44\u4e5f\u8f83\u9ad8\uff01",
            "\u777f\u667a\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u4e00\u822c\uff0c\u4f46\u662f\u5728\u7814\u53d1\u65b0\u7684\u79cd\u690d\u65b9\u5f0f\u4e0a\u5f88\u5f3a\uff01"};
    gardenerWages = new int[]{800, 1200, 1500, 2000};
    growthStep = 1;
    daySpeed = 5;
    dayTicks = 0;
    saveSlot = 0;
    loadSlot = 0;
    confirmChoice = 1;
    saving = false;
    systemMenuIndex = 0;
    systemMenuItems = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    scrollOffset = 0;
    scrollLimit = 0;
    dialogWidth = 0;
    dialogHeight = 0;
    hintTimer = 11;
    animCounter = 0;
    cellBytes = new byte[3];
    tileImages = new Image[3];
    statusText = "";
    statusLines = 7;
    // Published before the thread starts, so the loop and other classes see this canvas from its
    // first frame.
    instance = this;
    setFullScreenMode(true);
    calendar.setTime(new Date());
    currentYear = calendar.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0, so the +1 yields 1 to 12: in January the call returns 0 and
    // month becomes 1.
    month = calendar.get(Calendar.MONTH) + 1;
    day = calendar.get(Calendar.DAY_OF_MONTH);
    // The start date is a separate copy of the first in-game date, so later changes to year, month
    // and day leave it where it was.
    startYear = currentYear;
    startMonth = month;
    startDay = day;
    try {
      // A missing or unreadable logo is ignored and imgLogo stays null, which any code drawing
      // it has to allow for.
      imgLogo = Image.createImage("/logo1.png");
    } catch (Exception e) {}
    monthDays[0] = 31;
    monthDays[1] = 28;
    monthDays[2] = 31;
    monthDays[3] = 30;
    monthDays[4] = 31;
    monthDays[5] = 30;
    monthDays[6] = 31;
    monthDays[7] = 31;
    monthDays[8] = 30;
    monthDays[9] = 31;
    monthDays[10] = 30;
    monthDays[11] = 31;
    // Must be true before the thread starts, or run would skip its loop and go straight to
    // shutting the app down.
    running = true;
    pendingKey = 8888;
    mapOffsetX = 0;
    mapOffsetY = 0;
    menuIndex = 0;
    menuScroll = 0;
    menuLevel = 1;
    menuPage = 1;
    boxAnimStep = 0;
    // With this fixed resolution, rows becomes 220 / 16 = 13 and columns 176 / 16 = 11, integer
    // division dropping the remainder.
    screenWidth = 176;
    screenHeight = 220;
    viewRows = screenHeight / 16;
    viewCols = screenWidth / 16;
    viewOffsetCols = 5;
    viewOffsetRows = 6;
    // Started last so the loop sees every field above already set; the thread's first act resets
    // gameState and nextScreenState to 0.
    new Thread(this).start();
  }

  /**
   * Every repaint arrives here on the UI thread and is handed to paintFrame unchanged.
   */
  protected void paint(Graphics graphics) {
    paintFrame(graphics);
  }

  /**
   * Each pass paints synchronously and then sleeps; an exception in a pass is printed and the loop
   * carries on, so only clearing running ends it.
   */
  public void run() {
    gameState = 0;
    nextScreenState = 0;
    while (running) {
      try {
        repaintNow();
        // keep roughly 139 ms per frame, at least 20 ms of sleep
        sleepTime = 139L - (System.currentTimeMillis() - lastFrameTime);
        if (sleepTime <= 0L) {
          sleepTime = 20L;
        }
        if (fastMode) {
          // A fixed 80 ms, so a frame lasts 80 ms plus the paint time, shorter than the 139 ms
          // target.
          Thread.sleep(80L);
        } else {
          Thread.sleep(sleepTime);
        }
        lastFrameTime = System.currentTimeMillis();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Once the loop exits, destroyApp(true) is called on MainMidlet.instance if one is set.
    if (MainMidlet.instance != null) {
      MainMidlet.instance.destroyApp(true);
    }
  }

  /**
   * Called by the platform when the canvas leaves the display; on the logo and menu screens
   * nextScreenState is left as it is.
   */
  protected void hideNotify() {
    // interrupted while in the game: switch to the paused sub state
    if (gameState == 2) {
      nextScreenState = 2;
    }
  }

  /**
   * serviceRepaints blocks until the pending paint completes, so the timing in run covers a
   * finished paint rather than just a request.
   */
  private void repaintNow() {
    repaint();
    serviceRepaints();
  }

  /**
   * Paints in layers: the screen chosen by gameState, then the overlay if one is open, then live
   * effects on top of both.
   */
  private void paintFrame(Graphics graphics) {
    measureFont(graphics);
    if (paused) {
      // While an overlay is open, the base screen is painted with pendingKey set to 888, and the
      // saved value is put back before paintInbox runs, so the overlay sees the real code and
      // the base screen never does.
      savedActionCode = pendingKey;
      pendingKey = 888;
    }
    switch (gameState) {
      case 0:
        loadResources(graphics);
        break;
      case 1:
        paintTitle(graphics);
        break;
      case 2:
        drawCurrentState(graphics);
        break;
      default:
        break;
    }
    if (paused) {
      pendingKey = savedActionCode;
      paintInbox(graphics, true);
    }
    // updateEffects clears effectsActive once no slot is in use, which stops this call until
    // addEffect sets the flag again.
    if (effectsActive) {
      updateAndPaintEffects(graphics);
    }
  }

  // takes the first free effect slot; does nothing when all are in use
  public void addEffect(int type, int x, int y, int color, int targetY, int value, String text) {
    // Slots are scanned from 0 upward, so the lowest free slot is reused first; the caller gets no
    // result either way and cannot tell whether the effect was dropped.
    int slot = 0;
    while (slot < maxEffects) {
      if (effectUsed[slot]) {
        slot++;
        continue;
      }
      // Setting the flag here makes paintFrame update and paint effects from the next frame on.
      effectsActive = true;
      effectUsed[slot] = true;
      // The type is narrowed to a byte, so only values from -128 to 127 survive unchanged; 300,
      // for example, is stored as 44.
      effectType[slot] = (byte) type;
      // Frame and age are reset because a reused slot still holds the previous effect's values.
      effectFrame[slot] = 0;
      effectColor[slot] = color;
      effectTargetY[slot] = targetY;
      effectX[slot] = x;
      effectY[slot] = y;
      effectAge[slot] = 0;
      effectValue[slot] = value;
      effectText[slot] = text;
      break;
    }
  }

  /**
   * Motion is applied before drawing, so each effect is painted at its position for the current
   * frame.
   */
  public void updateAndPaintEffects(Graphics graphics) {
    updateEffects();
    paintAnimations(graphics);
  }

  public void updateEffects() {
    // Recomputed from scratch each frame: false, then true if any slot is still marked used, so
    // the flag drops as soon as every slot is free.
    effectsActive = false;
    for (int i = 0; i < maxEffects; i++) {
      // This method moves effects but never clears effectUsed, so it ends no effect by itself.
      if (effectUsed[i]) {
        effectsActive = true;
        switch (effectType[i]) {
          case 2:
            // Type 2 moves by scaleByTen of the effect's age; the age is not advanced here, so the
            // step changes only if another method updates effectAge.
            effectY[i] += scaleByTen(effectAge[i]);
            break;
          case 5:
            // Type 5 rises 3 pixels per frame; at the 139 ms frame target that comes to about 22
            // pixels per second.
            effectY[i] -= 3;
            break;
          // Effects of any other type are not moved here.
          default:
            break;
        }
      }
    }
  }

/*
 * Draws every screen of a game on one canvas, one frame per call: a loader that brings in images
 * over three frames behind a logo splash, a blinking start prompt, a title menu whose plates drop
 * into place, paged info and scrolling text pages, a message inbox and tip bubbles. paintTitle
 * picks the screen from nextScreenState, while gameState decides where drawTextPage leads once
 * its last page is passed. A key code waits in pendingKey; each painter reads it and then
 * overwrites it with 888 or 8888, which no case matches, so one press acts in one frame only.
 * Fields such as textPage, scrollOffset, menuCursor and the anim arrays keep page, selection and
 * animation state from frame to frame.
 */

/**
 * All screen, input and animation state sits in public fields that the painters below read and
 * change each frame.
 */
    // 屏幕宽
    // 屏幕高
    public static int cellSize;
    // 线程开关的状态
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
    // 记录当前主状态
    // 记录下一个屏幕状态
    public int nextScreenState = 0;
    /**
     * Set by addMessage when a message arrives; cleared by the inbox's third button or by
     * drawTextPage when the message's last page is passed.
     */
    public boolean paused = false;
    /**
     * Key code not yet handled; 888 and 8888 are the "nothing pending" values written back after
     * each frame's handling.
     */
    public int pendingKey = 0;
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
     * messageTitles, messageBodies and messageIds are parallel inbox arrays holding at most 20
     * entries, filled from index 0 upward.
     */
    public String[] messageTitles;
    public String[] messageBodies;
    public String[] messageIds;
    public byte blinkFrame;
    /**
     * Inbox view: 0 shows the bobbing mail icon, 1 the message list, 2 one message in full.
     */
    public byte inboxView;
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
    public byte messageCount;
    /**
     * Time stamp the loader measures its splash waits from.
     */
    public long nextEventTime;
    /**
     * Index 0 is drawn behind the highlighted menu row, index 1 behind the others and as the
     * dropping plate.
     */
    public Image[] menuImages;
    /**
     * Vertical shift added to menu and animation drawing.
     */
    public byte menuTop;
    /**
     * Highlighted title-menu row, wrapped within 0 to 5.
     */
    public byte menuCursor;
    public byte blinkPhase;
    /**
     * Frames counted on the title menu; menu item i starts its drop when this equals 3 * i.
     */
    public int frameCounter;
    // 功能菜单
    public String[] modeItems;
    public String[] guideTexts;
    /**
     * Counts 0 to 5 so the pointer on the info page bobs between two heights.
     */
    public byte pointerFrame;
    /**
     * Page number currently shown by drawTextPage, shared by every caller of that method.
     */
    public int textPage;
    /**
     * Marks bubbles 1 and 2 as not yet earned; checkUnlocks clears a flag once it shows that
     * bubble, so each appears only once.
     */
    public boolean[] bubblePending;
    // 气泡旗标，用来显示和隐藏对话框
    public boolean[] bubbleVisible;
    public String[] bubbleTexts;
    /**
     * Page number currently shown by drawScrollText.
     */
    /**
     * Which info page is open, 0 or 1, taken from the chosen menu row; it indexes modeNames and
     * modeDescriptions.
     */
    public byte rivalPage;
    public byte modeIndex;
    /**
     * Set to 1 when the inbox is closed, either by its third button or by key -7 on an empty
     * inbox.
     */
    public byte boxState;
    /**
     * itemCounts runs parallel to flowerNames; flowerCounts is read at indices 0 to 3 by
     * checkUnlocks.
     */
    public int[] itemCounts;
    public String[] flowerNames;
    /**
     * Read by paintTitle's case 3 right after checkSave() to choose between starting a game and
     * returning to the menu.
     */
    private boolean saveFound;
    public int[] flowerCounts;
    /**
     * Frames the progress panel has been shown on the title screen; it stops after three.
     */
    public byte progressFrames;
    public byte progressShown;
    /**
     * Any value above zero earns bubble 2 in checkUnlocks.
     */
    public short buildingCount;

    /**
     * Draws each active slot and then ages it by one frame. A kind 2 plate is clamped at its
     * target y once it reaches it, and the landing of slot 5 ends the whole drop: slots 0 to 5 go
     * inactive and effectsActive turns false, which lets paintTitle draw the real menu. A kind 5 text
     * is drawn in red and goes inactive on the frame its count reaches 8, so it shows for nine
     * frames (counts 0 to 8).
     */
    public void paintAnimations(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The clip is reset first so later painters get a full-screen clip even when nothing is
        // animating.
        if (!this.effectsActive) {
            return;
        }
        for (int i = 0; i < maxEffects; i++) {
            if (this.effectUsed[i]) {
                switch (this.effectType[i]) {
                    case 2:
                        if (this.effectY[i] >= this.effectTargetY[i]) {
                            this.effectY[i] = this.effectTargetY[i];
                            if (i == 5) {
                                for (int n = 0; n < 6; n++) {
                                    this.effectUsed[n] = false;
                                    this.effectsActive = false;
                                }
                            }
                        }
                        g.drawImage(this.menuImages[1], this.effectX[i], this.effectY[i] + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 5:
                        g.setColor(0xff0000);
                        g.drawString(this.effectText[i], this.effectX[i], this.effectY[i] + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                        if (this.effectAge[i] >= 8) {
                            this.effectUsed[i] = false;
                        }
                        break;
                }
                // Counted after the kind check, so a kind 5 text is still drawn on the frame it
                // turns inactive.
                this.effectAge[i]++;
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
    public void addMessage(String title, String text) {
        this.paused = true;
        this.inboxView = 0;
        if (this.messageCount == 20) {
            this.messageCount = (byte) (this.messageCount - 1);
        }
        this.messageTitles[this.messageCount] = title;
        this.messageBodies[this.messageCount] = text;
        this.messageCount = (byte) (this.messageCount + 1);
    }

    /**
     * Paints the inbox view selected by inboxView and handles its keys. When clear is true, key
     * -7 on the mail icon opens the newest message, and tab 2 then shows entry messageCount - 1;
     * when clear is false, tab 2 shows the message picked in the list.
     */
    public void paintInbox(Graphics g, boolean clear) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (this.inboxView) {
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
                        this.inboxView = 2;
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
                for (int i = startIndex; i < this.messageCount && i < startIndex + 6; i++) {
                    if (this.messageTitles[i] != "") {
                        // Row y is the panel top plus lineHeight * (1 + i - startIndex), which
                        // leaves the first line for the heading.
                        g.drawImage(this.imgMail, screenWidth / 2 - 66, screenHeight / 2 - 76 + 2 + this.lineHeight + this.lineHeight * (i - startIndex), Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xea9352);
                        if (i == this.selectedMessage) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(messageTitles[i], screenWidth / 2 - 66 + 20, screenHeight / 2 - 76 + 2 + lineHeight + this.lineHeight * (i - startIndex), Graphics.LEFT | Graphics.TOP);
                    }
                }

                if (this.messageCount > 0) {
                    for (int i = 0; i < 3; i++) {
                        g.setColor(0xea9352);
                        if (i == this.buttonIndex) {
                            g.setColor(0xff0000);
                        }
                        g.drawString(this.mailOptions[i], screenWidth / 2 - 47 + (charWidth + 2) * 2 * i, screenHeight / 2 + 78, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // With no messages, the three buttons are replaced by a drawNamePair call with
                    // empty names.
                    drawNamePair(g, "", "", true);
                }
                if (this.messageCount > 0) {
                    // Keys -4 and -3 cycle buttonIndex through 0 to 2 with wraparound; -2 and -1
                    // move selectedMessage, clamped to 0 .. messageCount - 1.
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
                            if (this.selectedMessage > this.messageCount - 1) {
                                this.selectedMessage = (byte) (this.messageCount - 1);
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
                        case Canvas.KEY_NUM5:
                            switch (this.buttonIndex) {
                                case 0:
                                    this.inboxView = 2;
                                    break;
                                case 1:
                                    deleteMessage();
                                    break;
                                case 2:
                                    this.boxState = 1;
                                    this.inboxView = 1;
                                    this.paused = false;
                                    break;
                            }
                            break;
                    }
                } else if (this.pendingKey == -7) {
                    this.boxState = 1;
                }

                pendingKey = 888;
                break;
            case 2:
                // Tab 2 reads no keys itself; paging and leaving happen in drawTextPage, which
                // shows the body five characters per line and five lines per page.
                drawRoundBox(g, 0xea9352, screenWidth / 2 - 50, screenHeight / 2 - 60, 100, 140);
                g.setColor(0x5b0406);
                g.fillRoundRect(screenWidth / 2 - 48, screenHeight / 2 - 61, 96, 145, 4, 4);
                g.setColor(0xffffff);

                if (clear) {
                    g.drawString(this.messageTitles[this.messageCount - 1], screenWidth >> 1, screenHeight / 2 - 56, Graphics.TOP | Graphics.HCENTER);
                    drawTextPage(g, this.messageBodies[this.messageCount - 1], screenWidth / 2 - 46, screenHeight / 2 - 56 + 20, 5, 5, 0xffffff);
                } else {
                    g.drawString(this.messageTitles[this.selectedMessage], screenWidth >> 1, screenHeight / 2 - 56, Graphics.TOP | Graphics.HCENTER);
                    drawTextPage(g, this.messageBodies[this.selectedMessage], screenWidth / 2 - 46, screenHeight / 2 - 56 + 20, 5, 5, 0xffffff);
                }

                break;
        }
    }

    /**
     * Removes the selected entry by shifting every later entry one place left, blanking the freed
     * last slot and lowering the count. With 4 messages and selectedMessage 1, entries 2 and 3
     * move to 1 and 2, slot 3 becomes "", and messageCount becomes 3.
     */
    private void deleteMessage() {
        for (int i = this.selectedMessage; i < this.messageCount - 1; i++) {
            this.messageIds[i] = this.messageIds[i + 1];
            this.messageBodies[i] = this.messageBodies[i + 1];
            this.messageTitles[i] = this.messageTitles[i + 1];
        }
        this.messageIds[this.messageCount - 1] = "";
        this.messageBodies[this.messageCount - 1] = "";
        this.messageTitles[this.messageCount - 1] = "";
        this.messageCount--;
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
                    this.debtIcon = Image.createImage("/l.png");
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
                    this.arrowRight = Image.createImage("/rightleft.png");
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
                    this.menuImages[0] = Image.createImage("/s1.png");
                    this.menuImages[1] = Image.createImage("/s2.png");

                    this.gameState = 1;
                    // 88 selects the blinking "press any key" prompt in paintTitle.
                    this.nextScreenState = 88;

                    this.menuCursor = 0;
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
     * spanning 94 to 114. The highlighted row uses menuImages[0] and is shifted 4 pixels left, and
     * each label sits 2 pixels below its plate top.
     */
    private void drawMenu(Graphics g) {
        // The plates are reloaded here when missing, because every y position below divides by
        // menuImages[1]'s height.
        if (this.menuImages[0] == null) {
            try {
                this.menuImages[0] = Image.createImage("/s1.png");
                this.menuImages[1] = Image.createImage("/s2.png");
            } catch (Exception e) {
            }
        }
        int offset = 0;
        // adjust is extra spacing between plates; at 0 the plates touch.
        int adjust = 0;
        boolean even = this.mainMenuItems.length % 2 == 0;
        for (int i = 0; i < this.mainMenuItems.length; i++) {
            if (!even) {
                if (this.menuCursor == i) {
                    g.drawImage(this.menuImages[0], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - this.menuImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(this.mainMenuItems[i], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - this.menuImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(this.menuImages[1], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - this.menuImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(this.mainMenuItems[i], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - this.menuImages[1].getHeight() / 2 - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (this.menuCursor == i) {
                g.drawImage(this.menuImages[0], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.mainMenuItems[i], (screenWidth >> 1) - 4, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawImage(this.menuImages[1], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + this.menuTop, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.mainMenuItems[i], screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() - (adjust * this.mainMenuItems.length / 2) + i * (this.menuImages[1].getHeight() + adjust) + 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Runs the current screen chosen by nextScreenState: 0 is the title menu, 1 to 6 are the
     * menu's choices, 88 is the start prompt and 99 sets up a new game.
     */
    private void paintTitle(Graphics g) {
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
                    if (this.frameCounter == i * 3) {
                        addEffect(2, screenWidth >> 1, -this.menuImages[1].getHeight(), screenWidth >> 1, screenHeight / 2 - (this.mainMenuItems.length / 2) * this.menuImages[1].getHeight() + (5 - i) * this.menuImages[1].getHeight(), 0, "");
                    }
                }
                this.frameCounter++;
                if (!this.effectsActive) {
                    drawMenu(g);
                }

                // The progress panel shows for three frames while progressShown is 0, then progressShown
                // becomes 1 and the panel stays hidden until case 3 resets it.
                if (this.progressShown == 0 && this.progressFrames < 3) {
                    drawPanel(g, 4, 155, 167, 47, 0, true);
                    drawPanel(g, 7, 158, 161, 41, 0, true);
                    g.setColor(0xffffff);
                    switch (this.progressFrames) {
                        default:
                            g.drawString("没有进度", 17, 163, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                    this.progressFrames = (byte)(this.progressFrames + 1);
                } else {
                    this.progressShown = 1;
                    this.progressFrames = 0;
                }
                // Keys act only after the drop has finished. Selecting row r sets nextScreenState
                // to r + 1, so rows 0 to 5 lead to cases 1 to 6; up and down wrap over six rows
                // whatever the length of mainMenuItems.
                if (!this.effectsActive) {
                    switch (this.pendingKey) {
                        case -6:
                        case Canvas.KEY_NUM5:
                            this.nextScreenState = this.menuCursor + 1;
                            pendingKey = 8888;
                            break;
                        case -2:
                            if (this.menuCursor < 5) {
                                this.menuCursor++;
                            } else {
                                this.menuCursor = 0;
                            }
                            pendingKey = 8888;
                            break;
                        case -1:
                            if (this.menuCursor > 0) {
                                this.menuCursor--;
                            } else {
                                this.menuCursor = 5;
                            }
                            pendingKey = 8888;
                            break;
                    }
                }
                break;
            case 1:
            case 2:
                // Rows 0 and 1 share the info page and differ only in rivalPage.
                this.modeIndex = (byte)(this.nextScreenState - 1);
                paintModePage(g);
                break;
            // Case 3 goes to game setup (99) when checkSave() leaves saveFound true; otherwise it
            // returns to the menu with the progress panel armed again.
            case 3:
                checkSave();
                if(saveFound)
                    this.nextScreenState = 99;
                else {
                    this.nextScreenState = 0;
                    this.progressShown = 0;
                    this.progressFrames = 0;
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
                this.cursorTileX = 3;
                this.cursorTileY = 3;
                resetGame();
                loadMap(1);
                this.facing = 1;
                break;
        }
    }

    /**
     * Draws the info page for rivalPage: header with the mode name, a bobbing pointer in the
     * corner and the guide text in a dialog box at y 115. The horner image is loaded the first
     * time mode 0 is shown. Paging and leaving the page are left to drawTextPage, which goes
     * to state 99 after the last page while gameState is 1.
     */
    public void paintModePage(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.modeIndex == 0 && this.imgHorner == null) {
            try {
                this.imgHorner = Image.createImage("/horner.png");
            } catch (Exception e) {
            }
        }
        g.drawImage(this.imgBack, 0, 20, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.imgMapName, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(this.modeNames[this.modeIndex], screenWidth >> 1, 4, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(this.imgHead, 4, 179, Graphics.LEFT | Graphics.TOP);

        g.setClip(0, 0, screenWidth, screenHeight);
        // pointerFrame runs 0 to 5; on 3 to 5 the pointer is drawn 2 pixels higher.
        this.pointerFrame = (byte)(++this.pointerFrame % 6);
        if (this.pointerFrame < 3) {
            g.drawImage(this.imgPoint, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawImage(this.imgPoint, screenWidth - 2, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
        int infoY = 115;
        g.drawImage(this.imgDialog, 0, infoY, Graphics.LEFT | Graphics.TOP);
        drawTextPage(g, this.modeDescriptions[this.modeIndex], 17, infoY + 10, 6, 2, 0x621c01);
    }

    public void drawTextPage(Graphics g, String text, int leftXpos, int topYpos, int lineLength, int pageLines, int color) {

        String currentLine = "";
        int lineIndex = 0;
        g.setColor(color);
        this.charIndex = this.textPage * pageLines * lineLength;
        while (this.charIndex < text.length() && this.charIndex - this.textPage * pageLines * lineLength < pageLines * lineLength) {
            // A new line begins once charIndex reaches the page start plus lineLength * (lineIndex +
            // 1).
            if (this.charIndex < this.textPage * pageLines * lineLength + lineLength + lineLength * lineIndex) {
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
        // per page, the tests are 12 < 30 then 24 < 30, and at textPage 2 the test 36 < 30 fails,
        // so textPage resets to 0 and the exit action runs.
        switch (this.pendingKey) {
            case -7:
            case -2:
            case Canvas.KEY_NUM5:
                if ((this.textPage + 1) * pageLines * lineLength < text.length()) {
                    this.textPage++;
                } else {
                    this.textPage = 0;
                    // The exit action depends on gameState: in state 1 it starts game setup; in
                    // state 2 it closes a paused message back to the inbox list, closes bubbles
                    // when nextScreenState is 6, or otherwise switches to the inbox list.
                    if(this.gameState == 1){
                        this.nextScreenState = 99;
                    }else if(this.gameState == 2){
                        if (this.paused) {
                            this.nextScreenState = 0;
                            this.inboxView = 1;
                            this.paused = false;
                        } else if(this.nextScreenState == 6){
                            this.nextScreenState = 0;
                            for (int i = 0; i < 3; i++) {
                                this.bubbleVisible[i] = false;
                            }
                        }else{
                            if(this.nextScreenState == 1){this.rivalPage = 0;}
                            this.inboxView = 1;
                        }
                    }
                }
                break;
            // Key -1 goes back one page, but not below page 0.
            case -1:
                this.textPage--;
                if (this.textPage < 0) {
                    this.textPage = 0;
                }
                break;
        }
        // The key is always consumed here, so a caller drawing two texts in one frame lets only
        // the first one see the key.
        pendingKey = 888;
    }

    /**
     * Shows each bubble the first time its condition holds, clearing its bubblePending flag so it
     * never shows again. Bubble 1 needs one of idleGardeners 0 to 3 above zero together with any
     * seedOwned entry above zero; bubble 2 needs buildingCount above zero.
     */
    private void checkUnlocks() {
        if (this.bubblePending[1]) {
                for (int i = 0; i < 4; i++) {
                    if (this.idleGardeners[i] > 0) {
                        for (int n = 0; n < this.flowerNames.length; n++) {
                            if (this.seedOwned[n] > 0) {
                                this.bubbleVisible[1] = true;
                                this.bubblePending[1] = false;
                                break;
                            }
                        }
                    }
                }
            }
        if (this.bubblePending[2] && this.buildingCount > 0) {
            this.bubbleVisible[2] = true;
            this.bubblePending[2] = false;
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
                drawTextPage(g, this.tutorialTexts[i], 8, 91, 7, 4, 0x621c01);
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
                drawTextLines(g, scrollText, leftPadding, topPadding, i, textHeight, textWidth);
                else
                    this.scrollOffset--;

            // Keys -6, -5, -2 and 53 move forward while i, the first character of this page, is
            // inside the text; on the last page this goes one page past the end, and that
            // overshoot is undone by the step back above.
            switch (this.pendingKey) {
                case -7:
                    pendingKey = 8888;
                    this.scrollOffset = 0;
                    return 1;
                case -6:
                case -5:
                case -2:
                case Canvas.KEY_NUM5:
                    if (i < scrollText.length()) {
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

/*
 * Runs a flower-trading farm game on one canvas. Each frame, drawCurrentState uses nextScreenState
 * to pick a screen. Handlers read pendingKey, act on it, then overwrite it with a value no case
 * matches, so each press is handled once. The player's money and three rivals' assets, debt
 * counters and crop stages sit in shared fields that checkRoundResult, checkEndConditions and
 * checkDebt test; a loss or win sets gameState to 2 and switches to screen 999 or 888.
 * classifyCurrentTile sets menuCategory, which picks the option group drawOptionBox shows and then, once
 * boxState is 2, the sub-screen for the chosen row.
 */

    /**
     * When true, drawNamePair draws the arrow at the bottom-left instead of the bottom-right and
     * swaps which label goes on which side.
     */
    public boolean mirrored;

    public Image imageY;
    public Image divider;
    public Image endLostImage;
    public Image leadIcon;
    public Image arrowRight;
    /**
     * Set to 2 by every win or lose check and back to 1 when an end screen is dismissed.
     */
    /**
     * Screen selector read by drawCurrentState: 0 is the map, 1 the map with the option box, 2 the
     * menu, 3 and 4 the load sequence, 5 scrolling text, 6 bubbles, 50 the speed menu, 888 win and
     * 999 lose.
     */
    /**
     * Handlers compare this against key codes such as -1 UP, -2 DOWN and 53 SELECT, then store 99,
     * 888 or 8888, which no case matches.
     */
    public int mapIndex;
    public byte[][] typeMap = null;
    public byte[][] overlayMap = null;
    /**
     * Row index into typeMap and overlayMap for the tile under the cursor; buyCount is the
     * column index.
     */
    public short buyCount = 0;
    public int startYear;
    public int startMonth;
    public int startDay;
    public byte animFrame;
    public byte stepCounter;
    /**
     * Option group 1 to 5 chosen by classifyCurrentTile; drawOptionBox indexes menuGroups with menuCategory
     * - 1.
     */
    public byte menuCategory;
    public int currentIndex;
    public String[][] menuGroups;
    /**
     * Highlighted row in the option box, wrapped within the current group's length.
     */
    public byte subMenuIndex;
    public int boxX;
    public int boxY;
    public byte crowns;
    public byte[] rivalCrowns;
    public Image endWinImage;
    public byte playerDebtTicks;
    public byte[] debtTicks;
    public String[] rivalNames;
    public String[] rivalGardens;
    public String[][] rivalQuotes;
    /**
     * Set to random.nextInt() % 10, so each entry lies in -9..9; the rival detail panel shows 20
     * plus this value.
     */
    public int[] rivalBedOffsets;
    /**
     * Funds of the three rivals, indexed 0..2 like rivalNames, rivalActive, debtTicks and rivalCrowns.
     */
    public long[] rivalAssets;
    public boolean[] rivalActive;
    /**
     * Month of the next random market event in advanceRivals; rivalEventDay is its day.
     */
    public int rivalEventMonth;
    public int rivalEventDay;
    public byte blinkFrame2;
    /**
     * Rival highlighted on the rival screen, kept in 0..2 by the UP/DOWN handlers.
     */
    public byte rivalCursor;
    public byte historyFlower;
    /**
     * Indexed [item][month][series], with four series per month, as drawStockChart and fillHistory
     * use it.
     */
    public int[][][] history;
    /**
     * 1 shows the option box in drawOptionBox, 2 shows the sub-screen for the chosen row; sub-screens
     * set it back to 1 to leave.
     */
    public boolean needsRefresh;
    /**
     * plotX, plotY and crop are parallel per-building arrays of length buildingCount or
     * more; a crop of -1 means the building holds nothing.
     */
    public byte[] plotX;
    public byte[] plotY;
    public byte[] crop;
    public byte cursorRow;
    public String[] villageNames;
    public int[][] flowerStock;
    /**
     * When set, load state 4 calls loadGame after loadMap and, at the end, clears bubbleVisible[0]
     * instead of raising it.
     */
    public int currentYear;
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
                    graphics.drawImage(this.imgGoBack, 0, screenHeight, 36);
                } else {
                    graphics.drawImage(this.imgGoBack, 0, screenHeight - 1, 36);
                }
            } else if (this.animFrame < 3) {
                graphics.drawImage(this.imgGoBack, screenWidth, screenHeight, 40);
            } else {
                graphics.drawImage(this.imgGoBack, screenWidth, screenHeight - 1, 40);
            }
        } else if (this.mirrored) {
            // A dark box is drawn behind a label only when its text is non-empty, so an empty
            // label leaves that corner bare.
            if (rightText.length() != 0) {
                drawPanel(graphics, -1, (screenHeight - 20), 37, 21, 0x621c01, true);
            }
            if (leftText.length() != 0) {
                drawPanel(graphics, (screenWidth - 35), (screenHeight - 20), 36, 21, 0x621c01, true);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(rightText, 3, screenHeight - 17, 20);
            graphics.drawString(leftText, 144, screenHeight - 17, 20);
        } else {
            if (leftText.length() != 0) {
                drawPanel(graphics, -1, (screenHeight - 20), 37, 21, 0x621c01, true);
            }
            if (rightText.length() != 0) {
                drawPanel(graphics, (screenWidth - 35), (screenHeight - 20), 36, 21, 0x621c01, true);
            }
            graphics.setColor(0xffffff);
            graphics.drawString(leftText, 3, screenHeight - 17, 20);
            graphics.drawString(rightText, 144, screenHeight - 17, 20);
        }
    }


    private void checkBubbles() {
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
                checkBubbles();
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
                drawOptionBox(graphics);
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
                    loadMap(this.mapIndex);
                    if (this.saveFound) {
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
                // After ten frames play resumes; a fresh map raises bubble 0 so checkBubbles
                // opens screen 6 on the next frame, while a loaded save does not.
                if (this.stepCounter >= 10) {
                    this.nextScreenState = 0;
                    if (this.saveFound) {
                        this.bubbleVisible[0] = false;
                        this.saveFound = false;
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
                drawSellScreen(graphics);
                return;
            case 888:
                drawWinScreen(graphics);
                return;
            case 999:
                drawLoseScreen(graphics);
                return;
        }
    }


    // Sets menuCategory to the menu group for the tile under the cursor
    private boolean classifyCurrentTile() {
        // A type 1 tile maps its overlay value to a group: 2..4 or 10..12 give 1, 0, 1, 8 or 9
        // give 2, and 5, 6, 13, 14 or 22 give 3; for example overlay 11 gives group 1.
        if (this.typeMap[this.cursorTileX][this.cursorTileY] == 1) {
            if ((this.overlayMap[this.cursorTileX][this.cursorTileY] >= 2 && this.overlayMap[this.cursorTileX][this.cursorTileY] <= 4) || (this.overlayMap[this.cursorTileX][this.cursorTileY] >= 10 && this.overlayMap[this.cursorTileX][this.cursorTileY] <= 12)) {
                this.menuCategory = 1;
            }
            if (this.overlayMap[this.cursorTileX][this.cursorTileY] == 0 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 1 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 8 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 9) {
                this.menuCategory = 2;
            }
            if (this.overlayMap[this.cursorTileX][this.cursorTileY] == 5 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 6 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 13 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 14 || this.overlayMap[this.cursorTileX][this.cursorTileY] == 22) {
                this.menuCategory = 3;
            }
            // Any other overlay value on a type 1 tile leaves menuCategory at its previous value but
            // still returns true.
            return true;
        } else if (this.typeMap[this.cursorTileX][this.cursorTileY] == 2) {
            // A type 2 tile gives group 4 only if a building at this row and column holds a crop,
            // and records that building in currentPlot; otherwise it falls to group 5.
            for (int i = 0; i < this.buildingCount; i++) {
                if (this.plotX[i] == this.cursorTileX && this.plotY[i] == this.cursorTileY && this.plotFlower[i] != -1) {
                    this.menuCategory = 4;
                    this.currentPlot = i;
                    return true;
                }
            }
            this.menuCategory = 5;
            return true;
        } else {
            // Other tile types leave menuCategory unchanged and report that no menu applies.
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
            // Highlight bar for subMenuIndex; its y offset matches drawStrings starting at y + 3 with
            // lineHeight spacing.
            graphics.fillRect(x + 1, y + 3 + this.lineHeight * this.subMenuIndex, w - 2, this.lineHeight);
            drawStrings(graphics, options, x + 3, y + 3, this.lineHeight);
        }
    }


    public void drawOptionBox(Graphics graphics) {
        switch (this.boxState) {
            case 1:
                // The option list comes from the group chosen by classifyCurrentTile, so menuCategory
                // must be 1..5 here.
                drawTextBox(graphics, this.boxX, this.boxY, this.menuGroups[this.menuCategory - 1]);
                switch (this.pendingKey) {
                    case -7:
                        this.nextScreenState = 0;
                        // Closing the box goes back to the map and runs the unlock check.
                        checkUnlocks();
                        break;
                    case -2:    // DOWN
                        this.subMenuIndex++;
                        if (this.subMenuIndex > this.menuGroups[this.menuCategory - 1].length - 1) {
                            this.subMenuIndex = 0;
                        }
                        break;
                    case -1:    // UP
                        this.subMenuIndex--;
                        if (this.subMenuIndex < 0) {
                            this.subMenuIndex = (byte) (this.menuGroups[this.menuCategory - 1].length - 1);
                        }
                        break;
                    // SELECT keeps subMenuIndex as the chosen row, resets cursorRow for the
                    // sub-screen, and runs per-group setup for groups 4 and 5.
                    case Canvas.KEY_NUM5:    // SELECT
                        this.cursorRow = 0;
                        this.boxState = 2;
                        if (this.menuCategory == 4) {
                            rollResting();
                        }
                        if (this.menuCategory == 5) {
                            this.dirty = true;
                        }
                        break;
                }
                // Stored after every frame of the box, so a key that matched no case is also
                // dropped.
                this.pendingKey = 888;
                return;
            case 2:
                // Groups 1 and 3 use subMenuIndex to choose among their rows; groups 2, 4 and 5 each
                // have one sub-screen whatever row was chosen.
                switch (this.menuCategory) {
                    case 1:
                        switch (this.subMenuIndex) {
                            case 0:
                                drawInbox(graphics);
                                break;
                            case 1:
                                drawRivals(graphics);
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
                        switch (this.subMenuIndex) {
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
                                drawStockChart(graphics, 20, screenHeight - 40, 150, 30, 0xff3575);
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
                if (this.rivalAssets[i] > this.rivalAssets[k]) {
                    k = i;
                }
            }
            // Example: assets 30000, 45000 and 45000 give k = 1; money 50000 beats 45000, so crowns
            // goes up, otherwise rival 1's rivalCrowns would.
            if (this.money > this.rivalAssets[k]) {
                this.crowns = (byte) (this.crowns + 1);
            } else {
                this.rivalCrowns[k] = (byte) (this.rivalCrowns[k] + 1);
            }
        }
        // Ten won rounds mean a win, but the loss loop below runs after it and overrides the
        // screen if any rival has reached 10.
        if (this.crowns >= 10) {
            this.gameState = 2;
            this.nextScreenState = 888;
        }
        for (byte i = 0; i < 3; i++) {
            if (this.rivalCrowns[i] >= 10) {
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
            if (this.rivalAssets[i] > 100000) {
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
            case Canvas.KEY_NUM5:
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
        // playerDebtTicks counts consecutive calls with negative money and resets once money is
        // back at zero or above; 14 in a row is a loss.
        if (this.money < 0) {
            this.playerDebtTicks = (byte) (this.playerDebtTicks + 1);
        } else {
            this.playerDebtTicks = 0;
        }
        if (this.playerDebtTicks >= 14) {
            this.gameState = 2;
            this.nextScreenState = 999;
        }
        for (int i = 0; i < 3; i++) {
            // Each rival's debtTicks counts its own consecutive calls with negative assets.
            if (this.rivalAssets[i] < 0) {
                this.debtTicks[i] = (byte) (this.debtTicks[i] + 1);
            } else {
                this.debtTicks[i] = 0;
            }
            // The first active rival to reach 10 ticks gets a bankruptcy message and is
            // deactivated; the return stops later rivals from being checked until the next call.
            if (this.rivalActive[i] && this.debtTicks[i] >= 10) {
                addMessage("\u5012\u95ed", this.rivalNames[i] + "\u7531\u4e8e\u957f\u671f\u8d1f\u503a\uff0c\u5df2\u7ecf\u5ba3\u5e03\u5012\u95ed\uff01");
                this.rivalActive[i] = false;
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
            case Canvas.KEY_NUM5:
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
    private void advanceRivals() {
        int last = 0;
        // The date test matches the day after the reference date startDay, startMonth, startYear,
        // including the roll to day 1 of the next month or next year.
        if ((this.day == this.startDay + 1 && this.month == this.startMonth && this.currentYear == this.startYear) || (((this.day == 1 && this.month == this.startMonth + 1) && this.day < this.startDay && this.currentYear == this.startYear) || (this.day == 1 && this.month == 1 && this.currentYear == this.startYear + 1 && this.day < this.startDay))) {
            for (int i = 0; i <= 2; i++) {
                if (this.rivalActive[i]) {
                    // Each active rival loses 20000 plus 0..4999.
                    this.rivalAssets[i] = this.rivalAssets[i] - 20000 - Math.abs(random.nextInt() % 5000);
                    this.rivalBedOffsets[i] = random.nextInt() % 10;
                }
            }
            last = this.rivalEventMonth;
            // The event month advances by 0 or 1; if it stays the same the day moves forward by
            // 0..29 - rivalEventDay, otherwise a new day 1..15 is drawn.
            this.rivalEventMonth += Math.abs(random.nextInt() % 2);
            if (last == this.rivalEventMonth) {
                this.rivalEventDay += Math.abs(random.nextInt() % (30 - this.rivalEventDay));
            } else {
                this.rivalEventDay = 1 + Math.abs(random.nextInt() % 15);
            }
            if (this.rivalEventMonth > 12) {
                this.rivalEventMonth = 1;
            }
        }
        // On the event day each active rival's funds change by -4999..4999, then a new event date
        // is chosen the same way, with a new day drawn from 1..29.
        if (this.rivalEventMonth == this.month && this.rivalEventDay == this.day) {
            for (int i = 0; i <= 2; i++) {
                if (this.rivalActive[i]) {
                    this.rivalAssets[i] = this.rivalAssets[i] + random.nextInt() % 5000;
                    this.rivalBedOffsets[i] = random.nextInt() % 10;
                }
            }
            last = this.rivalEventMonth;
            this.rivalEventMonth += Math.abs(random.nextInt() % 2);
            // Here the month wraps to 1 before the comparison, while the first branch compares
            // before wrapping.
            if (this.rivalEventMonth > 12) {
                this.rivalEventMonth = 1;
            }
            if (last == this.rivalEventMonth) {
                this.rivalEventDay += Math.abs(random.nextInt() % (30 - this.rivalEventDay));
            } else {
                this.rivalEventDay = 1 + Math.abs(random.nextInt() % 29);
            }

        }
        // Once past the reference date, every rival, active or not, gains 351..449 on every call.
        if (this.month > this.startMonth || this.currentYear > this.startYear || this.day > this.startDay + 20) {
            for (int i = 0; i <= 2; i++) {
                this.rivalAssets[i] = this.rivalAssets[i] + (400 + random.nextInt() % 50);
            }
        }
    }

    public void drawRivals(Graphics graphics) {
        resetClip(graphics);
        graphics.drawImage(this.imgBackground, 0, 0, 20);
        graphics.drawImage(this.imgMapName, 0, 0, 20);
        graphics.setColor(16777215);
        graphics.drawString("\u67e5\u8be2\u5bf9\u624b\u4fe1\u606f", 3, 2, 20);
        switch (this.rivalPage) {
            case 0:
                int px = 8;
                int py = 24;
                // Each rival occupies a box two lines tall plus 4 pixels, and boxes are spaced 4
                // pixels apart.
                int dy = 4 + ((2 * this.lineHeight) + 4);
                for (int y = 0; y < 3; y++) {
                    drawRoundBox(graphics, 0x621c01, px, py + (y * dy), screenWidth - (px * 2), (2 * this.lineHeight) + 4);
                    graphics.drawString(this.rivalNames[y], px + 2, py + 2 + (y * dy), 20);
                    graphics.drawString(this.rivalGardens[y], px + 2, (py + 2) + this.lineHeight + (y * dy), 20);
                    // An inactive rival has its top line covered with tile pattern 2.
                    if (!this.rivalActive[y]) {
                        drawTiledImage(graphics, px, py + (y * dy), screenWidth - (px * 2), this.lineHeight + 2, 2);
                    }
                }
                // The red frame around the highlighted rival shows on three frames out of every
                // six, so it blinks.
                this.blinkFrame2 = (byte) (++this.blinkFrame2 % 6);
                if (this.blinkFrame2 < 3) {
                    drawRoundBox(graphics, 0xff0000, px, py + (this.rivalCursor * dy), screenWidth - (px * 2), (2 * this.lineHeight) + 4);
                }
                drawNamePair(graphics, "", "", true);
                switch (this.pendingKey) {
                    // Goes back to the option box in drawOptionBox.
                    case -7:
                        this.boxState = 1;
                        break;
                    case -2:    // DOWN
                        this.rivalCursor = (byte) (this.rivalCursor + 1);
                        if (this.rivalCursor > 2) {
                            this.rivalCursor = 0;
                        }
                        break;
                    case -1:    // UP
                        this.rivalCursor = (byte) (this.rivalCursor - 1);
                        if (this.rivalCursor < 0) {
                            this.rivalCursor = 2;
                        }
                        break;
                    case -6:
                    case Canvas.KEY_NUM5:
                        // Details open only for an active rival; a press on a deactivated one does
                        // nothing.
                        if (this.rivalActive[this.rivalCursor]) {
                            this.rivalPage = 1;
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
                graphics.drawString(this.rivalNames[this.rivalCursor], sx, sy, 20);
                graphics.drawString(this.rivalGardens[this.rivalCursor], sx, sy + (this.lineHeight + 2), 20);
                graphics.drawString("\u8d44\u91d1\uff1a" + this.rivalAssets[this.rivalCursor], sx, sy + ((this.lineHeight + 2) * 2), 20);
                // The shown count is 20 plus rivalBedOffsets, so it ranges 11..29.
                graphics.drawString("\u82b1\u5703\u6570\u76ee\uff1a" + (20 + this.rivalBedOffsets[this.rivalCursor]), sx, sy + ((this.lineHeight + 2) * 3), 20);
                // The rivalCrowns count and its icon are drawn only while modeIndex is 0.
                if (this.modeIndex == 0) {
                    graphics.drawImage(this.imgHorner, sx + (this.charWidth * 4), sy + 2, 20);
                    graphics.drawString(String.valueOf(this.rivalCrowns[this.rivalCursor]), (this.charWidth * 5) + sx, sy, 20);
                }
                // imgH holds rival portraits side by side in 30-pixel frames; the clip plus an
                // offset of rivalCursor * 30 shows that rival's frame.
                graphics.setClip(sx, (screenHeight - 30) - 15, 30, 30);
                graphics.drawImage(this.imgH, sx - (this.rivalCursor * 30), (screenHeight - 30) - 15, 20);
                resetClip(graphics);
                graphics.drawImage(this.imgJ, 38, ((screenHeight - 30) - 15) - 10, 20);
                sx += 15;
                drawRoundBox(graphics, 0x621c01, sx, (((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4 + 2 + 4, screenWidth - (sx * 2), (2 * this.lineHeight) + 4);
                // Rivals with more than 30000 get their second comment line, all others their
                // first.
                if (this.rivalAssets[this.rivalCursor] > 30000) {
                    drawTextPage(graphics, this.rivalQuotes[this.rivalCursor][1], sx + 2, ((((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4) + 2 + 2 + 4, 7, 2, 0x621c01);
                } else {
                    drawTextPage(graphics, this.rivalQuotes[this.rivalCursor][0], sx + 2, ((((screenHeight - 45) - 10) - (2 * this.lineHeight)) - 4) + 2 + 2 + 4, 7, 2, 0x621c01);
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
    public void drawStockChart(Graphics g, int sx, int sy, int dx, int dy, int axisColor) {
        int i;
        resetClip(g);
        g.drawImage(this.imgBackground, 0, 0, 20);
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
            g.drawString(this.villageNames[i], screenWidth - 2, 4 + (i * this.lineHeight), 24);
        }
        g.setColor(0);
        g.drawString("\u6708\u4efd", dx - 15, sy + 4, 20);
        g.drawString("\u5e93\u5b58", sx + 4, dy, 20);
        drawArrows(g, true, screenWidth >> 1, 30 + (this.lineHeight / 2), 24);
        g.drawString(this.flowerNames[this.historyFlower], screenWidth >> 1, 30, 17);
        int cutx = 10;
        int cuty = 5;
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
                // Requires history[historyFlower] to have at least month entries per item.
                g.drawLine((cutx * (i - 1)) + sx, sy - (this.history[this.historyFlower][i - 1][j] / 2), (cutx * i) + sx, sy - (this.history[this.historyFlower][i][j] / 2));
            }
        }
        drawNamePair(g, "", "", true);
        switch (this.pendingKey) {
            case -7:
                this.boxState = 1;
                break;
            // DOWN and UP cycle historyFlower through flowerNames, wrapping at both ends.
            case -2:
                this.historyFlower = (byte) (this.historyFlower + 1);
                if (this.historyFlower > this.flowerNames.length - 1) {
                    this.historyFlower = 0;
                    break;
                }
                break;
            case -1:
                this.historyFlower = (byte) (this.historyFlower - 1);
                if (this.historyFlower < 0) {
                    this.historyFlower = (byte) (this.flowerNames.length - 1);
                    break;
                }
                break;
        }
        this.pendingKey = 8888;
    }

    private void fillHistory() {
        // Copies the current flowerStock, stored [series][item], into every month from 0 to month
        // - 1 of history, stored [item][month][series], so each series starts as a flat line.
        for (int i = 0; i < this.flowerNames.length; i++) {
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
                // columns 9 to 17 of imgUpDown.
                g.setClip(dx - 4, dy - 5, 9, 5);
                g.drawImage(this.imgUpDown, (dx - 4) - 9, dy - 5, 20);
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


/*
 * Runs a farming management game on an MIDP canvas, with each draw method both painting one screen
 * and handling the key stored in pendingKey for that frame. All screens share this object's public
 * state: money, per-type gardener counts and wages, owned seeds, and the assignments table of four
 * gardener slots per plot. A screen consumes its key by overwriting pendingKey with a value no
 * case matches, and it sets boxState to 1 when it wants to leave. Planting is a two-step flow in
 * drawPlanner that snapshots gardener counts first, so that cancelling can restore them and hand
 * back the seed.
 */

/**
 * The draw methods use image anchors 20 (TOP|LEFT), 17 (TOP|HCENTER) and 3 (HCENTER|VCENTER).
 * Sprite strips are drawn by offsetting the image left and clipping to one frame.
 */
    public static boolean isThreadRunning;
    /**
     * Holds one entry per month; nothing here fills or reads it.
     */
    public byte daysInMonth[] = new byte[12];
    /**
     * Starting balance. Wage changes, dismissals and deductWages subtract from it without a lower
     * bound, so it can go negative.
     */
    public Image imgDrum;
    public Image arrowDownImage;
    public Image iconImage;
    public Image listTopImage;
    public Image arrowUpImage;
    /**
     * Written as 0 when the planner finishes or aborts.
     */
    /**
     * Holds the key code waiting for the active screen. Case 53 is Canvas.KEY_NUM5, used as
     * confirm everywhere. Screens consume a key by writing 999, 888 or 8888, values no case
     * handles.
     */
    /**
     * Row of assignments that rollResting reads.
     */
    public int currentPlot;
    /**
     * Gardener type (0 to 3) picked on the management screen. It also selects the 36-pixel frame
     * of imgFarmer.
     */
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
     * Chooses which picture and which message drawTraining shows. Only rollResting sets it true.
     */
    private boolean resting;
    /**
     * Counts frames since the last training confirm and stays at 11 once it passes 10.
     */
    public byte animTick;
    /**
     * Cycles 0 to 5. Values below 3 show the first drummer frame and the rest show the second, so
     * each frame lasts three redraws.
     */
    public byte workFrame;
    public String gardenerReplies[];
    public byte gardenerReply;
    /**
     * Set to 1 by a screen that wants to close. Nothing in this class resets it to 0.
     */
    /**
     * Seed chosen in the planner, or -1 when the planner was left without planting.
     */
    public byte chosenSeed;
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
    public byte plannerStep;
    /**
     * Index (0 to 3) of the next gardener slot to fill in planner step 1.
     */
    public byte gardenerSlot;
    /**
     * Blink counter for the active slot, cycling 0 to 5. The red frame shows while it is below 3.
     */
    public byte blinkTick2;
    /**
     * Gardener type offered for the current slot, or -1 when every type count is 0.
     */
    public byte gardenerCursor;
    /**
     * Copy of idleGardeners taken when a seed is confirmed. Cancelling step 1 copies it back,
     * undoing every gardener taken so far.
     */
    public int idleSnapshot[];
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
     * Count owned per seed, parallel to flowerNames. A seed is taken when confirmed in step 0 and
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
    public int idleGardeners[];
    /**
     * Weight per gardener type. rollResting sums these for one plot's four slots.
     */
    public byte chances[];
    public int gardenerWages[]; // 花匠费用
    /**
     * Passed to applyBonus when a raise exceeds the threshold.
     */
    /**
     * Number of plot rows deductWages charges for. It is also the row the planner writes into.
     */
    public short plotCount;
    /**
     * Set to 11 when a seed is found or the planner is cancelled, and to 0 when nothing is
     * available.
     */
    public byte hintTimer;

    /**
     * Management screen. The left and right keys (-3/-4) pick one of four gardener types, and
     * up/down (-2/-1) pick a menu row. Confirm opens a dialog where amount is stepped and then
     * applied as a dismissal or a wage change.
     */
    public void drawManagement(Graphics g) {
        resetClip(g);
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMapName, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawString("\u82B1\u5320\u7BA1\u7406", screenWidth >> 1, 3, 17);
        drawArrows(g, false, screenWidth / 2, screenHeight / 2 - 30, 120);
        drawGrid(g, screenWidth / 2 - 20, screenHeight / 2 - 60, 1, 1, 40, 60);
        // A 36x56 clip shows one frame of the imgFarmer strip. With selectedGardener 2 the image is
        // shifted 72 pixels left, so that frame falls inside the clip.
        g.setClip(screenWidth / 2 - 18, (screenHeight / 2 - 30) - 28, 36, 56);
        g.drawImage(imgFarmer, (screenWidth / 2 - 18) - 36 * selectedGardener, (screenHeight / 2 - 30) - 28, 20);
        // The dialog is painted in the same frame that the key is handled, so a change made below
        // shows on the next redraw.
        if (dialogMode == 1) {
            // Count mode: the arrows are charWidth*2 apart because the number stays small. Wage
            // mode uses charWidth*4.
            if (actionMode == 0) {
                g.setColor(0);
                resetClip(g);
                g.drawString("\u5F53\u524D\u82B1\u5320\u6570\u91CF\uFF1A" + idleGardeners[selectedGardener], screenWidth / 2, screenHeight / 2 + 6, 17);
                drawArrows(g, false, screenWidth / 2, screenHeight / 2 + 6 + lineHeight * 2, charWidth * 2);
                g.drawString(String.valueOf(amount), screenWidth / 2, (screenHeight / 2 + 6 + lineHeight * 2) - lineHeight / 2, 17);
                drawLabel(g, screenWidth / 2 - (imgBottom.getWidth() >> 1), screenHeight / 2 + 6 + lineHeight * 3, "\u786E\u5B9A");
                drawScrollingText(g, dismissHint, 0, screenHeight - 30, screenWidth, 30);
            } else {
                g.setColor(0);
                resetClip(g);
                g.drawString("\u5F53\u524D\u82B1\u5320\u85AA\u6C34\uFF1A" + gardenerWages[selectedGardener], screenWidth / 2, screenHeight / 2 + 6, 17);
                drawArrows(g, false, screenWidth / 2, screenHeight / 2 + 6 + lineHeight * 2, charWidth * 4);
                g.drawString(String.valueOf(amount), screenWidth / 2, (screenHeight / 2 + 6 + lineHeight * 2) - lineHeight / 2, 17);
                drawLabel(g, screenWidth / 2 - (imgBottom.getWidth() >> 1), screenHeight / 2 + 6 + lineHeight * 3, "\u786E\u5B9A");
            }
        } else if (dialogMode == 0) {
            // Highlight bar moves one lineHeight per menu row, because actionMode is 0 or 1.
            drawTiledImage(g, screenWidth / 2 - charWidth * 2, screenHeight / 2 + 6 + lineHeight * actionMode, charWidth * 4, lineHeight, 0);
            g.setColor(0);
            g.drawString("\u89E3\u96C7", screenWidth / 2, screenHeight / 2 + 6, 17);
            g.drawString("\u85AA\u6C34", screenWidth / 2, screenHeight / 2 + 6 + lineHeight, 17);
        }
        if (dialogMode == 0) {
            switch (pendingKey) {
                // Back key on the menu only requests exit. It leaves selectedGardener and actionMode as
                // they are for the next visit.
                case -7:
                    boxState = 1;
                    pendingKey = 999;
                    break;

                // Left and right wrap across the four types. Stepping right from 3 gives 0, and
                // stepping left from 0 gives 3.
                case -4:
                    selectedGardener++;
                    if (selectedGardener > 3)
                        selectedGardener = 0;
                    break;

                case -3:
                    selectedGardener--;
                    if (selectedGardener < 0)
                        selectedGardener = 3;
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

                case Canvas.KEY_NUM5:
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
                // idleGardeners[selectedGardener] = 3, a fourth press keeps amount at 3. Wage mode has no
                // upper bound here.
                case -4:
                    amount++;
                    if (actionMode == 0 && amount > idleGardeners[selectedGardener])
                        amount = idleGardeners[selectedGardener];
                    break;

                // In count mode the floor is 0. In wage mode the floor is minus the current wage:
                // with a wage of 200, amount stops at -200, so the wage cannot drop below 0.
                case -3:
                    amount--;
                    if (actionMode == 0) {
                        if (amount < 0)
                            amount = 0;
                    } else if (Math.abs(amount) > gardenerWages[selectedGardener])
                        amount = -gardenerWages[selectedGardener];
                    break;

                // Count mode removes amount gardeners and charges amount times the wage. For
                // example, 3 gardeners at 200 with amount 2 leaves 1 gardener and takes 400 from
                // money.
                case Canvas.KEY_NUM5:
                    if (actionMode == 0) {
                        idleGardeners[selectedGardener] -= amount;
                        applyWageChange(selectedGardener, amount);
                    } else {
                        // A raise larger than one fortieth of the current wage (over 10 when the
                        // wage is 400) calls applyBonus on the first slide effect before the wage
                        // is updated.
                        if (amount > gardenerWages[selectedGardener] / 40)
                            events[0].applyBonus(month);
                        gardenerWages[selectedGardener] += amount;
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
        money = money - gardenerWages[p] * c;
    }

    /**
     * Charges one round of wages. Idle gardeners of each type cost count times wage. Each of the
     * four slots of every planted row costs that type's wage once. For example, 2 idle of type 0
     * at 100 plus one row assigned {0,0,1,1} with type 1 at 150 costs 200 + 100+100+150+150 = 700.
     */
    public void deductWages() {
        for (int i = 0; i < 4; i++) {
            money -= gardenerWages[i] * idleGardeners[i];
        }
        for (int i = 0; i < buildingCount; i++) {
            for (int j = 0; j < 4; j++) {
                // Assumes every slot in the first buildingCount rows holds a type 0 to 3. A -1 left by
                // a cancelled planner would fail the array lookup.
                money -= gardenerWages[assignments[i][j]];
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
            g.drawImage(imgUpDown, x - 4 - 9, y - sz / 2 - 5, 20);
            g.setClip(x - 4, y + sz / 2, 9, 5);
            g.drawImage(imgUpDown, x - 4, y + sz / 2, 20);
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
        if (resting) {
            g.drawImage(imgRestW, screenWidth >> 1, screenHeight >> 1, 3);
            drawLabel(g, screenWidth / 2 - (imgBottom.getWidth() >> 1), screenHeight / 2 + imgRestW.getHeight() / 2, "\u8BAD\u65A5");
        } else {
            // Advances the two-frame drummer animation. The pre-increment means the first drawn
            // value is 1.
            workFrame = (byte) (++workFrame % 6);
            // The clip is 50x56. The second frame starts 51 pixels to the right in imgWorkW, so
            // drawing 51 pixels further left brings it into the clip.
            g.setClip(screenWidth / 2 - imgWorkW.getWidth() / 4, screenHeight / 2 - imgWorkW.getHeight() / 2, 50, 56);
            if (workFrame < 3) {
                g.drawImage(imgWorkW, screenWidth / 2 - imgWorkW.getWidth() / 4, screenHeight / 2 - imgWorkW.getHeight() / 2, 20);
            } else {
                g.drawImage(imgWorkW, (screenWidth / 2 - imgWorkW.getWidth() / 4) - 51, screenHeight / 2 - imgWorkW.getHeight() / 2, 20);
            }
            resetClip(g);
            drawLabel(g, screenWidth / 2 - (imgBottom.getWidth() >> 1), screenHeight / 2 + imgWorkW.getHeight() / 2, "\u9F13\u52B1");
        }
        if (resting)
            switch (pendingKey) {
                // messages must hold at least two entries. Index 0 is used when the frame picture
                // was showing and index 1 when the drummer was.
                case Canvas.KEY_NUM5:
                    resting = false;
                    gardenerReply = 0;
                    animTick = 0;
                    addEffect(5, screenWidth / 2, screenHeight >> 1, 0, 0, 0, gardenerReplies[gardenerReply]);
                    break;
                default:
                    break;
            }
        else
            switch (pendingKey) {
                case Canvas.KEY_NUM5:
                    resting = false;
                    gardenerReply = 1;
                    animTick = 0;
                    addEffect(5, screenWidth / 2, screenHeight >> 1, 0, 0, 0, gardenerReplies[gardenerReply]);
                    break;
                default:
                    break;
            }
        // Back is handled after confirm. animTick is pushed to 11, the same value the counter
        // settles at.
        switch (pendingKey) {
            case -7:
                boxState = 1;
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
     * random value in 0 to 499. A sum of 120 sets resting on roughly 120 of 500 draws, and a
     * sum of 500 or more always sets it.
     */
    private void rollResting() {
        int sum = 0;
        for (int j = 0; j < 4; j++) {
            sum += chances[assignments[currentPlot][j]];
        }
        // Math.abs is needed because Random.nextInt can be negative, which makes the remainder
        // negative too.
        if (sum > Math.abs(random.nextInt() % 500)) {
            resting = true;
        } else {
            resting = false;
        }
    }

    /**
     * Warehouse screen: a two-column grid listing flower names beside the values of flowersHeld, with
     * list arrows whose layout depends on cursorRow. The back key is the only input.
     */
    public void drawWarehouse(Graphics g) {
        resetClip(g);
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMapName, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawString("\u4ED3\u5E93", screenWidth >> 1, 3, 17);
        int startX = screenWidth / 2 - 50;
        int startY = 24;
        int cols = 6;
        int rows = 2;
        int cellW = 50;
        int cellH = 20;
        drawGrid(g, startX, startY, cols, rows, cellW, cellH);
        g.drawString("\u79CD\u5B50", startX + 25, startY + 2, 17);
        g.drawString("\u6301\u6709\u91CF", startX + 75, startY + 2, 17);
        drawNamePair(g, "", "", true);
        // drawTable gets the row count from flowerNames. The y it returns is the top where both text
        // columns start, so names and values stay aligned row by row.
        int y = drawTable(g, startY + cellH, flowerNames.length, cols - 1, startX, startY + cellH, cellW * rows, cellH * (cols - 1), cellH);
        drawStrings(g, flowerNames, startX + 2, y + 2, cellH);
        // flowersHeld goes through toStringArray first because drawStrings takes strings.
        drawStrings(g, toStringArray(flowersHeld), startX + cellW + 2, y + 2, cellH);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Below 4, the down arrow sits at row cursorRow. From 4 on, a cursor is drawn at the fixed
        // row 4 instead.
        if (cursorRow < cols - 2) {
            g.drawImage(imgDown, 26, 128, 20);
            g.drawImage(imgPoint, 30, startY + cellH + cellH * cursorRow, 20);
        } else {
            g.drawImage(imgUp, 26, 50, 20);
            drawCursor(g, 30, startY + cellH + cellH * (cols - 2));
        }
        switch (pendingKey) {
            case -7:
                // Leaving resets cursorRow, so the next visit starts from the first layout.
                cursorRow = 0;
                boxState = 1;
                break;
            default:
                break;
        }
        pendingKey = 888;
    }

    /**
     * Draws the two backgrounds with the home overlay and waits only for the back key.
     */
    public void drawInbox(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMapName, 0, 0, 20);
        paintInbox(g, false);
        switch (pendingKey) {
            case -7:
                boxState = 1;
                break;
            default:
                break;
        }
        pendingKey = 888;
    }

    /**
     * Sets highlightSeed to the first seed with a positive count and hintTimer to 11. If no count
     * is positive, the else branch leaves -1 and 0. An empty flowerNames leaves both unchanged.
     */
    private void findFirstSeed() {
        for (byte j = 0; j < flowerNames.length; j++)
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
     * fills four gardener slots of row buildingCount from the idle pools. Cancelling or running out of
     * gardeners in step 1 rolls back both the seed and the gardener counts.
     */
    public void drawPlanner(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (plannerStep) {
            case 0:
                if (dirty)
                    findFirstSeed();
                // With no seed available, the planner shows an effect, sets chosenSeed to -1 and
                // exits at once. pendingKey is set to a value no case handles, so the triggering
                // key is dropped.
                if (highlightSeed == -1) {
                    addEffect(5, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, "\u6CA1\u6709\u8DB3\u591F\u7684\u79CD\u5B50\uFF01");
                    boxState = 1;
                    chosenSeed = -1;
                    nextScreenState = 0;
                    pendingKey = 8888;
                    return;
                }
                drawPanel(g, 20, 20, screenWidth - 40, screenHeight - 20 - 60, 16777164, true);
                g.setColor(0x621c01);
                g.drawString(flowerNames[highlightSeed] + "(" + seedOwned[highlightSeed] + ")", screenWidth >> 1, 34, 17);
                g.setClip(35, 44 + lineHeight + 4, 5, 9);
                g.drawImage(arrowRight, 35, 44 + lineHeight + 4, 20);
                g.setClip(screenWidth - 35 - 5, 48 + lineHeight, 5, 9);
                g.drawImage(arrowRight, screenWidth - 40, 48 + lineHeight - 9, 20);
                g.setClip(screenWidth / 2 - 7, 46 + lineHeight, 15, 15);
                // Seed icons sit 16 pixels apart in imgPlant. Only the 15x15 clip of the
                // highlighted one shows.
                g.drawImage(imgPlant, screenWidth / 2 - 7 - 16 * highlightSeed, 46 + lineHeight, 20);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("\u9700\u89814\u4E2A\u82B1\u5320", screenWidth >> 1, 46 + lineHeight + 15 + 10, 17);
                g.drawImage(imgBottom, screenWidth >> 1, 46 + lineHeight * 2 + 15 + 16, 17);
                g.drawString("\u4E0B\u4E00\u6B65", screenWidth >> 1, 46 + lineHeight * 2 + 15 + 16 + 2, 17);
                drawNamePair(g, "", "", true);
                switch (pendingKey) {
                    case -7:
                        boxState = 1;
                        chosenSeed = -1;
                        hintTimer = 11;
                        break;
                    // Moves right and then skips seeds with no stock, giving up after
                    // flowerNames.length steps. With counts {0,2,0,5} and the cursor at 1, one press
                    // lands on 3.
                    case -4:
                        if (highlightSeed != -1) {
                            highlightSeed++;
                            if (highlightSeed > flowerNames.length - 1)
                                highlightSeed = 0;
                            int k1 = 0;
                            for (; k1 < flowerNames.length && seedOwned[highlightSeed] <= 0; k1++) {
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
                                highlightSeed = (byte) (flowerNames.length - 1);
                            int l1 = 0;
                            for (; l1 < flowerNames.length; l1++) {
                                if (seedOwned[highlightSeed] <= 0)
                                    highlightSeed--;
                                if (highlightSeed < 0)
                                    highlightSeed = 9;
                            }

                        }
                        break;
                    // Confirming takes one seed before any gardener is placed. It also snapshots
                    // idleGardeners so that step 1 can undo partial assignments.
                    case Canvas.KEY_NUM5:
                        if (highlightSeed != -1) {
                            chosenSeed = highlightSeed;
                            plannerStep = 1;
                            seedOwned[highlightSeed]--;
                            for (int i1 = 0; i1 < 4; i1++) {
                                idleSnapshot[i1] = idleGardeners[i1];
                            }

                            gardenerDirty = true;
                        } else {
                            boxState = 1;
                            hintTimer = 11;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 1:
                drawPanel(g, 20, 20, screenWidth - 40, screenHeight - 20 - 30, 16777164, true);
                g.setColor(0x621c01);
                g.drawString("\u8BF7\u8BBE\u7F6E\u56DB\u4F4D\u82B1\u5320", screenWidth >> 1, 25, 17);
                drawRoundBox(g, 0x621c01, screenWidth / 2 - 36, 25 + lineHeight, 36, 56);
                drawRoundBox(g, 0x621c01, screenWidth / 2, 25 + lineHeight, 36, 56);
                drawRoundBox(g, 0x621c01, screenWidth / 2 - 36, 25 + lineHeight + 57, 36, 56);
                drawRoundBox(g, 0x621c01, screenWidth / 2, 25 + lineHeight + 57, 36, 56);
                // Runs once after each assignment or after entering step 1. It offers the first
                // gardener type still available, or -1 with a warning effect when none are left.
                if (gardenerDirty) {
                    for (byte j1 = 0; j1 < 4; j1++) {
                        if (idleGardeners[j1] > 0) {
                            gardenerCursor = j1;
                            break;
                        } else {
                            gardenerCursor = -1;
                        }
                    }

                    gardenerDirty = false;
                    if (gardenerCursor == -1)
                        addEffect(5, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, "\u6CA1\u6709\u8DB3\u591F\u7684\u82B1\u5320\uFF01");
                }
                // The pre-increment keeps blinkTick2 cycling 1 to 5 and 0. It resets to 0 after
                // each placement, so the new slot starts visible.
                blinkTick2 = (byte) (++blinkTick2 % 6);
                // Previews the offered type in the active slot. Slots are 36x56, laid out two by
                // two around the screen centre, with the lower row 57 pixels down.
                switch (gardenerSlot) {
                    case 0:
                        // Same strip technique as the management screen: 36 pixels per gardener
                        // type in imgFarmer.
                        g.setClip(screenWidth / 2 - 36, 25 + lineHeight, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 - 36 * gardenerCursor, 25 + lineHeight, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, screenWidth / 2 - 36, 25 + lineHeight, 36, 56);
                            g.setClip(screenWidth / 2 - 36 + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 36 + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(screenWidth / 2 - 6, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 6, (25 + lineHeight + 56 - 10) - 9, 20);
                        } else {
                            g.setClip((screenWidth / 2 - 36 + 1) + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, (screenWidth / 2 - 36 + 1) + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(screenWidth / 2 - 6 - 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 6 - 1, (25 + lineHeight + 56 - 10) - 9, 20);
                        }
                        break;
                    case 1:
                        g.setClip(screenWidth / 2, 25 + lineHeight, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 * gardenerCursor, 25 + lineHeight, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, screenWidth / 2, 25 + lineHeight, 36, 56);
                            g.setClip(screenWidth / 2 + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(screenWidth / 2 + 36 - 6, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 36 - 6, (25 + lineHeight + 56 - 10) - 9, 20);
                        } else {
                            g.setClip((screenWidth / 2 + 1) + 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, (screenWidth / 2 + 1) + 1, 25 + lineHeight + 56 - 10, 20);
                            g.setClip(screenWidth / 2 + 36 - 6 - 1, 25 + lineHeight + 56 - 10, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 36 - 6 - 1, (25 + lineHeight + 56 - 10) - 9, 20);
                        }
                        break;
                    case 2:
                        g.setClip(screenWidth / 2 - 36, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 - 36 * gardenerCursor, 25 + lineHeight + 57, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, screenWidth / 2 - 36, 25 + lineHeight + 57, 36, 56);
                            g.setClip(screenWidth / 2 - 36 + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 36 + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(screenWidth / 2 - 6, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 6, (82 + lineHeight - 10 - 9) + 56, 20);
                        } else {
                            g.setClip((screenWidth / 2 - 36 + 1) + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, (screenWidth / 2 - 36 + 1) + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(screenWidth / 2 - 6 - 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 - 6 - 1, (82 + lineHeight - 10 - 9) + 56, 20);
                        }
                        break;
                    case 3:
                        g.setClip(screenWidth / 2, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 * gardenerCursor, 25 + lineHeight + 57, 20);
                        resetClip(g);
                        if (blinkTick2 < 3) {
                            drawRoundBox(g, 0xff0000, screenWidth / 2, 25 + lineHeight + 57, 36, 56);
                            g.setClip(screenWidth / 2 + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(screenWidth / 2 + 36 - 6, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 36 - 6, (82 + lineHeight - 10 + 56) - 9, 20);
                        } else {
                            g.setClip((screenWidth / 2 + 1) + 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, (screenWidth / 2 + 1) + 1, 82 + lineHeight - 10 + 56, 20);
                            g.setClip(screenWidth / 2 + 36 - 6 - 1, 82 + lineHeight - 10 + 56, 5, 9);
                            g.drawImage(arrowRight, screenWidth / 2 + 36 - 6 - 1, (82 + lineHeight - 10 + 56) - 9, 20);
                        }
                        break;
                    default:
                        break;
                }
                // slots already filled are drawn too: the cases fall through
                switch (gardenerSlot) {
                    case 3:
                        g.setClip(screenWidth / 2, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 * assignments[buildingCount][3], 25 + lineHeight + 57, 20);
                    case 2:
                        g.setClip(screenWidth / 2 - 36, 25 + lineHeight + 57, 36, 56);
                        g.drawImage(imgFarmer, (screenWidth / 2 - 36) - 36 * assignments[buildingCount][2], 25 + lineHeight + 57, 20);
                    case 1:
                        g.setClip(screenWidth / 2, 25 + lineHeight, 36, 56);
                        g.drawImage(imgFarmer, screenWidth / 2 - 36 * assignments[buildingCount][1], 25 + lineHeight, 20);
                    case 0:
                        g.setClip(screenWidth / 2 - 36, 25 + lineHeight, 36, 56);
                        g.drawImage(imgFarmer, (screenWidth / 2 - 36) - 36 * assignments[buildingCount][0], 25 + lineHeight, 20);
                        break;
                    default:
                        break;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                // hintTimer is zeroed whenever no gardener can be offered.
                if (gardenerCursor == -1)
                    hintTimer = 0;
                g.setColor(0x621c01);
                drawLabel(g, screenWidth / 2 - (imgBottom.getWidth() >> 1), 164, "\u786E\u5B9A");
                switch (pendingKey) {
                    // Back undoes the whole planting. The row is cleared to -1, gardener counts
                    // come back from the snapshot, the seed is returned and the flow goes back to
                    // step 0.
                    case -7:
                        for (int j2 = 0; j2 < 4; j2++) {
                            assignments[buildingCount][j2] = -1;
                            idleGardeners[j2] = idleSnapshot[j2];
                        }

                        plannerStep = 0;
                        gardenerSlot = 0;
                        seedOwned[highlightSeed]++;
                        break;
                    // Right steps through the four types while skipping empty pools. Each loop
                    // pass advances at most once and wraps past 3 to 0.
                    case -4:
                        if (gardenerCursor != -1) {
                            gardenerCursor++;
                            if (gardenerCursor > 3)
                                gardenerCursor = 0;
                            int k2 = 0;
                            for (; k2 < 4; k2++) {
                                if (idleGardeners[gardenerCursor] <= 0)
                                    gardenerCursor++;
                                if (gardenerCursor > 3)
                                    gardenerCursor = 0;
                            }

                        }
                        break;
                    // Left mirrors right: it steps down past empty pools and wraps below 0 to 3.
                    case -3:
                        if (gardenerCursor != -1) {
                            gardenerCursor--;
                            if (gardenerCursor < 0)
                                gardenerCursor = 3;
                            int l2 = 0;
                            for (; l2 < 4; l2++) {
                                if (idleGardeners[gardenerCursor] <= 0)
                                    gardenerCursor--;
                                if (gardenerCursor < 0)
                                    gardenerCursor = 3;
                            }

                        }
                        break;
                    case Canvas.KEY_NUM5:
                        // Confirming with nothing to offer takes the same rollback path as the
                        // back key.
                        if (gardenerCursor == -1) {
                            for (int i3 = 0; i3 < 4; i3++) {
                                assignments[buildingCount][i3] = -1;
                                idleGardeners[i3] = idleSnapshot[i3];
                            }

                            plannerStep = 0;
                            gardenerSlot = 0;
                            seedOwned[highlightSeed]++;
                        } else {
                            // Records the type, removes one idle gardener of that type and moves
                            // to the next slot. gardenerDirty makes the next frame re-pick an
                            // available type, since this one may now be empty.
                            assignments[buildingCount][gardenerSlot] = gardenerCursor;
                            idleGardeners[gardenerCursor]--;
                            gardenerSlot++;
                            blinkTick2 = 0;
                            gardenerDirty = true;
                            // After the fourth slot, gardenerSlot passes 3, and the planner resets
                            // its step counters and requests exit. The seed stays consumed and the
                            // row keeps its four types.
                            if (gardenerSlot > 3) {
                                // The plot is built on the cursor tile with the chosen seed.
                                plotX[buildingCount] = (byte) cursorTileX;
                                plotY[buildingCount] = (byte) cursorTileY;
                                plotFlower[buildingCount] = chosenSeed;
                                plotGrowth[buildingCount] = 0;
                                plotGrowthMonths[buildingCount] = (byte) Integer.parseInt(flowerGrowthMonths[chosenSeed]);
                                plotYield[buildingCount] = 50;
                                buildingCount++;
                                chosenSeed = -1;
                                nextScreenState = 0;
                                plannerStep = 0;
                                boxState = 1;
                                gardenerSlot = 0;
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
    /**
     * Starts at 50000 and may go below zero, in which case drawSeedShop draws debtIcon followed by
     * the absolute value.
     */
    public Image hornerImage;
    public Image gradeImage;
    /**
     * drawPlots grows plots only while this is 2.
     */
    /**
     * Plots grow only while this is 0, 3 or 4, and harvest only while it is 0; drawMarket sets it
     * to 100 on confirm.
     */
    /**
     * Key code waiting to be handled: -1 and -2 move the list cursor, -3 and -4 step the market
     * selection, -7 sets boxState and 53 confirms. Handlers replace it with 88, 99 or 888 so it is
     * not handled twice.
     */
    /**
     * Number of rows in typeMap; cols is the number of columns, and a cell holding 2 counts as
     * one plot slot.
     */
    public short mapWidth = 0;
    public short cols = 0;
    /**
     * Pixel offsets subtracted from plot positions only while getMoveStatus() is neither 0 nor 2.
     */
    public byte moveOffsetX = 0;
    public byte moveOffsetY = 0;
    /**
     * Indexed [item][month 0..11][market]; refreshPrices stores each market's stock for the
     * current month here.
     */
    /**
     * Per-plot growth counter, compared with plotGrowthMonths*30 and plotGrowthMonths*60 to pick the
     * drawn stage and to trigger the harvest.
     */
    public int[] plotGrowth;
    /**
     * Per-plot harvest value; harvestPlot may lower it before it is added to flowersHeld.
     */
    public short[] plotYield;
    /**
     * Per-plot crop index into flowersHeld and sprite column; -1 marks an empty slot.
     */
    public byte[] plotFlower;
    public byte[] plotGrowthMonths;
    /**
     * Four gardener indices per plot, used to index chances and idleGardeners; -1 marks an empty
     * slot.
     */
    public int scrollX;
    public int gardenCount;
    public String[] flowerGrowthMonths;
    public byte animFrame3;
    public byte marketIndex;
    public int[][] flowerPrices;
    public int[] flowersHeld;
    public int[] transportFees;
    /**
     * Base price per item; refreshPrices derives a market price as 100*base/stock, so a stock of
     * 100 gives exactly the base price.
     */
    public static final int[] basePrices = {256, 230, 263, 278, 250, 282, 290, 233, 290, 200};
    public Tile[] events;
    /**
     * Pool of free gardeners per type; removePlot returns a plot's gardeners here.
     */
    /**
     * Per-gardener weight out of 500 used by harvestPlot as the chance of a yield penalty.
     */
    public int[] gardenerHireCost;
    public byte cropYield;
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

    /**
     * Sizes every plot array to the number of typeMap cells equal to 2, so three such cells give
     * arrays of length 3. All slots start empty, and the old arrays are dropped, so existing plots
     * are lost.
     */
    public void initPlotArrays() {
        plotX = null;
        plotY = null;
        plotGrowth = null;
        plotYield = null;
        plotFlower = null;
        plotGrowthMonths = null;
        assignments = null;
        int plotCount = 0;

        int index;
        for (index = 0; index < this.mapWidth; ++index) {
            for (int col = 0; col < this.mapHeight; ++col) {
                if (this.typeMap[index][col] == 2) {
                    ++plotCount;
                }
            }
        }

        this.plotX = new byte[plotCount];
        this.plotY = new byte[plotCount];
        this.plotGrowth = new int[plotCount];
        this.plotYield = new short[plotCount];
        this.plotFlower = new byte[plotCount];
        this.plotGrowthMonths = new byte[plotCount];
        // Array length is the plot capacity; buildingCount must never exceed it.
        this.assignments = new byte[plotCount][4];

        for (index = 0; index < plotCount; ++index) {
            this.plotX[index] = 0;
            this.plotY[index] = 0;
            this.plotGrowth[index] = 0;
            this.plotYield[index] = 0;
            this.plotFlower[index] = -1;
            this.plotGrowthMonths[index] = 0;

            for (int slot = 0; slot < 4; ++slot) {
                this.assignments[index][slot] = -1;
            }
        }
    }

    /**
     * Sums the chance weights of the plot's four gardeners and compares the sum with a random
     * 0..499. A sum of 100 therefore cuts the yield by 8 about one time in five. The final yield
     * is then added to flowersHeld for the plot's crop. This assumes every slot holds an index
     * into chances.
     */
    public void harvestPlot(int plot) {
        int chanceSum = 0;

        for (int slot = 0; slot < 4; ++slot) {
            chanceSum += this.chances[this.assignments[plot][slot]];
        }

        if (chanceSum > Math.abs(random.nextInt() % 500)) {
            this.plotYield[plot] -= 8;
        }

        // A yield driven below zero, such as 5 becoming -3, is replaced by a random value from 0
        // to 9.
        if (this.plotYield[plot] < 0) {
            this.plotYield[plot] = (short) Math.abs(random.nextInt() % 10);
        }

        this.flowersHeld[this.plotFlower[plot]] += this.plotYield[plot];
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

            g.drawString(line, x, bottom - 16 + lineNumber * 16 - this.gardenCount, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Moves the last plot into the freed slot and returns its gardeners to the pool.
    private void removePlot(int plot) {
        // Overwrites the freed slot with the last live plot. When plot is already the last one, it
        // copies onto itself.
        this.plotFlower[plot] = this.plotFlower[this.buildingCount - 1];
        this.plotX[plot] = this.plotX[this.buildingCount - 1];
        this.plotY[plot] = this.plotY[this.buildingCount - 1];
        this.plotGrowth[plot] = this.plotGrowth[this.buildingCount - 1];
        this.plotYield[plot] = this.plotYield[this.buildingCount - 1];
        this.plotGrowthMonths[plot] = this.plotGrowthMonths[this.buildingCount - 1];

        for (int slot = 0; slot < 4; ++slot) {
            // Returns the removed plot's gardeners to their pools before its slots are
            // overwritten; reversing these two steps would credit the moved plot's gardeners
            // instead.
            ++this.idleGardeners[this.assignments[plot][slot]];
            this.assignments[plot][slot] = this.assignments[this.buildingCount - 1][slot];
            // Clears the vacated last row so that a plot built there later starts with no
            // gardeners.
            this.assignments[this.buildingCount - 1][slot] = -1;
        }

        // Shrinking the count keeps live plots contiguous at indices 0..buildingCount-1.
        --this.buildingCount;
    }

    /**
     * Places each plot on a 16 px grid relative to the camera; plotX 5 with moveTileX 2 gives x
     * = (5-2-1)*16 = 32. The plot shows imgPlant below plotGrowthMonths*30 growth and imgPlant0
     * below *60, and is harvested beyond that.
     */
    public void drawPlots(Graphics g) {
        int plotScreenX = 0;
        int plotScreenY = 0;

        for (int plot = 0; plot < this.buildingCount; ++plot) {
            if (getMoveStatus() != 0 && getMoveStatus() != 2) {
                plotScreenX = (plotX[plot] - moveTileX - 1) * 16 - moveOffsetInX;
                plotScreenY = (plotY[plot] - moveTileY - 1) * 16 - moveOffsetInY;
            } else {
                plotScreenX = (plotX[plot] - moveTileX - 1) * 16;
                plotScreenY = (plotY[plot] - moveTileY - 1) * 16;
            }

            if (this.plotGrowth[plot] < this.plotGrowthMonths[plot] * 30) {
                g.setClip(plotScreenX, plotScreenY, 16, 16);
                // The image is shifted left by 16*plotFlower inside a 16x16 clip, which selects one
                // sprite column; crop 3 draws the strip 48 px left.
                g.drawImage(imgPlant, plotScreenX - 16 * plotFlower[plot], plotScreenY, 20);
            } else if (this.plotGrowth[plot] < this.plotGrowthMonths[plot] * 60) {
                g.setClip(plotScreenX, plotScreenY, 16, 16);
                g.drawImage(imgPlant0, plotScreenX - 16 * plotFlower[plot], plotScreenY, 20);
            } else if (this.plotGrowth[plot] >= this.plotGrowthMonths[plot] * 60 && !this.paused && this.nextScreenState == 0
                    && this.plotFlower[plot] != -1) {
                // The harvested value is read before removePlot, because removal overwrites this
                // index with the last plot. The growth step below then applies to the plot moved
                // in, which is not drawn this frame.
                harvestPlot(plot);
                this.plotFlower[plot] = -1;
                short harvested = this.plotYield[plot];
                removePlot(plot);
                this.addEffect(5, plotScreenX, plotScreenY, 0, 0, 0, "+" + harvested);
            }

            // Growth advances only on the game screen while not paused and the next state is 0, 3
            // or 4.
            if (!this.paused && gameState == 2
                    && (nextScreenState == 0 || nextScreenState == 3 || nextScreenState == 4)) {
                this.plotGrowth[plot] += growthStep;
                // Rounds growth up to a multiple of growthStep: with a step of 3, 7 becomes 10 and
                // then 12. The step must be nonzero here, since % by zero throws
                // ArithmeticException.
                if (this.plotGrowth[plot] % growthStep != 0) {
                    this.plotGrowth[plot] += growthStep - this.plotGrowth[plot] % growthStep;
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
        g.drawImage(this.imgBackground, 0, 0, 20);

        g.drawImage(this.imgMapName, 0, 0, 20);
        g.drawImage(this.imgMoney, screenWidth - 50, 4, 20);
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
        g.drawImage(this.imgGread, left + 2 * cellWidth + 20, top + 2, 17);
        // drawTable handles up and down and returns the y where the list starts, moved up once the
        // cursor goes past the visible rows.
        int listY = this.drawTable(g, top + cellHeight, this.flowerNames.length, rows - 1, left, top + cellHeight,
                cellWidth * columns, cellHeight * (rows - 1), cellHeight);
        this.drawStrings(g, this.flowerNames, left + 2, listY + 2, cellHeight);
        this.drawStrings(g, this.flowerGrowthMonths, left + cellWidth + 2, listY + 2, cellHeight);
        this.drawStrings(g, this.toStringArray(seedOwned), left + 2 * cellWidth + 2, listY + 2, cellHeight);
        this.resetClip(g);
        this.drawLabel(g, (screenWidth >> 1) - this.imgBottom.getWidth() / 2, screenHeight - 23, "\u8d2d\u4e70");
        // For cursor rows 0 to 4 the marker follows the row at top+20+20*cursorRow. From row 5 on,
        // the list scrolls instead and an animated marker stays pinned at the last visible row.
        if (this.cursorRow < rows - 2) {
            g.drawImage(this.imgDown, 10, 148, 20);
            g.drawImage(this.imgPoint, 10, top + 20 + 20 * this.cursorRow, 20);
        } else {
            g.drawImage(this.imgUp, 10, 50, 20);
            this.drawCursor(g, left - 10, top + cellHeight + cellHeight * (rows - 2));
        }

        switch (this.pendingKey) {
            case -7:
                this.boxState = 1;
                break;
            // Buying adds one to the count and subtracts the price parsed from flowerGrowthMonths. An
            // entry that is not numeric throws NumberFormatException, and money is allowed to go
            // negative.
            case Canvas.KEY_NUM5:
                ++this.seedOwned[this.cursorRow];
                this.money = (int) (this.money - Long.parseLong(this.flowerGrowthMonths[this.cursorRow]));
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
            g.drawImage(this.imgPoint, x, y, 20);
        } else {
            g.drawImage(this.imgPoint, x, y + 1, 20);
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

        g.drawImage(this.imgMapName, 0, 0, 20);

        g.setColor(16777164);
        g.drawString("\u5e02\u573a", screenWidth >> 1, 3, 17);
        g.drawImage(this.imgMarket, 0, 20, 20);
        switch (this.marketIndex) {
            case 0:
                g.drawImage(this.imgPoint, 10, 39, 20);
                break;
            case 1:
                g.drawImage(this.imgPoint, 20, 151, 20);
                break;
            case 2:
                g.drawImage(this.imgPoint, 117, 29, 20);
                break;
            case 3:
                g.drawImage(this.imgPoint, 135, 119, 20);
                break;
        }
        switch (this.pendingKey) {
            case -7:
                this.boxState = 1;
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
            case Canvas.KEY_NUM5:
                this.nextScreenState = 100;
                this.drawFrame = 0;
        }

        // 99 matches no handler, so the key that was just processed is not handled again.
        this.pendingKey = 99;
    }

    /**
     * Gives each of the four markets the base prices, a stock of 100 per item and a transport fee of 9,
     * 11, 13 or 15. flowerPrices rows need at least ten entries.
     */
    public void initMarkets() {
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

            for (int item = 0; item < this.flowerNames.length; ++item) {
                this.flowerStock[market][item] = 100;
            }

            this.transportFees[market] = 9 + market * 2;
        }

    }

    /**
     * Rebuilds market data, events and history first, then unlocks the first three slots with
     * 50000 assets each. It takes the date from startMonth, startDay and startYear and clears money,
     * plots, stocks and gardener pools.
     */
    public void resetGame() {
        this.initMarkets();
        this.initEvents();
        this.fillHistory();

        for (int slot = 0; slot < 3; ++slot) {
            this.bubblePending[slot] = true;
            this.rivalAssets[slot] = 50000L;
            this.rivalActive[slot] = true;
            this.rivalCrowns[slot] = 0;
        }

        this.month = this.startMonth;
        this.day = this.startDay;
        this.currentYear = this.startYear;
        this.cropYield = 0;
        this.rivalEventMonth = this.month;
        this.crowns = 0;
        this.money = 50000;
        this.messageCount = 0;
        this.buildingCount = 0;
        this.chosenSeed = -1;

        int index;
        for (index = 0; index < flowerNames.length; ++index) {
            this.flowersHeld[index] = 0;
            this.seedOwned[index] = 0;
        }

        for (index = 0; index < 4; ++index) {
            this.idleGardeners[index] = 0;
            // Hiring costs restart at each gardener's base salary.
            this.gardenerWages[index] = this.wageLevels[index];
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
            out.writeByte(this.startDay);
            out.writeByte(this.day);
            out.writeByte(this.startMonth);
            out.writeByte(this.month);
            out.writeInt(this.startYear);
            out.writeInt(this.currentYear);
            out.writeByte(this.crowns);
            out.writeBoolean(this.bubblePending[1]);
            out.writeBoolean(this.bubblePending[2]);
            out.writeByte(this.modeIndex);

            int index;
            for (index = 0; index < 4; ++index) {
                out.writeInt(this.idleGardeners[index]);
            }

            for (index = 0; index < this.flowerNames.length; ++index) {
                out.writeInt(this.flowersHeld[index]);
                out.writeInt(this.seedOwned[index]);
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
                out.writeInt(this.plotGrowth[outer]);
                out.writeByte(this.plotGrowthMonths[outer]);
                out.writeByte(this.plotYield[outer]);
                out.writeByte(this.plotFlower[outer]);
                out.writeByte(this.plotX[outer]);
                out.writeByte(this.plotY[outer]);
            }

            for (outer = 0; outer < 4; ++outer) {
                for (int item = 0; item < this.flowerNames.length; ++item) {
                    out.writeInt(this.flowerStock[outer][item]);
                    out.writeInt(this.flowerPrices[outer][item]);
                }
            }

            for (outer = 0; outer < this.events.length; ++outer) {
                out.writeByte(this.events[outer].level);
                out.writeByte(this.events[outer].maxX);
                out.writeByte(this.events[outer].count);
                out.writeBoolean(this.events[outer].applied);
            }

            for (outer = 0; outer < this.flowerNames.length; ++outer) {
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
     * Sets saveFound to whether the "jier" store holds any record; errors leave it unchanged.
     */
    public void checkSave() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("jier", true);
            if (store.getNumRecords() <= 0) {
                this.saveFound = false;
            } else {
                this.saveFound = true;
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
                this.startDay = in.readByte();
                this.day = in.readByte();
                this.startMonth = in.readByte();
                this.month = in.readByte();
                this.startYear = in.readInt();
                this.currentYear = in.readInt();
                this.crowns = in.readByte();
                this.bubblePending[1] = in.readBoolean();
                this.bubblePending[2] = in.readBoolean();
                this.modeIndex = in.readByte();
                // horner.png is loaded only once and only when modeIndex is 0; a failed load
                // leaves the image null.
                if (this.modeIndex == 0 && this.imgHorner == null) {
                    try {
                        this.imgHorner = Image.createImage("/horner.png");
                    } catch (Exception e) {
                    }
                }

                int index;
                for (index = 0; index < 4; ++index) {
                    this.idleGardeners[index] = in.readInt();
                }

                for (index = 0; index < this.flowerNames.length; ++index) {
                    this.flowersHeld[index] = in.readInt();
                    this.seedOwned[index] = in.readInt();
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
                    this.plotGrowth[outer] = in.readInt();
                    this.plotGrowthMonths[outer] = in.readByte();
                    // Read as a signed byte, so the stored yield ranges from -128 to 127.
                    this.plotYield[outer] = in.readByte();
                    this.plotFlower[outer] = in.readByte();
                    this.plotX[outer] = in.readByte();
                    this.plotY[outer] = in.readByte();
                }

                for (outer = 0; outer < 4; ++outer) {
                    for (int item = 0; item < this.flowerNames.length; ++item) {
                        this.flowerStock[outer][item] = in.readInt();
                        this.flowerPrices[outer][item] = in.readInt();
                    }
                }

                for (outer = 0; outer < this.events.length; ++outer) {
                    this.events[outer].level = in.readByte();
                    this.events[outer].maxX = in.readByte();
                    this.events[outer].count = in.readByte();
                    this.events[outer].applied = in.readBoolean();
                }

                for (outer = 0; outer < this.flowerNames.length; ++outer) {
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

            for (int item = 0; item < this.flowerNames.length; ++item) {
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

        for (int item = 0; item < this.flowerNames.length; ++item) {
            for (int market = 0; market < 4; ++market) {
                // month must be 1 to 12, because it selects history slot month-1.
                this.history[item][this.month - 1][market] = this.flowerStock[market][item];
            }
        }

        // Clears autoSave once prices have been refreshed.
        this.autoSave = false;
    }

/*
 * Holds the state of a flower-trading game on an MIDP Canvas and paints its selling screen.
 * initEvents fills a table of fifteen random events. processEvents walks that table in index
 * order: each Tile tests the current month and day, the eventReady flags mask it, and at most one
 * accepted event is applied per call, scaling plotYield, trimming flowersHeld or changing money.
 * drawSellScreen paints the sell screen for market marketIndex and item marketFlower, then acts on
 * pendingKey, so a key takes effect on the next repaint. events and eventReady need at least
 * fifteen entries, and initEvents must run before processEvents.
 */
    public int dialogX;

    /**
     * Can go negative; drawSellScreen then shows the debt icon with the absolute value.
     */
    /**
     * The amount chosen on the sell screen. Key handling keeps it between 0 and the selected
     * item's flowersHeld entry, and it returns to 0 on an item change or a sale.
     */
    public int quantity;                      // amount to sell



    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * drawSellScreen reads this. The values 888 and 8888 match none of its cases, so writing them
     * marks a key as handled.
     */

    /**
     * Holds one yield per plot, indexes 0 to buildingCount-1. Event damage scales these down
     * by a percentage, truncating toward zero.
     */

    public String[] itemProperties;             // row titles of the sell screen
    /////////////////////////////////////////////////////////////////////////////////////


    /**
     * A confirmed sale adds the sold quantity to the current market's entry.
     */
    /**
     * A confirmed sale subtracts from here, and applyTheft shrinks every entry by event 10's
     * percentage.
     */
    /**
     * A percentage taken off the gross; for example, 15 keeps 85 percent.
     */

    /**
     * initEvents fills fifteen slots. In each Tile, kind selects the kind of effect in
     * processEvents and magnitude its size, either a percentage or thousands of money.
     */
    /**
     * When an event's flag is false, updateEventState forces that event inactive; resetEventFlags
     * sets every flag back to true.
     */
    public boolean[] eventReady;                       // random event flags
    public byte blinkTick;                       // blink counter

    public byte marketFlower = 0;        // flower chosen on the sell screen
    /////////////////////////////////////////////////////////////////////////////////////



    /**
     * Bounds the plotYield loop. Below 5, updateEventState clears every eventReady flag, so no
     * event can stay active.
     */

    /**
     * Fills all fifteen slots, creating a Tile only where a slot is null and otherwise overwriting
     * the existing one, so counters and flags restart. Slots are set out of order, but each index
     * 0 to 14 is set exactly once. By kind they group as: 3 is slot 0, 0 is slots 1 to 5,
     * 30 is slots 6 to 9, 10 is slot 10, and 20 is slots 11 to 14.
     */
    private void initEvents()
    {
        int idx = 0;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 100;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "花匠要求涨工资";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 3;
        events[idx].label = "罢工";
        events[idx].baseLevel = 3;
        // Kind 3 cuts plotYield by magnitude percent, 10 here, and clears applied afterwards.
        events[idx].kind = 3;
        events[idx].magnitude = 10;

        // Slots 1 to 5 are kind 0: each firing cuts plotYield by magnitude percent, 20 for this
        // slot.
        idx = 1;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 6;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "天降大雨，洪水泛滥，花卉受损％20";
        events[idx].applied = false;
        events[idx].maxX = 9;
        events[idx].limit = 2;
        events[idx].label = "受灾";
        events[idx].baseLevel = 2;
        events[idx].kind = 0;
        events[idx].magnitude = 20;

        idx = 2;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 6;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "耗子啃食花卉，作物受损％10";
        events[idx].applied = false;
        events[idx].maxX = 9;
        events[idx].limit = 2;
        events[idx].label = "鼠患";
        events[idx].baseLevel = 2;
        events[idx].kind = 0;
        events[idx].magnitude = 10;

        idx = 3;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 3;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "发生虫害，作物受损％30";
        events[idx].applied = false;
        events[idx].maxX = 10;
        events[idx].limit = 2;
        events[idx].label = "虫害";
        events[idx].baseLevel = 2;
        events[idx].kind = 0;
        events[idx].magnitude = 30;

        idx = 4;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 6;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "干旱，花园缺水灌溉，部分花卉枯萎";
        events[idx].applied = false;
        events[idx].maxX = 10;
        events[idx].limit = 2;
        events[idx].label = "旱灾";
        events[idx].baseLevel = 2;
        events[idx].kind = 0;
        events[idx].magnitude = 5;

        idx = 5;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "冰雹，打坏成熟花苞，花卉损坏％50";
        events[idx].applied = false;
        events[idx].maxX = 2;
        events[idx].limit = 2;
        events[idx].label = "冰雹";
        events[idx].baseLevel = 2;
        events[idx].kind = 0;
        events[idx].magnitude = 50;

        idx = 7;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "错误使用除草剂，毁坏幼苗，花卉损坏％30";
        events[idx].applied = false;
        events[idx].maxX = 2;
        events[idx].limit = 2;
        events[idx].label = "花匠误操作";
        events[idx].baseLevel = 2;
        events[idx].kind = 30;
        events[idx].magnitude = 50;

        idx = 9;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "花园主采用新科技种植花卉，花卉产量上升（同样土地收获作物量比平时增加5%）";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 2;
        events[idx].label = "音乐培育";
        events[idx].baseLevel = 1;
        events[idx].kind = 30;
        events[idx].magnitude = 5;

        // Slots 6 to 9 are kind 30, so while active their chance is shifted by shiftChanceByGardeners
        // before the accept test.
        idx = 6;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "花匠无心工作，产量降低％4";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 2;
        events[idx].label = "无心工作";
        events[idx].baseLevel = 1;
        events[idx].kind = 30;
        events[idx].magnitude = 4;

        idx = 8;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "花匠勤劳耕作，产量增加％5";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 2;
        events[idx].label = "明星员工";
        events[idx].baseLevel = 1;
        events[idx].kind = 30;
        events[idx].magnitude = 5;

        // Kind 10 runs applyTheft, taking magnitude percent, here 5, off every item's sellable
        // amount.
        idx = 10;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "小偷偷盗，损失部分名贵花卉（库存产品损失5%）";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 2;
        events[idx].label = "被盗";
        events[idx].baseLevel = 5;
        events[idx].kind = 10;
        events[idx].magnitude = 5;

        // Kind 20 adds magnitude thousand to money, so 5 here gives 5000.
        idx = 11;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 50;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "花卉获奖“花王之王”，收到奖金-----得到（500金币）";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 2;
        events[idx].label = "花王大赛";
        events[idx].baseLevel = 5;
        events[idx].kind = 20;
        events[idx].magnitude = 5;

        idx = 12;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 10;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "成为优秀青年，获得金币1000";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 1;
        events[idx].label = "优秀青年";
        events[idx].baseLevel = 1;
        events[idx].kind = 20;
        events[idx].magnitude = 1;

        idx = 13;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 10;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "得到政府资金扶持，所有花园得到资金1000金币。";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 3;
        events[idx].label = "政策扶持";
        events[idx].baseLevel = 3;
        events[idx].kind = 20;
        events[idx].magnitude = 1;

        idx = 14;
        if (events[idx] == null) events[idx] = new Tile();
        events[idx].minY = 1;
        events[idx].chance = 10;
        events[idx].level = 1;
        events[idx].maxY = 30;
        events[idx].active = false;
        events[idx].count = 0;
        events[idx].title = "支付政府税收，失去金币2000";
        events[idx].applied = false;
        events[idx].maxX = 12;
        events[idx].limit = 3;
        events[idx].label = "缴税";
        events[idx].baseLevel = 4;
        events[idx].kind = 20;
        // A negative size makes applyBonusReward subtract, so -1 takes 1000 from money.
        events[idx].magnitude = -1;
    }

    /**
     * Shifts the chance of events 6 to 9 by four times the difference between two idleGardeners
     * entries. Events 6 and 8 use entries 0 and 2 with opposite signs, and 7 and 9 use entries 1
     * and 3. For example, idleGardeners[0]=10 and idleGardeners[2]=7 add 12 to event 6 and take 12
     * from event 8. Other indexes are ignored.
     */
    private void shiftChanceByGardeners(int eventIndex)
    {
        switch (eventIndex)
        {
            case 6:
                events[eventIndex].chance += idleGardeners[0] * 4 - idleGardeners[2] * 4;
                break;
            case 7:
                events[eventIndex].chance += idleGardeners[1] * 4 - idleGardeners[3] * 4;
                break;
            case 8:
                events[eventIndex].chance += idleGardeners[2] * 4 - idleGardeners[0] * 4;
                break;
            case 9:
                events[eventIndex].chance += idleGardeners[3] * 4 - idleGardeners[1] * 4;
                break;
        }
    }


    private void applyTheft()
    {
        // The loop is bounded by flowerNames.length, so flowersHeld must be at least that long. For
        // example, 40 becomes 40*95/100 = 38, and 1 becomes 0 because of truncation.
        for (int i = 0; i < flowerNames.length; i++)
        {
            flowersHeld[i] = flowersHeld[i] * (100 - events[10].magnitude) / 100;
        }
    }

    private void applyBonusReward(int eventIndex)
    {
        // Adds magnitude thousand; a negative size subtracts.
        money += events[eventIndex].magnitude * 1000;
    }

    /**
     * Visits events 0 to 14 and stops after the first one that is active and accepted by
     * isAccepted. Events after it are neither tested nor updated in that call. testHit runs before
     * updateEventState, so the eventReady mask overrides whatever testHit set.
     */
    private void processEvents()
    {
        for (int i = 0; i < 15; i++)
        {
            events[i].testHit(month, day);
            updateEventState(i);
            if (!events[i].active) continue;
            // Runs before isAccepted, so an active kind-30 event's chance shifts even when the event
            // is then rejected, and the shifts build up over calls.
            if (events[i].kind == 30) shiftChanceByGardeners(i);
            if (!events[i].isAccepted()) continue;

            // Rises once for each firing that gets past isAccepted.
            events[i].count++;
            switch (events[i].kind)
            {
                case 0:
                    // level becomes baseLevel plus the month and then goes through clampLevel; for
                    // example, baseLevel 2 in month 11 gives 13 before clamping.
                    events[i].level = events[i].baseLevel + month;
                    events[i].clampLevel();
                    reducePlotYields(events[i].magnitude);
                    break;
                case 3:
                    // Kind 3 leaves level unchanged, unlike the other kinds.
                    reducePlotYields(events[i].magnitude);
                    events[i].applied = false;
                    break;
                case 10:
                    applyTheft();
                    events[i].level = events[i].baseLevel + month;
                    events[i].clampLevel();
                    break;
                case 20:
                    applyBonusReward(i);
                    events[i].level = events[i].baseLevel + month;
                    events[i].clampLevel();
                    break;
                case 30:
                    events[i].level = events[i].baseLevel + month;
                    events[i].clampLevel();
                    reducePlotYields(events[i].magnitude);
                    break;
            }
            // The event is reported with its label and title and made inactive, and the loop ends,
            // so at most one event fires per call.
            addMessage(events[i].label, events[i].title);
            events[i].active = false;
            break;
        }
    }


    /**
     * For example, a yield of 250 with reduction 20 becomes 250*80/100 = 200. The product is
     * computed as an int before the cast back to short, and a reduction of 0 leaves yields
     * unchanged.
     */
    private void reducePlotYields(byte reduction)
    {
        for (int i = 0; i < buildingCount; i++)
            plotYield[i] = (short) (plotYield[i] * (100 - reduction) / 100);
    }

    private void checkStartEvents()//每年1月1日重新初始化随机事件
    {
        // The table is refilled only on 1 January of a year greater than startYear.
        if (currentYear > startYear && month == 1 && day == 1)
        {
            initEvents();
        }
    }

    private void resetEventFlags()
    {
        // Sets all fifteen flags only when month is exactly one more than startMonth, for example
        // startMonth 3 in month 4; any other gap leaves the flags as they are.
        if (month - startMonth == 1)
            for (int j = 0; j < 15; j++) eventReady[j] = true;
    }

    private void updateEventState(int eventIndex)
    {
        // With fewer than five buildings every flag is cleared first, so the check below always
        // deactivates the event.
        if (buildingCount < 5)
        {
            for (int i = 0; i < 15; i++)
                eventReady[i] = false;
        }

        if (!eventReady[eventIndex])
            events[eventIndex].active = false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////


    public void drawSellScreen(Graphics g) //出售花卉
    {
        // Paints the sell screen and then acts on pendingKey. The proceeds are computed
        // before the key switch, so a confirmed sale credits exactly the amount just drawn.
        int i;
        g.setClip(0, 0, screenWidth, screenHeight);                     // 重置裁切区域
        g.drawImage(imgBackground, 0, 0, 20);                                   // 背景2

        g.drawImage(imgMapName, 0, 0, 20);      //遮罩


        g.drawImage(imgMoney, (screenWidth - 50), 4, 20);

        // Negative money shows the debt icon, with the digits moved 6 pixels right to make room.
        if (money >= 0)
            drawBitmapText(g, 1, String.valueOf(money), (screenWidth - 50) + 11, 4); // 字体1输出金钱
        else
        {
            g.drawImage(debtIcon, (screenWidth - 50) + 11, 6, 20);         // 债务图标
            drawBitmapText(g, 1, String.valueOf(Math.abs(money)), (screenWidth - 50) + 17, 4); // 负数输出
        }
        g.setColor(0x00ffffcc);
        g.drawString(villageNames[marketIndex], screenWidth >> 1, 3, 17);  // 市场名称
        g.setColor(0x00621c01);
        // The frame starts at y 24 with 20-pixel rows; the double divider lines at y 44 to 144
        // separate seven rows.
        g.drawRoundRect(10, 24, screenWidth - 20, screenHeight - 54, 6, 6);  // 框架
        g.drawRoundRect(10 + 1, 24 + 1, (screenWidth - 20) - 2, (screenHeight - 54) - 2, 6 - 1, 6 - 1);  // 框架


        for (i = 0; i < 6; i++) // 分界线
        {
            g.drawLine(11, 24 + 20 + 20 * i, (screenWidth - 10) - 1, 24 + 20 + 20 * i);// 菜单间分界线
            g.drawLine(11, 24 + 20 + 20 * i + 1, (screenWidth - 10) - 1, 24 + 20 + 20 * i + 1);
        }
        // ▼▼▼ 菜单选项 ▼▼▼
        for (i = 0; i < 7; i++) // 各行标题
        {
            // Row 0's title starts further right to leave room for the up and down arrows drawn
            // beside it.
            if (i == 0)
                g.drawString(itemProperties[i], 12 + 10 + 3, 24 + 1 + 2, 20);
            else
                g.drawString(itemProperties[i], 12 + 2, 24 + 2 + 1 + 20 * i, 20);
        }
        // The value column starts at x 82. The quantity row uses anchor 17, so it is centred at x
        // 118 rather than left-aligned.
        g.drawString(flowerNames[marketFlower], 70 + 12, 24 + 2 + 1, 20);                               // 花卉名称
        g.drawString(String.valueOf(flowerPrices[marketIndex][marketFlower]), 70 + 12, 24 + 20 + 2 + 1, 20);    // 价格
        g.drawString(String.valueOf(flowerStock[marketIndex][marketFlower]), 70 + 12, 24 + 40 + 2 + 1, 20);    // 市场存货量
        g.drawString(String.valueOf(flowersHeld[marketFlower]), 70 + 12, 24 + 60 + 2 + 1, 20); // 可出售数量
        g.drawString(String.valueOf(transportFees[marketIndex]) + '%', 70 + 12, 24 + 80 + 2 + 1, 20); // 扣除比例
        g.drawString(String.valueOf(quantity), 70 + 48, 24 + 100 + 2 + 1, 17);                               // 出售数量
        // Gross minus the deducted share, where integer division truncates the deduction. For
        // example, quantity 10, price 120 and transportFees 15 give 1200 - 18000/100 = 1020.
        int proceeds = quantity * flowerPrices[marketIndex][marketFlower] - quantity * flowerPrices[marketIndex][marketFlower] * transportFees[marketIndex] / 100;
        g.drawString(String.valueOf(proceeds), 70 + 12, 24 + 120 + 2 + 1, 20);                           // 所得金额

        drawLabel(g, screenWidth / 2 - this.imgBottom.getWidth() / 2, 24 + screenHeight - 55 - 2, "确定");
        // Counts 1 to 5 and then 0, so each arrow pose lasts three frames and the arrows shift one
        // pixel back and forth.
        blinkTick = (byte) (++blinkTick % 6);                               // 动画循环控制变量
        if (blinkTick < 3)
        {
            // imgUpDown holds two 9-pixel frames side by side. Drawn at x 5 inside this clip at x
            // 14 it shows its second frame; drawn at x 14 below, it shows its first.
            g.setClip(10 + 4, 24 + 2, 9, 5);                                    // 裁切分界线
            g.drawImage(imgUpDown, 10 - 5, 24 + 2, 20);                                   // 上箭头

            g.setClip(10 + 4, (24 + 20 - 2) - 5, 9, 5);                                    // 裁切分界线
            g.drawImage(imgUpDown, 10 + 4, (24 + 20 - 2) - 5, 20);                                           // 下箭头
        } else
        {
            g.setClip(10 + 4, 24 + 3, 9, 5);                                    // 裁切分界线
            g.drawImage(imgUpDown, 10 - 5, 24 + 3, 20);                                   // 上箭头

            g.setClip(10 + 4, (24 + 20 - 3) - 5, 9, 5);                                    // 裁切分界线
            g.drawImage(imgUpDown, 10 + 4, (24 + 20 - 3) - 5, 20);                                           // 下箭头
        }
        ///////////////////////////
        if (blinkTick < 3)
        {
            // arrowRight holds two 5x9 frames stacked. Drawn at y 120 inside a clip at y 129, the
            // second arrow at x 155 shows the lower frame.
            g.setClip(12 + 70, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 82, 24 + 105, 20);

            g.setClip(70 + 85, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 155, 24 + 105 - 9, 20);
        } else
        {
            g.setClip(12 + 71, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 83, 24 + 105, 20);

            g.setClip(70 + 84, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 154, 24 + 105 - 9, 20);
        }
        ///////////////////////////
        g.setClip(65, 24 + 4, 15, 15);                          // 裁切分界线
        // Drawing the strip 16 pixels further left per item brings frame marketFlower into the
        // 15x15 clip. For example, item 2 is drawn at x 33, so its columns 32 to 46 show.
        g.drawImage(imgItem, 65 - marketFlower * 0x10, 24 + 4, 20);                  // 花卉图标

        // The clip is reset so that drawFlash is not cut to the icon window.
        g.setClip(0, 0, screenWidth, screenHeight);                          // 重置裁切区域
        drawFlash(g, 0);

        switch (pendingKey)
        {
            case -7:  // 返回
                // Sets screen state 1 and stores 8888, which no case handles, so the key is not
                // acted on again.
                nextScreenState = 1;
                pendingKey = 8888;
                break;

            // The increase and decrease cases leave pendingKey unchanged, so each later call of
            // this method steps the quantity again until pendingKey is replaced.
            case -4:   // 数量+
                quantity++;
                // Because of this cap, the quantity stays 0 when the item has no sellable amount.
                if (quantity > flowersHeld[marketFlower])// 不能大于可出售数量
                    quantity = flowersHeld[marketFlower];
                break;

            case -3:   // 数量-
                quantity--;
                if (quantity < 0)
                    quantity = 0;
                break;

            case -2: // 下一种花卉
                // The quantity is reset because its cap depends on the item. The index wraps
                // around flowerNames.length in both directions.
                quantity = 0;// 重置数量
                marketFlower++;
                if (marketFlower > flowerNames.length - 1)
                    marketFlower = 0;
                pendingKey = 888;
                break;

            case -1: // 上一种花卉
                quantity = 0;        // 重置数量
                marketFlower--;

                if (marketFlower < 0)
                    marketFlower = (byte) (flowerNames.length - 1);
                pendingKey = 888;
                break;

            case Canvas.KEY_NUM5:  // 确定出售
                if (quantity != 0) {
                    // The sold amount leaves flowersHeld and joins this market's flowerStock, and
                    // proceeds, computed above from the same quantity, goes to money.
                    flowersHeld[marketFlower] -= quantity;
                    flowerStock[marketIndex][marketFlower] += quantity;
                    quantity = 0;
                    money += proceeds;
                }
                // 888 is written even when nothing was sold, so the key counts as handled.
                pendingKey = 888;
                break;
        }
    }

/*
 * A MIDP canvas that loads a tile map from a run-length-encoded resource, centres or clamps a
 * viewport on a focus tile, draws tiled-image effects, labels and wrapped text, and reduces key
 * events to one pendingKey value. loadMap works in two calls toggled by loadPhase: the first
 * clears data and sets gameState to 2 and nextScreenState to 3, and the second reads the file and
 * places the viewport. Key handlers only write pendingKey for other code to poll, and release of a
 * direction key, like a finished load, overwrites it with 8888. dialogX and frameDelay are reused
 * by loadMap as loop counters and as an edge flag.
 */
	// 是否交换左右软键
    // 屏幕上可见的地图列数与行数
    public static int viewCols;
    public static int viewRows;
    // 视口左上角相对焦点格的列、行偏移
    public static int viewOffsetCols;
    public static int viewOffsetRows;
    
    //读地图时的行、列计数
    
    
    //addImage
    public Image backgroundImage;
    
    //菜单
    public Image topImage;
    public Image centreImage;
    public Image leftImage;
    public Image rightImage;
    
    //states
    
    
    //主游戏界面
    public short mapHeight = 0;
    
    //地图相关变量
    public byte[][] tileMap = null;
    public int tileCols;
    
    //焦点所在的地图格
    public short cursorTileX = 0;
    public short cursorTileY = 0;
    public byte moveOffsetInX = 0;
    public byte moveOffsetInY = 0;
    public byte propertyToBuy = 0;
   
    //figure

    //外层菜单变量
    
    //位置移动变量
    public int moveTileX;
    public int moveTileY;
    
    /**
     * Zero means the next loadMap call runs only the clearing phase, and nonzero means it reads
     * the map; loadMap sets it back to 0 when finished.
     */
    public short loadPhase;
    /**
     * Must hold at least three bytes before loadMap reads a map, because it keeps the last decoded
     * triple, which run-length repeats copy.
     */
    public byte[] cellBytes;
    /**
     * Cache filled lazily by drawTiledImage and indexed by image number.
     */
    public Image tileImages[];
    
    /**
     * 载入地图：第一次调用只清理数据并切换状态，再次调用时读取地图文件并定位视口
     */
    public void loadMap(int mapNumber)
    {
        if (loadPhase == 0 )
        {
            this.clearMapData();
            
            mapIndex = mapNumber;
            gameState = 2;
                nextScreenState = 3;
                loadPhase = 1;
                return;
        }
               
        // The background is loaded only once, and tileCols is its width in 16-pixel columns, so a
        // 160-pixel image gives 10.
        if (this.backgroundImage == null)
        {
            try
            {
                this.backgroundImage = Image.createImage("/picmap.png");
            } catch (Exception _ex)
            {
                ;
            }
            tileCols = this.backgroundImage.getWidth() / 16;
        }
        
        DataInputStream dataStream = null;
        InputStream inputStream = null;
        
        try
        {
            String fileName;
            // Map numbers below 10 are zero-padded: map 7 reads "map07.dat" and map 12 reads
            // "map12.dat".
            if (mapNumber < 10)
            {
                fileName = "map0"+mapNumber+".dat";
            } else
            {
                fileName = "map"+mapNumber+".dat";
            }
            inputStream =  MainMidlet.instance.getClass().getResourceAsStream(fileName);
             dataStream = new DataInputStream(inputStream);
             // readByte is signed, so adding 256 lets sizes reach 255; a stored byte of -56
             // becomes 200.
             mapWidth = dataStream.readByte();
             if (mapWidth < 0)
             {
            	 mapWidth += 256;
             }
             mapHeight = dataStream.readByte();
             if (this.mapHeight < 0) {
            	 mapHeight += 256;
             }
            tileMap = new byte[mapWidth][this.mapHeight];
            typeMap = new byte[mapWidth][mapHeight];
            overlayMap = new byte[mapWidth][mapHeight];
            // -2 后跟一个 short，表示上一组三个字节重复的次数
            short repeats = 0;
            // The file is column-major: each column's rows are read in turn. A -2 marker and a
            // short count N mean the last triple fills this cell and N-1 more, so the bytes 1 2 3,
            // -2, 3 fill four cells with 1,2,3.
            for ( dialogX = 0; dialogX < mapWidth; dialogX++)
            {
            	 for ( frameDelay = 0; frameDelay < mapHeight; frameDelay++)
                {
                    if (repeats > 0)
                    {
                        repeats--;
                    } else
                    {
                        byte tileByte = dataStream.readByte();
                        if (tileByte == -2)
                        {
                            repeats = (short)(dataStream.readShort() - 1);
                        } else
                        {
                        	cellBytes[0] = tileByte;
                        	cellBytes[1] = dataStream.readByte();
                        	cellBytes[2] = dataStream.readByte();
                        }
                    }
                    tileMap[dialogX][frameDelay] = cellBytes[0];
                    typeMap[dialogX][frameDelay] = cellBytes[1];
                    overlayMap[dialogX][frameDelay] = cellBytes[2];
                }
            }
            dataStream.close();
            dataStream = null;
            inputStream = null;
        } catch (Exception _ex)
        {
            ;
        }
        moveOffsetInX = 0;
        moveOffsetInY = 0;
        menuLevel = 1;
        propertyToBuy = 0;
        pendingKey = 8888;
        
        placeView();
        System.gc();
        this.initPlotArrays();
        // Resetting the phase makes the next loadMap call start again by clearing data.
        loadPhase = 0;
    }
    
    /**
     * Places the view around the cursor tile and keeps it inside the map; loadMap and the walk
     * on the map call it.
     */
    private void placeView()
    {
        // The viewport starts one tile left of and above the offset focus; cursorTileX 10 with
        // viewOffsetCols 4 gives moveTileX 5.
        moveTileX = (cursorTileX - viewOffsetCols) - 1;
        moveTileY = (cursorTileY - viewOffsetRows) - 1;
         dialogX = 0;
        if (moveTileX <= -1)
        {
            moveTileX = -1;
             dialogX = 1;
        }
        // Past the right edge the view is right-aligned, or centred when it was already pinned
        // left. With viewCols 10 and mapWidth 8, -1 becomes -3; with mapWidth 30 and moveTileX 25
        // it becomes 19.
        if ((moveTileX + viewCols) + 2 > mapWidth - 1)
        {
            if ( dialogX == 1)
            {
                moveTileX -= ((viewCols + 2) - mapWidth) / 2;
            } else
            {
                moveTileX = mapWidth - (viewCols + 1);
            }
        }
         dialogX = 0;
        if (moveTileY <= -1)
        {
            moveTileY = -1;
             dialogX = 1;
        }
        // The vertical check uses >= where the horizontal one uses >, so it adjusts one row
        // sooner.
        if ((moveTileY + viewRows) + 2 >= mapHeight - 1)
        {
            if ( dialogX == 1)
            {
                moveTileY -= ((viewRows + 2) - mapHeight) / 2;
            } else
            {
                moveTileY = mapHeight - (viewRows + 1);
            }
        }
    }
    
    // 每格图块逐帧向中心收缩的过场效果
    private void drawFlash(Graphics g, int iconNumber)
    {
        // The effect runs for frames 0 to 7, shrinking each 16-pixel cell by drawFrame pixels per
        // side; frame 3 draws 10 by 10 at offset 3. Afterwards drawFrame stays at 101, so it must
        // be set below 8 to replay.
        if (drawFrame >= 8)
        {
            drawFrame = 100;
        }
        if (drawFrame < 8)
        {
            for (int col = 0; col < viewCols; col++)
            {
                for (int row = 0; row < viewRows; row++)
                {
                    drawTiledImage(g, col * 16 + drawFrame, row * 16 + drawFrame, 16 - drawFrame * 2, 16 - drawFrame * 2, iconNumber);
                }
            }
        }
        drawFrame++;
    }
    
    private void drawLabel(Graphics g, int locationX, int locationY, String label)
    {
        // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so the label is centred on the image, 2
        // pixels down.
        g.drawImage(this.imgBottom, locationX, locationY, 20);
        g.setColor(0);
        g.drawString(label, locationX + this.imgBottom.getWidth() / 2, locationY + 2, 17);
    }
    
    private void drawRoundBox(Graphics graphics, int color, int locationX, int locationY, int width, int height)
    {
        graphics.setColor(color);
        graphics.drawRoundRect(locationX, locationY, width, height, 6, 6);
        // The second, inset rectangle makes the border two pixels thick.
        graphics.drawRoundRect(locationX + 1, locationY + 1, width - 2, height - 2, 5, 5);
    }
    
    // 用图片平铺填充指定矩形
    private void drawTiledImage(Graphics graphics, int locationX, int locationY, int width, int height, int imageIndex)
    {
        if (tileImages[imageIndex] == null)
        {
            try
            {
            	tileImages[imageIndex] = Image.createImage("/meng_" + imageIndex + ".png");
            } catch (Exception e)
            {
                System.out.println("aaaaabbbbaaacc");
            }
        }
        
        // Each axis draws one extra image so partial tiles reach the edge, and the clip trims the
        // overflow; a width of 10 with a 16-pixel image draws one column cut to 10.
        graphics.setClip(locationX, locationY, width, height);
        for(int row = 0; row < height / tileImages[imageIndex].getHeight() + 1; ++row) {
            for(int col = 0; col < width / tileImages[imageIndex].getWidth() + 1; ++col) {
            	graphics.drawImage(tileImages[imageIndex], locationX + col * tileImages[imageIndex].getWidth(), locationY + row * tileImages[imageIndex].getHeight(), 20);
            }
        }
        // The clip is reset to the full screen, not to the clip that was set before the call.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * 定义字体
     */
    public void measureFont(Graphics g)
    {
        lineHeight = g.getFont().getHeight();
        // charWidth is the width of one CJK glyph, which is used as the width of a single
        // character.
        charWidth = g.getFont().stringWidth("州");
    }
    
    /**
     * 绘制自动换行字符串（以字为单位）
     * 
     * @param g
     *            Graphics
     * @param str
     *            被绘制的字符串
     * @param x
     *            打印字符串的左上角X坐标
     * @param y
     *            打印字符串的左上角Y坐标
     * @param offset
     *            开始绘制的字符下标
     * @param height
     *            最多绘制的行数
     * @param width
     *            每行最多的字符数
     */
    public void drawTextLines(Graphics g, String str, int x, int y,
            int offset, int height, int width)
    {

        // Rows are spaced a fixed 18 pixels, not lineHeight. With width 3, "abcdef" draws "abc"
        // and "def", and the final character always flushes the last line.
        int row = 0;
        int col = 0;
        String line = "";
        for (int i = offset; i < str.length(); i++)
        {
            if (row >= height)
            {
                break;
            }
            // '\n' ends a line without being drawn, while '&' is never drawn and restarts the
            // width count without breaking the line.
            if (str.charAt(i) != '\n' && str.charAt(i) != '&')
            {
                line += str.charAt(i);
                
            }

            col++;
            if (col >= width || str.charAt(i) == '\n' || i >= str.length() - 1)
            {
                g.drawString(line, x, y + row * 18, 0);
                row++;
                col = 0;
                line = "";
            }
            if (str.charAt(i) == '&')
            {
                col = 0;
            }
        }
    }
    
    public void keyPressed(int keyCode)
    {
        // Keys that match no case below keep their raw code here.
        this.pendingKey = keyCode;
        // 将游戏动作映射成游戏内的方向键值
        switch (getGameAction(keyCode)) {
        case Canvas.UP:
            pendingKey = -1;
            return;
        case Canvas.DOWN:
            pendingKey = -2;
            return;
        case Canvas.LEFT:
            pendingKey = -3;
            return;
        case Canvas.RIGHT:
            pendingKey = -4;
            return;
        case Canvas.FIRE:
            pendingKey = Canvas.KEY_NUM5;
            return;
        default:
            // 左右软键与确认键的映射
            switch (keyCode) {

            case (-22):
            case (-7):
            case (22):
                // When mirrored is set, -6 and -7 swap, so each soft key reports the other's code.
                if (mirrored) {
                    pendingKey = -6;

                }else{
                    pendingKey = -7;

                }
                return;
            case (-21):
            case (-6):
            case (21):
                if (mirrored) {
                    pendingKey = -7;

                }else{
                    pendingKey = -6;

                }
                return;
            case (-20):
            case (-5):
            case (20):
                pendingKey = -5;

                return;
            default:
                return;
            }
        }
    }
    
    
    public void keyReleased(int keyCode)
    {
    	
        int key = keyCode;
        
        // Only direction actions are remapped here; other keys keep their raw code for the checks
        // below.
        switch (getGameAction(key)) {
        case Canvas.UP:
            key = -1;
            break;
        case Canvas.DOWN:
            key = -2;
            break;
        case Canvas.LEFT:
            key = -3;
            break;
        case Canvas.RIGHT:
            key = -4;

            break;
        }
        
            // During play, with nextScreenState 0 or 100 and not paused, releasing a direction
            // replaces pendingKey with 8888, whatever key set it.
            if ( (this.gameState == 2) && ((this.nextScreenState == 0) || (this.nextScreenState == 100))
                    && (!this.paused) )
            {
                switch (key)
                {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        this.pendingKey = 8888;
                        break;
                }
            }
            
            // In the menu state where boxState is 2, menuCategory is 1 and subMenuIndex is 2, releasing a
            // direction also writes 8888.
            if ((boxState == 2) && (this.menuCategory == 1) && (this.subMenuIndex == 2))
            {
                switch (key)
                {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        this.pendingKey = 8888;
                        break;
                }
            }
        
    }

/*
 * The chance roll of the events, the map grids' reset, the panel and digit drawing, the map
 * screen with its walk and day clock, the system menu, the speed menu and the talent market.
 */

    /**
     * True with a probability of chance percent, drawn from the shared random as the other rolls
     * are; Tile.isAccepted passes its chance, such as 100, 50 or 10.
     */
    public static boolean rollChance(int chance) {
        return Math.abs(random.nextInt() % 100) < chance;
    }

    /**
     * Drops the three map grids; loadMap reads them again.
     */
    public void clearMapData() {
        tileMap = null;
        typeMap = null;
        overlayMap = null;
    }

    /**
     * A rounded rectangle in color with the arcs of drawRoundBox, filled or outlined.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h, int color, boolean filled) {
        g.setColor(color);
        if (filled) {
            g.fillRoundRect(x, y, w, h, 6, 6);
        } else {
            g.drawRoundRect(x, y, w, h, 6, 6);
        }
    }

    /**
     * Draws the digits of text left to right from (x, y), each clipped from number.png, which
     * holds 0 to 9 side by side, one tenth of its width each. Font 1 is the only one.
     */
    private void drawBitmapText(Graphics g, int font, String text, int x, int y) {
        int w = imgNumber.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            g.setClip(x + i * w, y, w, imgNumber.getHeight());
            g.drawImage(imgNumber, x + i * w - (text.charAt(i) - '0') * w, y, 20);
        }
        resetClip(g);
    }

    /**
     * The map: map tile (moveTileX + 1 + c, moveTileY + 1 + r) at screen cell (c, r), cut from
     * picmap.png by tileMap, black outside the map; then the plots, the walker on the cursor
     * tile and the date and money line. A step that moves the view shifts the map by the offset,
     * a step at a map edge shifts only the walker. While the map is played, the day clock runs.
     */
    public void paintGame(Graphics g) {
        int sx = 0;
        int sy = 0;
        if (getMoveStatus() == 1) {
            sx = moveOffsetInX;
            sy = moveOffsetInY;
        }
        for (int c = -1; c <= viewCols; c++) {
            for (int r = -1; r <= viewRows; r++) {
                int x = moveTileX + 1 + c;
                int y = moveTileY + 1 + r;
                g.setClip(c * 16 - sx, r * 16 - sy, 16, 16);
                if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
                    g.setColor(0);
                    g.fillRect(c * 16 - sx, r * 16 - sy, 16, 16);
                } else {
                    int t = tileMap[x][y];
                    g.drawImage(backgroundImage, c * 16 - sx - (t % tileCols) * 16, r * 16 - sy - (t / tileCols) * 16, 20);
                }
            }
        }
        resetClip(g);
        drawPlots(g);
        int wx = (cursorTileX - moveTileX - 1) * 16;
        int wy = (cursorTileY - moveTileY - 1) * 16;
        if (getMoveStatus() == 2) {
            wx += moveOffsetInX;
            wy += moveOffsetInY;
        }
        // role.png holds the four facings side by side, 16 pixels each.
        g.setClip(wx, wy, 16, 16);
        g.drawImage(imgRole, wx - (facing - 1) * 16, wy, 20);
        resetClip(g);
        g.setColor(0xffffff);
        g.drawString(currentYear + "/" + month + "/" + day, 2, 2, 20);
        g.drawImage(imgMoney, screenWidth - 50, 4, 20);
        if (money < 0) {
            g.drawImage(debtIcon, screenWidth - 50 + 11, 6, 20);
        }
        drawBitmapText(g, 1, String.valueOf(Math.abs(money)), screenWidth - 50 + (money < 0 ? 17 : 11), 4);
        if (gameState == 2 && nextScreenState == 0 && !paused) {
            passDay();
        }
    }

    /**
     * The day clock: every daySpeed frames a day passes, rolling months by monthDays and years
     * after December; then the rules of the day, on day 1 those of the month, and last the end
     * checks of the mode chosen on the title menu.
     */
    private void passDay() {
        dayTicks++;
        if (dayTicks < daySpeed) {
            return;
        }
        dayTicks = 0;
        day++;
        if (day > monthDays[month - 1]) {
            day = 1;
            month++;
            if (month > 12) {
                month = 1;
                currentYear++;
            }
        }
        advanceRivals();
        checkDebt();
        checkStartEvents();
        processEvents();
        if (day == 1) {
            deductWages();
            refreshPrices();
            resetEventFlags();
        }
        if (modeIndex == 0) {
            checkRoundResult();
        } else {
            checkEndConditions();
        }
    }

    /**
     * While a direction key is held the cursor walks one tile per step inside the map, facing 1
     * to 4 for up, down, left and right. A step lasts four frames, the offset growing 4 pixels a
     * frame; at 16 the cursor tile changes and the view is placed around it. viewStep holds the
     * step's move status. Key 5 between steps opens the option box of a tile that has one.
     */
    private void updateCursor() {
        if (getMoveStatus() == 0) {
            if (pendingKey == Canvas.KEY_NUM5) {
                if (classifyCurrentTile()) {
                    nextScreenState = 1;
                    boxState = 1;
                    subMenuIndex = 0;
                    boxAnimStep = 0;
                    boxX = (cursorTileX - moveTileX) * 16;
                    boxY = (cursorTileY - moveTileY - 1) * 16;
                }
                pendingKey = 8888;
            }
            if (pendingKey < -4 || pendingKey > -1) {
                return;
            }
            facing = (byte) -pendingKey;
        }
        int dx = facing == 3 ? -1 : (facing == 4 ? 1 : 0);
        int dy = facing == 1 ? -1 : (facing == 2 ? 1 : 0);
        if (getMoveStatus() == 0) {
            if (cursorTileX + dx < 0 || cursorTileX + dx >= mapWidth || cursorTileY + dy < 0 || cursorTileY + dy >= mapHeight) {
                return;
            }
            // The step moves the view when the view placed around the next tile is another one.
            int oldX = moveTileX;
            int oldY = moveTileY;
            cursorTileX += dx;
            cursorTileY += dy;
            placeView();
            viewStep = (moveTileX != oldX || moveTileY != oldY) ? 1 : 2;
            cursorTileX -= dx;
            cursorTileY -= dy;
            moveTileX = oldX;
            moveTileY = oldY;
        }
        moveOffsetInX += dx * 4;
        moveOffsetInY += dy * 4;
        if (Math.abs(moveOffsetInX + moveOffsetInY) >= 16) {
            cursorTileX += dx;
            cursorTileY += dy;
            moveOffsetInX = 0;
            moveOffsetInY = 0;
            viewStep = 0;
            placeView();
        }
    }

    /**
     * 0 when no step runs, 1 during a step that moves the view with the cursor, 2 during a step
     * where the view stays at a map edge.
     */
    private int getMoveStatus() {
        return (moveOffsetInX == 0 && moveOffsetInY == 0) ? 0 : viewStep;
    }

    /**
     * The system menu (state 2): back to the map, save, load, help and the title menu.
     */
    public void paintMenu(Graphics g) {
        resetClip(g);
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMapName, 0, 0, 20);
        for (int i = 0; i < systemMenuItems.length; i++) {
            g.setColor(i == systemMenuIndex ? 0xff0000 : 0x621c01);
            g.drawString(systemMenuItems[i], screenWidth >> 1, 40 + i * (lineHeight + 10), 17);
        }
        drawNamePair(g, "", "", true);
        switch (pendingKey) {
            case -2:
                systemMenuIndex++;
                if (systemMenuIndex > systemMenuItems.length - 1) {
                    systemMenuIndex = 0;
                }
                break;
            case -1:
                systemMenuIndex--;
                if (systemMenuIndex < 0) {
                    systemMenuIndex = (byte) (systemMenuItems.length - 1);
                }
                break;
            case -7:
                nextScreenState = 0;
                break;
            case Canvas.KEY_NUM5:
                switch (systemMenuIndex) {
                    case 0:
                        nextScreenState = 0;
                        break;
                    case 1:
                        saveGame();
                        addEffect(5, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, systemMenuItems[1]);
                        nextScreenState = 0;
                        break;
                    case 2:
                        // The load sequence reads the map and then, saveFound being set, the save.
                        checkSave();
                        if (saveFound) {
                            loadMap(mapIndex);
                        }
                        break;
                    case 3:
                        nextScreenState = 5;
                        break;
                    case 4:
                        clearMapData();
                        gameState = 1;
                        nextScreenState = 0;
                        break;
                }
                break;
        }
        pendingKey = 8888;
    }

    /**
     * The speed menu over the map (state 50): a normal and a fast row; the choice sets fastMode.
     */
    public void paintSpeedMenu(Graphics g) {
        // The map writes 99 as it opens this menu: the box opens on the speed in use.
        if (pendingKey == 99) {
            subMenuIndex = (byte) (fastMode ? 1 : 0);
            boxAnimStep = 0;
        }
        drawTextBox(g, screenWidth / 2 - 30, screenHeight / 2 - 20, new String[]{"正常速度", "游戏加速"});
        switch (pendingKey) {
            case -1:
            case -2:
                subMenuIndex = (byte) (1 - subMenuIndex);
                break;
            case Canvas.KEY_NUM5:
                fastMode = subMenuIndex == 1;
                nextScreenState = 0;
                break;
            case -7:
                nextScreenState = 0;
                break;
        }
        pendingKey = 8888;
    }

    /**
     * The talent market: left and right choose one of the four gardener types, shown with its
     * picture, name, wage, idle count and description; select hires one of that type.
     */
    public void paintHireScreen(Graphics g) {
        resetClip(g);
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMapName, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawString(menuGroups[2][1], screenWidth >> 1, 3, 17);
        drawArrows(g, false, screenWidth / 2, screenHeight / 2 - 30, 120);
        drawGrid(g, screenWidth / 2 - 20, screenHeight / 2 - 60, 1, 1, 40, 60);
        g.setClip(screenWidth / 2 - 18, (screenHeight / 2 - 30) - 28, 36, 56);
        g.drawImage(imgFarmer, (screenWidth / 2 - 18) - 36 * gardenerType, (screenHeight / 2 - 30) - 28, 20);
        resetClip(g);
        g.setColor(0);
        g.drawString(gardenerTypeNames[gardenerType], screenWidth / 2, screenHeight / 2 + 6, 17);
        g.drawString("工资：" + gardenerWages[gardenerType], screenWidth / 2, screenHeight / 2 + 6 + lineHeight, 17);
        g.drawString("空闲：" + idleGardeners[gardenerType], screenWidth / 2, screenHeight / 2 + 6 + lineHeight * 2, 17);
        drawScrollingText(g, gardenerDescriptions[gardenerType], 0, screenHeight - 30, screenWidth, 30);
        switch (pendingKey) {
            case -4:
                gardenerType++;
                if (gardenerType > 3) {
                    gardenerType = 0;
                }
                break;
            case -3:
                gardenerType--;
                if (gardenerType < 0) {
                    gardenerType = 3;
                }
                break;
            case Canvas.KEY_NUM5:
                idleGardeners[gardenerType]++;
                break;
            case -7:
                boxState = 1;
                break;
        }
        pendingKey = 888;
    }
}
