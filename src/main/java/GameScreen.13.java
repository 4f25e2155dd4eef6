/*
 * Loads a saved game from device storage into the inherited game fields, restores those fields
 * from their saved copies, and draws a scrolling eight-row score table. loadGame fills every value
 * twice, once into the live field and once into a paired field, and copyState later copies the
 * paired fields back into the live ones, so the paired fields act as the snapshot both methods
 * share. drawBoard draws the table, and drawNumber draws each cell's value as two digit sprites.
 * The table scrolls a little each time drawBoard is called.
 */
import javax.microedition.lcdui.Graphics;

import platform.store.DeviceHelper;

public class GameScreen extends MainGame implements GameConstants
{
	/**
	 * Sprite source for all drawing in drawBoard and drawNumber.
	 */
	SpriteSheet sprites;
	/**
	 * Used only to read the per-soldier short arrays in loadGame.
	 */
	DeviceHelper imageLoader;

	/**
	 * Resets the live values to the snapshot written by loadGame, mirroring its pairs in the
	 * opposite direction; for example currentDepth takes depth, where loadGame set depth from
	 * currentDepth.
	 */
	private void copyState()
	{
		//------------------------------------------------ copy soldier props

		for( int i=0; i < stageCells[0].length; i++)
		{
			// Only row 0 of stageCells is restored, which matches the row loadGame fills.
			stageCells[0][i].counterN = stageCells[0][i].depth;
			stageCells[0][i].abValue = stageCells[0][i].ahTimer;
			stageCells[0][i].agCount = stageCells[0][i].reserveCount;
			stageCells[0][i].intCounter = stageCells[0][i].gravity;
			stageCells[0][i].caseIndex = stageCells[0][i].exploding;
			stageCells[0][i].aiState  = stageCells[0][i].nextIndex;
			stageCells[0][i].zoneIndex = stageCells[0][i].aliveFlag;
			stageCells[0][i].xPos = stageCells[0][i].uIndex;
			stageCells[0][i].mIndex = stageCells[0][i].byteCount;
			stageCells[0][i].nullTimer = stageCells[0][i].index;
			stageCells[0][i].gameCount = stageCells[0][i].kIndex;
			stageCells[0][i].fireTimer = stageCells[0][i].newCount;
			stageCells[0][i].bFlag = stageCells[0][i].afCounter;
			stageCells[0][i].vValue = stageCells[0][i].forCount;
			stageCells[0][i].charIndex = stageCells[0][i].aeTimer;
			stageCells[0][i].currentState = stageCells[0][i].lives;
			stageCells[0][i].frameCount = stageCells[0][i].vLimit;
			stageCells[0][i].timer = stageCells[0][i].mIndex2;
			stageCells[0][i].tickCounter = stageCells[0][i].qCount;
			stageCells[0][i].bonus = stageCells[0][i].score;
		}

		//---------------------------------------------------------------(money)

		bulletCount = rotationAngle;

		//------------------------------------------------------------ game data

		spawnY = particleCount;
		// spawnY has just been set from particleCount, so bulletSpeed also ends up equal to
		// particleCount.
		bulletSpeed = spawnY;
		cameraX = verticalSpeed;
		cameraY = restTimer;

		//------------------------------------------------------------- hud data

		for( int i=0; i < particleData[0].length; i++)
			hudData[0][i] = particleData[0][i];

		// doorState holds the stageHeight value loaded from gamedata byte 3.
		stageHeight = doorState;

		//------------------------------------------------------------ map flags

		for( int i=0; i < itemFlags.length; i++)
			 itemFlags[i] = keyItems[i];

		//------------------------------------------------------------- map save

		for( int i=0; i < weaponCounts.length; i++ )
			 weaponAmmo[i] = weaponCounts[i];

	}

	/**
	 * Returns true only when the header record exists and its first byte is 1; the map-save record
	 * is still read whenever the header exists, even when the result is false.
	 */
	private boolean loadGame()
	{
		boolean flag = false;
		// Only byte 0 of this record is examined; it acts as a version or validity marker.
		byte[] saveHeader = DeviceHelper.readBytes("gamesave1");

		if( saveHeader != null )
		{

			if( saveHeader[0] == 1 )
			{
				//----------------------------------------------- soldier data

				final short soldierData[][] = new short[8][];

				for( int i = 0; i < 8; i ++ )
				{
					// Records are named soldier0 to soldier7, and each one must hold at least 20
					// shorts, read in order as indexes 0 to 19.
					soldierData[i] = imageLoader.readShorts("soldier".concat(String.valueOf(String.valueOf(i))));
					// Every value goes into both fields of its pair so that copyState can later
					// return to the loaded state.
					stageCells[0][i].depth = soldierData[i][0];
					stageCells[0][i].counterN = stageCells[0][i].depth;
					stageCells[0][i].abValue = soldierData[i][1];
					stageCells[0][i].ahTimer = stageCells[0][i].abValue;
					stageCells[0][i].agCount = soldierData[i][2];
					stageCells[0][i].reserveCount = stageCells[0][i].agCount;
					stageCells[0][i].intCounter = soldierData[i][3];
					stageCells[0][i].gravity = stageCells[0][i].intCounter;
					stageCells[0][i].caseIndex = soldierData[i][4];
					stageCells[0][i].exploding = stageCells[0][i].caseIndex;
					stageCells[0][i].aiState  = soldierData[i][5];
					stageCells[0][i].nextIndex = stageCells[0][i].aiState;
					stageCells[0][i].zoneIndex = soldierData[i][6];
					stageCells[0][i].aliveFlag = stageCells[0][i].zoneIndex;
					stageCells[0][i].xPos = soldierData[i][7];
					stageCells[0][i].uIndex = stageCells[0][i].xPos;
					stageCells[0][i].mIndex = soldierData[i][8];
					stageCells[0][i].byteCount = stageCells[0][i].mIndex;
					stageCells[0][i].nullTimer = soldierData[i][9];
					stageCells[0][i].index = stageCells[0][i].nullTimer;
					stageCells[0][i].gameCount = soldierData[i][10];
					stageCells[0][i].kIndex = stageCells[0][i].gameCount;
					stageCells[0][i].fireTimer = soldierData[i][11];
					stageCells[0][i].newCount = stageCells[0][i].fireTimer;
					stageCells[0][i].bFlag = soldierData[i][12];
					stageCells[0][i].afCounter = stageCells[0][i].bFlag;
					stageCells[0][i].vValue = soldierData[i][13];
					stageCells[0][i].forCount = stageCells[0][i].vValue;
					stageCells[0][i].charIndex = soldierData[i][14];
					stageCells[0][i].aeTimer = stageCells[0][i].charIndex;
					// 255 in the save stands for "none"
					if( soldierData[i][15] == 255 )
						stageCells[0][i].currentState = -1;
					else
						stageCells[0][i].currentState = soldierData[i][15];
					stageCells[0][i].lives = stageCells[0][i].currentState;
					stageCells[0][i].frameCount = soldierData[i][16];
					stageCells[0][i].vLimit = stageCells[0][i].frameCount;
					stageCells[0][i].timer = soldierData[i][17];
					stageCells[0][i].mIndex2 = stageCells[0][i].timer;
					stageCells[0][i].tickCounter = soldierData[i][18];
					stageCells[0][i].qCount = stageCells[0][i].tickCounter;
					stageCells[0][i].bonus = soldierData[i][19];
					stageCells[0][i].score = stageCells[0][i].bonus;
				}

				//------------------------------------------------- money

				int money = 0;
				int flagIndex = 0;
				// Each byte is one decimal digit and receives the weight 10^(5-digit); for
				// example, bytes {0,0,1,2,5,0} give 1000+200+50+0 = 1250.
				byte moneyDigits[] = DeviceHelper.readBytes("money");
				// one decimal digit per byte, most significant first
				for(int digit = 0; digit < moneyDigits.length; digit++)
				{
					int multiplier = 1;
					// When digit is 5 or more, this loop never runs and the multiplier stays 1.
					for(int power = 1; power < 6 - digit; power++)
						multiplier *= 10;

					money += moneyDigits[digit] * multiplier;
				}

				// Both fields get the same total, so copyState's bulletCount = rotationAngle
				// restores the loaded money.
				bulletCount = money;
				rotationAngle = money;

				//--------------------------------------------- game data

				byte gameData[] = DeviceHelper.readBytes("gamedata");
				// Bytes 0 to 4 are scalar values; the HUD bytes start at offset 5.
				spawnY = gameData[0];
				bulletSpeed = spawnY;
				particleCount = spawnY;
				cameraX = gameData[1];
				verticalSpeed = cameraX;
				cameraY = gameData[2];
				restTimer = cameraY;
				stageHeight = gameData[3];
				doorState = stageHeight;
				difficulty = gameData[4];
				livesLeft = difficulty;

				//-------------------------------------------------- hud

				for( int k = 0; k < particleData[0].length; k++ )
				{
					// The record must be at least 5 + particleData[0].length bytes long.
					hudData[0][k] = gameData[k+5];
					particleData[0][k] = hudData[0][k];
				}

				//-------------------------------------------- map flags

				gameData = DeviceHelper.readBytes("mapflag");
				// The loop bound comes from itemFlags, so the mapflag record must be at least that
				// long.
				for (flagIndex = 0; flagIndex < itemFlags.length; flagIndex++)
				{
					itemFlags[flagIndex] = gameData[flagIndex];
					keyItems[flagIndex] = itemFlags[flagIndex];
				}

				flag = true;
			}

			//--------------------------------------------- map save

			saveHeader = DeviceHelper.readBytes("gamesavemap");
			// The loop bound comes from the stored record, so weaponAmmo and weaponCounts must
			// each be at least as long as the saved bytes.
			for( int i = 0; i < saveHeader.length; i++ )
			{
				weaponAmmo[i] = saveHeader[i];
				weaponCounts[i] = weaponAmmo[i];
			}
		}

		return flag;
	}

	/**
	 * coinCount selects both the background frame (0 or 1) and which collisionBoxes table is
	 * shown.
	 */
	public void drawBoard(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 360);
		// Every row and number is drawn at the same x, layoutValues[1]; per-character offsets come
		// from positionTable inside drawNumber.
		short columnX = gameTables.auxData[1];
		if(coinCount == 0)
			sprites.drawNestedElement(graphics, null, 0, 0, 18, 0, 0);
		else
			sprites.drawNestedElement(graphics, null, 0, 0, 18, 1, 0);
		sprites.setClip(gameTables.auxData[1], gameTables.auxData[2], gameTables.auxData[3], gameTables.auxData[4]);
		// Rows 1 to 8 read collisionBoxes rows 1 to 8, and the label sprite uses row - 1 as its
		// index.
		for(int row = 1; row < 9; row++)
		{
			// Row y is rowStep*row + 16*row + powerUpTimer, so rows are spaced rowStep + 16 apart
			// and all shift together as powerUpTimer changes.
			sprites.drawIndexedElement(graphics, null, columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 18, 3 + coinCount, 0, row - 1);
			sprites.drawNestedElement(graphics, null, columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 18, 2, 1);
			// Slots 0, 2, 4 and 6 give each of the four columns two positionTable entries, one for
			// each character.
			drawNumber(graphics, collisionBoxes[coinCount][row][0], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 0);
			drawNumber(graphics, collisionBoxes[coinCount][row][1], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 2);
			drawNumber(graphics, collisionBoxes[coinCount][row][2], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 4);
			drawNumber(graphics, collisionBoxes[coinCount][row][3], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 6);
			// once the last row has scrolled out at the top, restart below
			if(row == 8 && gameTables.numInstructions * row + row * 16 + gameTables.numInstructions + powerUpTimer < gameTables.auxData[2])
				powerUpTimer = gameTables.auxData[2] + gameTables.auxData[4] - 60;
		}

		// Each call moves the table up by 2 pixels; the check at row 8 wraps it.
		powerUpTimer -= 2;
		sprites.setClip(0, 0, 240, 320);
	}

	/**
	 * Right-aligns the value in two character positions: 7 becomes "-7", and the '-' (byte 45)
	 * fails the >= 48 test, so it is not drawn but still takes position slot, while 7 is drawn at
	 * slot+1.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y, int slot)
	{
		String text = "";

		text = "".concat(String.valueOf(String.valueOf(text))).concat(String.valueOf(String.valueOf(value)));
		// pad to two characters with '-'
		for(int length = text.length(); length < 2; length++)
			text = "-".concat(String.valueOf(String.valueOf(text)));

		byte digits[] = text.getBytes();
		for(int i = 0; i < digits.length; i++)
			if(digits[i] >= 48)
			{
				// Subtracting 48, the ASCII code of '0', turns the character into the digit index
				// for the sprite frame.
				digits[i] -= 48;
				sprites.drawIndexedElement(graphics, null, gameTables.offsetData[i + slot][0] + x, gameTables.offsetData[i + slot][1] + y, 8, 4, 0, digits[i]);
			}
	}
}
