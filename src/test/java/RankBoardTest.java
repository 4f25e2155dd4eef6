import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/** Main menu, rank board: nothing without records; with day records, the table per campaign. */
public class RankBoardTest {
    static int[] times(int side, int stage) {
        int[][][] boxes = (int[][][]) Phone.screenField("allDayRecords");
        return boxes[side][stage];
    }

    @Test
    public void rankBoardShowsEachCampaignsStageTimes() {
        Play.startToMenu();
        Play.pickMenuEntry(5, Play.FIRE);
        assertEquals("no finished campaign: menu stays", 1, Play.intField("state"));

        // day records (month, day, min, sec) per stage, as saveAllDays writes them
        DeviceHelper store = DeviceHelper.create(null);
        for (int stage = 0; stage < 9; stage++) {
            store.writeBytes("saberdayAll" + stage, new byte[] {1, (byte) (stage + 1), 3, (byte) (10 + stage)});
            store.writeBytes("venusdayAll" + stage, new byte[] {2, (byte) (stage + 1), 4, (byte) (20 + stage)});
        }
        Phone.key(Play.FIRE);
        assertEquals(18, Play.intField("state"));
        assertEquals(0, Play.intField("boardSide"));
        assertArrayEquals(new int[] {1, 9, 3, 18}, times(0, 8));
        assertArrayEquals(new int[] {2, 5, 4, 24}, times(1, 4));
        // the table is drawn: it scrolls up 2 pixels a frame
        int scroll = Play.intField("boardScrollY");
        assertTrue("table scrolls", Play.until(() -> Play.intField("boardScrollY") <= scroll - 4, 2000));
        Phone.key(Play.LEFT);
        assertEquals(1, Play.intField("boardSide"));
        Phone.key(Play.RIGHT);
        assertEquals(0, Play.intField("boardSide"));
        Phone.key(Play.FIRE);
        assertEquals(1, Play.intField("state"));
    }
}
