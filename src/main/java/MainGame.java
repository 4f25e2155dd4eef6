import javax.microedition.midlet.MIDlet;

/**
 * Static fields here are shared by every instance and outlive any single one.
 */
public abstract class MainGame extends game.ui.GameLoopCanvas {
    /**
     * The file name matches the 240x320 screen size declared in GameLoopCanvas.
     */
    public static final String SPRITE_RESOURCE_PATH = "/png/240x320.jAni";
    static final int ANIM_LENGTH = 30;
    static final int WEAPON_SLOTS = 5;
    public static game.engine.support.resources.ResourceLoader sharedResources;
    public static int maxAmmo = 100;
    public static int startHealth = 100;
    static int[] tileIndexes;
    public static int selectedStage = -1;
    byte pendingAction = 0;
    byte menuCursor;
    public static int gameTimer = 0;
    public static boolean soundOn = false;

    public static boolean vibrateOn = false;
    public static int levelIndex = 0;

    public static boolean gameOver = false;
    static final String stageKeyName = "gunmaxstagenm";

    public boolean isLoaded = false;
    public String statusText = "";
    public byte phase = 0;

    GameTables gameTables = new GameTables();
    int cursorIndex = -1;
    boolean isPaused = false;
    int stageWidth;
    int stageHeight;

    int cameraX = 0;
    int cameraY = 0;

    int animTick = 0;

    short[] stageTiles;
    int[] weaponAmmo = new int[9];
    int weaponIndex = 0;
    /**
     * Two rows of eight entries, the same shape as the first two dimensions of frameData.
     */
    int[][] enemySpawnTable = {
        {2, 0, 1, 1, 3, 1, 1, 2},
        {3, 3, 1, 1, 4, 2, 4, 4},
    };
    PlayerState[][] stageCells;
    int[] playerPos = new int[2];
    int[][][] frameData = new int[2][8][2];

    short[] spriteData;
    int enemyCount = 0;
    int bossHealth;
    short[] mapData;
    boolean shake = false;
    int comboTimer;
    boolean isDead;
    int[][] hudData = new int[2][20];
    int bulletCount;
    int enemyHealth;
    int reserveValue;
    int brightness;
    int invincibleTimer;
    int reloadTimer;
    /**
     * This table has four entries, two fewer than ammoCost, so any index into it must stay in 0 to
     * 3.
     */
    int[] damageValues = {10, 20, 10, 15};
    int[] ammoCost = {2, 1, 1, 2, 1, 2};
    /**
     * Widths and heights are paired by index, so both tables must keep six entries in the same
     * order.
     */
    int[] hitBoxWidths = {105, 70, 55, 120, 160, 300};
    int[] hitBoxHeights = {50, 50, 70, 70, 90, 90};
    boolean showMenu = false;
    int weaponLevel = 0;
    int killCount = 0;

    /**
     * Nine rows, the same count as weaponAmmo, weaponCounts and the middle dimension of hitboxes
     * and collisionBoxes.
     */
    int[][] animFrames = {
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
     * Rows differ in length, and row 6 has a single entry, so read each row only up to its own
     * length.
     */
    int[][] frameSequence = {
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
    int sfxChannel = 0;
    int musicChannel = 0;
    int gameSpeed = 0;
    boolean hasKey = false;
    int checkpoint = 0;
    boolean canJump = false;
    int[] touchPos = new int[2];
    int dialogIndex = 0;
    int[] velocity = new int[2];
    int bulletSpeed = 0;
    int spawnX = 0;
    int spawnY = 0;
    int targetX;
    short[] tileCollision;
    boolean isFiring = false;
    boolean isSpawning;
    boolean isBossStage;
    int difficulty = 1;
    int hitFlash = 0;
    short[] tileBuffer;
    int[] itemFlags = new int[8];
    int rotationAngle;
    int[][] particleData = new int[2][20];
    int particleCount;
    int verticalSpeed;
    int restTimer;
    int doorState;

    int[] keyItems = new int[8];
    int livesLeft;
    int[] weaponCounts = new int[9];
    int bossPhase;
    boolean bossDefeated = false;
    int shotCounter = 0;
    long startTime;
    int goalX;

    int goalY;
    boolean isWon = false;
    long elapsedTime;
    int[][][] hitboxes = new int[2][9][4];
    long lastTime;
    long frameTime;
    int[] playerState = new int[2];
    int[][][] collisionBoxes = new int[2][9][4];
    int coinCount = 0;
    int powerUpTimer;

    int levelTime = 0;
    int ammoLeft;
    int checkpointIndex;
    int enemyLimit;
    boolean isJumping;
    boolean isShooting = false;

    /**
     * Each construction replaces the static loader that every instance sees.
     */
    public MainGame(MIDlet midlet) {
        super(midlet);
        sharedResources = new game.engine.support.resources.ResourceLoader();
    }
}
