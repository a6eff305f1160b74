/*
 * A full-screen MIDP canvas that runs its own render thread and keeps the whole game's state in
 * public fields. The constructor fills the text, price and gardener tables, copies the device's
 * current date into the in-game and start dates, fixes a 176 by 220 layout, and starts the thread
 * last. The run loop requests a paint, waits for it to finish, then sleeps toward a 139 ms frame,
 * so drawing happens on the UI thread while the loop only paces it. Each paint draws the screen
 * selected by gameState, then an optional overlay, then a pool of up to ten effects that addEffect
 * fills and updateEffects moves.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
  public Image backgroundImage3;
  public Image backImage;
  public Image cursorImage;
  public Image bagImage;
  public Image bottomImage;
  public Image panelImage;
  public Image buttonImage2;
  public Image bgImage;
  public Image backgroundImage2;
  public Image debtIcon;
  public Image cursorSprite;
  public Image labelImage;
  public Image dialogImage;
  public Image countIcon;
  public Image frameImage;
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
   * Chooses what paintFrame draws: 0 calls paintLogo, 1 paintMenu and 2 paintGame, while any other
   * value draws no base screen; hideNotify reads it to decide whether to change subState.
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
  public short cursorRow = 0;
  public byte menuIndex = 0;
  public byte menuScroll = 0;
  public byte menuLevel = 1;
  public byte menuPage = 4;
  public byte boxAnimStep = 0;
  public int frameCounter;
  public int tickCounter;
  public int startYear;
  public int startMonth;
  public int startDay;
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
   * Declared final and set to 10 in the constructor, but the effect loops use the literal 10, so
   * the arrays, this field and those loops must change together.
   */
  public final byte maxEffects;
  /**
   * Parallel arrays indexed by effect slot: entry i of each describes the same effect, and
   * effectUsed marks which slots are live.
   */
  public byte[] effectFrame;
  public byte[] effectType;
  public int[] effectColor;
  public int[] effectDuration;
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
  public Image[] menuImages;
  public byte menuTop;
  public byte menuCursor;
  public byte menuSelection;
  public int menuOffset;
  public String[] mainMenuItems;
  public String[] modeNames;
  public String[] modeDescriptions;
  public byte modeIndex;
  public int textScroll;
  public boolean[] tutorialShown;
  public boolean[] tutorialDone;
  public String[] tutorialTexts;
  public int tutorialStep;
  public byte tutorialIndex;
  public byte tabIndex;
  public byte subMenuIndex;
  public boolean subMenuOpen;
  public int subMenuOffset;
  public byte menuCategory;
  public String[][] categoryMenus;
  public byte categoryCount;
  public int panelX;
  public int panelY;
  public byte rivalIndex;
  public byte rivalCursor;
  public byte[] rivalCrowns;
  public Image portraitImage;
  public byte rankCursor;
  public byte[] rivalMood;
  public String[] rivalNames;
  public String[] rivalGardens;
  public String[][] rivalQuotes;
  public int[] rivalScores;
  public long[] rivalAssets;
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
  public byte historyFlower;
  public byte historyMonth;
  public byte historyPage;
  public int historyScroll;
  public String dismissHint;
  private boolean dismissConfirm;
  public byte monthIndex;
  public byte gardenerReply;
  public String[] gardenerReplies;
  public byte selectedGardener;
  public byte gardenerPage;
  public byte pendingGardener;
  public byte gardenerCursor;
  public boolean gardenerListDirty;
  public byte plotCol;
  public byte plotRow;
  public byte plotState;
  public byte plotCursor;
  public int[] plotInfo;
  public boolean mapDirty;
  public byte[] plotFlower;
  public byte[] plotStage;
  public int[] plotGrowth;
  public short[] plotDays;
  public byte[] plotWater;
  public byte[] plotOwner;
  public byte[][] plotLayout;
  public int seedPrice;
  public int seedAmount;
  public String[] flowerGrowthMonths;
  public int[] seedStock;
  public int[] flowerStock;
  public byte marketVillage;
  public byte marketFlower;
  public byte marketColumn;
  public String[] villageNames;
  public String[] flowerNames;
  public String[] marketColumns;
  public int[][] villagePrices;
  public int[][] villageStocks;
  public int[] basePrices;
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
  public Gardener[] gardeners;
  public boolean[] gardenerHired;
  public byte gardenerType;
  public byte gardenerSlot;
  public int gardenerCount;
  public int[] hireCounts;
  public String[] gardenerTypeNames;
  public byte[] gardenerEfficiency;
  public String[] gardenerDescriptions;
  public int[] gardenerWages;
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
  public short dialogX;
  public short dialogY;
  public short dialogWidth;
  public short dialogHeight;
  public int textX;
  public int textY;
  public short boxX;
  public short boxY;
  public short boxWidth;
  public short boxHeight;
  public short lineHeight;
  public short lineCount;
  public short lineIndex;
  public byte lineLimit;
  /**
   * A single generator shared by every instance through the static field.
   */
  public static Random random = new Random();
  public int animFrame;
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
    effectFrame = new byte[10];
    effectType = new byte[10];
    effectColor = new int[10];
    effectDuration = new int[10];
    effectX = new int[10];
    effectY = new int[10];
    effectAge = new int[10];
    effectValue = new int[10];
    effectText = new String[10];
    effectUsed = new boolean[10];
    mailTitles = new String[20];
    mailSenders = new String[20];
    mailBodies = new String[20];
    mailPage = 1;
    mailOptions = new String[]{"\u5bdf\u770b", "\u5220\u9664", "\u8fd4\u56de"};
    menuImages = new Image[2];
    menuTop = 20;
    menuCursor = 0;
    mainMenuItems = new String[]{"\u6708\u51a0\u6a21\u5f0f", "\u8d44\u4ea7\u6a21\u5f0f", "\u7ee7\u7eed\u6e38\u620f",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    modeNames = new String[]{"\u6708\u51a0\u6a21\u5f0f", "\u8d44\u4ea7\u6a21\u5f0f"};
    modeDescriptions = new String[]{"\u590f\u5a03\u5c06\u5728\u540e\u9662\u7684\u8352\u5730\u4e0a\u79cd\u690d\u4e00\u4e2a\u82b1\u56ed\uff0c\u7136\u540e\u52aa\u529b\u5f00\u59cb\u7ecf\u8425\u5979\u3002\u6e38\u620f\u4e2d\u5e76\u975e\u53ea\u6709\u60a8\u4e00\u5bb6\u82b1\u56ed\uff0c\u8fd8\u6709\u522b\u7684\u82b1\u56ed\u4e3b\u4e5f\u79ef\u6781\u7684\u751f\u4ea7\uff01\u6bcf\u4e2a\u6708\u7684\u8d44\u4ea7\u662f\u9996\u4f4d\u7684\u8bdd\uff0c\u60a8\u5c06\u83b7\u5f97\u4e00\u679a\u6708\u51a0\u6807\u5fd7\u3002\u8c01\u5148\u7d2f\u8ba1\u523010\u4e2a\uff0c\u8c01\u5c06\u83b7\u5f97\u6e38\u620f\u7684\u80dc\u5229\uff01",
            "\u590f\u5a03\u5c06\u5728\u540e\u9662\u7684\u8352\u5730\u4e0a\u79cd\u690d\u4e00\u4e2a\u82b1\u56ed\uff0c\u7136\u540e\u52aa\u529b\u5f00\u59cb\u7ecf\u8425\u5979\u3002\u6e38\u620f\u4e2d\u5e76\u975e\u53ea\u6709\u60a8\u4e00\u5bb6\u82b1\u56ed\uff0c\u8fd8\u6709\u522b\u7684\u82b1\u56ed\u4e3b\u4e5f\u79ef\u6781\u7684\u751f\u4ea7\uff01\u8c01\u5148\u83b7\u5f97100000\u7684\u8d44\u4ea7\uff0c\u8c01\u5c06\u83b7\u5f97\u80dc\u5229\uff01\u628a\u63e1\u65f6\u95f4\uff0c\u5408\u7406\u5efa\u9020\u4e00\u5b9a\u80fd\u83b7\u5f97\u6536\u83b7\uff01\u6700\u540e\u795d\u60a8\u597d\u8fd0\uff01"};
    tutorialShown = new boolean[3];
    tutorialDone = new boolean[3];
    tutorialTexts = new String[]{"\u9996\u5148\uff0c\u60a8\u53ef\u4ee5\u53bb\u5404\u5730\u82b1\u5e02\u5bdf\u770b\u5f53\u524d\u7684\u9700\u6c42\uff0c\u7136\u540e\u8d2d\u4e70\u60a8\u6253\u7b97\u79cd\u690d\u82b1\u5349\u7684\u79cd\u5b50\u3002\u5f53\u7136\u60a8\u8fd8\u9700\u8981\u96c7\u4f63\u82b1\u5320\u6765\u4e3a\u60a8\u5de5\u4f5c\u3002",
            "\u5f88\u597d\uff0c\u5728\u79cd\u690d\u533a\u57df\u63095\u952e\uff0c\u5f00\u59cb\u79cd\u690d\u3002\u5728\u5df2\u79cd\u690d\u4e0a\u7684\u82b1\u5349\u4e0a\u63095\u952e\uff0c\u53ef\u4ee5\u5bdf\u770b\u5f53\u524d\u82b1\u5349\u7684\u751f\u957f\u60c5\u51b5\u3002",
            "\u592a\u597d\u4e86\uff0c\u60a8\u5f00\u59cb\u7ecf\u8425\u82b1\u56ed\u7684\u7b2c\u4e00\u6b65\uff0c\u82b1\u5349\u5f00\u653e\u540e\uff0c\u60a8\u53ef\u4ee5\u5230\u5e02\u573a\u4e2d\u9500\u552e\uff0c\u83b7\u5f97\u6536\u5165\uff01\u4ee5\u540e\u82b1\u56ed\u5c31\u9760\u4f60\u7684\u52aa\u529b\u4e86\uff01"};
    tutorialStep = 0;
    tabIndex = 0;
    categoryMenus = new String[][]{{"\u4fe1\u7bb1", "\u67e5\u8be2", "\u82b1\u5320\u7ba1\u7406"}, {"\u4ed3\u5e93"},
            {"\u82b1\u5349\u5e02\u573a", "\u4eba\u624d\u5e02\u573a", "\u79cd\u5b50\u5e02\u573a",
            "\u5e02\u573a\u6bd4\u8f83"}, {"\u5bdf\u770b"}, {"\u79cd\u690d"}};
    rivalCrowns = new byte[3];
    rivalMood = new byte[3];
    rivalNames = new String[]{"\u7bab\u9753\u836b", "\u90b9\u6770\u84c9", "\u9646\u738e\u742a"};
    rivalGardens = new String[]{"\u8d85\u7ea7\u82b1\u56ed", "\u68a6\u60f3\u82b1\u56ed", "\u5e78\u8fd0\u82b1\u56ed"};
    rivalQuotes = new String[][]{{"\u5509\uff01\u8fd8\u9700\u8981\u66f4\u52aa\u529b\uff01",
            "\u6709\u4ed8\u51fa\u624d\u4f1a\u6709\u6536\u83b7\uff01"},
            {"\u6700\u8fd1\u8fd0\u6c14\u4e0d\u662f\u5f88\u597d\uff01",
            "\u82b1\u513f\u5e26\u7ed9\u6211\u7f8e\u4e3d\u5fc3\u60c5\uff01"},
            {"\u9634\u96e8\u5929\u5c31\u5feb\u8fc7\u53bb\u4e86~",
            "\u6700\u8fd1\u5e02\u573a\u5f88\u666f\u6c14\uff01"}};
    rivalScores = new int[3];
    // Matches the player's starting money of 50000.
    rivalAssets = new long[]{50000L, 50000L, 50000L};
    rivalWinning = new boolean[3];
    priceHistory = new int[10][12][4];
    dismissHint = "\u6ca1\u5de5\u4f5c\u6ee1\u4e00\u4e2a\u6708\u7684\u82b1\u5320\u88ab\u89e3\u96c7\uff0c\u4e5f\u4f1a\u83b7\u5f97\u5f53\u6708\u7684\u5168\u90e8\u5de5\u8d44\u89e3\u96c7\u4e4b\u524d\u8981\u8003\u8651\u597d\u54e6\uff01";
    monthIndex = 11;
    gardenerReplies = new String[]{"\u5de5\u4f5c\uff0c\u5de5\u4f5c", "\u6211\u4eec\u4f1a\u597d\u597d\u52aa\u529b\u7684\uff01"};
    gardenerPage = 1;
    pendingGardener = -1;
    gardenerListDirty = true;
    plotInfo = new int[4];
    mapDirty = true;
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
    seedStock = new int[10];
    flowerStock = new int[10];
    villageNames = new String[]{"\u73ab\u7470\u6751", "\u5170\u82b1\u6751", "\u7261\u4e39\u6751", "\u767e\u5408\u6751"};
    flowerNames = new String[]{"\u6708\u5b63", "\u675c\u9e43", "\u4e01\u9999", "\u73ab\u7470", "\u7261\u4e39",
            "\u7d2b\u8587", "\u8299\u84c9", "\u6d77\u68e0", "\u8309\u8389", "\u767e\u5408"};
    marketColumns = new String[]{"\u7269\u54c1", "\u6536\u8d2d\u4ef7", "\u5f53\u5730\u5e93\u5b58", "\u6301\u6709\u91cf",
            "\u8fd0\u8f93\u8d39", "\u4ea4\u6613", "\u5229\u6da6"};
    villagePrices = new int[4][10];
    villageStocks = new int[4][10];
    basePrices = new int[10];
    holdings = new int[10];
    wageLevels = new int[]{800, 1200, 1500, 2000};
    // Room for 15 gardeners, with gardenerHired marking at the same index which slots are filled.
    gardeners = new Gardener[15];
    gardenerHired = new boolean[15];
    gardenerCount = 0;
    hireCounts = new int[4];
    gardenerTypeNames = new String[]{"\u6563\u6f2b\u7684\u82b1\u5320", "\u9a7d\u949d\u7684\u82b1\u5320",
            "\u8f9b\u52e4\u7684\u82b1\u5320", "\u777f\u667a\u7684\u82b1\u5320"};
    // One value per gardener type, in the same order as gardenerTypeNames.
    gardenerEfficiency = new byte[]{60, 30, 4, 20};
    gardenerDescriptions = new String[]{"\u6563\u6f2b\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u8f83\u4f4e\uff0c\u4f46\u662f\u96c7\u4f63\u6240\u4ed8\u7684\u5de5\u8d44\u4e5f\u4f1a\u8f83\u4f4e\uff01",
            "\u9a7d\u949d\u7684\u82b1\u5320\uff0c\u521d\u671f\u751f\u4ea7\u6548\u7387\u4f1a\u8f83\u4f4e\uff0c\u968f\u7740\u5de5\u4f5c\u65f6\u95f4\u53d8\u957f\uff0c\u4f1a\u9010\u6e10\u63d0\u9ad8\uff01",
            "\u8f9b\u52e4\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u8f83\u9ad8\uff0c\u4f46\u662f\u96c7\u4f63\u6240\u4ed8\u7684\u5de5\u8d44\u4e5f\u8f83\u9ad8\uff01",
            "\u777f\u667a\u7684\u82b1\u5320\uff0c\u751f\u4ea7\u6548\u7387\u4e00\u822c\uff0c\u4f46\u662f\u5728\u7814\u53d1\u65b0\u7684\u79cd\u690d\u65b9\u5f0f\u4e0a\u5f88\u5f3a\uff01"};
    gardenerWages = new int[]{800, 1200, 1500, 2000};
    speed = 1;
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
    lineLimit = 11;
    animCounter = 0;
    rivalStates = new byte[3];
    rivalImages = new Image[3];
    statusText = "";
    statusLines = 7;
    // Published before the thread starts, so the loop and other classes see this canvas from its
    // first frame.
    instance = this;
    setFullScreenMode(true);
    Date date = new Date();
    calendar.setTime(date);
    year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH counts from 0, so the +1 yields 1 to 12: in January the call returns 0 and
    // month becomes 1.
    month = calendar.get(Calendar.MONTH) + 1;
    day = calendar.get(Calendar.DAY_OF_MONTH);
    // The start date is a separate copy of the first in-game date, so later changes to year, month
    // and day leave it where it was.
    startYear = year;
    startMonth = month;
    startDay = day;
    try {
      // A missing or unreadable logo is ignored and logoImage stays null, which any code drawing
      // it has to allow for.
      logoImage = Image.createImage("/logo1.png");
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
    actionCode = 8888;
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
    rows = screenHeight / 16;
    columns = screenWidth / 16;
    marginLeft = 5;
    marginTop = 6;
    // Started last so the loop sees every field above already set; the thread's first act resets
    // gameState and subState to 0.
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
    subState = 0;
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
   * subState is left as it is.
   */
  protected void hideNotify() {
    // interrupted while in the game: switch to the paused sub state
    if (gameState == 2) {
      subState = 2;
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
    if (overlayOpen) {
      // While an overlay is open, the base screen is painted with actionCode set to 888, and the
      // saved value is put back before paintOverlay runs, so the overlay sees the real code and
      // the base screen never does.
      savedActionCode = actionCode;
      actionCode = 888;
    }
    switch (gameState) {
      case 0:
        paintLogo(graphics);
        break;
      case 1:
        paintMenu(graphics);
        break;
      case 2:
        paintGame(graphics);
        break;
      default:
        break;
    }
    if (overlayOpen) {
      actionCode = savedActionCode;
      paintOverlay(graphics, true);
    }
    // updateEffects clears effectsActive once no slot is in use, which stops this call until
    // addEffect sets the flag again.
    if (effectsActive) {
      updateAndPaintEffects(graphics);
    }
  }

  // takes the first free effect slot; does nothing when all are in use
  public void addEffect(int type, int x, int y, int color, int duration, int value, String text) {
    // Slots are scanned from 0 upward, so the lowest free slot is reused first; the caller gets no
    // result either way and cannot tell whether the effect was dropped.
    int slot = 0;
    while (slot < 10) {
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
      effectDuration[slot] = duration;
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
    paintEffects(graphics);
  }

  public void updateEffects() {
    // Recomputed from scratch each frame: false, then true if any slot is still marked used, so
    // the flag drops as soon as every slot is free.
    effectsActive = false;
    for (int i = 0; i < 10; i++) {
      // This method moves effects but never clears effectUsed, so it ends no effect by itself.
      if (effectUsed[i]) {
        effectsActive = true;
        switch (effectType[i]) {
          case 2:
            // Type 2 moves by riseStep of the effect's age; the age is not advanced here, so the
            // step changes only if another method updates effectAge.
            effectY[i] += riseStep(effectAge[i]);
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
}
