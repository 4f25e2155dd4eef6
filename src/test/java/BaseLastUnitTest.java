import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;

/** At the base the last unit cannot be dismissed: with one unit left, FIRE on "dismiss" stays in the base menu. */
public class BaseLastUnitTest {
    /** Picks unit cell and option 2 (dismiss) in the base menu. */
    static void pickDismiss(int cell) {
        while (Play.intField("selectedUnit") != cell)
            Phone.key(Play.intField("selectedUnit") < cell ? Play.RIGHT : Play.LEFT);
        Play.keys(Play.DOWN, 2);
    }

    @Test
    public void theLastUnitStays() throws Exception {
        Play.startToMap(0);
        Play.keyUntil(Play.FIRE, "screenMode", 7);
        for (int cell = 1; cell <= 2; cell++) {
            pickDismiss(cell);
            Play.keyUntil(Play.FIRE, "screenMode", 10);
            Phone.key(Play.RIGHT);
            Play.keyUntil(Play.FIRE, "screenMode", 7);
            assertEquals(-1, Play.unitInt(0, cell, "unitType"));
        }
        int money = Play.intField("money");
        pickDismiss(0);
        Phone.key(Play.FIRE);
        Thread.sleep(300);
        assertEquals(7, Play.intField("screenMode"));
        assertEquals(4, Play.unitInt(0, 0, "unitType"));
        assertEquals(money, Play.intField("money"));
    }
}
