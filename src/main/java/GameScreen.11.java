/*
 * Drives the turn-by-turn resolution of a two-sided battle whose state lives in MainGame fields.
 * Side 0 and side 1 each own eight slots in frameData, whose second entry indexes a unit in
 * stageCells, and hasKey decides which side is acting (true means side 1). applyDamage,
 * startCounter and beginSpecialAttack start an action for the unit at playerPos[side] and mark it
 * as having acted. performAttack and finishCounterAttack then run once per call, counting
 * gameSpeed up to 10 before settling the action: they free images, hand the turn over when the
 * acting side has no unit left to act, check for a finished stage, and otherwise move playerPos to
 * the next unit due. updateTurn forces a hand-over when one side has no able unit left, and
 * paintTarget draws the marker at pointer.pos.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends MainGame implements GameConstants {
    /**
     * Used to create the sprites stored in tileCollision and tileBuffer and to release images 119
     * to 146 each time an action settles.
     */
    SpriteSheet sprites;

    /**
     * A unit counts as able when its slot's first entry is positive, it is not flipped and its
     * clipHeight is below 5. Each loop stops at the first able unit, so both flags end as only 0
     * or 1.
     */
    private void updateTurn() {
        int enemyActive = 0;
        int playerActive = 0;
        for (int l = 0; l < super.frameData[1].length; l++)
            if (super.frameData[1][l][0] > 0 && !super.stageCells[1][super.frameData[1][l][1]].finished && super.stageCells[1][super.frameData[1][l][1]].currentState < 5) {
                enemyActive = 1;
                break;
            }

        for (int i1 = 0; i1 < super.frameData[0].length; i1++)
            if (super.frameData[0][i1][0] > 0 && !super.stageCells[0][super.frameData[0][i1][1]].finished && super.stageCells[0][super.frameData[0][i1][1]].currentState < 5) {
                playerActive = 1;
                break;
            }

        // When side 0 holds the turn and neither side has an able unit, the stage ends with a
        // fresh startTime and pendingAction 5. If only side 1 has no able unit, nothing changes
        // here.
        if (!super.hasKey) {
            if (enemyActive == 0 && playerActive == 0) {
                super.startTime = System.currentTimeMillis();
                super.pendingAction = 5;
                return;
            }
            // Side 0 holds the turn but has nobody able, so hasKey flips to side 1 and isSpawning
            // is raised with a new tileCollision sprite built with arguments 13, 18. The hand-back
            // to side 0 uses 13, 17.
            if (playerActive == 0) {
                super.hasKey = true;
                super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                super.isSpawning = true;
            }
        } else {
            // When side 1 holds the turn, an empty board gives pendingAction 20 with a new
            // tileBuffer sprite, and an empty side 1 hands the turn back to side 0.
            if (enemyActive == 0 && playerActive == 0) {
                super.pendingAction = 20;
                super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                return;
            }
            if (enemyActive == 0) {
                super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                super.hasKey = false;
                super.isSpawning = true;
            }
        }
    }

    /**
     * Does nothing until bossDefeated has been set, which applyDamage does when an action starts.
     * While it is set, each call redraws the pending numbers and advances gameSpeed. The call that
     * finds gameSpeed at 10 or more settles the action and returns with bossDefeated, isBossStage
     * and isDead cleared. Because the count starts at 0, that is the eleventh call.
     */
    private void performAttack(Graphics g) {
        int j = 0;
        int k = 0;
        byte side;
        byte otherSide;
        // side is fixed here from hasKey before any hand-over below. Later uses of side, such as
        // resetting playerPos[side] to 0, still refer to the side that just acted even if hasKey
        // flips partway through.
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.bossDefeated) {
            // Each number is drawn at an x of OP_SCALE minus leftOffset of the unit it appears
            // over. The canJump number goes over the other side's unit at touchPos[1].
            if (super.canJump)
                drawScore(g, super.checkpoint, super.stageCells[otherSide][super.touchPos[1]].zoneIndex, super.stageCells[otherSide][super.touchPos[1]].xPos - super.stageCells[otherSide][super.touchPos[1]].nullTimer, false);
            // comboTimer is drawn over the other side's current unit only while the acting unit's
            // OFFSET_NEG_FOUR is below 3. dialogIndex, when positive, is drawn over the acting
            // unit itself.
            if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                drawScore(g, super.comboTimer, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].xPos - super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].nullTimer, false);
            if (super.dialogIndex > 0)
                drawScore(g, super.dialogIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].nullTimer, false);
            if (super.gameSpeed >= 10) {
                // Images 119 to 146 are released one by one before the cache is cleared. The
                // acting unit's OFFSET_NEG_FOUR and pending are reset together with the shared
                // action counters.
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.musicChannel = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].colorTiles = null;
                super.enemyCount = 0;
                super.isBossStage = false;
                super.canJump = false;
                super.dialogIndex = 0;
                super.comboTimer = 0;
                super.gameSpeed = 0;
                // A unit still owes an action if its slot is filled (index above -1), it has not
                // acted, is not flipped and has clipHeight below 5. Only when no such unit is left
                // does the round end. hasActed is then cleared on every filled unit with
                // clipHeight below 5, flipped ones included, and the turn passes to the other
                // side.
                boolean allActed = true;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.frameData[side][i1][1] > -1 && !super.stageCells[side][super.frameData[side][i1][1]].paused && !super.stageCells[side][super.frameData[side][i1][1]].finished && super.stageCells[side][super.frameData[side][i1][1]].currentState < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.frameData[side][j1][1] > -1 && super.stageCells[side][super.frameData[side][j1][1]].currentState < 5)
                            super.stageCells[side][super.frameData[side][j1][1]].paused = false;

                    if (!super.hasKey) {
                        super.hasKey = true;
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.isSpawning = true;
                    } else {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.goalX++;
                        super.pendingAction = 4;
                        super.hasKey = false;
                        super.isSpawning = true;
                    }
                    // Right after the hand-over, updateTurn may pass the turn straight back if the
                    // new side has no able unit, or it may end the stage.
                    updateTurn();
                }
                k = 0;
                super.playerPos[side] = 0;
                // Side 1 is beaten when every filled slot holds a flipped unit, so a side with no
                // filled slots also counts as beaten.
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.frameData[1][k1][1] > -1 && !super.stageCells[1][super.frameData[1][k1][1]].finished) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.startTime = System.currentTimeMillis();
                    // Time is measured from frameTime and stored as whole minutes and seconds. For
                    // example, 125000 ms gives elapsed 125, minutes 2 and seconds 5. Entries 0 and
                    // 1 of the same hitboxes record take playerState[0] and [1].
                    long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                    super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                    super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                    super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                    super.isJumping = true;
                    super.pendingAction = 5;
                }
                // Side 0's loss is only checked when side 1 has not been beaten, and at stage 1,
                // cameraY 7 it is also assumed once goalX reaches 20. Stage 1, cameraY 5 then
                // records its time and ends with pendingAction 5 like a win. Every other case sets
                // pendingAction 20 with a new tileBuffer sprite.
                if (super.pendingAction != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.frameData[0][l1][1] > -1 && !super.stageCells[0][super.frameData[0][l1][1]].finished) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.stageHeight == 1 && super.cameraY == 7 && super.goalX >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.stageHeight == 1 && super.cameraY == 5) {
                            super.startTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                            super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                            super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                            super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                            super.pendingAction = 5;
                        } else {
                            super.pendingAction = 20;
                            super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                        }
                }
                // With the stage still running, playerPos of the non-acting side is set to -1 and
                // the acting side's cursor scans from slot 0. The scan ends only on a unit that
                // has not acted and is not flipped, so the acting side must hold at least one.
                // Side 1 slots count as filled when entry 0 is positive, side 0 slots only when it
                // equals 1.
                if (super.pendingAction != 5 && super.pendingAction != 20) {
                    super.isSpawning = false;
                    boolean found = false;
                    super.playerPos[otherSide] = -1;
                    if (super.hasKey) {
                        super.playerPos[1] = -1;
                        super.playerPos[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.frameData[1][super.playerPos[1]][0] > 0) {
                                if (!super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].paused && !super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[1]++;
                                    if (super.playerPos[1] > 7)
                                        super.playerPos[1] = 0;
                                }
                            } else {
                                super.playerPos[1]++;
                                if (super.playerPos[1] > 7)
                                    super.playerPos[1] = 0;
                            }

                        // chooseAiMove is called only after a side 1 unit has been picked, so
                        // playerPos[1] already points at a filled slot.
                        chooseAiMove();
                    } else {
                        super.playerPos[0] = -1;
                        super.playerPos[0]++;
                        while (!found)
                            if (super.frameData[0][super.playerPos[0]][0] == 1) {
                                if (!super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].paused && !super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[0]++;
                                    if (super.playerPos[0] > 7)
                                        super.playerPos[0] = 0;
                                }
                            } else {
                                super.playerPos[0]++;
                                if (super.playerPos[0] > 7)
                                    super.playerPos[0] = 0;
                            }

                    }
                }
                // Clearing bossDefeated here stops the per-call branch above and lets applyDamage
                // start the next action.
                super.isBossStage = false;
                super.bossDefeated = false;
                super.isDead = false;
                return;
            }
            // Counts calls spent showing the numbers; the settle branch above runs once this
            // reaches 10.
            super.gameSpeed++;
        }
    }

    /**
     * Starts an action only once, because bossDefeated stays set until performAttack clears it, so
     * repeated calls do nothing. It marks the unit at playerPos[side] as acted. The first time
     * isBossStage is off, it draws the numbers and subtracts dialogIndex from that same unit's
     * OP_TEXT.
     */
    private void applyDamage(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (!super.bossDefeated) {
            super.bossDefeated = true;
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            if (!super.isBossStage) {
                super.isBossStage = true;
                if (super.canJump)
                    drawScore(g, super.checkpoint, super.stageCells[otherSide][super.touchPos[1]].zoneIndex, super.stageCells[otherSide][super.touchPos[1]].xPos - super.stageCells[otherSide][super.touchPos[1]].nullTimer, false);
                if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                    drawScore(g, super.comboTimer, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].xPos - super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].nullTimer, false);
                if (super.dialogIndex > 0) {
                    // OP_TEXT is clamped at 0 and the unit is flipped when it would go negative.
                    // For example, OP_TEXT 4 minus dialogIndex 7 gives -3, which is stored as 0
                    // with flipped set. A result of exactly 0 leaves flipped unchanged.
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex -= super.dialogIndex;
                    if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex < 0) {
                        super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex = 0;
                        super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].finished = true;
                    }
                    if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                        drawScore(g, super.dialogIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].nullTimer, false);
                }
            }
        }
    }

    /**
     * Runs only while shotCounter is 0 and moves it to 1, so it acts once per action. Unlike
     * applyDamage, it applies dialogIndex to the acting unit at once and then zeroes dialogIndex,
     * so the amount cannot be subtracted twice. Nothing is drawn here.
     */
    private void startCounter(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.shotCounter == 0) {
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            super.shotCounter = 1;
            if (super.dialogIndex > 0) {
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex -= super.dialogIndex;
                super.dialogIndex = 0;
                if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex < 0) {
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex = 0;
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].finished = true;
                }
            }
        }
    }

    /**
     * Settles an action begun by beginSpecialAttack and waits on shotCounter 2. Each call draws
     * comboTimer, with the final flag true, when the acting unit's clipHeight is 2, and then
     * counts gameSpeed. At 10 the action is settled much as in performAttack, and shotCounter goes
     * back to 0.
     */
    private void finishCounterAttack(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            otherSide = 1;
            side = 0;
        }
        if (super.shotCounter == 2) {
            // The unit drawn over, and healed below, comes from the acting side's own slots but is
            // indexed by playerPos[otherSide], not playerPos[side].
            if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].currentState == 2)
                drawScore(g, super.comboTimer, super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].nullTimer, true);
            if (super.gameSpeed >= 10) {
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.musicChannel = 0;
                // pendingAction is set to 4 first; the stage-end checks below may replace it with
                // 5 or 20.
                super.pendingAction = 4;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].colorTiles = null;
                boolean allActed = true;
                // healing is capped at the unit's maximum
                if (super.comboTimer > 0 && super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].currentState == 2) {
                    // For example, OP_TEXT 18 with comboTimer 5 and maxHealth 20 gives 23, which
                    // is clamped to 20.
                    super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex += super.comboTimer;
                    if (super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex > super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].hitPoints)
                        super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex = super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].hitPoints;
                }
                super.isBossStage = false;
                super.canJump = false;
                super.gameSpeed = 0;
                super.enemyCount = 0;
                super.comboTimer = 0;
                super.isDead = false;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.frameData[side][i1][1] > -1 && !super.stageCells[side][super.frameData[side][i1][1]].paused && !super.stageCells[side][super.frameData[side][i1][1]].finished && super.stageCells[side][super.frameData[side][i1][1]].currentState < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.frameData[side][j1][1] > -1 && super.stageCells[side][super.frameData[side][j1][1]].currentState < 5)
                            super.stageCells[side][super.frameData[side][j1][1]].paused = false;

                    // Unlike performAttack, this hand-over does not raise isSpawning. goalX still
                    // grows by one when side 1 ends its round.
                    if (super.hasKey) {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.goalX++;
                        super.pendingAction = 4;
                        super.hasKey = false;
                    } else {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.hasKey = true;
                    }
                    updateTurn();
                }
                j = 0;
                super.playerPos[side] = 0;
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.frameData[1][k1][1] > -1 && !super.stageCells[1][super.frameData[1][k1][1]].finished) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.startTime = System.currentTimeMillis();
                    long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                    super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                    super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                    super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                    super.isJumping = true;
                    super.pendingAction = 5;
                }
                if (super.pendingAction != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.frameData[0][l1][1] > -1 && !super.stageCells[0][super.frameData[0][l1][1]].finished) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.stageHeight == 1 && super.cameraY == 7 && super.goalX >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.stageHeight == 1 && super.cameraY == 5) {
                            super.startTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                            super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                            super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                            super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                            super.pendingAction = 5;
                        } else {
                            super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                            super.pendingAction = 20;
                        }
                }
                // musicChannel and enemyCount are cleared again before the next unit is chosen,
                // using the same wrapping scan as in performAttack.
                if (super.pendingAction != 5 && super.pendingAction != 20) {
                    boolean found = false;
                    super.playerPos[otherSide] = -1;
                    super.musicChannel = 0;
                    super.enemyCount = 0;
                    if (super.hasKey) {
                        super.playerPos[1] = -1;
                        super.playerPos[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.frameData[1][super.playerPos[1]][0] > 0) {
                                if (!super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].paused && !super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[1]++;
                                    if (super.playerPos[1] > 7)
                                        super.playerPos[1] = 0;
                                }
                            } else {
                                super.playerPos[1]++;
                                if (super.playerPos[1] > 7)
                                    super.playerPos[1] = 0;
                            }

                        chooseAiMove();
                    } else {
                        super.playerPos[0] = -1;
                        super.playerPos[0]++;
                        while (!found)
                            if (super.frameData[0][super.playerPos[0]][0] == 1) {
                                if (!super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].paused && !super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[0]++;
                                    if (super.playerPos[0] > 7)
                                        super.playerPos[0] = 0;
                                }
                            } else {
                                super.playerPos[0]++;
                                if (super.playerPos[0] > 7)
                                    super.playerPos[0] = 0;
                            }

                    }
                    // Once the new unit is chosen, pendingAction ends as 4. The exception is side
                    // 1's turn, where a value of 13 already present after chooseAiMove is kept.
                    if (super.hasKey) {
                        if (super.pendingAction != 13)
                            super.pendingAction = 4;
                    } else {
                        super.pendingAction = 4;
                    }
                }
                // shotCounter returns to 0 only after settling, which lets startCounter or
                // beginSpecialAttack begin the next action.
                super.shotCounter = 0;
                return;
            }
            super.gameSpeed++;
        }
    }

    /**
     * Begins the two-step action settled by finishCounterAttack. When no action is running
     * (shotCounter 0), it marks the acting unit as acted and sets shotCounter to 2, the value
     * finishCounterAttack waits for. No health changes happen here.
     */
    private void beginSpecialAttack(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.shotCounter == 0) {
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            super.shotCounter = 2;
        }
    }

    /**
     * Draws the marker at pointer.pos with argument 0 when stageHeight is 0 and 2 for any other
     * stage. cameraY - 1 is passed as the last argument, so cameraY 1 passes 0.
     */
    public void paintTarget(Graphics g) {
        if (super.stageHeight == 0)
            sprites.drawIndexedElement(g, null, super.gameTables.level[0], super.gameTables.level[1], 5, 0, 2, super.cameraY - 1);
        else
            sprites.drawIndexedElement(g, null, super.gameTables.level[0], super.gameTables.level[1], 5, 2, 2, super.cameraY - 1);
    }
}
