/*
 * Sets up stage parameters and draws the HUD numbers for a game screen, using state that comes
 * from the MainGame hierarchy. configureStage reads cameraY and stageHeight and fills in gameMode,
 * gameLevel, playerLives, scoreLimit and cameraX, sometimes with a coin flip from
 * ImageLoader.randomInt(2). It then copies playerLives into spawnY. The draw methods all show
 * numbers the same way: the integer becomes a string, is left-padded with '-' to a fixed width,
 * and each byte is turned into a digit frame index. Padding bytes are skipped, so numbers appear
 * right-aligned in the layout position tables. scoreLimit, set by configureStage, is what
 * drawItemSummary, drawSlotIndicators and drawTimer show.
 */
import core.util.ImageLoader;
import javax.microedition.lcdui.Graphics;

/**
 * difficulty, cameraX, playerLives, scoreLimit, isJumping and spawnY are assigned here but not
 * declared, so they come from the MainGame hierarchy rather than from the GameConstants interface,
 * whose fields would be final.
 */
public class GameScreen extends MainGame implements GameConstants {

	//***********************************************
	// MEMBERS
	//***********************************************

	SpriteSheet sprites;

	//***********************************************
	// FUNCTIONS
	//***********************************************

	private void configureStage()
	{
		// Increments on every call, even when cameraY matches no case and the switch changes
		// nothing else.
		difficulty++;

		// The bound keeps the playerSprite index at 7 or below, so cameraY 8 still reaches case 8
		// but marks no playerSprite entry.
		if ( cameraY < 8 )
			itemFlags[ cameraY ] = 1;

		// Each case sets the gameMode flag, usually one gameLevel[0] slot, playerLives, scoreLimit
		// and cameraX. Only the values differ between the stageHeight == 0 branch and the other
		// branch.
		switch ( cameraY ) {

			case 1:
				if (stageHeight == 0)
				{
					weaponAmmo[1] = 1;
					hudData[0][1] = 1;
					
					bulletSpeed = 1;
					
					reserveValue = 5000;
					
					cameraX = 1;

				}
				else
				{
					weaponAmmo[1] = 1;
					// The coin flip picks gameLevel slot 1 or 5, but playerLives stays 1 either
					// way, unlike cases 3, 4, 6 and 7, where lives follow the chosen slot.
					hudData[0][( ImageLoader.random( 2 ) == 0 ? 1 : 5 )] = 1;
					bulletSpeed = 1;

					reserveValue = 10000;
					
					cameraX = 1;
				}



				break;
			case 2:

				if (stageHeight == 0)
				{
					weaponAmmo[2] = 1;
					hudData[0][2] = 1;
					
					bulletSpeed = 2;

					reserveValue = 30000;
					
					cameraX = 1;

				}
				else
				{
					weaponAmmo[2] = 1;
					
					bulletSpeed = 2;

					reserveValue = 30000;
					
					cameraX = 1;
					hudData[0][2] = 1;
				}



				break;
			case 3:


				if (stageHeight == 0)
				{
					weaponAmmo[3] = 1;
					// Example: if randomInt returns 0, slot 4 is marked and playerLives becomes 4;
					// any other result marks slot 5 and gives 5. The same pairing of slot index
					// and lives holds in cases 4, 6 and 7.
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][4] = 1;
						bulletSpeed = 4;
					}
					else
					{
						hudData[0][5] = 1;
						bulletSpeed = 5;
					}

					reserveValue = 10000;
				
					cameraX = 1;

				}
				else
				{
					weaponAmmo[3] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][4] = 1;
						bulletSpeed = 4;
					}
					else
					{
						hudData[0][5] = 1;
						bulletSpeed = 5;
					}

					reserveValue = 20000;
					
					cameraX = 1;
				}

				break;
			case 4:
			
				if (stageHeight == 0)
				{
					weaponAmmo[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][6] = 1;
						bulletSpeed = 6;
					}
					else
					{
						hudData[0][7] = 1;
						bulletSpeed = 7;
					}

					reserveValue = 60000;

					// cameraX is 1 for cases 1 to 3, 2 for cases 4 and 5, and 3 for cases 6 to 8,
					// whatever stageHeight is.
					cameraX = 2;

				}
				else
				{
					weaponAmmo[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][6] = 1;
						bulletSpeed = 6;
					}
					else
					{
						hudData[0][7] = 1;
						bulletSpeed = 7;
					}

					reserveValue = 50000;

					cameraX = 2;
				}
				

				break;

			case 5:

				if (stageHeight == 0)
				{
					weaponAmmo[5] = 1;
					hudData[0][8] = 1;

					bulletSpeed = ( 8 );

					reserveValue = 50000;

					cameraX = 2;

				}
				else
				{
					weaponAmmo[5] = 1;
					hudData[0][8] = 1;

					bulletSpeed = ( 8 );

					// isJumping is read here before the reset after the switch, so 90000 applies
					// only when it was already true before this call; otherwise the limit is
					// 30000.
					reserveValue = (isJumping == false ? 30000 : 90000);

					cameraX = 2;
				}
				
				break;

			case 6:
				if (stageHeight == 0)
				{
					weaponAmmo[6] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][10] = 1;
						bulletSpeed = 10;
					}
					else
					{
						hudData[0][11] = 1;
						bulletSpeed = 11;
					}

					reserveValue = 80000;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[6] = 1;
					// Unlike the stageHeight == 0 branch, there is no coin flip here: slot 11 and
					// 11 lives are always used.
					hudData[0][11] = 1;

					bulletSpeed = ( 11 );

					reserveValue = 80000;

					cameraX = 3;
				}
				

				break;

			case 7:
				if (stageHeight == 0)
				{
					weaponAmmo[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][12] = 1;
						bulletSpeed = 12;
					}
					else
					{
						hudData[0][13] = 1;
						bulletSpeed = 13;
					}

					reserveValue = 90000;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][12] = 1;
						bulletSpeed = 12;
					}
					else
					{
						hudData[0][13] = 1;
						bulletSpeed = 13;
					}

					reserveValue = 90000;

					cameraX = 3;
				}
				
				break;

			case 8:

				if (stageHeight == 0)
				{
					// Case 8 sets gameMode[7] instead of an index of its own, marks no gameLevel
					// slot, and sets lives and scoreLimit to zero, so drawTimer then shows only a
					// single 0 digit.
					weaponAmmo[7] = 1;

					bulletSpeed = 0;

					reserveValue = 0;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[7] = 1;

					bulletSpeed = ( 0 );

					reserveValue = ( 0 );

					cameraX = 3;
				}
				

				break;

			// An unmatched cameraY leaves playerLives as it was, so spawnY below takes whatever
			// value it held before.
			default:
				// Do nothing
				break;
		}

		// This must stay after the switch, because case 5 needs the value from before the call.
		isJumping = false;

		// spawnY always mirrors the lives just chosen. For example, case 4 with the second coin
		// result gives playerLives 7 and spawnY 7.
		spawnY = bulletSpeed;
	}

	private void drawTopBar(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;

		// draw background
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, stageHeight);

		// draw number of bullets

		numberStr += bulletCount;
		// Example: bulletCount 42 gives "42", which is padded to "----42".
		strLen = numberStr.length();

		// When the number already has six or more characters, no padding is added.
		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			// 48 is the character code of '0', so subtracting it turns a digit byte into frame 0
			// to 9. '-' (45) fails this test and is skipped, which leaves that slot blank. For
			// "----42", only bulletPos[4] and bulletPos[5] are drawn, with frames 4 and 2.
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			// The string position i selects the screen position, so bulletPos needs a row for each
			// padded character.
			sprites.drawIndexedElement(graphics, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		int total = 0;
		// Only entries with level > 0 count. Example: values 10 and 25 with levels 1 and 0 give
		// total 10, drawn as "-10".
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawBottomBar(Graphics graphics) {

		// Draws the same two numbers as drawTopBar, but at the Alt position tables and without the
		// background frame.
		String numberStr = "";
		int strLen = 0;

		// draw number of bullets
		numberStr += bulletCount;
		strLen = numberStr.length();

		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.callStack[i][0], gameTables.callStack[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		int total = 0;
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.stepData[i][0], gameTables.stepData[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawItemDetail(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// Draws the item sprite for cameraY and then the background, both at the origin, before
		// any digits.
		sprites.drawNestedElement(graphics, null, 0, 0, 8, stageHeight + 1, cameraY); // item sprite
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, stageHeight); // background

		// draw number of bullets

		numberStr += bulletCount;
		strLen = numberStr.length();

		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48) 
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		total = 0;
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, numberArr[i]);
		}



		// draw brightness

		numberStr = "";
		numberStr += brightness;

		numberArr = numberStr.getBytes();

		// Only the first character is used, so brightness 12 shows just the 1. The frame is digit
		// + 1, so brightness 0 uses frame 1.
		numberArr[0] = (byte)(numberArr[0] - 48);

		sprites.drawIndexedElement(graphics, null, gameTables.complete[0], gameTables.complete[1], 8, 4, 0, numberArr[0] + 1);



		// draw specific info

		if (stageCells[0][color].currentState > 0)
		{
			

			// Mapping from level to frame: when stageHeight is 0, level 3 gives frame 2. Otherwise
			// level 1 gives frame 7, level 2 gives frame 6, and level 3 and above still give level
			// - 1.
			if (stageHeight == 0)
			{
				sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, stageCells[0][color].currentState - 1);
			}
			else
			{
				if ( stageCells[0][color].currentState == 1 )
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, 7);
				}
				else if ( stageCells[0][color].currentState == 2 )
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, 6);
				}
				else
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, stageCells[0][color].currentState - 1);
				}

			}


			// draw level

			numberStr = "";
			numberStr += stageCells[0][color].currentState;

			numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			// The level uses frame row (5, 7) at digit - 1, so level 1 is frame 0. As with
			// brightness, only the first character is drawn.
			sprites.drawIndexedElement(graphics, null, gameTables.when[0], gameTables.when[1], 5, 7, 0, numberArr[0] - 1);


			// draw value

			numberStr = "";
			numberStr += stageCells[0][color].charIndex;
			strLen = numberStr.length();

			// value and cost are padded to three places; rank, power, range, speed and armor below
			// are padded to two.
			for (int i = strLen; i < 3; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.sprite[i][0], gameTables.sprite[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw rank

			numberStr = "";
			numberStr += stageCells[0][color].intCounter;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.category[i][0], gameTables.category[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw cost

			numberStr = "";
			numberStr += stageCells[0][color].mIndex;
			strLen = numberStr.length();

			for (int i = strLen; i < 3; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.row[i][0], gameTables.row[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw power

			numberStr = "";
			numberStr += stageCells[0][color].agCount;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.timer[i][0], gameTables.timer[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw range

			numberStr = "";
			numberStr += stageCells[0][color].caseIndex;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.color[i][0], gameTables.color[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw speed

			numberStr = "";
			numberStr += stageCells[0][color].counterN;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.appData[i][0], gameTables.appData[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw armor

			numberStr = "";
			numberStr += stageCells[0][color].bFlag;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.line[i][0], gameTables.line[i][1], 8, 4, 0, numberArr[i]);
			}

		}
	}

	private void drawItemSummary(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;



		// draw score text

		numberStr += (reserveValue);
		// Example: scoreLimit 5000 becomes "-5000" and fills scorePos[1] to scorePos[4]; 90000
		// fills all five.
		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.list[i][0], gameTables.list[i][1], 8, 4, 0, numberArr[i]);
		}



		// draw level label

		numberStr = "";
		numberStr += stageCells[0][color].currentState;

		numberArr = numberStr.getBytes();

		numberArr[0] = (byte)(numberArr[0] - 48);

		// Same digit - 1 offset as the level in drawItemDetail, but drawn at levelPos.
		sprites.drawIndexedElement(graphics, null, gameTables.entry[0], gameTables.entry[1], 5, 7, 0, numberArr[0] - 1);



		// draw rank

		numberStr = "";
		numberStr += stageCells[0][color].intCounter;
		strLen = numberStr.length();

		// Example: rank 7 pads to "-7". Slot 0 is skipped and frame 8 is drawn at rankPosAlt[1].
		// This +1 offset differs from drawItemDetail, where a rank digit is its own frame.
		for (int i = strLen; i < 2; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{

			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}



			// a digit of 9 or more is drawn as two overlaid frames
			if (numberArr[i] >= 9)
			{
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, 10);
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, 11);

			}
			else
			{
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, numberArr[i] + 1);
			}





		}
	}

	private void drawSlotIndicators(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// The gate and the rank and value figures use the entry selected by brightness, while the
		// level digit below comes from the entry selected by color.
		if (stageCells[0][brightness].currentState > 0)
		{
			// draw item level

			numberStr = "";
			numberStr += stageCells[0][color].currentState;

			byte[] numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			sprites.drawIndexedElement(graphics, null, gameTables.status[0], gameTables.status[1], 5, 7, 0, numberArr[0] - 1);


			// draw rank of the item selected by brightness

			numberStr = "";
			numberStr += stageCells[0][brightness].intCounter;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.y[i][0], gameTables.y[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw current value or player kills
			
			if ( pendingAction == 10 )
			{
				numberStr = "";
				numberStr += stageCells[0][brightness].charIndex;
			}
			else
			{
				numberStr = "";
				numberStr += killCount;
			}

			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.branchData[i][0], gameTables.branchData[i][1], 8, 4, 0, numberArr[i]);
			}


			// draw required score
			
			numberStr = "";
			// This is the same five-place scoreLimit shown by drawItemSummary, but drawn at
			// scorePosAlt.
			numberStr += reserveValue;
			strLen = numberStr.length();

			for (int i = strLen; i < 5; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.length[i][0], gameTables.length[i][1], 8, 4, 0, numberArr[i]);
			}
		}
		else
		{
			// When the brightness entry has no level, the row for cameraY is drawn instead: from
			// animFrames when stageHeight is 0, otherwise from frameSequence. Each entry minus one
			// is a frame at dotPos[i], so dotPos needs as many rows as the chosen row has entries.
			if (stageHeight == 0)
			{
				for (int i = 0; i < animFrames[cameraY].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.col[i][0], gameTables.col[i][1], 5, 7, 0, animFrames[cameraY][i] - 1);
				}
			}
			else
			{
				for (int i = 0; i < frameSequence[cameraY].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.col[i][0], gameTables.col[i][1], 5, 7, 0, frameSequence[cameraY][i] - 1);
				}
			}

		}
	}

	private void drawMaxLabel(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;



		// draw the fixed value 8000

		int total = 0;
		// The fixed 8000 pads to "-8000", so maxPos[0] stays blank and the digits fill maxPos[1]
		// to maxPos[4]. The seventh argument is 1 here, as in drawTimer, instead of the 0 the
		// other numbers use.
		total = 8000;

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.spanData[i][0], gameTables.spanData[i][1], 8, 4, 1, numberArr[i]);
		}
	}

	private void drawTimer(Graphics graphics) {
		
		String numberStr = "";
		int strLen = 0;



		// draw score limit

		int total = 0;
		// This reads whatever configureStage last stored. After case 8 it is 0, which pads to
		// "----0", so only timerPos[4] is drawn.
		total = reserveValue;

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.token[i][0], gameTables.token[i][1], 8, 4, 1, numberArr[i]);
		}
		
	}



}
