/*
 * Turns one key press into changes of shared game fields, with pendingAction choosing the current
 * mode. Either soft key first cancels sub-step 1 of mode 4, or else resets the sprite flags and
 * rebuilds the main menu; the mode switch below still runs for the same press. Most modes end by
 * setting cursorIndex to 4 or by moving pendingAction to another mode, so later presses reach a
 * different case. The eight-slot tables frameData and stageCells and the 18-slot hudData row are
 * read and written across many cases, and also by other members of the class.
 */
import game.engine.ui.input.SoftKeyCanvas;
import javax.microedition.lcdui.Canvas;

// Key handling for the game screen: moves the cursor, changes menu state and applies
// unit and item actions. Members used here but declared elsewhere in this class:
//   public void buildMainMenu()
//   private void setUnitStats(int, int, int, boolean, boolean)
//   private void updatePieceSprites(int)
public class GameScreen extends MainGame implements GameConstants {
    /**
     * Copied into the static MainGame.gameTimer whenever a soft key rebuilds the main menu; this
     * method never changes it.
     */
    int state = 0;
    /**
     * Sprite sheet whose three flags are reset on a soft key. Its sub-range lengths bound
     * weaponIndex in modes 3 and 18.
     */
    SpriteSheet sprites;

    /**
     * Called once per key event with the raw key code and its mapped game action. Every branch
     * tests both, so keypad digits and direction keys act alike: KEY_NUM2 with UP, KEY_NUM8 with
     * DOWN, KEY_NUM4 with LEFT, KEY_NUM6 with RIGHT, KEY_NUM5 with FIRE. Nothing is returned; all
     * effects are field writes.
     */
    public void handleKey(int keyCode, int gameAction) {
        // Runs on every key press, before the soft-key checks and the mode switch.
        sprites.getElement(13, 1, 0, 0);
        // Reads the soft key codes through the SoftKeyCanvas view of this object, so at runtime
        // the instance must be one.
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            // In mode 4 with enemyCount at 1, a soft key only steps enemyCount back to 0 and
            // leaves the menu alone.
            if (pendingAction == 4 && enemyCount == 1) {
                enemyCount = 0;
            } else {
                // In all other cases the static timer is set from state and the three sprite
                // flags are put in a fixed state before the main menu is rebuilt. The switch below
                // still runs for this press.
                MainGame.gameTimer = state;
                sprites.cacheEnabled = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            // Handled exactly like the left soft key.
            if (pendingAction == 4 && enemyCount == 1) {
                enemyCount = 0;
            } else {
                MainGame.gameTimer = state;
                sprites.cacheEnabled = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        }
        // pendingAction selects the mode. Modes 14 and 19 and any value not listed ignore the key.
        switch (pendingAction) {
            case 0:
                // FIRE raises stageWidth by one per press up to 4. A press that finds it already
                // at 4 sets stageHeight to 0 and cursorIndex to 4 instead, so from 0 the fifth
                // press is the one that leaves. KEY_NUM7 leaves at once.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (stageWidth < 4) {
                        stageWidth += 1;
                    } else {
                        stageHeight = 0;
                        cursorIndex = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    stageHeight = 0;
                    cursorIndex = 4;
                }
                break;
            case 1:
                // LEFT and UP both pick stageHeight 0, while RIGHT and DOWN both pick 1, so this
                // is a two-way choice. FIRE confirms by setting cursorIndex to 4 and leaves
                // stageHeight as it is.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    stageHeight = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    stageHeight = 1;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    stageHeight = 0;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    stageHeight = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                }
                break;
            case 2:
                // While isPaused is set, the upper bound for cameraY is raised to 8 before any key
                // is read. Otherwise difficulty keeps the value it already had.
                if (isPaused == true) {
                    difficulty = 8;
                }
                // The direction keys depend on stageHeight. With 0, UP lowers cameraY and DOWN
                // raises it; with 1, UP raises it and DOWN lowers it. Movement only starts when
                // cameraY is above 0 or below difficulty.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (stageHeight == 0) {
                        if (cameraY > 0) {
                            cameraY -= 1;
                            // Stepping down from 5 lands on 4, which is replaced by 3.
                            if (cameraY == 4) {
                                cameraY = 3;
                            }
                        }
                    } else if (cameraY < difficulty) {
                        cameraY += 1;
                        // Going up from 3 reaches 4, which becomes 5, and 5 becomes 6 when
                        // itemFlags[5] is 1. Example: cameraY 3 with itemFlags[5] set to 1 ends at
                        // 6 after one press.
                        if (cameraY == 4) {
                            cameraY += 1;
                        }
                        if (cameraY == 5 && itemFlags[5] == 1) {
                            cameraY += 1;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (stageHeight == 0) {
                        if (cameraY < difficulty) {
                            cameraY += 1;
                            // With stageHeight 0 the step up from 3 goes straight to 5, and
                            // itemFlags is not checked.
                            if (cameraY == 4) {
                                cameraY = 5;
                            }
                        }
                    } else if (cameraY > 0) {
                        cameraY -= 1;
                        // Stepping down from 6 lands on 5, which is replaced by 3.
                        if (cameraY == 5) {
                            cameraY = 3;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // FIRE keeps the chosen cameraY and sets cursorIndex to 4.
                    cursorIndex = 4;
                }
                break;
            case 3:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // Each FIRE advances weaponIndex. Once it exceeds the length returned for row
                    // 16 + stageHeight and entry cameraY - 1, it goes back to 0 and cursorIndex
                    // becomes 4. Example: from 0 with a length of 2, presses give 1 and 2, and the
                    // third press makes 3 and leaves.
                    weaponIndex += 1;
                    if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, cameraY - 1)) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    // KEY_NUM7 leaves early with the same reset.
                    weaponIndex = 0;
                    cursorIndex = 4;
                }
                break;
            case 4:
                // Keys are ignored unless tileCollision reports finished and both bossDefeated and
                // hasKey are clear.
                if (!SpriteSheet.isFinished(tileCollision) || bossDefeated || hasKey) {
                    break;
                }
                // Here enemyCount is a sub-step. At 0 the keys move playerPos[0] over row 0 of
                // frameData and stageCells, at 1 they change bossHealth, and at 2 they move
                // playerPos[1] over row 1. FIRE advances the sub-step.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    // LEFT moves playerPos[0] from a slot below 4 to the slot four higher. The
                    // target must be occupied, meaning its frameData flag is 1, and the stageCells
                    // entry named by its second frameData value must be neither paused nor
                    // finished. Example: slot 2 moves to 6 if 6 qualifies; otherwise nothing
                    // changes.
                    if (enemyCount == 0) {
                        if (playerPos[0] < 4 && frameData[0][playerPos[0] + 4][0] == 1 && !stageCells[0][frameData[0][playerPos[0] + 4][1]].paused && !stageCells[0][frameData[0][playerPos[0] + 4][1]].finished) {
                            playerPos[0] += 4;
                            break;
                        }
                    } else if (enemyCount == 2 && playerPos[1] > 3 && frameData[1][playerPos[1] - 4][0] == 1 && !stageCells[1][frameData[1][playerPos[1] - 4][1]].paused && !stageCells[1][frameData[1][playerPos[1] - 4][1]].finished) {
                        playerPos[1] -= 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    // RIGHT is the reverse of LEFT: row 0 moves four lower and row 1 moves four
                    // higher, with the same occupancy, paused and finished checks.
                    if (enemyCount == 0) {
                        if (playerPos[0] > 3 && frameData[0][playerPos[0] - 4][0] == 1 && !stageCells[0][frameData[0][playerPos[0] - 4][1]].paused && !stageCells[0][frameData[0][playerPos[0] - 4][1]].finished) {
                            playerPos[0] -= 4;
                            break;
                        }
                    } else if (enemyCount == 2 && playerPos[1] < 4 && frameData[1][playerPos[1] + 4][0] == 1 && !stageCells[1][frameData[1][playerPos[1] + 4][1]].paused && !stageCells[1][frameData[1][playerPos[1] + 4][1]].finished) {
                        playerPos[1] += 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (enemyCount == 0) {
                        // UP steps playerPos[0] back by one, with 0 going round to 7, and keeps
                        // stepping until it reaches an occupied slot whose cell is neither paused
                        // nor finished. The loop ends only on such a slot, so at least one must
                        // exist. If the current slot is the only one, the scan comes back to it
                        // after eight steps.
                        playerPos[0] -= 1;
                        if (playerPos[0] < 0) {
                            playerPos[0] = 7;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[0][playerPos[0]][0] == 1) {
                                if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[0] -= 1;
                                    if (playerPos[0] < 0) {
                                        playerPos[0] = 7;
                                    }
                                }
                            } else {
                                playerPos[0] -= 1;
                                if (playerPos[0] < 0) {
                                    playerPos[0] = 7;
                                }
                            }
                        }
                        break;
                    } else if (enemyCount == 1) {
                        // In sub-step 1, UP lowers bossHealth and DOWN raises it, kept within 0 to
                        // 2.
                        if (bossHealth > 0) {
                            bossHealth -= 1;
                        }
                        break;
                    } else if (enemyCount == 2) {
                        // Row 1 is scanned the same way but skips only finished cells, so a paused
                        // cell can be chosen.
                        playerPos[1] -= 1;
                        if (playerPos[1] < 0) {
                            playerPos[1] = 7;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] -= 1;
                                    if (playerPos[1] < 0) {
                                        playerPos[1] = 7;
                                    }
                                }
                            } else {
                                playerPos[1] -= 1;
                                if (playerPos[1] < 0) {
                                    playerPos[1] = 7;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (enemyCount == 0) {
                        // DOWN scans forward, with 7 going round to 0, using the same stop rules
                        // as UP for each row.
                        playerPos[0] += 1;
                        if (playerPos[0] > 7) {
                            playerPos[0] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[0][playerPos[0]][0] == 1) {
                                if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[0] += 1;
                                    if (playerPos[0] > 7) {
                                        playerPos[0] = 0;
                                    }
                                }
                            } else {
                                playerPos[0] += 1;
                                if (playerPos[0] > 7) {
                                    playerPos[0] = 0;
                                }
                            }
                        }
                        break;
                    } else if (enemyCount == 1) {
                        if (bossHealth < 2) {
                            bossHealth += 1;
                        }
                        break;
                    } else if (enemyCount == 2) {
                        playerPos[1] += 1;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            } else {
                                playerPos[1] += 1;
                                if (playerPos[1] > 7) {
                                    playerPos[1] = 0;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (enemyCount == 0) {
                        // FIRE in sub-step 0 resets bossHealth to 0 and moves to sub-step 1.
                        bossHealth = 0;
                        enemyCount = 1;
                        break;
                    } else if (enemyCount == 1) {
                        // Setting -1 and then adding one starts the forward scan at slot 0 itself.
                        // playerPos[1] therefore becomes the lowest occupied, unfinished slot in
                        // row 1.
                        playerPos[1] = -1;
                        playerPos[1] += 1;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            } else {
                                playerPos[1] += 1;
                                if (playerPos[1] > 7) {
                                    playerPos[1] = 0;
                                }
                            }
                        }
                        // With bossHealth at 0 the sub-step goes on to 2 and updatePieceSprites is
                        // not called. Any other value calls it; the sub-step then becomes 3 if
                        // musicChannel is 0 and pendingAction is still 4 after the call. Otherwise
                        // this code leaves enemyCount at 1.
                        if (bossHealth == 0) {
                            enemyCount = 2;
                            break;
                        }
                        updatePieceSprites(0);
                        if (musicChannel == 0 && pendingAction == 4) {
                            enemyCount = 3;
                            break;
                        }
                    } else if (enemyCount == 2) {
                        // In sub-step 2, FIRE calls updatePieceSprites first. It then moves
                        // playerPos[1] four lower when three things hold: the row-0 cell under
                        // playerPos[0] has currentState 4 or 1, or lastEvent at most 1;
                        // playerPos[1] is above 3; and the target row-1 slot has a frameData flag
                        // above 0 and is not finished. Example: playerPos[1] 5 becomes 1.
                        updatePieceSprites(0);
                        if ((stageCells[0][frameData[0][playerPos[0]][1]].currentState == 4 || stageCells[0][frameData[0][playerPos[0]][1]].currentState == 1 || stageCells[0][frameData[0][playerPos[0]][1]].lastEvent <= 1) && playerPos[1] > 3 && frameData[1][playerPos[1] - 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 4][1]].finished) {
                            playerPos[1] -= 4;
                        }
                        // Sub-step 3 is reached only when musicChannel is 0 and mode 4 is still
                        // set after the call.
                        if (musicChannel != 0 || pendingAction != 4) {
                            break;
                        }
                        enemyCount = 3;
                        break;
                    }
                    break;
                }
                break;
            case 5:
                // FIRE only sets cursorIndex to 4; other keys do nothing.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 6:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 7:
                // LEFT and RIGHT choose the row-0 cell index brightness within 0 to 7. Modes 8 to
                // 11 then act on that cell. UP and DOWN move invincibleTimer through five choices,
                // 0 to 4, which FIRE acts on.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (brightness > 0) {
                        brightness -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (brightness < 7) {
                        brightness += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (invincibleTimer < 4) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // On FIRE, choice 4 opens mode 15, choice 3 sets cursorIndex to 4, choice 2
                    // computes a price and opens mode 10, choice 0 opens mode 8, and choice 1
                    // computes a price and opens mode 9.
                    if (invincibleTimer == 4) {
                        // select the first slot that holds an item
                        for (int slot = 0; slot < hudData[0].length; slot++) {
                            if (hudData[0][slot] == 1) {
                                spawnY = slot;
                                break;
                            }
                        }
                        // If no hudData slot holds 1, the loop above finds nothing and spawnY
                        // keeps its previous value, which targetX then copies.
                        targetX = spawnY;
                        // Each switch to a new mode also clears reloadTimer, invincibleTimer and
                        // heroX, so the new mode starts with all three at zero.
                        pendingAction = 15;
                        reloadTimer = 0;
                        invincibleTimer = 0;
                        enemyHealth = 0;
                        showMenu = false;
                    } else if (invincibleTimer == 3) {
                        cursorIndex = 4;
                    } else if (invincibleTimer == 2) {
                        // Choice 2 needs the selected cell to be active (currentState above 0) and
                        // at least one other active cell in row 0. With only one active cell, the
                        // press does nothing.
                        if (stageCells[0][brightness].currentState > 0) {
                            int playerFound2 = 0;
                            for (int i5 = 0; i5 < stageCells[0].length; ++i5) {
                                if (stageCells[0][i5].currentState > 0) {
                                    ++playerFound2;
                                }
                            }
                            if (playerFound2 > 1) {
                                // cost = charIndex × hitBoxHeights[currentState − 1] × intCounter
                                // / 2, worked left to right in int arithmetic. Example: charIndex
                                // 40, table value 3 and intCounter 2 give 120, then 240, then 120.
                                reserveValue = stageCells[0][brightness].charIndex * hitBoxHeights[stageCells[0][brightness].currentState - 1] * stageCells[0][brightness].intCounter / 2;
                                pendingAction = 10;
                                reloadTimer = 0;
                                invincibleTimer = 0;
                                enemyHealth = 0;
                            }
                        }
                    } else if (invincibleTimer == 0) {
                        // Choice 0 opens mode 8 only for an active cell, and clears showMenu so
                        // mode 8 starts with it false.
                        if (stageCells[0][brightness].currentState > 0) {
                            pendingAction = 8;
                            reloadTimer = 0;
                            invincibleTimer = 0;
                            enemyHealth = 0;
                            showMenu = false;
                        }
                    } else if (invincibleTimer == 1) {
                        // Choice 1 clears sfxChannel and then sets weaponLevel. It is 1 when
                        // charIndex is already 100 or more. For an active cell below 100 it is 2
                        // when the computed cost exceeds bulletCount, else 0. For an inactive cell
                        // below 100, weaponLevel and cost keep their old values. Mode 9 opens in
                        // every case.
                        sfxChannel = 0;
                        if (stageCells[0][brightness].charIndex >= 100) {
                            weaponLevel = 1;
                        } else if (stageCells[0][brightness].currentState > 0) {
                            // killCount is half the gap to 100, rounded down. Only a gap of 1
                            // gives 0, which is raised to 2 and then clipped back to the gap.
                            // Example: charIndex 99 gives 0, then 2, and since 101 > 100 it
                            // becomes 1. charIndex 40 gives 30.
                            killCount = (100 - stageCells[0][brightness].charIndex) / 2;
                            if (killCount == 0) {
                                killCount = 2;
                                if (stageCells[0][brightness].charIndex + killCount > 100) {
                                    killCount = 100 - stageCells[0][brightness].charIndex;
                                }
                            }
                            // cost = hitBoxHeights[currentState − 1] × (1 + (5·intCounter − 1)/10)
                            // × killCount, where the middle factor uses integer division. Example:
                            // intCounter 2 gives 9/10 = 0, so the factor is 1; intCounter 3 gives
                            // 14/10 = 1, so the factor is 2. With table value 3 and killCount 30,
                            // cost is 90 or 180.
                            reserveValue = hitBoxHeights[stageCells[0][brightness].currentState - 1] * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10) * killCount;
                            if (reserveValue > bulletCount) {
                                weaponLevel = 2;
                            } else {
                                weaponLevel = 0;
                            }
                        }
                        pendingAction = 9;
                        reloadTimer = 0;
                        invincibleTimer = 0;
                        enemyHealth = 0;
                    }
                }
                break;
            case 8:
                // LEFT sets heroX to 1 and RIGHT sets it to 0. The second FIRE step below
                // completes the purchase only when heroX is 0.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                }
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN move the choice within 0 to 4 only before the first confirm and
                    // only while showMenu is clear.
                    if (reloadTimer == 0 && !showMenu && invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (reloadTimer == 0 && !showMenu && invincibleTimer < 4) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // While showMenu is set, FIRE only clears it.
                    if (showMenu) {
                        showMenu = false;
                        break;
                    }
                    if (reloadTimer == 0) {
                        // Choice 4 leaves with cursorIndex 4 and charges nothing.
                        if (invincibleTimer == 4) {
                            cursorIndex = 4;
                            break;
                        }
                        // cost = damageValues[choice] × charIndex × (1 + (5·intCounter − 1)/10).
                        // Example: table value 10, charIndex 50 and intCounter 3 give 10 × 50 × 2
                        // = 1000.
                        reserveValue = damageValues[invincibleTimer] * stageCells[0][brightness].charIndex * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10);
                        // The confirm step is entered only when the cost is affordable and
                        // intCounter is below 10. An unaffordable cost sets showMenu instead. If
                        // the cost is affordable but intCounter is 10 or more, neither happens and
                        // the press has no effect.
                        if (reserveValue <= bulletCount && stageCells[0][brightness].intCounter < 10) {
                            reloadTimer = 1;
                        }
                        if (reserveValue > bulletCount) {
                            showMenu = true;
                            break;
                        }
                        break;
                    } else if (reloadTimer == 1) {
                        // On the second FIRE with heroX 0, the cost stored in the first step is
                        // paid, intCounter rises by one, and the pair of fields picked by
                        // invincibleTimer rises; choice 0 adds 5 to bonusPoints. With heroX 1, the
                        // press goes back to the first step.
                        if (enemyHealth == 0) {
                            bulletCount -= reserveValue;
                            stageCells[0][brightness].intCounter += 1;
                            if (invincibleTimer == 0) {
                                stageCells[0][brightness].agCount += 5;
                                stageCells[0][brightness].frameCount += 1;
                            } else if (invincibleTimer == 1) {
                                stageCells[0][brightness].caseIndex += 1;
                                stageCells[0][brightness].tickCounter += 1;
                            } else if (invincibleTimer == 2) {
                                stageCells[0][brightness].counterN += 1;
                                stageCells[0][brightness].timer += 1;
                            } else if (invincibleTimer == 3) {
                                stageCells[0][brightness].bFlag += 1;
                                stageCells[0][brightness].bonus += 1;
                                // attackPower is recomputed as the base table value plus
                                // attackLevel × (intCounter − 1) × growth, both tables indexed by
                                // currentState − 1. intCounter has already been raised at this
                                // point, and the result is capped at 999. Example: base 20,
                                // attackLevel 2, intCounter 3 and growth 5 give 20 + 2·2·5 = 40.
                                int power = hitBoxWidths[stageCells[0][brightness].currentState - 1] + stageCells[0][brightness].bFlag
                                        * (stageCells[0][brightness].intCounter - 1) * ammoCost[stageCells[0][brightness].currentState - 1];
                                stageCells[0][brightness].mIndex = power;
                                if (stageCells[0][brightness].mIndex > 999) {
                                    stageCells[0][brightness].mIndex = 999;
                                }
                            }
                            cursorIndex = 4;
                            break;
                        } else {
                            reloadTimer = 0;
                            break;
                        }
                    }
                }
                break;
            case 9:
                // LEFT and RIGHT set heroX to 1 or 0, as in mode 8.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                    break;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP lowers sfxChannel toward 0 only when the cell is inactive (currentState 0
                    // or less).
                    if (stageCells[0][brightness].currentState > 0 || !(sfxChannel > 0)) {
                        break;
                    }
                    sfxChannel -= 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    // DOWN raises sfxChannel only for an inactive cell, up to the last index of
                    // the cameraY row in animFrames (stageHeight 0) or frameSequence (stageHeight
                    // 1).
                    if (stageCells[0][brightness].currentState <= 0) {
                        if (stageHeight == 0) {
                            if (sfxChannel < animFrames[cameraY].length - 1) {
                                sfxChannel += 1;
                                break;
                            }
                        } else if (sfxChannel < frameSequence[cameraY].length - 1) {
                            sfxChannel += 1;
                            break;
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With weaponLevel 2, which is set above when cost exceeded bulletCount, FIRE
                    // goes back to mode 7 with brightness 0. A cell with charIndex 0 is first
                    // marked currentState -1.
                    if (weaponLevel == 2) {
                        if (stageCells[0][brightness].charIndex == 0) {
                            stageCells[0][brightness].currentState = -1;
                        }
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        pendingAction = 7;
                        break;
                    } else if (enemyHealth == 0) {
                        // For an active cell, a confirmed FIRE adds killCount to charIndex, capped
                        // at 100, and pays cost, with bulletCount kept at 0 or more. A cell
                        // already at 100 is not charged. Example: charIndex 99 with killCount 1
                        // gives 100.
                        if (stageCells[0][brightness].currentState > 0 && weaponLevel != 2) {
                            if (stageCells[0][brightness].charIndex < 100) {
                                stageCells[0][brightness].charIndex += killCount;
                                if (stageCells[0][brightness].charIndex > 100) {
                                    stageCells[0][brightness].charIndex = 100;
                                }
                                bulletCount -= reserveValue;
                                if (bulletCount < 0) {
                                    bulletCount = 0;
                                }
                            }
                            cursorIndex = 4;
                            break;
                        } else {
                            // An inactive cell is set up from the selected entry. charIndex is
                            // cleared, killCount is fixed at 50, and cost is computed from that
                            // entry's hitBoxHeights value before setUnitStats is called with row
                            // 0, brightness and the entry.
                            int i6 = 0;
                            stageCells[0][brightness].charIndex = 0;
                            killCount = 50;
                            if (killCount == 0) {
                                killCount = 2;
                                if (i6 + killCount > 100) {
                                    killCount = 100;
                                }
                            }
                            // stageHeight decides whether the entry comes from animFrames or
                            // frameSequence, and the same test decides setUnitStats' fourth
                            // argument.
                            int i = stageHeight == 0 ? animFrames[cameraY][sfxChannel] : frameSequence[cameraY][sfxChannel];
                            // Example: an entry value of 2, hitBoxHeights[1] of 4 and intCounter 1
                            // give (5 − 1)/10 = 0, so cost = 4 × 1 × 50 = 200.
                            reserveValue = hitBoxHeights[i - 1] * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10) * killCount;
                            if (reserveValue > bulletCount) {
                                weaponLevel = 2;
                            } else {
                                weaponLevel = 0;
                            }
                            if (stageHeight == 0) {
                                setUnitStats(0, brightness, animFrames[cameraY][sfxChannel], false, false);
                            } else {
                                setUnitStats(0, brightness, frameSequence[cameraY][sfxChannel], true, false);
                            }
                            stageCells[0][brightness].resetPartial();
                            // Mode 9 is kept and its choices are cleared, and cursorIndex becomes
                            // -1 rather than 4.
                            pendingAction = 9;
                            reloadTimer = 0;
                            invincibleTimer = 0;
                            enemyHealth = 0;
                            cursorIndex = -1;
                            break;
                        }
                    } else {
                        // With heroX 1, the press leaves through cursorIndex 4 without paying,
                        // after marking a cell with charIndex 0 as currentState -1.
                        if (stageCells[0][brightness].charIndex == 0) {
                            stageCells[0][brightness].currentState = -1;
                        }
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 10:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With heroX 0, FIRE adds the cost computed by mode 7 choice 2 to bulletCount,
                    // capped at 999999, and resets the cell. With heroX 1 it leaves without
                    // changing either.
                    if (enemyHealth == 0) {
                        bulletCount += reserveValue;
                        if (bulletCount > 999999) {
                            bulletCount = 999999;
                        }
                        stageCells[0][brightness].reset();
                        cursorIndex = 4;
                        break;
                    }
                    cursorIndex = 4;
                    break;
                }
                break;
            case 11:
                // LEFT and RIGHT choose the row-0 cell within 0 to 7, as in mode 7.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (brightness > 0) {
                        brightness -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (brightness < 7) {
                        brightness += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // If the cell is active and its jumpTicks names an occupied row-0 slot, three
                    // fields are cleared. The slot's frameData pair becomes 0 and -1, and
                    // jumpTicks becomes -1, so neither refers to the other any longer. FIRE leaves
                    // the mode only for an active cell.
                    if (stageCells[0][brightness].jumpTicks > -1 && stageCells[0][brightness].currentState > 0 && frameData[0][stageCells[0][brightness].jumpTicks][0] == 1) {
                        frameData[0][stageCells[0][brightness].jumpTicks][0] = 0;
                        frameData[0][stageCells[0][brightness].jumpTicks][1] = -1;
                        stageCells[0][brightness].jumpTicks = -1;
                    }
                    if (stageCells[0][brightness].currentState > 0) {
                        cursorIndex = 4;
                        break;
                    }
                    break;
                }
                break;
            case 12:
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN scan row 0 for an empty slot (frameData flag 0), going round at
                    // either end. They copy that slot's spawnPositions pair into the selected
                    // cell, the first value to zoneIndex and the second to xPos. The loop needs at
                    // least one empty slot to end.
                    playerPos[0] -= 1;
                    if (playerPos[0] < 0) {
                        playerPos[0] = 7;
                    }
                    boolean playerFound = false;
                    while (!playerFound) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            // For currentState 5 or 6, a third of spriteHeight (integer division)
                            // is subtracted from zoneIndex. Example: a spawn value of 120 and
                            // spriteHeight 32 give 120 − 10 = 110.
                            if (stageCells[0][brightness].currentState == 5) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else if (stageCells[0][brightness].currentState == 6) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                            playerFound = true;
                        } else {
                            playerPos[0] -= 1;
                            if (playerPos[0] < 0) {
                                playerPos[0] = 7;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    playerPos[0] += 1;
                    if (playerPos[0] > 7) {
                        playerPos[0] = 0;
                    }
                    boolean playerFound = false;
                    while (!playerFound) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            if (stageCells[0][brightness].currentState == 5) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else if (stageCells[0][brightness].currentState == 6) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                            playerFound = true;
                        } else {
                            playerPos[0] += 1;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 13:
                // Keys count only when hasKey is clear and tileCollision reports finished. This
                // mode moves playerPos[1] but reads row 0 of frameData and stageCells, skipping
                // only finished cells.
                if (!hasKey && SpriteSheet.isFinished(tileCollision)) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        // LEFT and RIGHT jump four slots as in mode 4, with no enemyCount or
                        // musicChannel test.
                        if (playerPos[1] < 4 && frameData[0][playerPos[1] + 4][0] == 1 && !stageCells[0][frameData[0][playerPos[1] + 4][1]].finished) {
                            playerPos[1] += 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        if (playerPos[1] > 3 && frameData[0][playerPos[1] - 4][0] == 1 && !stageCells[0][frameData[0][playerPos[1] - 4][1]].finished) {
                            playerPos[1] -= 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        // UP and DOWN scan only while enemyCount is 0 and musicChannel is 1.
                        if (enemyCount == 0 && musicChannel == 1) {
                            playerPos[1] -= 1;
                            if (playerPos[1] < 0) {
                                playerPos[1] = 7;
                            }
                            boolean playerFound = false;
                            while (!playerFound) {
                                if (frameData[0][playerPos[1]][0] == 1) {
                                    if (!stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                                        playerFound = true;
                                    } else {
                                        playerPos[1] -= 1;
                                        if (playerPos[1] < 0) {
                                            playerPos[1] = 7;
                                        }
                                    }
                                } else {
                                    playerPos[1] -= 1;
                                    if (playerPos[1] < 0) {
                                        playerPos[1] = 7;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        if (enemyCount == 0 && musicChannel == 1) {
                            playerPos[1] += 1;
                            if (playerPos[1] > 7) {
                                playerPos[1] = 0;
                            }
                            boolean playerFound = false;
                            while (!playerFound) {
                                if (frameData[0][playerPos[1]][0] == 1) {
                                    if (!stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                                        playerFound = true;
                                    } else {
                                        playerPos[1] += 1;
                                        if (playerPos[1] > 7) {
                                            playerPos[1] = 0;
                                        }
                                    }
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        // FIRE moves enemyCount to 1 under the same condition; once it is 1,
                        // further presses do nothing.
                        if (enemyCount == 0 && musicChannel == 1) {
                            enemyCount = 1;
                            break;
                        } else if (enemyCount == 1) {
                            break;
                        }
                    }
                    break;
                }
                break;
            case 14:
            case 19:
            default:
                break;
            case 15:
                // First checks whether any hudData[0] slot holds 1. LEFT and RIGHT move spawnY
                // only when one does, because the scans below stop only on such a slot.
                boolean itemFound = false;
                int hudItem = 0;
                while (true) {
                    if (hudItem < hudData[0].length) {
                        if (hudData[0][hudItem] == 1) {
                            itemFound = true;
                            break;
                        }
                        hudItem += 1;
                    } else {
                        break;
                    }
                }
                if (itemFound) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        itemFound = false;
                        // spawnY steps backward over slots 0 to 17, going round at either end,
                        // until it lands on a slot holding 1. The fixed bound of 17 requires
                        // hudData[0] to have 18 entries.
                        spawnY -= 1;
                        if (spawnY < 0) {
                            spawnY = 17;
                        }
                        while (!itemFound) {
                            if (hudData[0][spawnY] == 1) {
                                itemFound = true;
                            } else {
                                spawnY -= 1;
                                if (spawnY < 0) {
                                    spawnY = 17;
                                }
                            }
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        itemFound = false;
                        spawnY += 1;
                        if (spawnY > 17) {
                            spawnY = 0;
                        }
                        while (!itemFound) {
                            if (hudData[0][spawnY] == 1) {
                                itemFound = true;
                            } else {
                                spawnY += 1;
                                if (spawnY > 17) {
                                    spawnY = 0;
                                }
                            }
                        }
                    }
                }
                // UP and DOWN pick among three choices, 0 to 2. FIRE on choice 0 opens mode 16
                // when spawnY holds an item; any other choice sets cursorIndex to 4.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (invincibleTimer < 2) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (invincibleTimer == 0) {
                        if (itemFound && hudData[0][spawnY] == 1) {
                            pendingAction = 16;
                            break;
                        }
                        break;
                    } else {
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 16:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With heroX 0, FIRE clears the slot and adds 8000 to bulletCount, capped at
                    // 999999. Either answer returns to mode 15 with heroX reset. Example:
                    // bulletCount 995000 becomes 1003000, which is capped to 999999.
                    if (enemyHealth == 0) {
                        hudData[0][spawnY] = 0;
                        bulletCount += 8000;
                        if (bulletCount > 999999) {
                            bulletCount = 999999;
                        }
                    }
                    pendingAction = 15;
                    enemyHealth = 0;
                    break;
                }
                break;
            case 17:
                // LEFT picks sfxChannel 1 and RIGHT picks 0, the reverse of mode 20. FIRE sets
                // cursorIndex to 4.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    sfxChannel = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    sfxChannel = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 18:
                // KEY_NUM7 resets weaponIndex and leaves. FIRE advances weaponIndex as in mode 3,
                // but a fixed sub-range index is used. For cameraY 5 it is 8. Otherwise it is 9
                // with stageHeight 0, while with stageHeight 1 it is 9 at cameraY 6 and 10 for any
                // other value.
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) {
                    if (keyCode == Canvas.KEY_NUM7) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                        break;
                    }
                } else {
                    weaponIndex += 1;
                    if (stageHeight == 0) {
                        if (cameraY == 5) {
                            if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 8)) {
                                weaponIndex = 0;
                                cursorIndex = 4;
                                break;
                            }
                            break;
                        } else if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 9)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (cameraY == 5) {
                        if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 8)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (cameraY == 6) {
                        if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 9)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 10)) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 20:
                // Same as mode 17 with LEFT and RIGHT swapped.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    sfxChannel = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    sfxChannel = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 21:
                // FIRE rebuilds the main menu directly, without the timer and sprite flag resets
                // done for the soft keys.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    buildMainMenu();
                    break;
                }
                break;
        }
    }

}
