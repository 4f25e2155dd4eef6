/*
 * Paints one frame into a Graphics context. pendingAction chooses the screen, and side, stage and
 * dialogLine pick elements from a SpriteSheet's element groups. Every call first clears a 240 by
 * 360 area to black, so only what the chosen branch draws stays visible. The screens are a title,
 * map and dialog screens, menus and panels, a scrolling view, a record list and several battle
 * views. The battle branches also change state: they advance per-cell counters such as flashState,
 * blinkTimer, hitCount and effects, and they write shared fields like goalY, isDead, comboTimer,
 * messageId and playerCount, so each call moves those animations one step. SpriteSheet flags
 * (cacheEnabled, mirrored, flipped, mirrorOrigin, mirrorWidth, centerX and its clip) are set just
 * before the draws that need them and cleared afterwards, which keeps one cell's settings out of
 * the next draw.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Extends MainGame. The fields that this method assigns but does not declare, such as
 * pendingAction, goalY, playerCount, isDead, mapFrame and listScroll, must be inherited from the
 * superclass, because fields from the GameConstants interface could not be assigned. This class
 * adds only the two fields below.
 */
public class GameScreen extends MainGame implements GameConstants {
    SpriteSheet sprites;

    int[] extraValues;

    /**
     * Called with the Graphics for the current frame, and its only result is what ends up on g
     * plus the shared state it changes. pendingAction values 0 to 2 go through the switch and
     * values 3 to 21 go through the if chain below it. Any value with no branch, such as 14, a
     * negative number or anything above 21, leaves only the black fill. Every branch returns on
     * its own, so a single screen is drawn per call.
     */
    public void drawScreen(Graphics g) {
        // Looked up once per frame, before any branch runs. Only its entry at index 7 is read
        // later: it is subtracted from a cell's posX when an active, dead cell's group 13 element
        // is drawn in views 4 and 13. The lookup happens on every screen, so the returned array
        // must hold at least eight entries even when it is not used.
        short[] elementInfo = sprites.getElement(13, 1, 0, 0);
        // The clip on g is widened to the full area before the black fill, because a clip left
        // over from earlier drawing would otherwise limit the fill and leave parts of the old
        // image on screen.
        g.setClip(0, 0, 240, 360);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 360);
        // Every screen starts with caching off. Branches switch cacheEnabled on only around
        // particular sprite draws and normally switch it back, so a draw added anywhere gets
        // whatever value the previous statement left.
        sprites.cacheEnabled = false;
        // Each case returns, so the if chain below is reached only for values 3 and up. Case 2 and
        // pendingAction 3, 6, 17 and 18 all repeat the same layered map block, so any change to
        // the map layout has to be made in all five places.
        switch (pendingAction) {
            case 0:
                // The base layer goes down first and the frame chosen by titleFrame goes on top of
                // it. Swapping the two calls would hide the animated frame under the base.
                sprites.drawNestedElement(g, null, 0, 0, 3, 0, 0);
                sprites.drawNestedElement(g, null, 0, 0, 3, 1, stageWidth);
                return;

            case 1:
                // A single full-screen element whose variant is side, so side 0 and side 1 each
                // have their own version.
                sprites.drawNestedElement(g, null, 0, 0, 4, stageHeight, 0);
                return;

            case 2:
                // Map layers are drawn back to front. Elements 4 and 5 form the base, the nested
                // element chosen by mapFrame animates over them, and elements 2 and 3 come last so
                // they overlap the animation. Side 0 takes its pieces from variant 0 and its
                // animation from variant side + 1, which is 1. Side 1 takes them from variants 2
                // and 3.
                if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                    sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                    sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
                }
                // Each side adds one element of its own, index 18 for side 0 and 17 for side 1,
                // before the shared elements 9 and 16.
                if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
                }
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
                // Draws one element for each mapMarkers entry that is exactly 1. Any other value,
                // including 2 or -1, draws nothing. The entry's index i is also the sub-element
                // index, so the array must not be longer than the number of sub-elements in row 5.
                for (int i = 0; i < this.itemFlags.length; i++) {
                    if (this.itemFlags[i] == 1)
                        if (stageHeight == 0) {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                        } else {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                        }
                }
                // The bottom bar is drawn before the stage marker so the marker stays visible over
                // it. The marker position comes from entries 1 and 2 of posTable[side][stage];
                // entry 0 is not read here.
                drawBottomBar(g);
                sprites.drawSpriteAt(g, stageTiles, this.gameTables.programData[stageHeight][cameraY][1], this.gameTables.programData[stageHeight][cameraY][2]);
                // The markers and the stage token are drawn only while stageStatus[stage] is 0.
                // The token's sub-element is stage - 1, so stage 3 draws sub-element 2 and the
                // lowest workable stage is 1. Unlike the map layers, the token is moved by
                // offsetTable[6] instead of being drawn at the origin.
                if (this.weaponAmmo[cameraY] == 0) {
                    drawMarkers(g);
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, this.gameTables.pattern[6][0], this.gameTables.pattern[6][1], 5, 0, 2, cameraY - 1);
                    } else {
                        sprites.drawIndexedElement(g, null, this.gameTables.pattern[6][0], this.gameTables.pattern[6][1], 5, 2, 2, cameraY - 1);
                    }
                }
                return;
        }
        // Dialog over the map. The map block is repeated; then, for each side and stage, a pair of
        // elements from groups 7 and 6 is chosen by dialogLine. The text always comes from group
        // 16 + side, row stage - 1, column dialogLine. For side 0, stage 4 and dialogLine 1, the
        // pair is (7, 2, 1) and (6, 1, 0); from dialogLine 2 on it becomes (7, 0, 0) and (6, 0,
        // 0).
        if (pendingAction == 3) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1)
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            // The bottom bar goes on before the dialog, so the dialog pair and text overlap it.
            drawBottomBar(g);
            if (stageHeight == 0) {
                // On side 0, stages 1 to 3 and stage 5 use the default pair in the else branch.
                // Stages 4, 6, 7 and 8 choose a pair per line. A stage of 9 or more also passes
                // this test but matches none of the inner cases, so no dialog is drawn at all.
                if (cameraY >= 4 && cameraY != 5) {
                    if (cameraY == 4) {
                        if (weaponIndex < 2) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 2, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 6) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                        sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 7) {
                        if (weaponIndex >= 3 && weaponIndex != 4) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 1, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 8) {
                        if (weaponIndex < 2 || weaponIndex == 4 || weaponIndex == 5 || weaponIndex == 6 || weaponIndex == 8 || weaponIndex == 9 || weaponIndex == 11 || weaponIndex == 13) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 1, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    }
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                }
            } else if (cameraY < 3 || cameraY == 7) {
                // On side 1, stages 1, 2 and 7 always use (7, 1, 0) and (6, 1, 0). As on side 0, a
                // stage above 8 matches no case and draws no dialog.
                sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 5) {
                if (weaponIndex != 1 && weaponIndex != 4) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 3) {
                sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 4) {
                if (weaponIndex < 1) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 3, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 6) {
                if (weaponIndex != 2 && weaponIndex != 5) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 8) {
                if (weaponIndex == 0 || weaponIndex == 3 || weaponIndex == 5 || weaponIndex == 6 || weaponIndex == 8 || weaponIndex == 9 || weaponIndex == 11 || weaponIndex == 13) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            }
        } else if (pendingAction == 4) {
            // Animated battle view. While hasKey is set, playerCount is forced to 3 on every
            // frame. The HUD further down therefore always takes its resolution branch, and the
            // value stays in the shared field after the frame.
            if (hasKey) {
                enemyCount = 3;
            }
            sprites.cacheEnabled = false;
            // The background comes from stageBackgrounds[side][stage - 1], so stage must be at
            // least 1 and within that row.
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            // The cursor under the selected side 0 cell appears only while playerCount is below 3
            // and hasKey is off. It sits 5 below the stored position.
            if (this.enemyCount < 3 && !this.hasKey)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1] + 5);
            sprites.cacheEnabled = true;
            // Goes through side 0 cells in formation order. A slot is drawn only when
            // formation[0][i][0] is above 0, and formation[0][i][1] is its index into
            // stageCells[0]. A slot with a count of 0 or less is skipped entirely, and its
            // animation counters do not advance.
            for (int i = 0; i < this.frameData[0].length; i++) {
                if (this.frameData[0][i][0] > 0) {
                    // goalY is a shared field, reset for each cell so one cell's bounce never
                    // carries into the next. While flashState[0] is 1, flashState[1] flips every
                    // frame and flashState[2] counts the returns. Starting from {1, 0, 0}, the
                    // offsets are -5, +5, -5. On the fourth frame flashState[2] reaches 2, all
                    // three entries are cleared and goalY is left at 0.
                    goalY = 0;
                    if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] == 1) {
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] == 0) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] >= 2) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    // Active cells run a blink cycle driven by blinkTimer and toggled. A cell that
                    // is not toggled is drawn, and its timer counts down from 2. When the timer
                    // reaches 0 the cell becomes toggled and is hidden for three frames, after
                    // which hitCount goes up by one. Starting with timer 0, the cell is visible on
                    // frames 1, 5, 6 and 7. On frame 10 hitCount reaches 2 and dead is set, and
                    // from then on the fixed group 13 element replaces the cell.
                    if (this.stageCells[0][this.frameData[0][i][1]].finished) {
                        if (this.stageCells[0][this.frameData[0][i][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                            // A dead cell takes its first coordinate from the positions table by
                            // slot, not from posY, and its second coordinate is lifted by
                            // elementInfo[7]. Mirroring is switched off first so flags left by
                            // earlier cells do not apply.
                            sprites.drawNestedElement(g, null, this.gameTables.loopData[0][i][0], this.stageCells[0][this.frameData[0][i][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].hasInput) {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = false;
                                this.stageCells[0][this.frameData[0][i][1]].hitCount += 1;
                                if (this.stageCells[0][this.frameData[0][i][1]].hitCount >= 2)
                                    this.stageCells[0][this.frameData[0][i][1]].ready = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                            // Cells of kind 10 get bodySprite underneath, and kinds 8, 9 and 11 or
                            // higher get altSprite. Kinds below 8 get no underlay. The underlay is
                            // pulled back by a third of spriteSize in both coordinates; with
                            // spriteSize {30, 24} it sits 10 and 8 units before the weapon sprite.
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            // The weapon sprite is cached and mirrored about the cell's own origin
                            // and width. Both flags are cleared right after, because the next slot
                            // may be a dead or hidden cell that expects them off.
                            sprites.cacheEnabled = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.mirrored = false;
                            sprites.cacheEnabled = false;
                        }
                    } else if (this.stageCells[0][this.frameData[0][i][1]].paused && this.stageCells[0][this.frameData[0][i][1]].currentState < 5) {
                        // Engaged cells with state below 5 draw like idle cells but flipped as
                        // well. They then add element 5 of row 8 above the cell, a third of its
                        // height up. Each effects slot holding 0 or more adds overlay k, and -1
                        // means no overlay. Only the first six slots are read, so effects needs at
                        // least six entries.
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.cacheEnabled = false;
                        sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (i != this.playerPos[0] || this.hasKey || this.bossHealth > 0 || (this.enemyCount < 3 && this.frameData[0][i][0] > 0)) {
                        // The outer test already requires formation[0][i][0] > 0, so the last term
                        // here reduces to playerCount < 3. The selected slot playerPos[0] is
                        // therefore skipped only when hasKey is off, bossHealth is 0 or less and
                        // playerCount is 3 or more. In that case the cell is left to the attack
                        // drawing further down.
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The side 1 loop follows the side 0 loop with three differences. Nothing is mirrored
            // or flipped. The underlay moves forward by spriteSize[0] / 8 instead of back by a
            // third. The weapon sprite is shifted by the cell's offsetY. A dead side 1 cell also
            // uses its own posY instead of a positions table entry.
            sprites.cacheEnabled = false;
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] == 1) {
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] == 0) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] >= 2) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[1][this.frameData[1][j][1]].finished) {
                        if (this.stageCells[1][this.frameData[1][j][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.drawNestedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex, this.stageCells[1][this.frameData[1][j][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].hasInput) {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = false;
                                this.stageCells[1][this.frameData[1][j][1]].hitCount += 1;
                                if (this.stageCells[1][this.frameData[1][j][1]].hitCount >= 2)
                                    this.stageCells[1][this.frameData[1][j][1]].ready = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            // The side 1 weapon is drawn after caching was switched off before the
                            // loop, so these sprites are never cached or mirrored.
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                    } else if (this.stageCells[1][this.frameData[1][j][1]].paused && this.stageCells[1][this.frameData[1][j][1]].currentState < 5) {
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (j != this.playerPos[1] || !this.hasKey || (this.bossHealth > 0 && this.frameData[1][j][0] > 0)) {
                        // The selected side 1 slot is hidden only when hasKey is on and bossHealth
                        // is 0 or less. With hasKey off, every occupied side 1 cell is drawn,
                        // including the selected one.
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // HUD over the selected cell, chosen by playerCount. With playerCount 0 it appears
            // only after effectAnim has finished, so it never overlaps that animation.
            if (this.enemyCount == 0) {
                if (SpriteSheet.isFinished(this.tileCollision)) {
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 0);
                    // barWidth is stored in the shared tables as one tenth of the full bar width
                    // barSizes[6], and the lost width drops in whole tenths of hp. For example,
                    // with barSizes[6] = 50 and hp 73, barWidth is 5 and (100 - 73) / 10 is 2, so
                    // the lost width is 10 and the clip shows 40 of the 50. Because the division
                    // truncates, any hp from 91 to 100 shows a full bar.
                    this.gameTables.barWidth = this.gameTables.program[6] / 10;
                    int j = (100 - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex) / 10 * this.gameTables.barWidth;
                    // The fill element is clipped to the remaining width, and then the clip is
                    // reset so the cap and the digits are drawn whole. The frame (6, 0, 0) goes
                    // under the fill and the cap (6, 0, 1) over it.
                    sprites.setClip(this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 1, 0);
                    sprites.setClip(0, 0, 240, 320);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 1);
                    // Both number helpers get the same anchor as the bar: the selected cell's
                    // position moved 5 back and lifted by the cell's height.
                    drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                    drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                }
            } else if (this.enemyCount == 1) {
                // With playerCount 1, a three-part panel is added beside the selected side 0 cell,
                // placed width + 5 past it and pulled back by hudOffset. The sub-element index is
                // bossHealth + 4, so bossHealth 1 shows sub-element 5. The nested variant is state
                // - 1, which requires state to be at least 1. The HP bar and numbers follow as for
                // playerCount 0, but without waiting for effectAnim.
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 3, 0, 0);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 3, 0, this.bossHealth + 4);
                sprites.drawNestedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 5, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].currentState - 1);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 0);
                this.gameTables.barWidth = this.gameTables.program[6] / 10;
                int j = (100 - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex) / 10 * this.gameTables.barWidth;
                sprites.setClip(this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 1, 0);
                sprites.setClip(0, 0, 240, 320);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 1);
                drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
            } else if (this.enemyCount == 2) {
                // With playerCount 2 the HUD moves to the selected side 1 cell. The selector
                // sprite sits half of offsets[0] along and offsets[1] above the cell, and the bar
                // uses that cell's hp.
                sprites.drawSpriteAt(g, mapData, this.gameTables.loopData[1][this.playerPos[1]][0] + this.gameTables.assignA[0] / 2, this.gameTables.loopData[1][this.playerPos[1]][1] - this.gameTables.assignA[1]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0], this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 0);
                this.gameTables.barWidth = this.gameTables.program[6] / 10;
                int j = (100 - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].charIndex) / 10 * this.gameTables.barWidth;
                sprites.setClip(this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 1, 0);
                sprites.setClip(0, 0, 240, 320);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 1);
                drawTwoDigits(g, this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].intCounter, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer);
                drawThreeDigits(g, this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].charIndex, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer);
            } else if (this.enemyCount == 3) {
                // playerCount 3 resolves the attack. j is the attacking side and k the defending
                // side: with hasKey, side 1 attacks side 0; otherwise side 0 attacks side 1. Each
                // cell named below is stageCells[side][formation[side][playerPos[side]][1]].
                int j, k;
                if (this.hasKey) {
                    j = 1;
                    k = 0;
                } else {
                    j = 0;
                    k = 1;
                }
                // With bossHealth 0 the attack plays in phases over several frames. chargeSprite
                // runs on the attacker until it finishes, then targetSprite runs on the defender.
                // Once both have finished, the attacker's update() and paintHeroAnimation take
                // over on every frame.
                if (this.bossHealth == 0) {
                    if (SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap)) {
                        if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles)) {
                            // Caching is enabled only when side 0 attacks. The target sprite sits
                            // half the defender's width past its posY, on the side chosen by
                            // hasKey.
                            if (!this.hasKey)
                                sprites.cacheEnabled = true;
                            if (this.hasKey) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 2, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 2, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                            }
                            // centerX and caching are cleared after the target draw so they do not
                            // affect the next sprite.
                            sprites.centerX = 0;
                            sprites.cacheEnabled = false;
                            // l is taken from the target animation and its entry 6. A value of 1
                            // or more triggers the hit, and a value of 0 or more already lets most
                            // projectiles appear.
                            int l = sprites.getFrameOffset(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles[6]);
                            if (l >= 1) {
                                // isDead gates the damage. drawGameBoard and the canJump check run
                                // only while isDead is false, and isDead is set further down on
                                // the same frame. As a result drawGameBoard runs only on the first
                                // frame that reaches l >= 1, until isDead is cleared again. The
                                // score numbers still draw on the later frames.
                                if (!this.isDead) {
                                    this.canJump = false;
                                    // canJump is worked out on the damage frame. When the
                                    // attacker's state is 4 and the defender stands in slots 0 to
                                    // 3, the slot four places on is also struck, provided its
                                    // count is exactly 1 and it is not active. For a defender in
                                    // slot 2 that is slot 6. Its side and cell are stored in
                                    // touchPos, and its bounce is started through flashState[0].
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4 && this.playerPos[k] < 4) {
                                        if (this.frameData[k][this.playerPos[k] + 4][0] == 1 && !this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].finished) {
                                            this.canJump = true;
                                            this.touchPos[0] = k;
                                            this.touchPos[1] = this.frameData[k][this.playerPos[k] + 4][1];
                                            this.stageCells[this.touchPos[0]][this.touchPos[1]].tryCounts[0] = 1;
                                        }
                                    }
                                    // The last argument to drawGameBoard is 1 for any weaponType
                                    // above 0 and 0 otherwise. The attacker's side and cell index
                                    // come first, then the defender's.
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent > 0) {
                                        computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 1);
                                    } else {
                                        computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 0);
                                    }
                                }
                                // A defender in state 5 passes bonusY to its occupied neighbours:
                                // left and right within its group of four, and the slot four away
                                // in the other group. With hp 80, attack 12 and bonusX 40, each
                                // neighbour gets (80 * 12 + 40) / 80 = 12. This runs on every
                                // frame with l of 1 or more, not only the damage frame, so it
                                // follows the defender's current hp.
                                if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 5) {
                                    if (this.playerPos[k] < 4) {
                                        // The bounds keep neighbours inside slots 0 to 3: slot 0
                                        // has no left neighbour and slot 3 no right one.
                                        if (this.playerPos[k] > 0) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.playerPos[k] < 3) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.frameData[k][this.playerPos[k] + 4][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                    } else {
                                        // Slots 4 to 7 follow the same rule: slot 4 has no left
                                        // neighbour and slot 7 no right one. Slot minus 4 is
                                        // always in range for these slots.
                                        if (this.playerPos[k] > 4) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.playerPos[k] < 7) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.frameData[k][this.playerPos[k] - 4][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                    }
                                }
                                // A defender in state 6 that is not active sets messageId from
                                // comboTimer and its level. For example, comboTimer 45 and level 4
                                // give 45 * 4 / 30 = 6.
                                if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 6 &&
                                        !this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].finished) {
                                    this.dialogIndex = this.comboTimer * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].bFlag / 30;
                                }
                                this.isDead = true;
                                // The comboTimer number is drawn over the defender only when
                                // weaponType is below 3. When canJump holds, score is also drawn
                                // over the second struck cell.
                                if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent < 3)
                                    drawScore(g, this.comboTimer, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, false);
                                if (this.canJump)
                                    drawScore(g, this.checkpoint, this.stageCells[k][this.touchPos[1]].zoneIndex, this.stageCells[k][this.touchPos[1]].xPos - this.stageCells[k][this.touchPos[1]].nullTimer, false);
                            }
                            // When the projectile appears depends on state. For any state other
                            // than 4 it is drawn from l of 0 on; for state 4, only from l of 1.
                            // With weaponType 1, group 13's element 10 is drawn above the defender
                            // first.
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState != 4) {
                                if (l >= 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 1)
                                        sprites.drawNestedElement(g, null, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, 13, 10, 0);
                                    // For state 1 attacks from side 0, the projectile is cached
                                    // and placed relative to the defender's posY minus its width.
                                    // weaponType 2 goes 15 further back; other types go 23 forward
                                    // and 8 up in the second coordinate. With posY 150 and width
                                    // 40 that gives 95 for type 2 and 133 otherwise.
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 1) if (!this.hasKey) {
                                        sprites.cacheEnabled = true;
                                        if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 2) {
                                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue - 15, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                        } else {
                                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue + 23, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - 8);
                                        }
                                    } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 2) {
                                        // Other states, and side 1 attacks in state 1, use posY -
                                        // width + 10 for weaponType 2 and the defender's plain
                                        // position for every other type.
                                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue + 10, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                    } else {
                                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                    }
                                    sprites.cacheEnabled = false;
                                }
                            } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4) if (l >= 1) {
                                // State 4 waits until l reaches 1. It then places the projectile a
                                // third of the defender's width past posY, on the side set by
                                // hasKey, and caches it only for side 0 attacks.
                                sprites.cacheEnabled = false;
                                if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 1)
                                    sprites.drawNestedElement(g, null, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, 13, 10, 0);
                                if (!this.hasKey) {
                                    sprites.cacheEnabled = true;
                                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                } else {
                                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                }
                                sprites.cacheEnabled = false;
                            }
                        } else {
                            // With both attack sprites finished, the attacker advances through
                            // update() on every frame and paintHeroAnimation draws it.
                            this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].clearCounters();
                            applyDamage(g);
                        }
                    } else {
                        // Until chargeSprite finishes, it is drawn at the attacker's own position.
                        // centerX and caching are reset afterwards, as in the target phase.
                        if (!this.hasKey)
                            sprites.cacheEnabled = true;
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos);
                        sprites.centerX = 0;
                        sprites.cacheEnabled = false;
                    }
                } else if (this.bossHealth == 1) {
                    // bossHealth 1 only raises effects[2] on the attacker and leaves the drawing
                    // to paintHeroAnimation.
                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[2] = 1;
                    applyDamage(g);
                } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                    // Any other bossHealth (2 and up, or below 0) first plays projectileSprite on
                    // the attacker. When it finishes, the attacker's state decides what spreads
                    // across its own side.
                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex,
                            this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos);
                } else {
                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 1) {
                        // r = (attack + bonusZ) * hp / 100, raised to 1 when it truncates to 0 so
                        // a weak cell still has an effect. For example, attack 20, bonusZ 5 and hp
                        // 60 give 15, while attack 1, bonusZ 0 and hp 50 give 0, which becomes 1.
                        // A negative r is kept as it is.
                        int r = (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneTimer) * this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].charIndex / 100;
                        if (r == 0)
                            r = 1;
                        // The attacker and each qualifying neighbour get effects[1] set and
                        // damageAmount set to r. A neighbour qualifies when it is occupied, its
                        // state is above 0 and it is not active.
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[1] = 1;
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].energy = r;
                        // The slot four on exists only for slots 0 to 3, which is what the <= 7
                        // test allows.
                        if (this.playerPos[j] + 4 <= 7) if (
                                this.frameData[j][this.playerPos[j] + 4][j] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].energy = r;
                        }
                        // Right-hand neighbours: this test covers slots 0 to 2, and the next one
                        // covers slots 3 to 6.
                        if (this.playerPos[j] < 4 && this.playerPos[j] + 1 < 4 &&
                                this.frameData[j][this.playerPos[j] + 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].energy = r;
                        }
                        if (this.playerPos[j] > 2 && this.playerPos[j] + 1 < 8 &&
                                this.frameData[j][this.playerPos[j] + 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].energy = r;
                        }
                        // Left-hand neighbours: this test covers slots 1 to 3, and the next one
                        // covers slots 5 to 7.
                        if (this.playerPos[j] - 1 >= 0 && this.playerPos[j] < 4) if (
                                this.frameData[j][this.playerPos[j] - 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].energy = r;
                        }
                        if (this.playerPos[j] - 1 >= 4 && this.playerPos[j] > 3) if (
                                this.frameData[j][this.playerPos[j] - 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].energy = r;
                        }
                        // The slot four back is reached only when playerPos - 4 is above 0, which
                        // means slots 5 to 7.
                        if (this.playerPos[j] - 4 > 0 && this.frameData[j][this.playerPos[j] - 4][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].energy = r;
                        }
                    } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4) {
                        // State 4 sets effects[0] on the attacker and on the slot four on. Unlike
                        // the state 1 case, that cell must be active, as well as occupied with a
                        // state above 0.
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[0] = 1;
                        if (this.playerPos[j] + 4 <= 7) if (
                                this.frameData[j][this.playerPos[j] + 4][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].currentState > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].slotValues[0] = 1;
                        }
                    }
                    // paintHeroAnimation runs on every frame once the projectile has finished,
                    // whatever the state.
                    applyDamage(g);
                }
            }
            // effectAnim is drawn over everything in this view until it finishes. performAttack
            // runs last on every frame, after all the state above has been updated.
            if (!SpriteSheet.isFinished(tileCollision)) {
                sprites.drawSprite(g, tileCollision);
            }
            performAttack(g);
            return;
        }
        if (pendingAction == 5) {
            // Unit view, with group 15's first element drawn over the units.
            paintUnits(g);
            sprites.drawNestedElement(g, null, 0, 0, 15, 0, 0);
            return;
        }
        if (pendingAction == 6) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                // mapFrame is clamped to 3, and the clamped value is kept in the shared field, so
                // on this screen the animation stops on frame 3; for example, mapFrame 5 becomes
                // 3. The clamp comes before the nested draw so a variant above 3 is never
                // requested.
                if (cameraX >= 4)
                    cameraX = 3;
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                if (cameraX >= 4)
                    cameraX = 3;
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1)
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            drawBottomBar(g);
            // After the map come a panel, the icon at iconPos chosen by iconIndex, and the stage
            // token at tokenPos for stage - 1. drawTimer runs last, so the timer is on top.
            sprites.drawNestedElement(g, null, 0, 0, 5, 10, 1);
            sprites.drawIndexedElement(g, null, this.gameTables.scope[0], this.gameTables.scope[1], 11, 2, 0, bulletSpeed);
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, this.gameTables.self[0], this.gameTables.self[1], 5, 0, 2, cameraY - 1);
            } else {
                sprites.drawIndexedElement(g, null, this.gameTables.self[0], this.gameTables.self[1], 5, 2, 2, cameraY - 1);
            }
            drawTimer(g);
            return;
        }
        if (pendingAction == 7) {
            // Detail screen from group 8: a base, the stage picture for side + 1 and stage, the
            // sub-element chosen by invincibleTimer, the item detail for brightness, and a top
            // layer (8, 0, 3) over all of it.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            return;
        }
        if (pendingAction == 8) {
            // Same layout as pendingAction 7, but taken from group 9 and using drawPieceStats for
            // brightness. The stage picture still comes from group 8.
            sprites.drawNestedElement(g, null, 0, 0, 9, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 9, 0, 1, invincibleTimer);
            drawPieceStats(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 9, 0, 3);
            // A positive reloadTimer adds a second layer: drawItemSummary, a sub-element chosen by
            // heroX and a group 9 row 3 element chosen by invincibleTimer. A reloadTimer of zero
            // or below hides the layer.
            if (reloadTimer > 0) {
                sprites.drawNestedElement(g, null, 0, 0, 9, 1, 2);
                drawItemSummary(g, brightness);
                sprites.drawIndexedElement(g, null, 0, 0, 9, 1, 1, enemyHealth);
                sprites.drawNestedElement(g, null, 0, 0, 9, 3, invincibleTimer);
            }
            // The menuOpen overlay is drawn last, so it covers everything else on this screen.
            if (this.showMenu) {
                sprites.drawNestedElement(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (pendingAction == 9) {
            // Same base as pendingAction 7, then an overlay chosen by confirmState.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            if (this.weaponLevel == 0) {
                // With confirmState 0 the overlay depends on whether stageCells[0][brightness] has
                // a state above 0. Both variants show slot indicators and the heroX + 2 element,
                // and the state-0 variant also shows a sub-element chosen by sfxChannel.
                // confirmState 1 shows one fixed element, and any other value shows another.
                if (this.stageCells[0][brightness].currentState > 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, 1);
                    drawSlotIndicators(g, brightness);
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 10, 1, 1);
                    drawSlotIndicators(g, brightness);
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 10, 1, 2, sfxChannel);
                }
            } else if (this.weaponLevel == 1) {
                sprites.drawNestedElement(g, null, 0, 0, 10, 2, 0);
            } else {
                sprites.drawNestedElement(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (pendingAction == 10) {
            // Same base again, with overlay (10, 5, 1), the slot indicators and the heroX + 2
            // element, whatever confirmState holds.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            sprites.drawNestedElement(g, null, 0, 0, 10, 5, 1);
            drawSlotIndicators(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
            return;
        }
        if (pendingAction == 11) {
            // Like pendingAction 7, but without the invincibleTimer element and with the top layer
            // drawn as its sub-elements 5 and 6.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            drawItemDetail(g, brightness);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 5);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 6);
            // Only cells with a state above 0 get a group 14 element. A linkIndex of -1 picks
            // variant 0, and any index from 0 up picks variants 3 and 5 together.
            if (this.stageCells[0][brightness].currentState > 0) {
                if (this.stageCells[0][brightness].jumpTicks > -1) {
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 3);
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 5);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 0);
                }
            }
            return;
        }
        if (pendingAction == 12) {
            // Static battle view: cells are drawn without advancing any animation counter, so this
            // view can be painted repeatedly without changing the battle. Side 0 weapons are
            // cached, mirrored and flipped; side 1 weapons are only flipped.
            sprites.cacheEnabled = false;
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            // Unlike the animated views, this cursor ignores hasKey and is not moved down.
            if (this.enemyCount < 3)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1]);
            for (int i = 0; i < this.frameData[0].length; i++) {
                // Only slots whose count is exactly 1 are drawn here, while the animated views
                // accept any count above 0.
                if (this.frameData[0][i][0] == 1) {
                    sprites.cacheEnabled = true;
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                    sprites.mirrored = false;
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
            }
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] == 1) {
                    sprites.cacheEnabled = false;
                    sprites.flipped = true;
                    sprites.mirrored = false;
                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount, this.stageCells[1][this.frameData[1][j][1]].xPos);
                    sprites.flipped = false;
                }
            }
            // The side 0 cell at index brightness is drawn once more after both loops, so it sits
            // on top of every other cell. brightness indexes stageCells[0] directly, not a
            // formation slot.
            sprites.cacheEnabled = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = this.stageCells[0][brightness].acCount;
            sprites.mirrorWidth = this.stageCells[0][brightness].vValue;
            sprites.drawSpriteAt(g, this.stageCells[0][brightness].frameTiles, this.stageCells[0][brightness].zoneIndex, this.stageCells[0][brightness].xPos);
            sprites.mirrored = false;
            sprites.flipped = false;
            return;
        }
        if (pendingAction == 13) {
            // Skill view. The cell loops match pendingAction 4 and advance the same bounce and
            // blink counters, but idle cells in state 2 or 3 may show skillSprite, and the closing
            // section runs a skill instead of an attack.
            sprites.cacheEnabled = false;
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            if (!this.hasKey && this.enemyCount < 3)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1] + 5);
            sprites.cacheEnabled = true;
            for (int i = 0; i < this.frameData[0].length; i++) {
                if (this.frameData[0][i][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] == 1) {
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] == 0) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] >= 2) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[0][this.frameData[0][i][1]].finished) {
                        if (this.stageCells[0][this.frameData[0][i][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                            sprites.drawNestedElement(g, null, this.gameTables.loopData[0][i][0], this.stageCells[0][this.frameData[0][i][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].hasInput) {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = false;
                                this.stageCells[0][this.frameData[0][i][1]].hitCount += 1;
                                if (this.stageCells[0][this.frameData[0][i][1]].hitCount >= 2)
                                    this.stageCells[0][this.frameData[0][i][1]].ready = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                            // In this view caching is turned off before the underlay and on only
                            // for the mirrored weapon; both flags are cleared afterwards.
                            sprites.cacheEnabled = false;
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.cacheEnabled = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                        }
                    } else if (this.stageCells[0][this.frameData[0][i][1]].paused && this.stageCells[0][this.frameData[0][i][1]].currentState < 5) {
                        sprites.cacheEnabled = false;
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.cacheEnabled = false;
                        sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        // For idle cells, states other than 2 and 3 draw the normal body and
                        // weapon. The formation count check repeats the outer one, so it always
                        // passes here.
                        sprites.cacheEnabled = true;
                        if (this.stageCells[0][this.frameData[0][i][1]].currentState != 2 && this.stageCells[0][this.frameData[0][i][1]].currentState != 3) {
                            if (this.frameData[0][i][0] > 0) {
                                sprites.cacheEnabled = false;
                                if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.cacheEnabled = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else if (!this.hasKey && this.stageCells[0][this.frameData[0][i][1]].wallTiles != null) {
                            // For state 2 or 3, with hasKey off and a skillSprite present,
                            // attackMode 1 with playerCount above 0 shows skillSprite in place of
                            // the weapon, at the cell's plain position without the bounce offset.
                            // attackMode 1 with playerCount 0 falls back to the weapon. Any other
                            // attackMode shows skillSprite, with the underlay pulled back by half
                            // of spriteSize[0] instead of a third.
                            if (this.musicChannel == 1) {
                                if (this.enemyCount > 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    }
                                    sprites.cacheEnabled = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].wallTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                } else if (this.frameData[0][i][0] > 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    }
                                    sprites.cacheEnabled = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                }
                            } else {
                                sprites.cacheEnabled = false;
                                if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 2, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 2, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.cacheEnabled = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].wallTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else {
                            // State 2 or 3 cells without a skillSprite, or any such cell while
                            // hasKey is on, draw normally.
                            sprites.cacheEnabled = false;
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.cacheEnabled = true;
                            sprites.flipped = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.mirrored = false;
                            sprites.flipped = false;
                        }
                        // Every idle side 0 cell gets its effect overlays, whichever sprite was
                        // chosen above.
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            sprites.cacheEnabled = false;
            // Side 1 follows this view's side 0 rules, using the side 1 offsets from pendingAction
            // 4.
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] == 1) {
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] == 0) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] >= 2) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[1][this.frameData[1][j][1]].finished) {
                        if (this.stageCells[1][this.frameData[1][j][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.drawNestedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex, this.stageCells[1][this.frameData[1][j][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].hasInput) {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = false;
                                this.stageCells[1][this.frameData[1][j][1]].hitCount += 1;
                                if (this.stageCells[1][this.frameData[1][j][1]].hitCount >= 2)
                                    this.stageCells[1][this.frameData[1][j][1]].ready = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                    } else if (this.stageCells[1][this.frameData[1][j][1]].paused && this.stageCells[1][this.frameData[1][j][1]].currentState < 5) {
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        if (this.stageCells[1][this.frameData[1][j][1]].currentState != 2 && this.stageCells[1][this.frameData[1][j][1]].currentState != 3) {
                            if (this.frameData[1][j][0] > 0) {
                                if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                            }
                        } else if (this.hasKey && this.stageCells[1][this.frameData[1][j][1]].wallTiles != null) {
                            // Side 1 cells in state 2 or 3 show skillSprite only while hasKey is
                            // on; it is shifted by offsetY but has no bounce. Without hasKey,
                            // these cells draw their weapon as usual.
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].wallTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        } else if (this.frameData[1][j][0] > 0) {
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The skill runs only once effectAnim has finished; until then only effectAnim is
            // drawn. With hasKey, side 1 is the acting side j, and playerCount is forced to 3 and
            // stays 3, as in pendingAction 4.
            if (SpriteSheet.isFinished(this.tileCollision)) {
                int j;
                int k;
                if (this.hasKey) {
                    j = 1;
                    k = 0;
                    this.enemyCount = 3;
                } else {
                    j = 0;
                    k = 1;
                }
                // Only with playerCount 0 and attackMode 1 are the selector and the HP bar drawn
                // for the slot given by playerPos[1]. The bar width steps in tenths of hp exactly
                // as in the battle HUD.
                if (this.enemyCount == 0 && this.musicChannel == 1) {
                    sprites.drawSpriteAt(g, mapData, this.gameTables.loopData[0][this.playerPos[1]][0], this.gameTables.loopData[0][this.playerPos[1]][1] - this.gameTables.assignA[1]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 0);
                    this.gameTables.barWidth = this.gameTables.program[6] / 10;
                    int s = (100 - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].charIndex) / 10 * this.gameTables.barWidth;
                    sprites.setClip(this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, this.gameTables.program[6] - s, this.gameTables.program[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 1, 0);
                    sprites.setClip(0, 0, 240, 320);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 1);
                    drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer);
                    drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer);
                }
                // attackMode 1 with a nonzero playerCount plays skillSprite, then
                // projectileSprite, then applies the effect. While skillSprite is running,
                // chargeSprite is drawn 10 past posX. Its first coordinate is posY minus a quarter
                // of the width, plus 3 for states other than 2 when side 0 acts, or posY + 5 when
                // side 1 acts.
                if (this.musicChannel == 1 && this.enemyCount != 0) {
                    if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].wallTiles)) {
                        if (!this.hasKey) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4 + 3, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex + 5,
                                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles,
                                this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 2 - 5,
                                this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].xPos + 10);
                    } else {
                        // In state 2, comboTimer is computed only while it is 0. The sum is a
                        // RandomUtil.nextRandom(8) term plus attack, bonusZ and bonusY, plus
                        // bonusX * hp / 20; only bonusX is scaled. A negative sum becomes 1, and
                        // the result is capped so hp + comboTimer never exceeds maxHp. With a
                        // random 3, attack 10, bonusZ 2, bonusY 0, bonusX 4, hp 50 and maxHp 70,
                        // that is 3 + 12 + 10 = 25, capped to 20.
                        if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                            if (this.comboTimer == 0) {
                                int s = ImageLoader.random(8) + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].zoneTimer + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].yOffset + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].xSpeed * this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex / 20;
                                if (s < 0)
                                    s = 1;
                                if (this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex + s > this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].hitPoints)
                                    s = this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].hitPoints - this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex;
                                this.comboTimer = s;
                            }
                        } else if (this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].slotValues[4] == -1) {
                            // Other states add to distance only once: effects[4] == -1 marks the
                            // gain as not yet applied, and it is set to 1 right after. With attack
                            // 10, bonusY 0, bonusX 4, bonusZ 2 and hp 50, the gain is 16 * 50 /
                            // 100 = 8.
                            this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].longDelay += (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].yOffset + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xSpeed + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneTimer) * this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].charIndex / 100;
                            this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].slotValues[4] = 1;
                        }
                        // beginSpecialAttack runs on every frame after the projectile, once
                        // comboTimer or distance has been updated.
                        beginSpecialAttack(g);
                    }
                } else if (this.musicChannel == 3) {
                    // attackMode 3 uses the same charge phase, sends the projectile to the
                    // defender a third of its width past posY, and then resolves the hit.
                    if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].wallTiles)) {
                        if (!this.hasKey) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4 + 3,
                                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex + 5,
                                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles,
                                this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3,
                                this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos + 10);
                    } else {
                        // Resolution runs on every frame on which comboTimer is 0. It calls
                        // drawGameBoard as the battle view does, but without the isDead guard, and
                        // messageId and the neighbour bonusY follow.
                        if (this.comboTimer == 0) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent > 0) {
                                computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 1);
                            } else {
                                computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 0);
                            }
                            if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 6 &&
                                    !this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].finished) {
                                this.dialogIndex = this.comboTimer * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].bFlag / 30;
                            }
                            // The neighbour bonus here also adds bonusZ. With hp 80, attack 12,
                            // bonusX 40 and bonusZ 40, it is (960 + 40 + 40) / 80 = 13.
                            if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 5) {
                                if (this.playerPos[k] < 4) {
                                    if (this.playerPos[k] > 0) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.playerPos[k] < 3) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.frameData[k][this.playerPos[k] + 4][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                } else {
                                    if (this.playerPos[k] > 4) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.playerPos[k] < 7) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.frameData[k][this.playerPos[k] - 4][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                }
                            }
                        }
                        // drawSkillResult runs on every frame after the projectile, whether or not
                        // resolution happened on that frame.
                        startCounter(g);
                    }
                }
            } else {
                sprites.cacheEnabled = false;
                sprites.drawSprite(g, tileCollision);
            }
            // drawBattleOverlay and updateTurn run on every frame of this view, including while
            // effectAnim is playing. updateTurn comes last, so it sees all the state written
            // above.
            finishCounterAttack(g);
            updateTurn(g);
            return;
        }
        if (pendingAction == 15) {
            // Panel from group 11 over the stage picture, with a sub-element chosen by
            // invincibleTimer and the top bar.
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 6);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, invincibleTimer);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            // The three spawnY elements appear only when itemFlags[0][spawnY] is exactly 1, so
            // spawnY must be a valid index into that row.
            if (this.hudData[0][spawnY] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, spawnY);
            }
            // Elements 8 and 9 are drawn last, over the optional spawnY elements.
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 8);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 9);
            return;
        }
        if (pendingAction == 16) {
            // Same base as pendingAction 15. It adds an overlay, the spawnY label at labelPos,
            // drawMaxLabel and a variant chosen as heroX + 4, so heroX 0 selects variant 4.
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 6);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, invincibleTimer);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            if (this.hudData[0][spawnY] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, spawnY);
            }
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 3);
            sprites.drawIndexedElement(g, null, this.gameTables.message[0], this.gameTables.message[1], 11, 2, 0, spawnY);
            drawMaxLabel(g);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, enemyHealth + 4);
            return;
        }
        if (pendingAction == 17) {
            // Map screen with a panel from row 6 of group 5. sfxChannel 0 selects sub-element 0,
            // and any other value selects sub-element 1. paintTarget draws between the panel and
            // its sub-element 3, so that element ends up covering it.
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1) if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 0);
            if (sfxChannel == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 0);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 1);
            }
            paintTarget(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 3);
            return;
        }
        // Map with the stage marker and a closing dialog. The text comes from group 16 + side, in
        // rows 8 to 10: row 8 for stage 5, row 10 for side 1 stage 8, and row 9 otherwise.
        if (pendingAction == 18) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1) if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawSpriteAt(g, stageTiles, this.gameTables.programData[stageHeight][cameraY][1], this.gameTables.programData[stageHeight][cameraY][2]);
            if (stageHeight == 0) {
                if (cameraY == 5) {
                    if (weaponIndex >= 2 && weaponIndex != 4 && weaponIndex != 5) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                    } else {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 5, 0);
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 8, weaponIndex);
                } else {
                    if (cameraY == 8) {
                        if (weaponIndex == 3 || weaponIndex == 5) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 3, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                        }
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 9, weaponIndex);
                }
            } else if (cameraY == 5) {
                if (weaponIndex < 2) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 8, weaponIndex);
            } else if (cameraY == 6) {
                if (weaponIndex == 2 || weaponIndex == 4 || weaponIndex == 5) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 4, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 9, weaponIndex);
            } else if (cameraY == 8) {
                if (weaponIndex == 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    if (weaponIndex == 2 || weaponIndex == 4) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    } else {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 10, weaponIndex);
            }
            return;
        }
        if (pendingAction == 19) {
            // Scrolling screen: the static element first, then the moving element clipped to start
            // at scrollY. scrollY drops by 3 on every call and is never reset here, so starting
            // from 300 it reaches 0 after 100 frames and keeps falling.
            sprites.drawNestedElement(g, null, 0, 0, 2, 0, 1);
            sprites.setClip(0, hitFlash, 240, 320);
            sprites.drawNestedElement(g, null, 0, 0, 2, 0, 0);
            sprites.setClip(0, 0, 240, 320);
            hitFlash -= 3;
            return;
        }
        if (pendingAction == 20) {
            paintUnits(g);
            // popupAnim plays over the units. Once it has finished, a fixed element takes its
            // place: variant 0 for sfxChannel 0 and variant 1 otherwise.
            if (SpriteSheet.isFinished(tileBuffer)) {
                if (sfxChannel == 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 15, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 15, 1, 1);
                }
            } else {
                sprites.drawSprite(g, tileBuffer);
            }
            return;
        }
        // Only 21 is left. Every other value that reaches this point returns with just the black
        // fill.
        if (pendingAction != 21)
            return;
        // The clip is reset to the full area again before the side's background is drawn.
        g.setClip(0, 0, 240, 360);
        // Every row starts from panelRect[1], the same value that starts the clip rectangle below.
        // The short is widened to int in each call.
        short dx = this.gameTables.auxData[1];
        if (stageHeight == 0) {
            sprites.drawNestedElement(g, null, 0, 0, 18, 0, 0);
        } else {
            sprites.drawNestedElement(g, null, 0, 0, 18, 1, 0);
        }
        // Rows are clipped to the rectangle given by panelRect entries 1 to 4; entry 0 is not read
        // here.
        sprites.setClip(this.gameTables.auxData[1], this.gameTables.auxData[2], this.gameTables.auxData[3], this.gameTables.auxData[4]);
        // Eight rows, l from 1 to 8, so row 0 of records[side] is never shown and each side needs
        // at least nine rows. Row l sits at slotStep * l + 16 * l + listScroll; with slotStep 20
        // and listScroll 100, row 3 is at 60 + 48 + 100 = 208. Its label is sub-element l - 1 of
        // variant 3 + side.
        for (int l = 1; l < 9; l++) {
            sprites.drawIndexedElement(g, null, dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 18, 3 + stageHeight, 0, l - 1);
            sprites.drawNestedElement(g, null, dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 18, 2, 1);
            // A record's four values go into column slots 0, 2, 4 and 6 of the same row.
            drawNumber(g, this.collisionBoxes[stageHeight][l][0], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 0);
            drawNumber(g, this.collisionBoxes[stageHeight][l][1], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 2);
            drawNumber(g, this.collisionBoxes[stageHeight][l][2], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 4);
            drawNumber(g, this.collisionBoxes[stageHeight][l][3], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 6);
            // Once the last row has scrolled above the panel, restart the list from the bottom.
            if (l == 8 && this.gameTables.numInstructions * l + l * 16 + this.gameTables.numInstructions + this.enemyLimit < this.gameTables.auxData[2])
                this.enemyLimit = this.gameTables.auxData[2] + this.gameTables.auxData[4] - 60;
        }
        // listScroll falls by 2 after the wrap test, so a reset value is already reduced by 2
        // before the next frame draws. With slotStep 20, panelRect[2] = 40 and panelRect[4] = 200,
        // the last row's lower edge, 160 + 128 + 20 + listScroll, drops below 40 once listScroll
        // is under -268. listScroll is then set to 180 and becomes 178 here.
        this.enemyLimit -= 2;
        // The clip is restored so later drawing is not confined to the panel.
        sprites.setClip(0, 0, 240, 320);
    }
}
