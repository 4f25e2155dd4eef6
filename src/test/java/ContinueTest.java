import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;

/** Main menu, Continue: nothing without a save; loads a saved game onto the map; resumes after a pause. */
public class ContinueTest {
    @Test
    public void continueLoadsTheSavedGameAndResumesAfterAPause() {
        Play.startToMenu();
        Play.pickMenuEntry(1, Play.FIRE);
        Play.waitFor("pendingCommand", -1, 3000);
        assertEquals("no saved game: menu stays", 1, Play.intField("state"));

        // campaign 0 on stage 2 (stages to 3 reached), money 12345, item 0, a type 4 unit of level 5 with hp 70
        Play.storeSave(2, 3, 12345, new byte[] {1, 2, 0, 0, 0, 0, 0, 0, 0}, new int[] {0}, new int[][] {{4, 70, 5}});
        Phone.key(Play.FIRE);
        Play.waitFor("state", 5, 3000);
        assertEquals(2, Play.intField("screenMode"));
        assertEquals(2, Play.intField("stage"));
        assertEquals(3, Play.intField("maxOpenStage"));
        assertEquals(12345, Play.intField("money"));
        assertEquals(4, Play.unitInt(0, 0, "unitType"));
        assertEquals(5, Play.unitInt(0, 0, "unitLevel"));
        assertEquals(70, Play.unitInt(0, 0, "health"));

        Phone.key(Play.DOWN); // on to stage 3
        assertEquals(3, Play.intField("stage"));
        Phone.key(Play.SOFT_LEFT); // pause to the menu
        assertEquals(1, Play.intField("state"));
        Play.continueToMap();
        assertEquals(2, Play.intField("screenMode"));
        assertEquals(3, Play.intField("stage"));
        assertEquals(12345, Play.intField("money"));
        assertEquals(5, Play.unitInt(0, 0, "unitLevel"));
    }
}
