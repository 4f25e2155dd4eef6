import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;

/**
 * The illustrated guide (menu entry 3, state 2): LEFT/RIGHT change the topic, FIRE turns its pages
 * up to the last, a soft key returns to the menu.
 */
public class GuideTest {
    static void assertPage(int topic, int page) {
        assertEquals("topic", topic, Play.intField("guideTab"));
        assertEquals("page", page, Play.intField("guidePage"));
    }

    @Test
    public void topicsAndPagesThenBack() {
        Play.startToMenu();
        Play.pickMenuEntry(3, Play.FIRE);
        assertEquals(2, Play.intField("state"));
        assertPage(0, 0);
        Phone.key(Play.LEFT);                  // no topic before the first
        assertPage(0, 0);
        Phone.key(Play.FIRE);
        assertPage(0, 1);
        Phone.key(Play.FIRE);
        Phone.key(Play.FIRE);                  // topic 0 has three pages
        assertPage(0, 2);
        Phone.key(Play.RIGHT);                 // a new topic starts at its first page
        assertPage(1, 0);
        Phone.key(Play.FIRE);                  // topic 1 has one page
        assertPage(1, 0);
        Play.keys(Play.RIGHT, 3);
        assertPage(3, 0);
        Phone.key(Play.LEFT);
        assertPage(2, 0);
        Phone.key(Play.UP);                    // not a guide key
        assertEquals(2, Play.intField("state"));
        Phone.key(Play.SOFT_RIGHT);
        assertEquals(1, Play.intField("state"));
    }
}
