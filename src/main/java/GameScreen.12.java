/*
 * Draws a stage screen's marker overlays and unit sprites onto an lcdui Graphics, and saves or
 * loads game progress as small named records through DeviceHelper. drawMarkers and paintUnits both
 * read shared game state (stage, side, phase, units, layout) and drive one SpriteSheet, whose
 * cacheEnabled, flipped, mirrored, mirrorOrigin and mirrorWidth fields stay in effect for every
 * later draw call until reset, so the set-draw-reset order around each call matters. saveGame
 * copies each live value into its saved counterpart while writing it out. The save methods write
 * per-day records keyed by side and index, and the load methods read those keys back into
 * dayRecords or allDayRecords, skipping any record that comes back null.
 */
import javax.microedition.lcdui.Graphics;

import engine.store.DeviceHelper;

public class GameScreen extends MainGame implements GameConstants
{
    /**
     * Shared sprite sheet; its public flags act as drawing state, so each method that sets flipped
     * or mirrored clears them again before the next unit is drawn.
     */
    SpriteSheet sprites;
    /**
     * Used only for writes here (writeBytes, writeShorts); all reads in this class go through the
     * static DeviceHelper.readBytes instead.
     */
    DeviceHelper imageLoader;

    /**
     * Draws two fixed frames, may clear showBanner for some stage and side pairs, and then draws
     * either the per-stage markers at layout.markerPositions or one full-screen banner frame. This
     * method only ever clears showBanner, so once it is false it stays false here.
     */
    public void drawMarkers(Graphics g)
    {
        // These two base frames are drawn at the origin on every call, before any stage check.
        sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 0);
        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
        // Stage 2 hides the banner for either side; side 0 also hides it at stage 5 and any other
        // side at stages 6 and 8. For example, side 1 at stage 6 clears showBanner and falls into
        // the marker branch below.
        if(cameraY == 2)
            isWon = false;
        if(stageHeight == 0)
        {
            if(cameraY == 5)
                isWon = false;
        } else
        if(cameraY == 6 || cameraY == 8)
            isWon = false;
        // Marker branch: an overlay frame is drawn first, then each marker takes its x and y from
        // one row of markerPositions, with the last argument picking the frame. A stage outside 1
        // to 8 draws only the overlay.
        if(!isWon)
        {
            sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 2);
            if(stageHeight == 0)
            {
                // For side 0, stages 1 and 2 draw two markers, 3 and 4 three, 5 and 6 three with
                // the first at markerPositions[2], and 7 and 8 four, the last at
                // markerPositions[3].
                switch(cameraY)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[1][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 2);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 2);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;
                }
            } else
            {
                // For the other side, stages 5 to 8 read markerPositions[3], so the layout must
                // hold at least four rows whenever those stages are reached.
                switch(cameraY)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;
                }
            }
        } else
        {
            // Banner branch: at most one full-screen frame, chosen by stage and side. Stage 2
            // never gets here, because it always cleared showBanner above, and neither do the
            // other combinations that clear it.
            switch(cameraY)
            {
            // Side 0 uses the same frame, index 4, for stages 1, 3 and 4; the other side uses 0
            // for stage 1 and 1 for stages 3 and 4.
            case 1:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 0);
                break;
            case 3:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 1);
                break;
            case 4:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 1);
                break;
            // Only side 1 draws at stage 5, so a side value other than 0 or 1 draws nothing here.
            case 5:
                if(stageHeight == 1)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 2);
                break;
            case 6:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 5);
                break;
            case 7:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 6);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 3);
                break;
            case 8:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 6);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Draws the stage background, then every unit in units[0], then every unit in units[1],
     * keeping back-to-front order by drawing effects before each unit's own frame.
     */
    public void paintUnits(Graphics g)
    {
        // Frame data for group 13; element 7 is the offset subtracted from the second coordinate
        // when a finished unit is drawn.
        short Anim_frame[] = sprites.getElement(13, 1, 0, 0);
        sprites.cacheEnabled = false;
        // stageFrames is indexed with stage - 1, so stage must be at least 1; at stage 0 this
        // throws ArrayIndexOutOfBoundsException.
        sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
        sprites.cacheEnabled = true;
        // A unit in row 0 is skipped if either currentState or jumpTicks is negative.
        for(int counter = 0; counter < stageCells[0].length; counter++)
        {
            if(stageCells[0][counter].currentState <= -1 || stageCells[0][counter].jumpTicks <= -1)
                continue;
            // In phase 3 every unit takes this path and none reaches the finished or paused checks
            // below.
            if(phase == 3)
            {
                // the selected unit is skipped; the others draw the effect of their linked unit
                if(counter != playerPos[0])
                {
                    sprites.cacheEnabled = false;
                    // The effect comes from the linked unit unitLinks[0][counter][1]: intCounter
                    // 10 picks fontTiles, any other value of 8 or more picks soundTiles, and
                    // values below 8 draw no effect. The offset adds scrollX and subtracts a third
                    // of each layout.origin value; with origin (30, 60), scrollX 5, zoneIndex 100
                    // and xPos 40 the effect lands at (95, 20).
                    if(stageCells[0][frameData[0][counter][1]].intCounter == 10)
                        sprites.drawSpriteAt(g, stageCells[0][frameData[0][counter][1]].fontTiles, stageCells[0][frameData[0][counter][1]].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][frameData[0][counter][1]].xPos - gameTables.pc[1] / 3);
                    else
                    if(stageCells[0][frameData[0][counter][1]].intCounter >= 8)
                        sprites.drawSpriteAt(g, stageCells[0][frameData[0][counter][1]].soundTiles, stageCells[0][frameData[0][counter][1]].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][frameData[0][counter][1]].xPos - gameTables.pc[1] / 3);
                    sprites.cacheEnabled = true;
                    // Mirroring uses the unit's own acCount and vValue as origin and width, and
                    // both flags are cleared straight after this one draw so the next unit starts
                    // unmirrored.
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = stageCells[0][counter].acCount;
                    sprites.mirrorWidth = stageCells[0][counter].vValue;
                    sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
                continue;
            }
            // A finished unit is shown as a single frame from group 13 instead of its tiles,
            // lifted by Anim_frame[7] in the second coordinate.
            if(stageCells[0][counter].finished)
            {
                sprites.cacheEnabled = false;
                sprites.drawNestedElement(g, null, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos - Anim_frame[7], 13, 12, 0);
                sprites.cacheEnabled = true;
                continue;
            }
            // A paused unit draws the same effect and mirrored frame as the normal path below,
            // using its own intCounter rather than a linked unit's.
            if(stageCells[0][counter].paused)
            {
                sprites.cacheEnabled = false;
                if(stageCells[0][counter].intCounter == 10)
                    sprites.drawSpriteAt(g, stageCells[0][counter].fontTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
                else
                if(stageCells[0][counter].intCounter >= 8)
                    sprites.drawSpriteAt(g, stageCells[0][counter].soundTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
                sprites.cacheEnabled = true;
                sprites.cacheEnabled = true;
                sprites.flipped = true;
                sprites.mirrored = true;
                sprites.mirrorOrigin = stageCells[0][counter].acCount;
                sprites.mirrorWidth = stageCells[0][counter].vValue;
                sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
                sprites.mirrored = false;
                sprites.flipped = false;
                sprites.cacheEnabled = false;
                continue;
            }
            // Normal path: effect tiles first with caching off, then the unit's frame mirrored
            // around acCount and vValue.
            sprites.cacheEnabled = false;
            if(stageCells[0][counter].intCounter == 10)
                sprites.drawSpriteAt(g, stageCells[0][counter].fontTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
            else
            if(stageCells[0][counter].intCounter >= 8)
                sprites.drawSpriteAt(g, stageCells[0][counter].soundTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
            sprites.cacheEnabled = true;
            sprites.cacheEnabled = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = stageCells[0][counter].acCount;
            sprites.mirrorWidth = stageCells[0][counter].vValue;
            sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
            sprites.mirrored = false;
            sprites.flipped = false;
        }

        // Caching stays off for the whole second row; these units are never mirrored, and they do
        // not check jumpTicks or phase.
        sprites.cacheEnabled = false;
        for(int counter = 0; counter < stageCells[1].length; counter++)
        {
            if(stageCells[1][counter].currentState <= -1)
                continue;
            if(stageCells[1][counter].finished)
            {
                sprites.drawNestedElement(g, null, stageCells[1][counter].zoneIndex, stageCells[1][counter].xPos - Anim_frame[7], 13, 12, 0);
                continue;
            }
            if(stageCells[1][counter].paused)
            {
                // The effect choice and offset follow the same intCounter rule as row 0.
                if(stageCells[1][counter].intCounter == 10)
                    sprites.drawSpriteAt(g, stageCells[1][counter].fontTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
                else
                if(stageCells[1][counter].intCounter >= 8)
                    sprites.drawSpriteAt(g, stageCells[1][counter].soundTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
                // Row 1 frames are shifted by gameCount in the first coordinate, which row 0
                // frames are not.
                sprites.drawSpriteAt(g, stageCells[1][counter].frameTiles, stageCells[1][counter].zoneIndex + stageCells[1][counter].gameCount, stageCells[1][counter].xPos);
                continue;
            }
            if(stageCells[1][counter].intCounter == 10)
                sprites.drawSpriteAt(g, stageCells[1][counter].fontTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
            else
            if(stageCells[1][counter].intCounter >= 8)
                sprites.drawSpriteAt(g, stageCells[1][counter].soundTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
            sprites.drawSpriteAt(g, stageCells[1][counter].frameTiles, stageCells[1][counter].zoneIndex + stageCells[1][counter].gameCount, stageCells[1][counter].xPos);
        }

    }

    /**
     * Writes nine 4-byte records from dayRecords[side], keyed "saberday" plus the index when side
     * is 0 and "venusday" plus the index otherwise, for example "saberday3". Each value is cast to
     * a byte, so 300 is stored as 44. R is reused, but all four bytes are overwritten before each
     * write. Unlike saveGame, nothing here catches an exception from writeBytes.
     */
    private void saveSaberVenusDays()
    {
        byte R[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(stageHeight == 0)
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                // The nested String.valueOf calls yield the index's decimal digits, so the keys
                // run "saberday0" to "saberday8".
                imageLoader.writeBytes("saberday".concat(String.valueOf(String.valueOf(counter))), R);
            } else
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("venusday".concat(String.valueOf(String.valueOf(counter))), R);
            }

    }

    /**
     * Same layout as saveSaberVenusDays under the "saberdayAll" and "venusdayAll" keys, still
     * taken from dayRecords[side]; loadAllDays reads these keys into allDayRecords.
     */
    private void saveAllDays()
    {
        byte R[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(stageHeight == 0)
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("saberdayAll".concat(String.valueOf(String.valueOf(counter))), R);
            } else
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("venusdayAll".concat(String.valueOf(String.valueOf(counter))), R);
            }

    }

    /**
     * Saves the whole game as several records: one record of 20 shorts per row-0 unit, then money,
     * gamedata, mapflag, gamesave1 and gamesavemap. Each live value is also copied into its saved
     * field, so the saved fields match what was written.
     */
    private void saveGame()
    {
        // Eight rows of twenty shorts, so units[0] may hold at most eight units or the loop
        // throws.
        short S[][] = new short[8][20];
        for(int counter = 0; counter < stageCells[0].length; counter++)
        {
            // Slot order in each record: 0 level, 1 timer, 2 range, 3 intCounter, 4 blastState, 5
            // nextStep, 6 zoneIndex, 7 xPos, 8 ammo, 9 slot, 10 gameCount, 11 spawnCount, 12
            // attackCounter, 13 vValue, 14 cooldown, 15 currentState, 16 limit, 17 moveIndex, 18
            // quantity, 19 points. Any reader must use the same order.
            stageCells[0][counter].depth = stageCells[0][counter].counterN;
            S[counter][0] = (short)stageCells[0][counter].depth;
            stageCells[0][counter].ahTimer = stageCells[0][counter].abValue;
            S[counter][1] = (short)stageCells[0][counter].abValue;
            stageCells[0][counter].reserveCount = stageCells[0][counter].agCount;
            S[counter][2] = (short)stageCells[0][counter].agCount;
            stageCells[0][counter].gravity = stageCells[0][counter].intCounter;
            S[counter][3] = (short)stageCells[0][counter].intCounter;
            stageCells[0][counter].exploding = stageCells[0][counter].caseIndex;
            S[counter][4] = (short)stageCells[0][counter].caseIndex;
            stageCells[0][counter].nextIndex = stageCells[0][counter].aiState;
            S[counter][5] = (short)stageCells[0][counter].aiState;
            stageCells[0][counter].aliveFlag = stageCells[0][counter].zoneIndex;
            S[counter][6] = (short)stageCells[0][counter].zoneIndex;
            stageCells[0][counter].uIndex = stageCells[0][counter].xPos;
            S[counter][7] = (short)stageCells[0][counter].xPos;
            stageCells[0][counter].byteCount = stageCells[0][counter].mIndex;
            S[counter][8] = (short)stageCells[0][counter].mIndex;
            stageCells[0][counter].index = stageCells[0][counter].nullTimer;
            S[counter][9] = (short)stageCells[0][counter].nullTimer;
            stageCells[0][counter].kIndex = stageCells[0][counter].gameCount;
            S[counter][10] = (short)stageCells[0][counter].gameCount;
            stageCells[0][counter].newCount = stageCells[0][counter].fireTimer;
            S[counter][11] = (short)stageCells[0][counter].fireTimer;
            stageCells[0][counter].afCounter = stageCells[0][counter].bFlag;
            S[counter][12] = (short)stageCells[0][counter].bFlag;
            stageCells[0][counter].forCount = stageCells[0][counter].vValue;
            S[counter][13] = (short)stageCells[0][counter].vValue;
            stageCells[0][counter].aeTimer = stageCells[0][counter].charIndex;
            S[counter][14] = (short)stageCells[0][counter].charIndex;
            stageCells[0][counter].lives = stageCells[0][counter].currentState;
            S[counter][15] = (short)stageCells[0][counter].currentState;
            stageCells[0][counter].vLimit = stageCells[0][counter].frameCount;
            S[counter][16] = (short)stageCells[0][counter].frameCount;
            stageCells[0][counter].mIndex2 = stageCells[0][counter].timer;
            S[counter][17] = (short)stageCells[0][counter].timer;
            stageCells[0][counter].qCount = stageCells[0][counter].tickCounter;
            S[counter][18] = (short)stageCells[0][counter].tickCounter;
            stageCells[0][counter].score = stageCells[0][counter].bonus;
            S[counter][19] = (short)stageCells[0][counter].bonus;
            // A failed write is ignored, and the remaining units and records are still written.
            try
            {
                imageLoader.writeShorts("soldier".concat(String.valueOf(String.valueOf(counter))), S[counter]);
            }
            catch(Exception e) { }
        }

        // Money is padded to six digits and each digit byte has 48 subtracted, so 1234 becomes
        // "001234" and then {0,0,1,2,3,4}. A value of more than six digits gives a longer array,
        // since padding only adds digits.
        String s = "";
        rotationAngle = bulletCount;
        // money is stored as six digits, one value per byte
        String s1 = String.valueOf(String.valueOf(s)).concat(String.valueOf(String.valueOf(bulletCount)));
        for(int length = s1.length(); length < 6; length++)
            s1 = "0".concat(String.valueOf(String.valueOf(s1)));

        // The string holds only ASCII digits here, so getBytes gives one byte per character.
        byte R[] = s1.getBytes();
        for(int x = 0; x < R.length; x++)
            R[x] -= 48;

        try
        {
            imageLoader.writeBytes("money", R);
        }
        catch(Exception e) { }
        // gamedata layout: 0 progress, 1 rounds, 2 stage, 3 side, 4 bonus, then inventory[0] from
        // index 5. The loop is bounded by savedInventory[0].length, which must be at most 20 to
        // fit. Unused trailing bytes stay 0.
        R = new byte[25];
        particleCount = spawnY;
        R[0] = (byte)particleCount;
        verticalSpeed = cameraX;
        R[1] = (byte)verticalSpeed;
        restTimer = cameraY;
        R[2] = (byte)restTimer;
        doorState = stageHeight;
        R[3] = (byte)stageHeight;
        livesLeft = difficulty;
        R[4] = (byte)difficulty;
        for(int counter = 0; counter < particleData[0].length; counter++)
        {
            particleData[0][counter] = hudData[0][counter];
            R[counter + 5] = (byte)hudData[0][counter];
        }

        try
        {
            imageLoader.writeBytes("gamedata", R);
        }
        catch(Exception e) { }
        // Eight bytes, so mapFlags may hold at most eight entries; each is truncated to a byte.
        R = new byte[8];
        for(int counter = 0; counter < itemFlags.length; counter++)
        {
            keyItems[counter] = itemFlags[counter];
            R[counter] = (byte)itemFlags[counter];
        }

        try
        {
            imageLoader.writeBytes("mapflag", R);
        }
        catch(Exception e) { }
        // Two-byte record with the first byte set to 1 and the second left 0, written after money,
        // gamedata and mapflag and before gamesavemap.
        R = new byte[2];
        R[0] = 1;
        try
        {
            imageLoader.writeBytes("gamesave1", R);
        }
        catch(Exception e)
        {
            int x = 0;
        }
        // Nine bytes; the loop runs over savedMapState.length, so that length must not exceed 9 or
        // mapState's length.
        R = new byte[9];
        for(int x = 0; x < weaponCounts.length; x++)
        {
            R[x] = (byte)weaponAmmo[x];
            weaponCounts[x] = weaponAmmo[x];
        }

        try
        {
            imageLoader.writeBytes("gamesavemap", R);
        }
        catch(Exception e) { }
    }

    /**
     * Loads the current side's nine day records into dayRecords[0] or dayRecords[1]. A null record
     * leaves the old values in place, while a record shorter than four bytes throws. lastDay takes
     * bytes 0 and 1 from every record whose byte 1 is positive, so the last such index wins; if
     * records 0 to 3 qualify and 4 to 8 do not, lastDay comes from record 3.
     */
    private void loadSaberVenusDays()
    {
        if(stageHeight == 0)
        {
            for(int ax = 0; ax < 9; ax++)
            {
                byte[] R = null;
                R = DeviceHelper.readBytes("saberday".concat(String.valueOf(String.valueOf(ax))));
                if(R != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        hitboxes[0][ax][x] = R[x];
                        if(x == 1 && R[x] > 0)
                        {
                            playerState[0] = R[0];
                            playerState[1] = R[1];
                        }
                    }

                }
            }

        } else
        {
            for(int ax = 0; ax < 9; ax++)
            {
                byte[] R = null;
                R = DeviceHelper.readBytes("venusday".concat(String.valueOf(String.valueOf(ax))));
                if(R != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        hitboxes[1][ax][x] = R[x];
                        if(x == 1 && R[x] > 0)
                        {
                            playerState[0] = R[0];
                            playerState[1] = R[1];
                        }
                    }

                }
            }

        }

    }

    /**
     * Fills allDayRecords for both sides from the "All" keys whatever the current side is,
     * skipping null records.
     */
    private void loadAllDays()
    {
        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("saberdayAll".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[0][ax][x] = R[x];

            }
        }

        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("venusdayAll".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[1][ax][x] = R[x];

            }
        }

    }

    /**
     * Writes the same target as loadAllDays, but from the per-side "saberday" and "venusday"
     * records, so for records present under both sets of keys the later of the two loads decides
     * the values.
     */
    private void loadDayCopies()
    {
        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("saberday".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[0][ax][x] = R[x];

            }
        }

        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("venusday".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[1][ax][x] = R[x];

            }
        }

    }
}
