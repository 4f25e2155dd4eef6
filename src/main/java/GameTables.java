/**
 * Holds layout tables for screen drawing in one object with no methods. Most fields are int arrays
 * whose last dimension is 2, one pair per drawn element, and the outer length fixes how many
 * entries code may index: moneyDigitPositions has six pairs, indices 0 to 5, while the price
 * tables have five. Only sizes are set here, so every int starts at 0, and the short[] fields stay
 * null until assigned. slotPositions has the same [2][8][2] shape as formation in MainGame.
 * stageMarkerElements has nine rows per side whose inner arrays start null.
 */
public class GameTables {
    short[][][] stageMarkerElements = new short[2][9][];
    int[][][] slotPositions = new int[2][8][2];
    int[][] hudLevelDigitOffsets = new int[2][2];
    int[][] hudHealthDigitOffsets = new int[3][2];
    int[] actionMenuOffset = new int[2];
    int[] targetCursorSize = new int[2];
    int[][] damageNumberOffsets = new int[3][2];
    int[][] statusIconPositions = new int[6][2];
    int[] unitNumberPosition = new int[2];
    int[][] moneyDigitPositions = new int[6][2];
    int[][] levelDigitPositions = new int[2][2];
    int[] unitTypeIconPosition = new int[2];
    int[][] partyHealthDigitPositions = new int[3][2];
    int[][] attackDigitPositions = new int[2][2];
    int[][] skillDigitPositions = new int[2][2];
    int[][] critChanceDigitPositions = new int[2][2];
    int[][] defenceDigitPositions = new int[2][2];
    int[][] healthDigitPositions = new int[3][2];
    int[][] toughnessDigitPositions = new int[3][2];
    int[] pageNum = new int[2];
    int[] tap = new int[2];
    int[][][] trainingStatDigitPositions = new int[5][2][2];
    int[][] nextLevelDigitPositions = new int[2][2];
    int[] trainingTypeIconPosition = new int[2];
    int[][] trainingPriceDigitPositions = new int[5][2];
    int[][] confirmLevelDigitPositions = new int[2][2];
    int[][] confirmHealthDigitPositions = new int[2][2];
    int[][] confirmPriceDigitPositions = new int[5][2];
    int[] confirmTypeIconPosition = new int[2];
    int[][] recruitTypeIconPositions = new int[3][2];
    int[] rewardItemIconPosition = new int[2];
    int[][] rewardMoneyDigitPositions = new int[5][2];
    int[] rewardStageLabelPosition = new int[2];
    int[][] tree = new int[3][2];
    int[] sellItemIconPosition = new int[2];
    int[][] sellPriceDigitPositions = new int[5][2];
    int[][] stagePreviewPositions = new int[7][2];
    int[] battlePromptStagePosition = new int[2];
    int index;
    short[] healthBarElement;
    int[][] menuPicturePositions = new int[3][2];
    int[][] mapMoneyDigitPositions = new int[6][2];
    int[][] mapPartyHealthDigitPositions = new int[3][2];
    int[][] recordBoardDigitOffsets = new int[8][2];
    short[] recordBoardArea;
    int recordBoardRowHeight;
    short[] textPageBox;
    int[] levelUnderlaySize = new int[2];
    /**
     * The battle screen's hit point bar step, worked out before each bar is drawn.
     */
    int healthBarStep;
}
