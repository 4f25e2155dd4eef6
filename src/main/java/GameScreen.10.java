/*
 * Draws the stats panel for the player's selected piece, picks the computer side's target and
 * action, and closes each action once its numbers have been on screen long enough. After an action
 * it hands the turn between sides and ends the level on a win or loss. All three methods share
 * state from MainGame: side 0 is the player and side 1 the computer. slots[side][0..7] gives
 * whether a slot is occupied ([0]) and which piece in pieces[side] sits there ([1]), with slot j+4
 * behind slot j. When updateTurn passes the move to side 1, it selects that side's next piece
 * before calling chooseAiMove, which then sets aiAction and selectedSlot[0].
 */
import engine.util.ImageLoader;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends MainGame implements GameConstants {
	
	/**
	 * Supplies every panel element, digit, portrait and banner drawn here; updateTurn releases its
	 * action images once an action ends.
	 */
	SpriteSheet	sprites;

	/**
	 * Draws the score, the player's total hp and, if the slot selectedIndex holds a piece, that
	 * piece's portrait and stats, each number right-aligned in a fixed count of digit slots given
	 * by layout.
	 */
	private void drawPieceStats(Graphics g, int selectedIndex) {
		int total = 0;
		// The panel background frame is chosen by gameMode.
		sprites.drawIndexedElement(g, null, 0, 0, 8, 3, 0, stageHeight);
		String str = "" + bulletCount;
		// numbers are padded to a fixed width with '-', which is not drawn
		for (int i = str.length() ; i < 6 ; i++)
		{
			str = "-" + str;
		}		 
		// Each byte is an ASCII character, so subtracting 48 ('0') turns a digit character into
		// its sprite frame 0–9.
		byte[] digits = str.getBytes();
		for (int i = 0 ; i < digits.length ; i++) {
			// Padding '-' bytes are skipped, leaving their slots blank; score 123 becomes "---123"
			// and only slots 3 to 5 are drawn.
			if (digits[i] < 48) continue;
			digits[i] = (byte) (digits[i] - 48);
			sprites.drawIndexedElement(g, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, digits[i]);
		}
		// Every occupied player piece (type above 0) adds its hp to the total shown in three digit
		// slots.
		for (int j = 0 ; j < stageCells[0].length ; j++)
		{
			if (stageCells[0][j].currentState > 0) total += stageCells[0][j].charIndex;
		}
		str = "" + total ;
		for (int i = str.length() ; i < 3 ; i++)
		{
			str = "-" + str;
		}		 
		digits = str.getBytes();
		for (int i = 0 ; i < digits.length ; i++) {
			if (digits[i] < 48) continue;
			digits[i] = (byte) (digits[i] - 48);
			sprites.drawIndexedElement(g, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, digits[i]);
		}
		// Portrait and stats are drawn only when the selected slot holds a piece.
		if (stageCells[0][selectedIndex].currentState > 0) {
			if (stageHeight == 1) {
				// In gameMode 1 the portraits for types 1 and 2 use frames 7 and 6; every other
				// case uses frame type-1.
				if (stageCells[0][selectedIndex].currentState == 1) sprites.drawNestedElement(g,null,0,0,24,0, 7);
				else
				if (stageCells[0][selectedIndex].currentState == 2) sprites.drawNestedElement(g,null,0,0,24,0, 6);
				else sprites.drawNestedElement(g,null,0,0,24,0, stageCells[0][selectedIndex].currentState - 1);
			}
			else sprites.drawNestedElement(g,null,0,0,24,0, stageCells[0][selectedIndex].currentState - 1);
			// Only the first character of the type is converted, so only its first digit is drawn.
			str = "" + stageCells[0][selectedIndex].currentState ;
			digits = str.getBytes();
			digits[0] = (byte) (digits[0] - 48);
			// The frame is digit-1, so type 1 shows frame 0 and type 3 frame 2.
			sprites.drawIndexedElement(g, null, gameTables.when[0], gameTables.when[1], 5, 7, 0, digits[0]-1);
			str = "" + stageCells[0][selectedIndex].charIndex ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.sprite[i][0], gameTables.sprite[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].intCounter ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.category[i][0], gameTables.category[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].mIndex ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.row[i][0], gameTables.row[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].agCount ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				// Rows 0 to 3 of statDigits hold the positions for attack, defense, speed and
				// luck, each two slots wide.
				sprites.drawIndexedElement(g, null, gameTables.boundsData[0][i][0], gameTables.boundsData[0][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].caseIndex ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[1][i][0], gameTables.boundsData[1][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].counterN ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[2][i][0], gameTables.boundsData[2][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].bFlag ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[3][i][0], gameTables.boundsData[3][i][1], 8, 4, 0, digits[i]);
			}
		}
		// The connection indicator is drawn only for states 0 to 3, using the state as its frame.
		if (invincibleTimer < 4) {
			sprites.drawNestedElement(g,null,0,0,9,2, invincibleTimer);
		}
	}               

	/**
	 * Picks the player slot the computer's selected piece (selectedSlot[1]) will act on and sets
	 * aiAction. It first finds the weakest living player piece, may switch to another target,
	 * chooses an action by piece type, and finally pulls back-row targets forward.
	 */
	private void chooseAiMove() {
		// minTry starts at 110, so only a piece under 110 hp can become the target; if none
		// qualifies, index stays 0. enSet counts living player pieces.
		int minTry = 110, index = 0, enSet = 0;
		enemyCount = 3;
		// target the living player piece with the lowest hp
		for (int j = 0 ;  j < frameData[0].length ; j++)
		{
			if (frameData[0][j][0] == 1 && frameData[0][j][1] >= 0 && !stageCells[0][frameData[0][j][1]].finished)
			{
				enSet++;
				if (minTry > stageCells[0][frameData[0][j][1]].charIndex) {
					minTry = stageCells[0][frameData[0][j][1]].charIndex;
					index = j;
				}					
			}
		}
		// If the weakest piece is in slot 5 to 7 and the slot in front holds a living piece, that
		// front piece is targeted instead, e.g. slot 6 becomes slot 2.
		if (index > 4 && frameData[0][index - 4][0] == 1) {
			if (frameData[0][index - 4][1] >= 0 && !stageCells[0][frameData[0][index - 4][1]].finished)
				index -= 4;
		}
		playerPos[0] = index;

		// Switching needs two or more living targets and a target with abilities[0] or
		// abilities[2] equal to 1. The chance is the acting piece's hp in percent: at hp 70,
		// random(100) < 70 succeeds 70 times in 100.
		if (enSet > 1) {
			if (stageCells[0][frameData[0][playerPos[0]][1]].slotValues[0] == 1 || stageCells[0][frameData[0][playerPos[0]][1]].slotValues[2] == 1) {
			if (ImageLoader.random(100) < stageCells[1][frameData[1][playerPos[1]][1]].charIndex) {
			minTry = 110;
			for (int j = 0 ;  j < frameData[0].length ; j++)
			{
				if (frameData[0][j][0] == 1 && frameData[0][j][1] >= 0 && j != playerPos[0] && !stageCells[0][frameData[0][j][1]].finished)
				{
					if (j > 4) {
						// a back slot is only taken when its front slot is empty
						if (frameData[0][j - 4][0] == 1) {
							// This empty branch means any occupied front slot, dead or alive,
							// keeps its back slot out of the search.
							if (!stageCells[0][frameData[0][j - 4][1]].finished) { }
						}
						else if (minTry > stageCells[0][frameData[0][j][1]].charIndex) {
							minTry = stageCells[0][frameData[0][j][1]].charIndex;
							index = j;
						}
					}
					else if (minTry > stageCells[0][frameData[0][j][1]].charIndex){
						minTry = stageCells[0][frameData[0][j][1]].charIndex;
						index = j;
					}					
				}
			}
			}
			// If no other candidate is found, index keeps the target picked above.
			playerPos[0] = index;
			}
		}

		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 1) {
			if (stageCells[1][frameData[1][playerPos[1]][1]].slotValues[1] == -1) {
			// chance stays 20 unless the piece has under 60 hp and at least two neighbours are
			// occupied, alive and not yet acted. Neighbours are the slots left and right in its
			// row and the slot in the other row's column. Only then does chance drop to 0, giving
			// aiAction 2.
			int rand = ImageLoader.random(50), enSupport = 0, chance = 20;
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 60) {
				if (playerPos[1] < 4) {
					if (playerPos[1] > 0 && frameData[1][playerPos[1] - 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 1][0]].finished && !stageCells[1][frameData[1][playerPos[1] - 1][0]].paused) enSupport++;
					if (playerPos[1] < 3 && frameData[1][playerPos[1] + 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 1][0]].finished && !stageCells[1][frameData[1][playerPos[1] + 1][0]].paused) enSupport++;
					if (frameData[1][playerPos[1] + 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 4][0]].finished && !stageCells[1][frameData[1][playerPos[1] + 4][0]].paused) enSupport++;
				} else {
					if (playerPos[1] > 4 && frameData[1][playerPos[1] - 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 1][0]].finished && !stageCells[1][frameData[1][playerPos[1] - 1][0]].paused) enSupport++;
					if (playerPos[1] < 7 && frameData[1][playerPos[1] + 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 1][0]].finished && !stageCells[1][frameData[1][playerPos[1] + 1][0]].paused) enSupport++;
					if (frameData[1][playerPos[1] - 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 4][0]].finished && !stageCells[1][frameData[1][playerPos[1] - 4][0]].paused) enSupport++;
				}
				if (enSupport > 1) chance = 0;
			}
			if (chance < 10) {
			bossHealth = 2;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				if (ImageLoader.random(20) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
			} else{
			bossHealth = 0;
			updatePieceSprites(1);
		}
		} else
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 4) {
			if (stageCells[1][frameData[1][playerPos[1]][1]].slotValues[0] == -1) {
			int rand = ImageLoader.random(50);
			// random(50) < 10 gives aiAction 2 one time in five.
			if (rand < 10) {
			bossHealth = 2;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				if (ImageLoader.random(20) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
			} else{
			bossHealth = 0;
			updatePieceSprites(1);
		}
		} else
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 2) {
			// rand starts between 3 and 22 and is set to 0 only when an ally is found, so the
			// later rand < 3 test means an ally was found.
			int rand = ImageLoader.random(20) + 3, ab_id = 0;
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				// First choice is the first occupied ally under 30 hp that is alive and has not
				// acted.
				if (frameData[1][i][0] == 1 && stageCells[1][frameData[1][i][1]].charIndex < 30 && !stageCells[1][frameData[1][i][1]].finished && !stageCells[1][frameData[1][i][1]].paused) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				// Second choice is an ally that has acted, scored as (its hp + the acting piece's
				// healAmount and three buffs) times three, strictly between 50 and 70. That is a
				// sum of 17 to 23; hp 15 with boosts totalling 5 gives 60.
				if (frameData[1][i][0] == 1 && !stageCells[1][frameData[1][i][1]].finished && stageCells[1][frameData[1][i][1]].paused &&
				(stageCells[1][frameData[1][i][1]].charIndex + stageCells[1][frameData[1][playerPos[1]][1]].caseIndex + stageCells[1][frameData[1][playerPos[1]][1]].zoneTimer + stageCells[1][frameData[1][playerPos[1]][1]].yOffset + stageCells[1][frameData[1][playerPos[1]][1]].xSpeed) * 3 > 50
				&& (stageCells[1][frameData[1][i][1]].charIndex + stageCells[1][frameData[1][playerPos[1]][1]].caseIndex + stageCells[1][frameData[1][playerPos[1]][1]].zoneTimer + stageCells[1][frameData[1][playerPos[1]][1]].yOffset + stageCells[1][frameData[1][playerPos[1]][1]].xSpeed) * 3 < 70
				) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			}
			if (rand < 3) {
			bossHealth = 2;
			// selectedSlot[0] is set to a slot index on the computer's own side here.
			playerPos[0] = ab_id;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				// random(10) < 5 gives aiAction 1 half the time.
				if (ImageLoader.random(10) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
		}
		else if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 3) {
			int rand = 10, ab_id = 0;
			// Looks for an occupied, living, unacted ally of type below 5 with over 40 hp.
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				if (frameData[1][i][0] == 1 && stageCells[1][frameData[1][i][1]].charIndex > 40 && !stageCells[1][frameData[1][i][1]].finished && stageCells[1][frameData[1][i][1]].currentState < 5 && !stageCells[1][frameData[1][i][1]].paused) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
				if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
					if (rand < 5) {
						bossHealth = 1;
						updatePieceSprites(1);
					}else {
						bossHealth = 0;
						updatePieceSprites(1);
                    }
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			} else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
		}
		// For types 1 and 4, or an actionState below 2, a target in slots 4 to 7 with a living
		// piece in front is moved to that front slot.
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 1 || stageCells[1][frameData[1][playerPos[1]][1]].currentState == 4 || stageCells[1][frameData[1][playerPos[1]][1]].lastEvent < 2) {
			if (playerPos[0] > 3) {
				if (frameData[0][playerPos[0] - 4][0] > 0 && !stageCells[0][frameData[0][playerPos[0] - 4][1]].finished ) playerPos[0] -= 4;
			}
		}
		if (pendingAction == 4) enemyCount = 3;
	}
	
	
	/**
	 * Runs each call while turnEndFlag is 1: it draws the damage numbers, then after turnTimer
	 * reaches 10 it resets the action state. It then passes the round if the acting side is done,
	 * checks for a win or loss, and selects the next piece to move.
	 */
	private void updateTurn(Graphics g) {
		int i, j, k;
		int ai, pl;
		// ai is the side that just acted, and pl the side that was acted on.
		if (hasKey) {
			ai = 1;
			pl = 0;
		} else {
			ai = 0;
			pl = 1;
		}
		if (shotCounter == 1) {
			// Damage is drawn above the target, raised by its height; types 2 and 3 also show it
			// at actionState 4.
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].currentState == 2 || stageCells[ai][frameData[ai][playerPos[ai]][1]].currentState == 3) {
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent < 3 || stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent == 4)
				drawScore(g,comboTimer,stageCells[pl][frameData[pl][playerPos[pl]][1]].zoneIndex,stageCells[pl][frameData[pl][playerPos[pl]][1]].xPos - stageCells[pl][frameData[pl][playerPos[pl]][1]].nullTimer,false);
			} else
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent < 3)
				drawScore(g,comboTimer,stageCells[pl][frameData[pl][playerPos[pl]][1]].zoneIndex,stageCells[pl][frameData[pl][playerPos[pl]][1]].xPos - stageCells[pl][frameData[pl][playerPos[pl]][1]].nullTimer,false);
			// Damage taken back by the acting piece is drawn above that piece.
			if (dialogIndex > 0) {
				drawScore(g,dialogIndex,stageCells[ai][frameData[ai][playerPos[ai]][1]].zoneIndex,
				stageCells[ai][frameData[ai][playerPos[ai]][1]].xPos - stageCells[ai][frameData[ai][playerPos[ai]][1]].nullTimer,false);
            }
			// turnTimer rises by one per call below, so starting from 0 the cleanup runs on the
			// eleventh call.
			if (gameSpeed >= 10) {
				// free the images used by the action animation
				for (k = 119; k < 147 ; k ++) sprites.releaseImage(k);
				sprites.clearImageCache();
				musicChannel = 0;
				pendingAction = 4;
				stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent = 0;
				stageCells[ai][frameData[ai][playerPos[ai]][1]].colorTiles = null;
				isBossStage = false;
				canJump = false;
				// all0 stays true only when the acting side has no living, unacted piece of type
				// below 5.
				boolean all0 = true;
				gameSpeed = 0;
				enemyCount = 0;
				comboTimer = 0;
				dialogIndex = 0;
				isDead = false;
				for (i = 0 ;  i < 8 ; i++) {
					if (frameData[ai][i][1] > -1 && !stageCells[ai][frameData[ai][i][1]].paused && !stageCells[ai][frameData[ai][i][1]].finished && stageCells[ai][frameData[ai][i][1]].currentState < 5) {
						all0 = false;
						break;
					}
				}
				// every piece of this side has acted: hand the round to the other side
				if (all0) {
					// Clearing acted first lets the side's pieces act again in its next round.
					for (j = 0 ;  j < 8 ; j++) {
						if (frameData[ai][j][1] > -1 && stageCells[ai][frameData[ai][j][1]].currentState < 5)
							stageCells[ai][frameData[ai][j][1]].paused = false;
					}
					if (!hasKey) {
						// Frame 18 announces the computer's turn and 17 the player's; roundCount
						// rises only when the computer's half ends.
						tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
						hasKey = true;
					} else {
						tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
						pendingAction = 4;
						goalX++;
						hasKey = false;
					}
					updateTurn();
				}
				playerPos[ai] = 0;
				/* If the opponent has no pieces left, the game ends with a win */
				boolean all2 = true;
				// The player wins when every side-1 slot is empty or holds a dead piece.
				for (i = 0 ;  i < 8 ; i++) {
					if (frameData[1][i][1] > -1 && !stageCells[1][frameData[1][i][1]].finished) {
						all2 = false;
						break;
					}
				}
				if (all2) {
					startTime = System.currentTimeMillis();
					// Elapsed seconds since startTime are split into minutes and seconds, so 125 s
					// is stored as 2 and 5.
					long timeSpent = ((System.currentTimeMillis() - frameTime)/1000);
					
					int t_min = (int) (timeSpent / 60);
					int t_sec = (int) (timeSpent % 60);

					hitboxes[stageHeight][cameraY][2] = t_min;
					hitboxes[stageHeight][cameraY][3] = t_sec;

					hitboxes[stageHeight][cameraY][0] = playerState[0];
					hitboxes[stageHeight][cameraY][1] = playerState[1];

					isJumping = true;

					pendingAction = 5;
				}
				if (pendingAction != 5) {
					boolean all = true;
					for (i = 0 ;  i < 8 ; i++) {
						if (frameData[0][i][1] > -1 && !stageCells[0][frameData[0][i][1]].finished) {
							all = false;
							break;
						}
	                }
					// In gameMode 1, level 7 also ends once roundCount reaches 20, as if the
					// player's pieces were all gone.
					if (stageHeight == 1 && cameraY == 7 && goalX >= 20) all = true;
					if (all) {
						tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
						// Level 5 of gameMode 1 stores the records and goes to state 5; every
						// other loss goes to state 20.
						if (stageHeight == 1 && cameraY == 5) {
							startTime = System.currentTimeMillis();
							long timeSpent = ((System.currentTimeMillis() - frameTime)/1000);
							
							int t_min = (int) (timeSpent / 60);
							int t_sec = (int) (timeSpent % 60);

							hitboxes[stageHeight][cameraY][2] = t_min;
							hitboxes[stageHeight][cameraY][3] = t_sec;

							hitboxes[stageHeight][cameraY][0] = playerState[0];
							hitboxes[stageHeight][cameraY][1] = playerState[1];
							pendingAction = 5;
						}
						else pendingAction = 20;
	                }
				}
				// select the first piece of the side to move that has not acted yet
				if (pendingAction != 5 && pendingAction != 20) {
					// The search starts at slot 0 and wraps after 7; the loop has no other exit,
					// so the side to move needs at least one living unacted piece.
					boolean found = false;
					playerPos[1] = -1;
					musicChannel = 0;
					enemyCount = 0;
					if (hasKey) {
						playerPos[1] = -1;
						playerPos[1]++;
						while (!found) {
							if (frameData[1][playerPos[1]][0] > 0) {
								if (!stageCells[1][frameData[1][playerPos[1]][1]].paused && !stageCells[1][frameData[1][playerPos[1]][1]].finished) {
									found = true;
									// continue re-tests the loop condition, which ends the loop
									// with the slot left on the piece found.
									continue;
								}
							}
							playerPos[1]++;
							if (playerPos[1] > 7) playerPos[1] = 0;
						}
						// chooseAiMove reads selectedSlot[1], so the computer's piece must be
						// selected before this call.
						chooseAiMove();
					} else {
						playerPos[0] = -1;
						playerPos[0]++;
						while (!found) {
							if (frameData[0][playerPos[0]][0] == 1) {
								if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
									found = true;
									continue;
								}
							}
							playerPos[0]++;
							if (playerPos[0] > 7) playerPos[0] = 0;
						}
					}
					if (!hasKey) pendingAction = 4;
				}
				// Clearing the flag stops later calls from drawing or cleaning up again until a
				// new action sets it.
				shotCounter = 0;
				return;
			}
			gameSpeed++;
		}
	}
	
}
