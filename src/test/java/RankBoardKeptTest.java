import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/** A finished campaign's times stay on the rank board while a new run of it wins its first stage. */
public class RankBoardKeptTest {
    @Test
    public void aNewRunsWinLeavesTheRankBoardAlone() {
        Play.startToMenu();
        // campaign 0 finished earlier: its day records as saved when its last stage was won
        DeviceHelper store = DeviceHelper.create(null);
        for (int stage = 0; stage < 9; stage++)
            store.writeBytes("saberdayAll" + stage, new byte[] {3, (byte) (stage + 1), 2, (byte) (10 + stage)});
        Play.newGameToMap(0);
        Play.keyUntil(Play.DOWN, "stage", 1);
        Play.winBattle();
        Play.waitFor("screenMode", 6, 8000);
        Play.keyUntil(Play.FIRE, "screenMode", 2);

        Play.keyUntil(Play.SOFT_LEFT, "state", 1);
        Play.pickMenuEntry(5, Play.FIRE);
        Play.waitFor("state", 18, 5000);
        int[][] shown = ((int[][][]) Phone.screenField("allDayRecords"))[0];
        for (int stage = 1; stage < 9; stage++)
            assertArrayEquals("stage " + stage, new int[] {3, stage + 1, 2, 10 + stage}, shown[stage]);
    }
}
