/*
 * Keeps the game's shared state for a canvas subclass: static settings such as volume, sound and
 * vibration flags, plus per-instance campaign, battle, shop and record fields. Many live fields
 * have a saved twin of the same shape, such as money and savedMoney, ownedItems and
 * savedOwnedItems, or stageCleared and savedStageCleared, which hold a second copy beside the play
 * state. Stage tables have nine rows, one per stage, and side-indexed arrays have an outer length
 * of 2. The constructor hands the MIDlet to GameLoopCanvas and builds the static ResourceLoader.
 */
import javax.microedition.midlet.MIDlet;

public abstract class MainGame extends game.ui.GameLoopCanvas {
    public static final String SPRITE_RESOURCE_PATH = "/png/240x320.jAni";
    static final int ANIM_LENGTH = 30;
    static final int WEAPON_SLOTS = 5;
    public static game.engine.support.resources.ResourceLoader sharedResources;
    public static int masterVolumeLevel = 100;
    public static int frameDelayMs = 100;
    static int[] tileIndexes;
    /**
     * Starts at -1, outside every index of the nine-row stage tables.
     */
    public static int selectedStage = -1;
    byte screenMode = 0;
    byte menuCursor;
    public static int resumeState = 0;
    public static boolean soundOn = false;

    public static boolean vibrateOn = false;
    public static int levelIndex = 0;

    public static boolean gameOver = false;
    static final String stageKeyName = "gunmaxstagenm";

    public boolean isLoaded = false;
    public String typedCode = "";
    public byte phase = 0;

    GameTables gameTables = new GameTables();
    int pendingCommand = -1;
    boolean cheatMode = false;
    int introFrame;
    int campaignSide;

    int mapFrame = 0;
    int stage = 0;

    int animTick = 0;

    short[] stageMarkerSprite;
    /**
     * One entry per stage, matching the nine rows of the recruit tables; savedStageCleared mirrors
     * it.
     */
    int[] stageCleared = new int[9];
    int dialogLine = 0;
    /**
     * Two rows of eight entries, the same shape as the first two dimensions of formation.
     */
    int[][] stageBackgrounds = {
        {2, 0, 1, 1, 3, 1, 1, 2},
        {3, 3, 1, 1, 4, 2, 4, 4},
    };
    /**
     * Not allocated here, so it is null until assigned.
     */
    PlayerState[][] units;
    int[] selectedSlot = new int[2];
    /**
     * Same [2][8][2] shape as GameTables.slotPositions: per side, eight slots of two ints each.
     */
    int[][][] formation = new int[2][8][2];

    short[] unitCursorSprite;
    int battleStep = 0;
    int actionChoice;
    short[] targetCursorSprite;
    boolean shake = false;
    int damageDealt;
    boolean hitApplied;
    /**
     * Two rows of twenty, the same shape as savedOwnedItems.
     */
    int[][] ownedItems = new int[2][20];
    int money;
    int yesNoChoice;
    int moneyAmount;
    int selectedUnit;
    int menuChoice;
    int trainingStep;
    /**
     * This table has four entries, two fewer than toughnessGrowth, so any index into it must stay in 0 to
     * 3.
     */
    int[] trainingPriceFactors = {10, 20, 10, 15};
    /**
     * Six entries, the same count as baseToughness and unitPriceFactors.
     */
    int[] toughnessGrowth = {2, 1, 1, 2, 1, 2};
    /**
     * Both tables are indexed by unitType - 1, so both must keep six entries in the same type
     * order.
     */
    int[] baseToughness = {105, 70, 55, 120, 160, 300};
    int[] unitPriceFactors = {50, 50, 70, 70, 90, 90};
    boolean notEnoughMoney = false;
    int purchaseStatus = 0;
    int healAmount = 0;

    /**
     * Nine rows, the same count as stageCleared, savedStageCleared and the middle dimension of
     * dayRecords and allDayRecords.
     */
    int[][] saberRecruitTypes = {
        {1, 2},
        {1, 2},
        {1, 4},
        {1, 2},
        {1, 2},
        {1, 6},
        {1, 4},
        {1, 4},
        {1, 4},
    };
    /**
     * Rows differ in length and row 6 holds only one type, so code must read a row's length rather
     * than assume two.
     */
    int[][] venusRecruitTypes = {
        {1, 2},
        {1, 2},
        {1, 3},
        {1, 2},
        {1, 2},
        {1, 3},
        {5},
        {2, 3},
        {2, 3},
    };
    /**
     * Nine rows of three, with every entry 40.
     */
    int[][] spawnIntervals = {
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
        {40, 40, 40},
    };
    int choiceIndex = 0;
    int skillKind = 0;
    int settleFrames = 0;
    boolean enemyTurn = false;
    int splashDamage = 0;
    boolean splashHit = false;
    int[] splashTarget = new int[2];
    int counterDamage = 0;
    int[] velocity = new int[2];
    int rewardItem = 0;
    int spawnX = 0;
    int itemCursor = 0;
    int itemCursorOnEntry;
    short[] turnBanner;
    boolean isFiring = false;
    boolean isSpawning;
    boolean counterApplied;
    int maxOpenStage = 1;
    int introScrollY = 0;
    short[] lossBanner;
    int[] mapFlags = new int[8];
    int savedMoney;
    int[][] savedOwnedItems = new int[2][20];
    int savedItemCursor;
    int savedMapFrame;
    int savedStage;
    int savedCampaignSide;

    /**
     * Eight entries, like mapFlags; savedStageCleared below likewise matches the nine of
     * stageCleared.
     */
    int[] savedMapFlags = new int[8];
    int savedMaxOpenStage;
    int[] savedStageCleared = new int[9];
    int campaignState;
    boolean attackSettling = false;
    int skillResolveMode = 0;
    long stageEndTime;
    int roundCount;

    int bounceOffset;
    boolean mapBlinkOn = false;
    long mapBlinkTime;
    /**
     * Per side, nine stages of four ints, the same shape as allDayRecords.
     */
    int[][][] dayRecords = new int[2][9][4];
    long dayStartTime;
    long battleStartTime;
    int[] gameDate = new int[2];
    int[][][] allDayRecords = new int[2][9][4];
    int boardSide = 0;
    int boardScrollY;

    int guidePage = 0;
    int guideTab;
    int checkpointIndex;
    int recordListScrollY;
    boolean battleWon;
    boolean isShooting = false;

    /**
     * sharedResources is static, so each construction replaces the loader seen through every
     * reference to MainGame.sharedResources.
     */
    public MainGame(MIDlet midlet) {
        super(midlet);
        sharedResources = new game.engine.support.resources.ResourceLoader();
    }
}
