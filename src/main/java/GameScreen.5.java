/*
 * Picks the sprites and the outcome for the stage cell a player stands on, and sends two fixed
 * touch targets either to a selection or to the main menu. updatePieceSprites finds that cell
 * through playerPos and frameData, then sets its main and second sprites from its kind,
 * stageHeight and hasKey. It then rolls random numbers against the cell's chance fields to set
 * result and an effect sprite, and on some outcomes it also sets pendingAction, musicChannel and
 * enemyCount. If that leaves pendingAction at 13, with bossHealth above 1 and no key, it moves
 * playerPos[1] to a usable slot. updateTurn reads collisionBoxes and then either writes coinCount
 * or rebuilds the menu.
 */
import game.util.MiscUtils;

/**
 * stageCells, frameData, playerPos, hasKey, stageHeight, bossHealth, pendingAction and the other
 * undeclared names used here are assigned in this class but declared in MainGame, so both methods
 * read and write state shared with it.
 */
public class GameScreen extends MainGame implements GameConstants {
    /**
     * Every sprite lookup and creation below goes through this sheet, so it must be assigned
     * before updatePieceSprites runs.
     */
    SpriteSheet sprites;

    /**
     * Works on one cell, stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]]: column 1 of the
     * frame entry at the player's position gives the cell index, and that same cell is read and
     * written throughout.
     */
    private void updatePieceSprites(int pIdx) {
        // Loop flag for the slot search at the end: 0 keeps searching and 1 stops it.
        int moved = 0;
        // Field 7 of this element is halved and used in most vertical offsets below. With
        // sp3[3]=10, sp3[7]=20 and bp2[7]=15, the y argument is 0-(10+(20-7)) = -23, because 15/2
        // is 7 in integer division.
        short[] bp2 = sprites.getElement(13, 1, 0, 0);
        // Pairs of frames in set 21 are picked by kind. Kind 1 gives offset 0 (frames 4 and 5),
        // kind 2 gives 2 (frames 6 and 7), kind 3 gives 4 (frames 8 and 9) and kind 4 gives 6
        // (frames 10 and 11).
        int offset = (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState - 1) * 2;
        int cT = stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState;
        short[] sp3;
        // Kinds 3 and 4 always take their offset pair. For kinds 1 and 2, the offset pair is used
        // when stageHeight is 0 without a key or when stageHeight is nonzero with a key. In the
        // other two cases they switch to frames 15/16 or 18/19, and any other kind gets no new
        // sprites.
        if (cT == 4 || cT == 3) {
            sp3 = sprites.getElement(21, 4 + offset, 0, 1);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
            sp3 = sprites.getElement(21, 5 + offset, 0, 1);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
        }
        else if (stageHeight == 0) {
            if (!hasKey) {
                sp3 = sprites.getElement(21, 4 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 5 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (cT == 1) {
                sp3 = sprites.getElement(21, 15, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 16, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (cT == 2) {
                sp3 = sprites.getElement(21, 18, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 19, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }
        else {
            if (hasKey) {
                sp3 = sprites.getElement(21, 4 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 5 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (cT == 1) {
                sp3 = sprites.getElement(21, 15, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 16, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (cT == 2) {
                sp3 = sprites.getElement(21, 18, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 19, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }

        cT = stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState;
        moved = 0;
        // Kinds 1 and 2 test this roll for a hit; kinds 3 and 4 draw their own r2 instead.
        int r = ImageLoader.random(100);
        // All four kinds share the bossHealth split: 0 rolls for a hit and then a special, 1 sets
        // result 3, and any other value, including negatives, takes the result-4 branch.
        if (cT == 1) {
            // Kind 1 resets result first, so failing both rolls leaves it at 0. Kinds 2 to 4 write
            // result only on an outcome, so after two failed rolls they keep whatever value the
            // cell already held.
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 0;
            sp3 = sprites.getElement(22, 0, 0, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 0, 1, 0, -1, 0, 4);
            if (bossHealth == 0) {
                // A hit needs r above 100 minus the summed hit fields. For example, a sum of 30
                // needs r above 70, and a sum of 100 or more makes every non-negative r pass.
                if (r > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) / 2)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 1, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 1, 1, 0, -1, 0, 4);
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 2, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 2, 1, 0, -1, 0, 4);
            }
        }
        else if (cT == 2) {
            // This first effect sprite uses sp3[7] fully, without the bp2 half-shift, so it is
            // anchored differently from kind 1's effect.
            sp3 = sprites.getElement(22, 6, 1, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
            if (bossHealth == 0) {
                if (r > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) * 2)) {
                    sp3 = sprites.getElement(22, 10, 0, 0);
                    // The special outcome replaces the main sprite chosen above with frame 10 of
                    // set 22, and passes 2 where the other calls pass 1.
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 6, 1, 2);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    // The extra sprite flips between frames 13 and 20. Frame 13 is used for height
                    // 0 without a key and for nonzero height with a key; frame 20 is used in the
                    // other two cases. Its x argument is 0 rather than the element's negated field
                    // 2.
                    if (stageHeight == 0) {
                        if (!hasKey) {
                            sp3 = sprites.getElement(21, 13, 0, 1);
                            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                        }
                        else {
                            sp3 = sprites.getElement(21, 20, 0, 1);
                            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                        }
                    }
                    else if (!hasKey) {
                        sp3 = sprites.getElement(21, 20, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                    else {
                        sp3 = sprites.getElement(21, 13, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 6, 1, 2);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 6, 1, 2);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    // This branch also sets pendingAction to 13 and clears enemyCount, and it
                    // picks musicChannel 3. The bossHealth result-4 branch of kind 2 picks channel
                    // 1 instead.
                    pendingAction = 13;
                    musicChannel = 3;
                    enemyCount = 0;
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                // When bossHealth is neither 0 nor 1, kind 2 always gets the frame-10 main sprite
                // and result 4, with no roll.
                sp3 = sprites.getElement(22, 10, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 5, 0, 0);
                // When shooting, or for player 1, the effect is moved right by 12. With sp3[2]=30,
                // x becomes -18 instead of -30.
                if (!isShooting && pIdx != 1)
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                else stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - (sp3[2] - 12), 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                // Same height and key rule for frames 13 and 20 as in the special branch above.
                if (stageHeight == 0) {
                    if (!hasKey) {
                        sp3 = sprites.getElement(21, 13, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    else {
                        sp3 = sprites.getElement(21, 20, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                }
                else if (!hasKey) {
                    sp3 = sprites.getElement(21, 20, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                }
                else {
                    sp3 = sprites.getElement(21, 13, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                }
                if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                    sp3 = sprites.getElement(22, 5, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                }
                // Here musicChannel is 1, whereas kind 2's special outcome uses 3; pendingAction
                // and enemyCount are set the same way in both.
                pendingAction = 13;
                musicChannel = 1;
                enemyCount = 0;
            }
        }
        else if (cT == 3) {
            sp3 = sprites.getElement(22, 3, 4, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 3, 1, 0, -1, 0, 4);
            // A fresh roll is used for kind 3's hit test, not the shared r.
            int r2 = ImageLoader.random(100);
            if (bossHealth == 0) {
                if (r2 > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) * 3)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 3, 4, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 3, 1, 0, -1, 0, 4);
                    sp3 = sprites.getElement(22, 10, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                    // Kind 3 always uses frame 12 for its extra sprite, whatever the height or key
                    // state.
                    sp3 = sprites.getElement(21, 12, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                    pendingAction = 13;
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 3, 4, 0);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 3, 1, 0, -1, 0, 4);
                    }
                    musicChannel = 3;
                    enemyCount = 0;
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                sp3 = sprites.getElement(22, 10, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 4, 0, 0);
                // The +15 shift applies only when shooting for a player other than 1. This differs
                // from kind 2, which shifts by 12 when not shooting or for player 1.
                if (isShooting && pIdx != 1) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2] + 15, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                else {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                sp3 = sprites.getElement(21, 12, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                pendingAction = 13;
                musicChannel = 1;
                enemyCount = 0;
            }
        }
        else if (cT == 4) {
            // Kind 4 never touches pendingAction, musicChannel or enemyCount, so only kinds 2 and
            // 3 can trigger the slot search below.
            sp3 = sprites.getElement(22, 7, 0, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 7, 1, 0, -1, 0, 4);
            int r2 = ImageLoader.random(100);
            if (bossHealth == 0) {
                if (r2 > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (12 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed))) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 8, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 8, 1, 0, -1, 0, 4);
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 9, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 9, 1, 0, -1, 0, 4);
            }   
        }
        // Step player 1's slot forward until it reaches an occupied, usable cell.
        if (!hasKey && pendingAction == 13 && bossHealth > 1) {
            // The search starts at slot 0 and wraps past 7 back to 0. It checks frame row 0 and
            // stage cells 0 whatever pIdx is. At least one of the eight slots must have a positive
            // count with a cell that is neither disabled nor hidden, or the loop keeps cycling.
            playerPos[1] = 0;
            while (moved == 0) {
                // A slot with a count of 0 or less is skipped without reading its cell index.
                if (frameData[0][playerPos[1]][0] > 0) {
                    if (!stageCells[0][frameData[0][playerPos[1]][1]].paused && !stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                        moved = 1;
                    }
                    else {
                        playerPos[1]++;
                        if (playerPos[1] > 7) playerPos[1] = 0;
                    }
                }
                else {
                    playerPos[1]++;
                    if (playerPos[1] > 7) playerPos[1] = 0;
                }
            }
        }
    }
    
    public void onPointerEvent(int x, int y) {
    }

    /**
     * The first match wins, so (52, 5) takes the first branch. A matching point whose box has
     * neither field 2 nor field 3 positive changes nothing and does not open the menu.
     */
    public void updateTurn(int x, int y) {
        // Either coordinate alone selects this target. For example, y of 5 with any x checks box 8
        // of set 0.
        if ((x == 54 || y == 5)) {
            if (collisionBoxes[0][8][2] > 0 || collisionBoxes[0][8][3] > 0) {
                // Sets coinCount to the index of the box set that was hit, so it becomes 0 here
                // and 1 in the next branch.
                coinCount = 0;
            }
        }
        else if ((x == 52 || y == 2)) {
            if (collisionBoxes[1][8][2] > 0 || collisionBoxes[1][8][3] > 0) {
                coinCount = 1;
            }
        }
        else {
            // Any point matching neither target rebuilds the main menu, whatever collisionBoxes
            // holds.
            buildMainMenu();
        }
    }
}
