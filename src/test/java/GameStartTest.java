import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import game.Phone;
import game.Play;

/**
 * The real GameMidlet in the emulator: loading runs, then the main menu is shown.
 */
public class GameStartTest {
    @Test
    public void reachesTheMainMenuWithItsEntries() {
        Play.startToMenu();
        assertEquals("main menu shown", 1, Play.intField("state"));
        Vector items = (Vector) Phone.screenField("items");
        assertEquals(7, items.size());
    }
}
