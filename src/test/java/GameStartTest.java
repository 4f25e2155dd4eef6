import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import game.Phone;

/**
 * The real GameMidlet in the emulator: loading runs, then the main menu is shown.
 */
public class GameStartTest {
    static Object waitForState(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (((Integer) Phone.screenField("state")).intValue() == state)
                return Phone.current();
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void reachesTheMainMenuWithItsEntries() throws Exception {
        Phone.start("GameMidlet");
        assertTrue("main menu shown", waitForState(1, 15000) != null);
        Vector items = (Vector) Phone.screenField("items");
        assertEquals(7, items.size());
    }
}
