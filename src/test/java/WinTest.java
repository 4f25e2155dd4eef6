/*
 * Wins stage 1 of campaign 0, then checks the in-memory results and the records written to the
 * store. Unit 2's health is zeroed just before the result screen, which tests that a fallen unit
 * is dropped both from the party and from the save.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/** Campaign 0, stage 1: the last enemy falls, the time is recorded, rewards come, the map is saved. */
public class WinTest {
    @Test
    public void winningAStageRecordsItsTimeGivesTheRewardsAndSaves() throws Exception {
        Play.startToMap(0);
        Play.keyUntil(Play.DOWN, "stage", 1);
        Play.winBattle();
        int[] record = ((int[][][]) Phone.screenField("dayRecords"))[0][1];
        assertEquals("date 1/1", 1, record[0]);
        assertEquals(1, record[1]);
        Phone.set(Play.unit(0, 2), "health", 0); // the third unit fell
        Play.waitFor("screenMode", 6, 8000);
        assertEquals("fallen unit taken off", -1, Play.unitInt(0, 2, "unitType"));
        // Bytes 2 and 3 have to match the run's in-memory record.
        assertArrayEquals("the run's day record", new byte[] {1, 1, (byte) record[2], (byte) record[3]}, DeviceHelper.readBytes("saberday1"));
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        assertEquals(15000, Play.intField("money"));
        assertEquals("item of stage 1", 1, ((int[][]) Phone.screenField("ownedItems"))[0][1]);
        assertEquals("stage 2 reachable", 2, Play.intField("maxOpenStage"));
        byte[] gamedata = DeviceHelper.readBytes("gamedata");
        assertEquals("saved reach", 2, gamedata[4]);
        assertEquals("saved item", 1, gamedata[5 + 1]);
        // UNIT_RECORD puts the unit type at short 15, and -1 there means no unit.
        assertEquals("fallen unit not saved", -1, DeviceHelper.create(null).readShorts("soldier2")[15]);
        assertEquals("stage 1 saved as a base", 1, DeviceHelper.readBytes("gamesavemap")[1]);
    }
}
