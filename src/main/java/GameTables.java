/**
 * Nearly every table ends in a dimension of 2, so each entry is held as a pair.
 */
public class GameTables {
    /**
     * Only the outer 2x9 shape is allocated; each inner short array stays null until assigned.
     */
    short[][][] programData = new short[2][9][];
    int[][][] loopData = new int[2][8][2];
    int[][] delayData = new int[2][2];
    int[][] segmentData = new int[3][2];
    int[] mode = new int[2];
    int[] assignA = new int[2];
    int[][] assignB = new int[3][2];
    int[][] highlightData = new int[6][2];
    int[] complete = new int[2];
    int[][] brightness = new int[6][2];
    int[][] category = new int[2][2];
    int[] when = new int[2];
    int[][] percent = new int[3][2];
    int[][] timer = new int[2][2];
    int[][] color = new int[2][2];
    int[][] appData = new int[2][2];
    int[][] line = new int[2][2];
    int[][] sprite = new int[3][2];
    int[][] row = new int[3][2];
    int[] pageNum = new int[2];
    int[] tap = new int[2];
    int[][][] boundsData = new int[5][2][2];
    int[][] x = new int[2][2];
    int[] entry = new int[2];
    int[][] list = new int[5][2];
    int[][] y = new int[2][2];
    int[][] branchData = new int[2][2];
    int[][] length = new int[5][2];
    int[] status = new int[2];
    int[][] col = new int[3][2];
    int[] scope = new int[2];
    int[][] token = new int[5][2];
    int[] self = new int[2];
    int[][] tree = new int[3][2];
    int[] message = new int[2];
    int[][] spanData = new int[5][2];
    int[][] pattern = new int[7][2];
    int[] level = new int[2];
    /**
     * These scalars start at 0, and the short buffers start as null, because nothing here
     * allocates them.
     */
    int index;
    short[] program;
    int[][] returnStack = new int[3][2];
    int[][] callStack = new int[6][2];
    int[][] stepData = new int[3][2];
    int[][] offsetData = new int[8][2];
    short[] auxData;
    int numInstructions;
    short[] extraData;
    int[] pc = new int[2];
    /**
     * The battle screen's hit point bar step, worked out before each bar is drawn.
     */
    int barWidth;
}
