/*
 * Builds the opening unit layout of row 1 of the stage grid, and runs the key handling for a
 * scrolling option list whose chosen entry sets a stage index. setupLevel chooses one of two
 * families of layouts by whether stageHeight is zero, then one level by cameraY. Each placed unit
 * gets a slot in frameData[1], table values from gameTables.layouts[1][slot], its own OP_TEXT and
 * FLAG_FLIP_Y numbers, and a setUnitStats call. resetState only empties row 0 of frameData and
 * drops every cell's cached images, leaving row 1 as it is. The key handlers move selected and
 * scrollOffset inside itemCount and the lineHeight-row window, and read items and
 * sprites.textLines, which must be filled before a key arrives.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.core.ui.base.BaseCanvas;

public class GameScreen extends MainGame implements GameConstants {
    /**
     * Starts at 0; the handlers here set it to MainGame.gameTimer on release of the right soft
     * key, or to 5 once a list entry is confirmed, and code outside this class is left to react to
     * the value.
     */
    int state = 0;
    /**
     * Source of the label strings in textLines[7][2..6]; onKeyPressed compares the picked list
     * entry against these to choose selectedStage, so the labels must match the entries in items
     * exactly.
     */
    SpriteSheet sprites;
    /**
     * Entries of the list, read with elementAt(selected) and cast to String; every element must be
     * a non-null String or the cast or the equals call on confirm throws.
     */
    Vector items;
    /**
     * Index of the highlighted entry; the UP/DOWN handling keeps it between 0 and itemCount - 1
     * and never lets it leave that range by itself.
     */
    int selected;
    /**
     * Used as the count of rows the window shows: the DOWN test compares selected with
     * scrollOffset + lineHeight - 1, and the scroll limit is itemCount - lineHeight.
     */
    int lineHeight;
    /**
     * Index of the first row shown; it only moves one step per key and stays between 0 and
     * itemCount - lineHeight, so when itemCount is at most lineHeight it never leaves 0.
     */
    int scrollOffset;
    /**
     * Number of list entries used as the bound for selected; it has to agree with items.size(),
     * since elementAt(selected) is not range-checked here.
     */
    int itemCount;
    /**
     * Passed unchanged to scrollUp and scrollDown by onKeyTyped; nothing in this class fills it,
     * so it must be set before those keys are typed.
     */
    int[] optionIds;

    // Clears every cell and frame slot, then places the units of row 1 for the current level.
    private void setupLevel() {
        int i, j;
        // Restarts the frame count so anything timed from it begins again with the new layout.
        animTick = 0;
        // Empties every cell in every row, not just row 1, so units left from the previous level
        // cannot stay on the grid when a level places fewer units.
        for (i=0;i<stageCells.length;i++) {
            for (j=0;j<stageCells[i].length;j++) {
                stageCells[i][j].resetAll();
                // Marks the cell's image cache as unset so its images are fetched again for the
                // new unit instead of drawing stale ones.
                stageCells[i][j].jumpTicks = -1;
            }
        }

        // Each frameData[row][slot] pair holds an occupied flag in [0] and, in [1], the index of
        // the cell in stageCells[row] that fills the slot; 0 and -1 mean an empty slot with no
        // cell.
        for (i=0;i<frameData.length;i++)
        {
            for (j=0;j<frameData[i].length;j++)
            {
                frameData[i][j][0] = 0;
                frameData[i][j][1] = -1;
            }
        }

        // Two families of layouts: the first passes true as the fourth setUnitStats argument, the
        // other false; within each, cameraY picks the level, and a cameraY above 8 matches no
        // branch, so the grid stays fully cleared with no units.
        if (stageHeight == 0) {
            // Also taken for 0 and any negative cameraY; this level relies on the clearing above
            // and does not call reset() on row 1 as the later levels do.
            if (cameraY < 2) {
                // Three occupied slots, 1, 2 and 5, pointing at cells 0, 1 and 2; slots 0, 3, 4, 6
                // and 7 keep flag 0 and index -1, so cells are packed from index 0 while slots
                // leave gaps.
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][1][1] = 0;
                frameData[1][2][1] = 1;
                frameData[1][5][1] = 2;
                // Rule followed in every branch: a cell copies frameFlags and OP_SCALE from
                // gameTables.layouts[1][s], where s is the slot whose frameData index names that
                // cell; here cell 0 belongs to slot 1, so it reads layouts[1][1]. Changing a slot
                // number means changing both places.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][0].xPos = gameTables.loopData[1][1][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 1;
                // Called after the cell's fields are set, with row 1, the cell index, a third
                // value that differs per unit (1 here, 2 for the third unit) and true for this
                // family of layouts.
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][1].xPos = gameTables.loopData[1][2][1];
                stageCells[1][1].charIndex = 50;
                stageCells[1][1].intCounter = 1;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][2].xPos = gameTables.loopData[1][5][1];
                stageCells[1][2].charIndex = 50;
                stageCells[1][2].intCounter = 1;
                setUnitStats(1, 2, 2, true, true);
                // Every level ends with shake false, so a level never starts with shake left on
                // from earlier play.
                shake = false;
            } else if (cameraY == 2) {
                // reset() is called on top of the earlier clear(), for each cell of row 1 only;
                // other rows keep only the clear() done at the start.
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                // Repeats the emptying of frameData so every slot is 0 and -1 just before this
                // level's slots are filled; any slot not set below stays empty.
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // Five units: slots 0, 1, 2, 4 and 5 point at cells 0 to 4 in order, and slot 3 is
                // the gap, so the fourth cell is tied to slot 4.
                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                // Cell 0 belongs to slot 0, so it reads layouts[1][0]; OP_TEXT 80 and FLAG_FLIP_Y
                // 3 are this level's values for it.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 3;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 3;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 1;
                setUnitStats(1, 2, 1, true, true);
                // The slot gap shows here: cell 3 is the unit in slot 4, so its table values come
                // from layouts[1][4], not layouts[1][3].
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 50;
                stageCells[1][3].intCounter = 1;
                setUnitStats(1, 3, 2, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStats(1, 4, 2, true, true);
                shake = false;
            } else if (cameraY == 3) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 70;
                stageCells[1][0].intCounter = 4;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 4;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 3;
                setUnitStats(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 3;
                // The fourth unit uses 3 as the third setUnitStats value here, where level 2 used
                // 2 for the same cell.
                setUnitStats(1, 3, 3, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStats(1, 4, 2, true, true);
                shake = false;
            } else if (cameraY == 4) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                // Slot 6 is used for the first time in this family, pointing at cell 5.
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 5;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 4;
                setUnitStats(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 5;
                setUnitStats(1, 3, 3, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 5;
                setUnitStats(1, 4, 3, true, true);
                // Cell 5 is the unit in slot 6, so it reads layouts[1][6]; the last three units
                // share FLAG_FLIP_Y 5 and third value 3.
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 50;
                stageCells[1][5].intCounter = 5;
                setUnitStats(1, 5, 3, true, true);
                shake = false;
            } else if (cameraY == 5) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                // Slot 3 is filled at this level, so cell 3 reads layouts[1][3] instead of
                // skipping to slot 4 as in levels 2 to 4.
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 50;
                stageCells[1][0].intCounter = 3;
                // First use of 6 as the third setUnitStats value in this family, given to cells 0
                // and 2.
                setUnitStats(1, 0, 6, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 6;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 50;
                stageCells[1][2].intCounter = 3;
                setUnitStats(1, 2, 6, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 6;
                setUnitStats(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 5;
                setUnitStats(1, 4, 3, true, true);
                shake = false;
                // Cell 5 belongs to slot 6 because slot 5 is the gap, so layouts[1][6] is read for
                // it; shake is set false again after this unit as well as before it.
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 5;
                setUnitStats(1, 5, 3, true, true);
                shake = false;
            } else if (cameraY == 6) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // With no gaps, the slot number and the cell index match one for one;
                // stageCells[1] and frameData[1] must both hold at least eight entries for this
                // level.
                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 70;
                stageCells[1][0].intCounter = 6;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 7;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 80;
                stageCells[1][2].intCounter = 7;
                setUnitStats(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 6;
                setUnitStats(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 60;
                stageCells[1][4].intCounter = 6;
                setUnitStats(1, 4, 2, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 80;
                stageCells[1][5].intCounter = 8;
                setUnitStats(1, 5, 3, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 8;
                setUnitStats(1, 6, 3, true, true);
                // The eighth unit, cell 7 in slot 7, is placed only at levels 6 to 8 of either
                // family.
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 60;
                stageCells[1][7].intCounter = 6;
                setUnitStats(1, 7, 2, true, true);
                shake = false;
            } else if (cameraY == 7) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 8;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                // 10 is the largest FLAG_FLIP_Y used in setupLevel; cell 1 here and every unit at
                // level 8 use it.
                stageCells[1][1].intCounter = 10;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 9;
                setUnitStats(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 8;
                setUnitStats(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 70;
                stageCells[1][4].intCounter = 8;
                setUnitStats(1, 4, 3, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 8;
                // Cell 5 gets 5 as the third setUnitStats value, a value used nowhere else in the
                // true family.
                setUnitStats(1, 5, 5, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 9;
                setUnitStats(1, 6, 3, true, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 70;
                stageCells[1][7].intCounter = 8;
                setUnitStats(1, 7, 2, true, true);
                shake = false;
            } else if (cameraY == 8) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 10;
                setUnitStats(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                // OP_TEXT 100 is the highest OP_TEXT value set in setupLevel, used here for cells
                // 1 and 6 and in the false family for cells 0 and 2.
                stageCells[1][1].charIndex = 100;
                stageCells[1][1].intCounter = 10;
                setUnitStats(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 90;
                stageCells[1][2].intCounter = 10;
                setUnitStats(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 10;
                setUnitStats(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 90;
                stageCells[1][4].intCounter = 9;
                setUnitStats(1, 4, 3, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 10;
                setUnitStats(1, 5, 5, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 100;
                stageCells[1][6].intCounter = 10;
                setUnitStats(1, 6, 3, true, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 70;
                stageCells[1][7].intCounter = 10;
                setUnitStats(1, 7, 2, true, true);
                shake = false;
            }
        } else {
            // Non-zero stageHeight: the same slot to cell scheme, but every setUnitStats call
            // passes false as its fourth argument and the slot sets and values differ per level.
            if (cameraY < 2) {
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // Only two units, in slots 1 and 2, mapped to cells 0 and 1; all other slots are
                // empty.
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][1][1] = 0;
                frameData[1][2][1] = 1;

                // FLAG_FLIP_Y is set before the table fields here, unlike the other branches; the
                // order does not matter since all four fields are written before setUnitStats
                // runs.
                stageCells[1][0].intCounter = 1;
                stageCells[1][0].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][0].xPos = gameTables.loopData[1][1][1];
                stageCells[1][0].charIndex = 60;
                // false is the family argument; the third value is 1 for cell 0 and 4 for cell 1,
                // and 4 appears only in this family.
                setUnitStats(1, 0, 1, false, true);
                stageCells[1][1].intCounter = 1;
                stageCells[1][1].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][1].xPos = gameTables.loopData[1][2][1];
                stageCells[1][1].charIndex = 40;
                setUnitStats(1, 1, 4, false, true);

                shake = false;
            } else if (cameraY == 2) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 50;
                stageCells[1][0].intCounter = 3;
                setUnitStats(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 3;
                setUnitStats(1, 1, 4, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 50;
                // FLAG_FLIP_Y 2 for cell 2; that value appears nowhere else in setupLevel.
                stageCells[1][2].intCounter = 2;
                setUnitStats(1, 2, 1, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 50;
                stageCells[1][3].intCounter = 3;
                setUnitStats(1, 3, 2, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStats(1, 4, 2, false, true);
                shake = false;
            } else if (cameraY == 3) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][6][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStats(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 4;
                setUnitStats(1, 1, 1, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 5;
                setUnitStats(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 3;
                setUnitStats(1, 3, 1, false, true);
                // Cell 4 is the unit in slot 6, so its table values come from layouts[1][6]; the
                // index in the layouts table must follow the slot, not the cell.
                stageCells[1][4].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][4].xPos = gameTables.loopData[1][6][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStats(1, 4, 2, false, true);
                shake = false;
            } else if (cameraY == 4) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStats(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 4;
                setUnitStats(1, 1, 1, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 80;
                stageCells[1][2].intCounter = 6;
                setUnitStats(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 4;
                setUnitStats(1, 3, 1, false, true);

                shake = false;
            } else if (cameraY == 5) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 6;
                // Cells 0 and 1 take 4 and 6 as third setUnitStats values, the reverse of the
                // usual pattern where cell 0 gets 1.
                setUnitStats(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 50;
                stageCells[1][1].intCounter = 3;
                setUnitStats(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 5;
                setUnitStats(1, 2, 1, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 5;
                setUnitStats(1, 3, 1, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 60;
                stageCells[1][4].intCounter = 5;
                setUnitStats(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 5;
                setUnitStats(1, 5, 1, false, true);
                shake = false;
            } else if (cameraY == 6) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 6;
                setUnitStats(1, 0, 6, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 8;
                setUnitStats(1, 1, 4, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 8;
                setUnitStats(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 6;
                setUnitStats(1, 3, 1, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 70;
                stageCells[1][4].intCounter = 6;
                setUnitStats(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 70;
                stageCells[1][5].intCounter = 6;
                setUnitStats(1, 5, 2, false, true);
                shake = false;
            } else if (cameraY == 7) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 8;
                setUnitStats(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 8;
                setUnitStats(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 8;
                setUnitStats(1, 2, 6, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 8;
                setUnitStats(1, 3, 4, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 8;
                setUnitStats(1, 4, 1, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 70;
                stageCells[1][5].intCounter = 8;
                setUnitStats(1, 5, 2, false, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 60;
                stageCells[1][6].intCounter = 8;
                setUnitStats(1, 6, 2, false, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 80;
                stageCells[1][7].intCounter = 8;
                setUnitStats(1, 7, 1, false, true);
                shake = false;
            } else if (cameraY == 8) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                // Cell 0 at this level gets OP_TEXT 100 and third value 4; a cameraY past 8 is
                // handled nowhere in this family either.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 100;
                stageCells[1][0].intCounter = 10;
                setUnitStats(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 10;
                setUnitStats(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 100;
                stageCells[1][2].intCounter = 10;
                setUnitStats(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 10;
                setUnitStats(1, 3, 6, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 10;
                setUnitStats(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 80;
                stageCells[1][5].intCounter = 10;
                setUnitStats(1, 5, 1, false, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 10;
                setUnitStats(1, 6, 2, false, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 80;
                stageCells[1][7].intCounter = 10;
                setUnitStats(1, 7, 1, false, true);
                shake = false;
            }
        }
    }

    /**
     * Empties only row 0 of frameData and drops the image cache of every cell in every row, then
     * sets pendingAction to 2. Row 1 slots, cell contents and frameCounter are left untouched, so
     * the layout from setupLevel survives this call.
     */
    public void resetState() {
        int i, j;
        // Row 0 only: slot pairs go back to flag 0 and index -1, the same empty marker setupLevel
        // uses.
        for (i=0;i<frameData[0].length;i++) {
            frameData[0][i][0] = 0;
            frameData[0][i][1] = -1;
        }
        // Every cell's cachedImages becomes -1, so images are looked up again on the next use even
        // though the cells keep their units.
        for (i=0;i<stageCells.length;i++) {
            for (j=0;j<stageCells[i].length;j++) {
                stageCells[i][j].jumpTicks = -1;
            }
        }

        // Set last, after the slots and caches are reset, so whatever reads pendingAction finds
        // that state already in place.
        pendingAction = 2;
    }

    /**
     * Only release of the right soft key does anything; all other releases are ignored.
     */
    public void onKeyReleased(int keyCode, int gameAction) {
        if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            // Copies the inherited timer value into state, replacing whatever the list handling
            // left there.
            state = MainGame.gameTimer;
        }
    }

    /**
     * UP/LEFT and DOWN/RIGHT move the highlight one entry and keep it inside the visible window;
     * the right soft key leaves for the main menu; FIRE, keypad 5 or the left soft key confirm the
     * highlighted entry. Tests run in order, so a key that matches an earlier test never reaches a
     * later one.
     */
    public void onKeyPressed(int keyCode, int gameAction) {
        // 50 is Canvas.KEY_NUM2; keypad 2 and the UP game action do the same thing, as do 4 with
        // LEFT, 8 with DOWN, 6 with RIGHT and 5 with FIRE below.
        if ((keyCode == 50) || (gameAction == Canvas.UP)) {
            if (selected > 0) {
                selected--;
            }
            // Scrolls up only when the highlight has moved above the first shown row, that is
            // selected < scrollOffset; for example scrollOffset 3 and selected going from 3 to 2
            // gives 2 <= 2, so the window starts at 2.
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == 52) || (gameAction == Canvas.LEFT)) {
            if (selected > 0) {
                selected--;
            }
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == 56) || (gameAction == Canvas.DOWN)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            // Scrolls once the highlight reaches the last shown row. Example: itemCount 10,
            // lineHeight 4, scrollOffset 0, selected 2 to 3 gives 3 >= 3 and 0 < 6, so
            // scrollOffset becomes 1 and rows 1 to 4 are shown; the limit stops it at 6, where
            // rows 6 to 9 are the last ones.
            if (selected >= ((scrollOffset + lineHeight) - 1) && (scrollOffset < (itemCount - lineHeight))) {
                scrollOffset++;
            }
        } else if ((keyCode == 54) || (gameAction == Canvas.RIGHT)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            if (selected >= ((scrollOffset + lineHeight) - 1) && (scrollOffset < (itemCount - lineHeight))) {
                scrollOffset++;
            }
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            gameOver = false;
            // gameOver is cleared first, so the menu built next does not see it still set.
            buildMainMenu();
        } else if ((keyCode == 53) || (gameAction == Canvas.FIRE) || (keyCode == ((GameLoopCanvas) this).leftKeyCode)) {
            // selected must index a String in items here; it relies on itemCount matching the size
            // of items.
            String option = (String)items.elementAt(selected);
            // First chain: a match with textLines[7][2] gives 0 and with textLines[7][3] gives 1;
            // this runs before and apart from the second chain.
            if (option.equals(sprites.textLines[7][2])) {
                selectedStage = 0;
            } else if (option.equals(sprites.textLines[7][3])) {
                selectedStage = 1;
            }
            // Second chain, tested even after a match above: matches with textLines[7][4], [5] or
            // [6] give 2, 3 or 4. With no match in either chain, selectedStage keeps its previous
            // value.
            if (option.equals(sprites.textLines[7][4])) {
                selectedStage = 2;
            } else if (option.equals(sprites.textLines[7][5])) {
                selectedStage = 3;
            } else if (option.equals(sprites.textLines[7][6])) {
                selectedStage = 4;
            }
            // Set whether or not a label matched, so confirming always moves state to 5.
            state = 5;
        }
    }

    /**
     * Here both soft keys return to the main menu, UP and DOWN hand optionIds to scrollUp and
     * scrollDown, and FIRE shows a message and sets cursorIndex. The left soft key is tested
     * first, then the right one, then the direction keys.
     */
    public void onKeyTyped(int keyCode, int gameAction) {
        // Unlike onKeyPressed, the left soft key returns to the menu here instead of confirming an
        // entry, and gameOver is not touched.
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            buildMainMenu();
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            buildMainMenu();
        } else if ((keyCode == 50) || (gameAction == Canvas.UP)) {
            // Keypad 2 or UP scrolls by way of scrollUp with optionIds; keypad 8 or DOWN does the
            // same through scrollDown. These never touch selected or scrollOffset.
            scrollUp(optionIds);
        } else if ((keyCode == 56) || (gameAction == Canvas.DOWN)) {
            scrollDown(optionIds);
        } else if ((keyCode == 53) || (gameAction == Canvas.FIRE)) {
            // A new String object is built from the literal each time and passed to showMessage.
            showMessage(new String("\u9078\u55ae"));
            // Set after the message call, so cursorIndex is 4 from then on whatever showMessage
            // does with the cursor.
            cursorIndex = 4;
        }
    }
}
