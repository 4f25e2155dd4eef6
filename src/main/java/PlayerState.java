/**
 * The reset methods clear different sets of fields, so choose one by what must survive.
 */
public class PlayerState {
    int currentState;
    int zoneIndex;
    int xPos;
    int mIndex;
    int nullTimer;
    int intCounter;
    int agCount;
    int abValue;
    int aiState;
    int charIndex;
    int caseIndex;
    int counterN;
    int bFlag;
    int vValue;
    short[] frameTiles;
    short[] tileMap;
    short[] spriteTiles;
    short[] colorTiles;
    short[] wallTiles;
    short[] itemTiles;
    short[] soundTiles;
    short[] fontTiles;
    boolean paused;
    boolean finished;
    int adTimer;
    int lastEvent = 0;
    int[] slotValues = new int[6];
    int frameCount;
    int tickCounter;
    int timer;
    int bonus;
    int energy;
    int zoneTimer;
    int rowIndex;
    int longDelay;
    int delay;
    int yOffset;
    int pressCount;
    int gotoTarget;
    int jumpPending;
    int comboCount;
    int xSpeed;
    int oCount;
    int elseCounter;
    int idleTicks;
    int gameCount;
    int fireTimer;
    int jumpTicks;
    int hitPoints;
    int byteCount;
    int index;
    int aliveFlag;
    int uIndex;
    int lives;
    int kIndex;
    int newCount;
    int gravity;
    int reserveCount;
    int ahTimer;
    int nextIndex;
    int aeTimer;
    int exploding;
    int depth;
    int afCounter;
    int forCount;
    int vLimit;
    int score;
    int qCount;
    int mIndex2;
    int ifCount;
    int acCount;
    boolean hasInput = false;
    int hitCount;
    boolean ready = false;
    int doCount = 2;
    int[] tryCounts = new int[3];

    /**
     * This clears the state to -1 and every slot to -1. It leaves energy, score, lives and
     * tryCounts unchanged.
     */
    public void reset() {
        currentState = -1;
        frameCount = 0;
        tickCounter = 0;
        timer = 0;
        bonus = 0;
        paused = false;
        finished = false;
        hasInput = false;
        ready = false;
        hitCount = 0;
        lastEvent = 0;
        for (int i = 0; i < slotValues.length; i++)
            slotValues[i] = -1;
    }

    /**
     * Unlike reset, this keeps currentState, hasInput, ready and hitCount.
     */
    public void resetPartial() {
        frameCount = 0;
        tickCounter = 0;
        timer = 0;
        bonus = 0;
        paused = false;
        finished = false;
        lastEvent = 0;
        for (int i = 0; i < slotValues.length; i++)
            slotValues[i] = -1;
    }

    /**
     * This clears counters, flags and tryCounts, but keeps currentState and the frame timers.
     */
    public void resetAll() {
        energy = 0;
        zoneTimer = 0;
        rowIndex = 0;
        longDelay = 0;
        comboCount = 0;
        xSpeed = 0;
        oCount = 0;
        elseCounter = 0;
        idleTicks = 0;
        paused = false;
        finished = false;
        hasInput = false;
        ready = false;
        hitCount = 0;
        lastEvent = 0;
        for (int i = 0; i < tryCounts.length; i++)
            tryCounts[i] = 0;
        for (int i = 0; i < slotValues.length; i++)
            slotValues[i] = -1;
    }

    /**
     * Only the timing fields and the state are cleared here; slotValues and the flags keep their
     * values.
     */
    public void resetTimers() {
        frameCount = 0;
        tickCounter = 0;
        timer = 0;
        bonus = 0;
        intCounter = 0;
        currentState = -1;
    }

    public void resetFrame() {
        energy = 0;
        zoneTimer = 0;
        rowIndex = 0;
        delay = 0;
        yOffset = 0;
        pressCount = 0;
        jumpPending = 0;
        oCount = 0;
        comboCount = 0;
        xSpeed = 0;
        oCount = 0;
        idleTicks = 0;
        // States 5 and above come back paused, and lower states come back running.
        if (currentState < 5) {
            paused = false;
        } else {
            paused = true;
        }
        finished = false;
        longDelay = 0;
        lastEvent = 0;
        // Health is copied from charIndex, so charIndex must be set before this runs.
        hitPoints = charIndex;
        for (int i = 0; i < slotValues.length; i++)
            slotValues[i] = -1;
    }

    /**
     * Unlike resetAll, this leaves the flags, hitCount and lastEvent as they were.
     */
    public void clearCounters() {
        energy = 0;
        zoneTimer = 0;
        rowIndex = 0;
        longDelay = 0;

        for (int i = 0; i < slotValues.length; i++)
            slotValues[i] = -1;
        for (int i = 0; i < tryCounts.length; i++)
            tryCounts[i] = 0;
    }
}
