import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;

/** Campaign 0 won to its last stage: the record list shows the stage times, Continue from the menu comes back to it, then the rank board shows them. */
public class CampaignEndTest {
    static int[][] shown() {
        return ((int[][][]) Phone.screenField("allDayRecords"))[0];
    }

    @Test
    public void lastStageWonShowsTheRecordListThenTheRankBoard() {
        Play.startToMap(0);
        Play.keyUntil(Play.DOWN, "stage", 1);
        Play.winBattle();
        Play.waitFor("screenMode", 6, 8000);
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        int[] stage1 = ((int[][][]) Phone.screenField("dayRecords"))[0][1].clone();

        // as if stages 2 to 7 were won: the map reaches the last stage
        Phone.set(Phone.current(), "maxOpenStage", 8);
        while (Play.intField("stage") < 8)
            Play.keyUntil(Play.DOWN, "stage", Play.intField("stage") + (Play.intField("stage") == 3 ? 2 : 1));
        Play.winBattle();
        Play.waitFor("screenMode", 6, 8000);
        int[] stage8 = ((int[][][]) Phone.screenField("dayRecords"))[0][8].clone();
        Play.keyUntil(Play.FIRE, "screenMode", 18);
        Play.keyUntil(55, "screenMode", 21);
        assertArrayEquals(stage1, shown()[1]);
        assertArrayEquals(stage8, shown()[8]);
        assertArrayEquals(new int[4], shown()[5]);
        int scroll = Play.intField("recordListScrollY");
        Play.waitFor("recordListScrollY", scroll - 4, 2000);

        Play.keyUntil(Play.FIRE, "state", 1);
        Play.pickMenuEntry(1, Play.FIRE); // Continue: back to the list
        Play.waitFor("state", 5, 5000);
        assertEquals(21, Play.intField("screenMode"));
        Play.keyUntil(Play.FIRE, "state", 1);
        Play.pickMenuEntry(5, Play.FIRE);
        Play.waitFor("state", 18, 5000);
        assertEquals(0, Play.intField("boardSide"));
        assertArrayEquals(stage1, shown()[1]);
        assertArrayEquals(stage8, shown()[8]);
    }
}
