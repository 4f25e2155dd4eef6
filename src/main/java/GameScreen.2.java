/**
 * Runs one screen of a turn-based battle as a state machine driven by pendingAction, advanced once
 * per call to updateState2 and drawn by flushGraphics at the end of every call. Most states wait
 * for a confirm, seen as cursorIndex equal to 4, then reset cursorIndex to -1 so one press is used
 * only once, and pick the next state. Units are stored as stageCells[side][cell], and a 2x4
 * formation per side in frameData[side][slot], where [0] marks the slot occupied and [1] holds the
 * cell index placed there. The placement states 11 and 12 alternate through planTurn until every
 * unit of side 0 has a slot; then the battle starts and the first unit to act is chosen. An
 * in-game calendar in playerState advances on wall-clock time on every call, whatever the state.
 */
public class GameScreen extends MainGame implements GameConstants {

    /**
     * Screen sub-state; updateState2 sets it to 5 only after case 20 rebuilds side 0.
     */
    int state = 0;
    /**
     * Sprite source for this screen; planTurn turns off its cacheEnabled flag and creates
     * tileCollision from it.
     */
    SpriteSheet sprites;

    /**
     * Commits the unit at cell index brightness to formation slot playerPos[0], then either
     * returns to placement (state 11) while some side-0 unit still has no slot, or resets all
     * cells, applies bonuses and picks the first unit to act (state 4).
     */
    private void planTurn() {
        int flag = 1;
        hasKey = false;
        // The slot and the cell point at each other: the slot records the cell index and the
        // cell's owner records the slot, and the checks below read both links.
        frameData[0][playerPos[0]][0] = 1;
        frameData[0][playerPos[0]][1] = brightness;
        stageCells[0][brightness].jumpTicks = playerPos[0];
        for (int i = 0; i < frameData[0].length; i++) {
            if (frameData[0][i][0] == 0) {
                flag = 0;
                break;
            }
        }
        if (flag == 0) {
            flag = 1;
        }
        // A side-0 unit with a positive type and owner -1 has not been placed yet, so placement
        // must go on.
        for (int i = 0; i < stageCells[0].length; i++) {
            if (stageCells[0][i].currentState > 0 && stageCells[0][i].jumpTicks == -1) {
                flag = 0;
                break;
            }
        }
        // With stageHeight 1 and cameraY 5, four owned units are enough to start, even if other
        // units are still unplaced.
        if (stageHeight == 1) {
            int owned = 0;
            if (cameraY == 5) {
                for (int i = 0; i < stageCells[0].length; i++) {
                    if (stageCells[0][i].currentState > 0 && stageCells[0][i].jumpTicks > -1) {
                        owned++;
                    }
                }
            }
            if (owned >= 4) {
                flag = 1;
            }
        }
        goalX = 0;
        // Every required unit is placed, so the battle setup runs.
        if (flag != 0) {
            // The cache is turned off on both the battle path and the placement path before the
            // next state.
            sprites.cacheEnabled = false;
            for (int i = 0; i < stageCells.length; i++) {
                for (int j = 0; j < stageCells[i].length; j++) {
                    stageCells[i][j].resetFrame();
                }
            }
            applyAbilityBonuses();
            // Type 5 cells boost the speed of their neighbours in the 2x4 formation
            for (int i = 0; i < frameData[0][i].length; i++) {
                if (frameData[0][i][0] > 0) {
                    if (stageCells[0][frameData[0][i][1]].currentState == 5) {
                        if (i < 4) {
                            if (i > 0 && frameData[0][i - 1][1] > 0) {
                                // The boost is (level + power) * health / 80 of the type-5 unit,
                                // with integer division; for example level 10, power 30 and health
                                // 20 give 40 * 20 / 80 = 10. It replaces the neighbour's speed
                                // rather than adding to it.
                                stageCells[0][frameData[0][i - 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            if (i < 3 && frameData[0][i + 1][1] > 0) {
                                stageCells[0][frameData[0][i + 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            // Slots 0 to 3 form one row and 4 to 7 the other, so the slot four
                            // places away is the one facing it in the other row.
                            if (frameData[0][i + 4][1] > 0) {
                                stageCells[0][frameData[0][i + 4][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                        } else {
                            if (i > 4 && frameData[0][i - 1][1] > 0) {
                                stageCells[0][frameData[0][i - 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            if (i < 7 && frameData[0][i + 1][1] > 0) {
                                stageCells[0][frameData[0][i + 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            // In the second row the left neighbour exists only for slots above 4
                            // and the right only for slots below 7, so row ends don't reach across
                            // to the other row.
                            if (frameData[0][i - 4][1] > 0) {
                                stageCells[0][frameData[0][i - 4][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                        }
                    }
                }
            }
            tileCollision = sprites.newSpriteWithSize(0, 0, 15, 2, 1, 0, -1, 0, 4);
            flag = 0;
            // Side 0 acts first only if it still has a live unit of type 1 to 4; otherwise control
            // passes to side 1.
            for (int i = 0; i < frameData[0].length; i++) {
                if (stageCells[0][i].currentState > 0 && stageCells[0][i].currentState < 5 && stageCells[0][i].charIndex > 0) {
                    flag = 1;
                    break;
                }
            }
            if (flag != 0) {
                // Setting -1 and then incrementing makes the scan always start at slot 0.
                playerPos[0] = -1;
                playerPos[0]++;
                if (playerPos[0] > 7) {
                    playerPos[0] = 0;
                }
                flag = 0;
                // Walks the slots cyclically, wrapping from 7 to 0, until it finds an occupied
                // slot whose unit is neither blocked nor hidden; it relies on such a slot
                // existing.
                while (flag == 0) {
                    if (frameData[0][playerPos[0]][0] == 1) {
                        if (stageCells[0][frameData[0][playerPos[0]][1]].paused || stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                            playerPos[0]++;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        playerPos[0]++;
                        if (playerPos[0] > 7) {
                            playerPos[0] = 0;
                        }
                    }
                }
            } else {
                // hasKey marks that side 1 holds the turn; the same cyclic scan then runs over
                // side 1, counting any positive slot marker as occupied.
                hasKey = true;
                playerPos[1] = -1;
                playerPos[1]++;
                while (flag == 0) {
                    if (frameData[1][playerPos[1]][0] > 0) {
                        if (stageCells[1][frameData[1][playerPos[1]][1]].paused || stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                            playerPos[1]++;
                            if (playerPos[1] > 7) {
                                playerPos[1] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        playerPos[1]++;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                    }
                }
                // The AI move is chosen only after playerPos[1] points at an acting enemy unit.
                chooseAiMove();
            }
            // State 4 does nothing but select the track, so leaving it depends on code outside
            // this method.
            pendingAction = 4;
        } else {
            // Some unit is still unplaced, so control returns to state 11 to choose its slot.
            releaseSprites();
            sprites.cacheEnabled = false;
            pendingAction = 11;
        }
    }

    public void updateState2() {
        // Advance the in-game day every two minutes (30 days a month, 12 months)
        if (System.currentTimeMillis() - lastTime > 120000) {
            playerState[1]++;
            // The day runs 1 to 30 and the month 1 to 12; day 30 of month 12 rolls over to day 1
            // of month 1.
            if (playerState[1] > 30) {
                playerState[1] = 1;
                playerState[0]++;
                if (playerState[0] > 12) {
                    playerState[0] = 1;
                }
            }
            // Taking the time after the update means a long pause adds only one day, not one per
            // two minutes missed.
            lastTime = System.currentTimeMillis();
        }
        switch (pendingAction) {
            case 0:
                setPendingTrack(3, true);
                // States 0 and 1 are a two-step intro: confirm in state 0 sets stageHeight to 0
                // and moves to 1, and confirm in 1 starts the timed state 19.
                if (cursorIndex == 4) {
                    stageHeight = 0;
                    cursorIndex = -1;
                    pendingAction = 1;
                }
                break;
            case 1:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    // hitFlash starts at 350 and state 19 waits until it has fallen below -30.
                    pendingAction = 19;
                    hitFlash = 350;
                    cursorIndex = -1;
                }
                break;
            case 2:
                setPendingTrack(3, true);
                // isWon flips every 1500 ms while this state waits, giving a blinking on/off
                // value.
                if (System.currentTimeMillis() - elapsedTime > 1500) {
                    elapsedTime = System.currentTimeMillis();
                    if (isWon) {
                        isWon = false;
                    } else {
                        isWon = true;
                    }
                }
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // The ammo entry for the current cameraY picks the path: 0 saves and goes to
                    // state 17, 1 revives side 0 and goes to state 7, and any other value just
                    // drops the confirm.
                    if (weaponAmmo[cameraY] == 0) {
                        saveGame();
                        pendingAction = 17;
                        weaponIndex = 0;
                    } else if (weaponAmmo[cameraY] == 1) {
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        // Cells that are empty (type 0 or less) or dead (health 0 or less) are
                        // revived before the next round.
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageCells[0][i].currentState <= 0 || stageCells[0][i].charIndex <= 0) {
                                stageCells[0][i].resetAll();
                            }
                        }
                        pendingAction = 7;
                    }
                }
                break;
            case 3:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // Points playerPos[0] at the first occupied slot; if none is occupied it keeps
                    // its old value.
                    for (int i = 0; i < frameData[0].length; i++) {
                        if (frameData[0][i][0] == 1) {
                            playerPos[0] = i;
                            break;
                        }
                    }
                    enemyCount = 0;
                    setupLevel();
                    brightness = 0;
                    releaseSprites();
                    pendingAction = 11;
                }
                break;
            case 4:
                // Integer division groups cameraY into tracks of three; for example cameraY 5
                // gives 1 and 8 gives 2.
                setPendingTrack(((cameraY / 3)), true);
                break;
            case 5:
                // The result stays on screen for 3000 ms after startTime before the stage is
                // tidied.
                if (System.currentTimeMillis() - startTime > 3000) {
                    releaseSprites();
                    cursorIndex = -1;
                    hasKey = false;
                    for (int i = 0; i < stageCells.length; i++) {
                        // The loop bound is the number of sides, while the index runs over side
                        // 0's cells, so only that many cells of side 0 are checked.
                        if (stageCells[0][i].finished || stageCells[0][i].charIndex <= 0) {
                            stageCells[0][i].currentState = -1;
                        }
                    }
                    saveAllDays();
                    // cameraY 8 gets an extra save step on top of saveAllDays.
                    if (cameraY == 8) {
                        saveSaberVenusDays();
                    }
                    configureStage();
                    pendingAction = 6;
                }
                break;
            case 6:
                if (cursorIndex == 4) {
                    releaseSprites();
                    cursorIndex = -1;
                    // With stageHeight 0, cameraY 5 and 8 end the run through state 18; 3 moves on
                    // to 4 and 7 to 8 through state 3; any other value saves.
                    if (stageHeight == 0) {
                        if (cameraY == 5 || cameraY == 8) {
                            pendingAction = 18;
                        } else {
                            resetState();
                            for (int i = 0; i < stageCells[0].length; i++) {
                                if (stageCells[0][i].finished) {
                                    stageCells[0][i].currentState = -1;
                                }
                            }
                            if (cameraY == 3) {
                                cameraY = 4;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else if (cameraY == 7) {
                                cameraY = 8;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else {
                                saveGame();
                            }
                        }
                    } else {
                        // With a nonzero stageHeight, cameraY 5, 6 and 8 go to state 18, so the
                        // cameraY 5 branch below is never reached from here.
                        if (cameraY == 5 || cameraY == 6 || cameraY == 8) {
                            pendingAction = 18;
                        } else {
                            resetState();
                            for (int i = 0; i < stageCells[0].length; i++) {
                                if (stageCells[0][i].finished) {
                                    stageCells[0][i].currentState = -1;
                                }
                            }
                            if (cameraY == 3) {
                                cameraY = 4;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else if (cameraY == 5) {
                                cameraY = 6;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else {
                                saveGame();
                            }
                        }
                    }
                    // Pending bullets are banked once on each confirm here; for example 999990
                    // plus 20 is capped at 999999.
                    bulletCount += reserveValue;
                    reserveValue = 0;
                    if (bulletCount > 999999) {
                        bulletCount = 999999;
                    }
                }
                break;
            case 7:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    saveGame();
                    elapsedTime = System.currentTimeMillis();
                    isWon = false;
                    releaseSprites();
                    pendingAction = 2;
                }
                break;
            case 8:
                setPendingTrack(3, true);
                // States 8, 9 and 10 share one exit: confirm clears invincibleTimer and returns to
                // state 7.
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
                break;
            case 10:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
            // Case 10 has no break and continues into case 9; since cursorIndex is already -1
            // after a confirm, case 9 only adds a second setPendingTrack call.
            case 9:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
                break;
            case 11:
                setPendingTrack(3, true);
                boolean flag= false;
                if (cursorIndex == 4) {
                    // Starts from slot 0 and wraps, looking for the first empty slot; it relies on
                    // one being free.
                    playerPos[0] = -1;
                    cursorIndex = -1;
                    playerPos[0]++;
                    if (playerPos[0] > 7) {
                        playerPos[0] = 0;
                    }
                    while (!flag) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            flag = true;
                            // Units of type above 4 are lifted by a third of their sizeUnit; for
                            // example sizeUnit 30 raises anchorY by 10 from the spawn table value.
                            if (stageCells[0][brightness].currentState > 4) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - stageCells[0][brightness].vValue / 3;
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                        } else {
                            playerPos[0]++;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        }
                    }
                    releaseSprites();
                    // State 12 waits for a confirm and then commits this slot through planTurn.
                    pendingAction = 12;
                }
                break;
            case 12:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    planTurn();
                    frameTime = System.currentTimeMillis();
                }
                break;
            case 13:
                setPendingTrack(((cameraY / 3)), true);
                break;
            case 15:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    // spawnY is copied from targetX before the confirm picks the next state.
                    spawnY = targetX;
                    cursorIndex = -1;
                    // invincibleTimer 2 resets brightness and both timers and goes to state 7; any
                    // other value saves and starts the blinking state 2.
                    if (invincibleTimer == 2) {
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        pendingAction = 7;
                    } else {
                        saveGame();
                        elapsedTime = System.currentTimeMillis();
                        isWon = false;
                        pendingAction = 2;
                    }
                }
                break;
            case 17:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    releaseSprites();
                    cursorIndex = -1;
                    // A nonzero sfxChannel continues to state 2 after removing units whose health
                    // is exactly 0; zero goes back to state 3.
                    if (sfxChannel != 0) {
                        elapsedTime = System.currentTimeMillis();
                        isWon = false;
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageCells[0][i].charIndex == 0) {
                                stageCells[0][i].currentState = -1;
                            }
                        }
                        pendingAction = 2;
                    } else {
                        pendingAction = 3;
                    }
                }
                break;
            case 18:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // stageHeight 1 with cameraY 5 drops cameraY to 3 before the checks below, so
                    // it takes the save path.
                    if (stageHeight == 1 && cameraY == 5) {
                        cameraY = 3;
                    }
                    if (cameraY == 8) {
                        releaseSprites();
                        resetGame();
                        // Only cameraY 8 resets the whole game and sets enemyLimit from two
                        // limit-table entries less 60.
                        enemyLimit = gameTables.auxData[2] + gameTables.auxData[4] - 60;
                        pendingAction = 21;
                    } else {
                        releaseSprites();
                        resetState();
                        saveGame();
                    }
                }
                break;
            case 19:
                setPendingTrack(3, true);
                // Waits for hitFlash to fall below -30, then sets cameraY to 0 and sets up the
                // level again.
                if (hitFlash < - 30) {
                    cameraY = 0;
                    cursorIndex = -1;
                    copyState();
                    setupLevel();
                    resetState();
                    saveGame();
                }
                break;
            case 20:
                if (cursorIndex == 4) {
                    // With stageHeight 0, difficulty 4 is lowered to 3 and 8 to 7.
                    if (stageHeight == 0) {
                        if (difficulty == 4) {
                            difficulty = 3;
                        }
                        if (difficulty == 8) {
                            difficulty = 7;
                        }
                    }
                    cursorIndex = -1;
                    releaseSprites();
                    // When sfxChannel is 0, both sides are cleared, every owner is unlinked and
                    // side 0 is rebuilt from the loaded data.
                    if (sfxChannel == 0) {
                        for (int i = 0; i < stageCells.length; i++) {
                            for (int j = 0; j < stageCells[i].length; j++) {
                                stageCells[i][j].reset();
                                stageCells[i][j].jumpTicks = -1;
                            }
                        }
                        loadAllDays();
                        resetState();
                        bossPhase = 1;
                        hasKey = false;
                        // setUnitStatsAlt's fourth argument is true only when stageHeight is
                        // nonzero.
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageHeight == 0) {
                                setUnitStatsAlt(0, i, stageCells[0][i].currentState, false, false);
                            } else {
                                setUnitStatsAlt(0, i, stageCells[0][i].currentState, true, false);
                            }
                        }
                        bossPhase = 1;
                        state = 5;
                    } else {
                        // A nonzero sfxChannel leaves the cells as they are and builds the main
                        // menu.
                        bossPhase = 2;
                        buildMainMenu();
                    }
                }
                break;
        }
        // Runs every call, so the screen is drawn even when no state changes.
        flushGraphics();
    }

    /**
     * Draws the current screen without advancing the clock or any state.
     */
    public void refresh() {
        flushGraphics();
    }
}
