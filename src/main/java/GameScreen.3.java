/**
 * Builds and re-lays the units in the stageCells grid. Each cell is addressed by a row i and a
 * column i2 and holds a numeric type from 1 to 6. setUnitStatsAlt writes a type's numbers and its
 * sprite placement. setUnitBaseStats and setUnitStats rewrite the placement alone and leave the
 * stats as they are. resetGame clears the counters, the flags and the whole grid, then seeds row 0
 * through setUnitStatsAlt, picking the layout from stageHeight and boosted numbers when isPaused
 * is set. All three placement paths repeat the same lookups and offset formula, so a change to one
 * usually has to be mirrored in the others.
 */
public class GameScreen extends MainGame implements GameConstants {
  /**
   * Sheet that every lookup below reads from; each method dereferences it at once, so it must be
   * assigned before any of them run.
   */
  SpriteSheet sprites;
  // Sets a unit's type, its stats (base values, or values scaled by its level) and its sprite placement.
  private void setUnitStatsAlt(int i, int i2, int i3, boolean z, boolean z2) {
        // Image index chosen from the z flag; only types 1 and 2 use it, and the other types use
        // fixed indices.
        int i4;
        // Reference lookup used only through element 7, which is subtracted in every vertical
        // sprite offset below (halved, or a third for type 5).
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        // i3 is the unit type; any value outside 1 to 6 reaches default and leaves the cell
        // untouched.
        switch (i3) {
            case 1:
                // z picks the alternate image, 14 instead of 0, for type 1.
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                this.stageCells[i][i2].currentState = 1;
                // With z2 false the cell gets fresh base stats and level is forced to 1. With z2
                // true the stored level is kept and the stats are derived from it, so the caller
                // must set level first.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 105;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 30;
                    this.stageCells[i][i2].caseIndex = 4;
                    this.stageCells[i][i2].counterN = 7;
                    this.stageCells[i][i2].bFlag = 7;
                } else {
                    // Below cameraY 7 the plain scaling applies; from 7 up, duration gets +10 and
                    // attack and power get +3. Example at level 5 with cameraY 3: duration 30 +
                    // (5/2)*5 = 40, attack and power 7 + 5/3 = 8.
                    if (this.cameraY < 7) {
                        this.stageCells[i][i2].agCount = 30 + ((this.stageCells[i][i2].intCounter / 2) * 5);
                        // frameIndex here adds RandomUtil.next(5) instead of scaling with level,
                        // so two upgrades at the same level can differ.
                        this.stageCells[i][i2].caseIndex = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = 7 + (this.stageCells[i][i2].intCounter / 3);
                        this.stageCells[i][i2].bFlag = 7 + (this.stageCells[i][i2].intCounter / 3);
                    } else {
                        this.stageCells[i][i2].agCount = (30 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 10;
                        this.stageCells[i][i2].caseIndex = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].bFlag = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                    }
                    // Reads the power just computed, so it has to come after both tier branches.
                    // In the level 5 example power 8 gives 105 + 8*4*2 = 169; at level 1 the cost
                    // stays at the base 105.
                    this.stageCells[i][i2].mIndex = 105 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Sheet values at indices 6, 7 and 2 become width, height and spriteX, and indices
                // 2 and 3 are negated into the offsets.
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                // Vertical argument is minus the index 3 value plus the image height less half the
                // reference value, so it grows more negative as sA2[7] grows.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                this.stageCells[i][i2].currentState = 2;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 70;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 15;
                    this.stageCells[i][i2].caseIndex = 7;
                    this.stageCells[i][i2].counterN = 4;
                    this.stageCells[i][i2].bFlag = 5;
                } else {
                    // Type 2 switches tiers at cameraY 8, not 7. Here attack is the random stat
                    // and frameIndex scales with level.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].agCount = 15 + ((this.stageCells[i][i2].intCounter / 3) * 5);
                        this.stageCells[i][i2].caseIndex = 7 + (this.stageCells[i][i2].intCounter / 2);
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].bFlag = 5 + (this.stageCells[i][i2].intCounter / 2);
                    } else {
                        // Example at level 4 with cameraY 9: duration 15 + 5*2 + 6 = 31,
                        // frameIndex 7 + 4/3 + 3 = 11, power 5 + 2 + 3 = 10, then cost 70 + 10*3*2
                        // = 130. frameIndex divides level by 3 in this tier but by 2 in the lower
                        // one.
                        this.stageCells[i][i2].agCount = (15 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 6;
                        this.stageCells[i][i2].caseIndex = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].bFlag = (5 + (this.stageCells[i][i2].intCounter / 2)) + 3;
                    }
                    this.stageCells[i][i2].mIndex = 70 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Unlike type 1, the image index is picked after the stats; z selects 17 instead
                // of 1.
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                this.stageCells[i][i2].gameCount = 0 - sA3[2];
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                this.stageCells[i][i2].currentState = 3;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 55;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 25;
                    this.stageCells[i][i2].caseIndex = 9;
                    this.stageCells[i][i2].counterN = 4;
                    this.stageCells[i][i2].bFlag = 4;
                } else {
                    // Type 3 scales with the full level rather than half or a third of it. Example
                    // at level 4 below cameraY 8: frameIndex 13, power 8, duration 45, cost 55 +
                    // 8*3*2 = 103.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].caseIndex = 9 + (1 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].bFlag = 4 + (1 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].agCount = 25 + (5 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                    } else {
                        this.stageCells[i][i2].caseIndex = (9 + (1 * this.stageCells[i][i2].intCounter)) + 3;
                        this.stageCells[i][i2].bFlag = 4 + (1 * this.stageCells[i][i2].intCounter) + 3;
                        this.stageCells[i][i2].agCount = (25 + (5 * this.stageCells[i][i2].intCounter)) + 6;
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                    }
                    this.stageCells[i][i2].mIndex = 55 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Type 3 ignores z and always uses image 2.
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                this.stageCells[i][i2].currentState = 4;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 120;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 40;
                    this.stageCells[i][i2].caseIndex = 6;
                    this.stageCells[i][i2].counterN = 6;
                    this.stageCells[i][i2].bFlag = 9;
                } else {
                    // Same formulas as type 1 with type 4's bases, but the upper tier starts at
                    // cameraY 8 and adds only 6 to duration.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].agCount = 40 + ((this.stageCells[i][i2].intCounter / 2) * 5);
                        this.stageCells[i][i2].caseIndex = 6 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = 6 + (this.stageCells[i][i2].intCounter / 3);
                        this.stageCells[i][i2].bFlag = 9 + (this.stageCells[i][i2].intCounter / 3);
                    } else {
                        this.stageCells[i][i2].agCount = (40 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 6;
                        this.stageCells[i][i2].caseIndex = 6 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = (6 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].bFlag = (9 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                    }
                    this.stageCells[i][i2].mIndex = 120 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Type 4 always uses image 3, whatever z is.
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                this.stageCells[i][i2].currentState = 5;
                // Type 5 keeps duration and attack at 0 at every level. Only frameIndex and power
                // scale, and there is no cameraY tier.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 160;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 8;
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 6;
                } else {
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 8 + (this.stageCells[i][i2].intCounter / 2);
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 6 + (this.stageCells[i][i2].intCounter / 3);
                    // Example at level 6: power 6 + 6/3 = 8, so cost is 160 + 8*5*2 = 240.
                    this.stageCells[i][i2].mIndex = 160 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                // Row 0 cells move up by the width just read. Because y is adjusted rather than
                // set, each call on the same cell shifts it again.
                if (i == 0) {
                    this.stageCells[i][i2].zoneIndex -= this.stageCells[i][i2].vValue;
                }
                // Type 5 subtracts a third of the reference value instead of half, unlike every
                // other case in this method.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 3))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                this.stageCells[i][i2].currentState = 6;
                // Type 6 starts at power 10, but its upgrade formula does not use that base.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 300;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 0;
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 10;
                } else {
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 0;
                    this.stageCells[i][i2].counterN = 0;
                    // Power rises only every third level: levels 1 and 2 give 0, levels 3 to 5
                    // give 11, level 6 gives 22.
                    this.stageCells[i][i2].bFlag = (this.stageCells[i][i2].intCounter / 3) * 11;
                    // Multiplier is level/3 - 1, so at level 6 the cost is 300 + 22*1*2 = 344. At
                    // levels 1 to 5 it stays 300, because either power or the multiplier is zero.
                    this.stageCells[i][i2].mIndex = 300 + ((this.stageCells[i][i2].bFlag * ((this.stageCells[i][i2].intCounter / 3) - 1)) * 2);
                }
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                // Same row 0 lift as type 5, using the width just assigned.
                if (i == 0) {
                    this.stageCells[i][i2].zoneIndex -= this.stageCells[i][i2].vValue;
                }
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitBaseStats(int i, int i2, int i3, boolean z) {
        int i4;
        // Reference value read through element 7 and halved for every type here, type 5 included.
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        // Type, level and stats are never written, so the cell keeps its current numbers even if
        // i3 differs from its stored type.
        switch (i3) {
            case 1:
                // z again selects image 14 over 0 for type 1.
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                // Row 1 keeps the plain horizontal offset; every other row adds 3 to offsetX for
                // type 2.
                if (i == 1) {
                    this.stageCells[i][i2].gameCount = 0 - sA3[2];
                } else {
                    this.stageCells[i][i2].gameCount = (0 - sA3[2]) + 3;
                }
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                // Unlike setUnitStatsAlt, type 5 here halves the reference value and leaves y
                // alone for row 0.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitStats(int i, int i2, int i3, boolean z, boolean z2) {
        int i4;
        // Reference value used through element 7 in every vertical offset below.
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        switch (i3) {
            case 1:
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                // Assignment order differs from the other methods, but each line reads only sA3,
                // so the result is the same.
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].gameCount = 0 - sA3[2];
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                // Only type 3 here passes the negated index 2 value as the first argument instead
                // of 0, the same value stored in offsetX.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0 - sA4[2], 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  /**
   * Clears stageWidth alone; no other state changes.
   */
  public void resetCounter() {
        this.stageWidth = 0;
  }
  private void resetGame() {
        // isPaused picks a much larger starting bulletCount, 666666 against 10000, and later the
        // boosted first unit.
        if (this.isPaused) {
            this.bulletCount = 666666;
        } else {
            this.bulletCount = 10000;
        }
        // Start values: spawnX -1, difficulty 1, cameraX 0, and hasKey cleared.
        this.spawnX = -1;
        this.difficulty = 1;
        this.cameraX = 0;
        this.hasKey = false;
        int i = 0;
        while (true) {
            // Clears every itemFlags entry; an empty array leaves the loop at once.
            if (i >= this.itemFlags.length) {
                break;
            }
            this.itemFlags[i] = 0;
            i++;
        }
        for (int i2 = 0; i2 < this.weaponAmmo.length; i2++) {
            this.weaponAmmo[i2] = 0;
        }
        // Every cell is reset and its slot set to -1 before row 0 is seeded, so any cell not
        // seeded below stays in that reset state.
        for (int i3 = 0; i3 < this.stageCells.length; i3++) {
            for (int i4 = 0; i4 < this.stageCells[i3].length; i4++) {
                this.stageCells[i3][i4].reset();
                this.stageCells[i3][i4].jumpTicks = -1;
            }
        }
        // Set after the clearing loop, so weapon 0 is the only one that starts with ammo.
        this.weaponAmmo[0] = 1;
        // stageHeight 0 seeds three units in row 0: type 4 at column 0 and type 1 at columns 1 and
        // 2. Any other value seeds two units and uses the alternate z images.
        if (this.stageHeight == 0) {
            if (this.isPaused) {
                // Must come before the overrides. With z2 false, setUnitStatsAlt writes base stats
                // and level 1, so calling it afterwards would erase the 99 and 999 values.
                setUnitStatsAlt(0, 0, 4, false, false);
                this.stageCells[0][0].agCount = 99;
                this.stageCells[0][0].counterN = 99;
                this.stageCells[0][0].mIndex = 999;
                this.stageCells[0][0].bFlag = 99;
                this.stageCells[0][0].intCounter = 10;
                this.stageCells[0][0].charIndex = 100;
                this.stageCells[0][0].caseIndex = 999;
            } else {
                // setUnitStatsAlt resets level to 1 anyway, but it never writes hp, so the 40
                // survives the call.
                this.stageCells[0][0].intCounter = 1;
                this.stageCells[0][0].charIndex = 40;
                setUnitStatsAlt(0, 0, 4, false, false);
            }
            this.stageCells[0][1].intCounter = 1;
            // Start positions come from gameTables.doors[0][column]: element 0 goes to y and
            // element 1 to x.
            this.stageCells[0][1].zoneIndex = this.gameTables.loopData[0][1][0];
            this.stageCells[0][1].xPos = this.gameTables.loopData[0][1][1];
            this.stageCells[0][1].charIndex = 60;
            // Runs after y is set. In row 0 only types 5 and 6 change y, so a type 1 unit keeps
            // the door position.
            setUnitStatsAlt(0, 1, 1, false, false);
            this.stageCells[0][2].intCounter = 1;
            this.stageCells[0][2].zoneIndex = this.gameTables.loopData[0][2][0];
            this.stageCells[0][2].xPos = this.gameTables.loopData[0][2][1];
            this.stageCells[0][2].charIndex = 60;
            setUnitStatsAlt(0, 2, 1, false, false);
        } else {
            if (this.isPaused) {
                // Same override order as above, but the first unit is type 3 with z true; type 3
                // ignores z for its image.
                setUnitStatsAlt(0, 0, 3, true, false);
                this.stageCells[0][0].agCount = 99;
                this.stageCells[0][0].counterN = 99;
                this.stageCells[0][0].mIndex = 999;
                this.stageCells[0][0].bFlag = 99;
                this.stageCells[0][0].intCounter = 10;
                this.stageCells[0][0].charIndex = 100;
                this.stageCells[0][0].caseIndex = 999;
            } else {
                this.stageCells[0][0].intCounter = 1;
                this.stageCells[0][0].charIndex = 40;
                setUnitStatsAlt(0, 0, 3, true, false);
            }
            this.stageCells[0][1].intCounter = 1;
            this.stageCells[0][1].zoneIndex = this.gameTables.loopData[0][1][0];
            this.stageCells[0][1].xPos = this.gameTables.loopData[0][1][1];
            // In this layout the single type 1 unit gets hp 80 instead of 60, and column 2 keeps
            // its reset state.
            this.stageCells[0][1].charIndex = 80;
            setUnitStatsAlt(0, 1, 1, true, false);
        }
        // Clears every hudData row, whatever its length.
        for (int i5 = 0; i5 < this.hudData.length; i5++) {
            for (int i6 = 0; i6 < this.hudData[i5].length; i6++) {
                this.hudData[i5][i6] = 0;
            }
        }
        // Bounds are fixed at 2, 8 and 4, so hitboxes must be at least that large in each
        // dimension or this throws ArrayIndexOutOfBoundsException.
        for (int i7 = 0; i7 < 2; i7++) {
            for (int i8 = 0; i8 < 8; i8++) {
                for (int i9 = 0; i9 < 4; i9++) {
                    this.hitboxes[i7][i8][i9] = 0;
                }
            }
        }
        // Stores the current wall-clock time in milliseconds in lastTime.
        this.lastTime = System.currentTimeMillis();
        // Both playerState entries restart at 1.
        this.playerState[0] = 1;
        this.playerState[1] = 1;
    }
}
