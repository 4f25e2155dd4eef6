import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/** The in-game date moves a day per two minutes of play (30 days a month); a win records it with the stage time. */
public class CalendarTest {
    static int[] date() {
        return ((int[]) Phone.screenField("gameDate")).clone();
    }

    @Test
    public void aDayPassesEveryTwoMinutesAndAWinRecordsTheDate() throws Exception {
        Play.startToMap(0);
        assertArrayEquals("new campaign starts on 1/1", new int[] {1, 1}, date());
        Object screen = Phone.current();
        // the last day of the first month, and the clock's base 1:50 ago: no day yet
        ((int[]) Phone.field(screen, "gameDate"))[1] = 30;
        Phone.set(screen, "dayStartTime", System.currentTimeMillis() - 110000);
        Thread.sleep(500);
        assertArrayEquals(new int[] {1, 30}, date());
        // two minutes past: the next frame turns the date to the first day of month 2
        Phone.set(screen, "dayStartTime", System.currentTimeMillis() - 120500);
        Thread.sleep(500);
        assertArrayEquals(new int[] {2, 1}, date());

        Play.keyUntil(Play.DOWN, "stage", 1);
        Play.winBattle();
        int[] record = ((int[][][]) Phone.screenField("dayRecords"))[0][1];
        assertEquals(2, record[0]);
        assertEquals(1, record[1]);
        Play.waitFor("screenMode", 6, 8000);
        assertArrayEquals(new byte[] {2, 1, (byte) record[2], (byte) record[3]}, DeviceHelper.readBytes("saberday1"));
    }
}
