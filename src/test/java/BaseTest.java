import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/**
 * The base (mode 7) of a new campaign-0 game: sell an item, train, heal, recruit, dismiss, then leave
 * and save; with too little money training and healing are refused, and with no item nothing is sold.
 */
public class BaseTest {
    static final int DOWN = Play.DOWN, LEFT = Play.LEFT, RIGHT = Play.RIGHT, FIRE = Play.FIRE;

    static int money() {
        return Play.intField("money");
    }

    @Test
    public void sellTrainHealRecruitDismissAndLeave() throws Exception {
        Play.startToMap(0);
        Play.keyUntil(FIRE, "screenMode", 7); // the base is stage 0
        assertEquals(10000, money());

        // Items (option 4): a new game owns none, so FIRE on "sell" stays put; then own item 5 and sell it.
        Play.keys(DOWN, 4);
        Play.keyUntil(FIRE, "screenMode", 15);
        Phone.key(FIRE);
        Thread.sleep(300);
        assertEquals(15, Play.intField("screenMode"));
        int[][] items = (int[][]) Phone.screenField("ownedItems");
        items[0][5] = 1; // as if a won stage had awarded it
        Phone.key(RIGHT);
        Play.keyUntil(FIRE, "screenMode", 16);
        Phone.key(RIGHT);
        Play.keyUntil(FIRE, "screenMode", 15);
        assertEquals(0, items[0][5]);
        assertEquals(18000, money());
        Play.keys(DOWN, 2);
        Play.keyUntil(FIRE, "screenMode", 7);

        // Train unit 0 (type 4, hp 40, level 1), stat 0: 10 x 40 x 1 = 400.
        int stat = Play.unitInt(0, 0, "attack");
        Play.keyUntil(FIRE, "screenMode", 8);
        Phone.key(FIRE);
        Phone.key(RIGHT);
        Play.keyUntil(FIRE, "screenMode", 7);
        assertEquals(17600, money());
        assertEquals(2, Play.unitInt(0, 0, "unitLevel"));
        assertEquals(stat + 5, Play.unitInt(0, 0, "attack"));

        // Heal unit 0: half the gap to 100 (30 hp) at 70 a point = 2100.
        Phone.key(DOWN);
        Play.keyUntil(FIRE, "screenMode", 9);
        Phone.key(RIGHT);
        Play.keyUntil(FIRE, "screenMode", 7);
        assertEquals(70, Play.unitInt(0, 0, "health"));
        assertEquals(15500, money());

        // Recruit into empty cell 3: the first type offered, then pay for 50 hp.
        Play.keys(RIGHT, 3);
        assertEquals(-1, Play.unitInt(0, 3, "unitType"));
        Phone.key(DOWN);
        Play.keyUntil(FIRE, "screenMode", 9);
        Phone.key(FIRE);
        int type = ((int[][]) Phone.screenField("saberRecruitTypes"))[0][0];
        assertEquals(type, Play.unitInt(0, 3, "unitType"));
        int cost = ((int[]) Phone.screenField("unitPriceFactors"))[type - 1] * 50;
        Play.keyUntil(FIRE, "screenMode", 7);
        assertEquals(50, Play.unitInt(0, 3, "health"));
        assertEquals(15500 - cost, money());

        // Dismiss it again: refund hp x rate x level / 2, half what its 50 hp cost.
        Play.keys(DOWN, 2);
        Play.keyUntil(FIRE, "screenMode", 10);
        Phone.key(RIGHT);
        Play.keyUntil(FIRE, "screenMode", 7);
        assertEquals(-1, Play.unitInt(0, 3, "unitType"));
        assertEquals(15500 - cost / 2, money());

        // With 100 money, training unit 1 (700) shows the warning and healing it (1000) pays nothing.
        Phone.set(Phone.current(), "money", 100);
        Play.keys(LEFT, 2);
        Play.keyUntil(FIRE, "screenMode", 8);
        Phone.key(FIRE);
        assertEquals(true, Phone.screenField("notEnoughMoney"));
        Phone.key(FIRE);
        Play.keys(DOWN, 4);
        Play.keyUntil(FIRE, "screenMode", 7);
        Phone.key(DOWN);
        Play.keyUntil(FIRE, "screenMode", 9);
        Play.keyUntil(FIRE, "screenMode", 7);
        assertEquals(1, Play.unitInt(0, 1, "unitLevel"));
        assertEquals(60, Play.unitInt(0, 1, "health"));
        assertEquals(100, money());

        // Leave (option 3): back on the map, with the money saved.
        Play.keys(DOWN, 3);
        Play.keyUntil(FIRE, "screenMode", 2);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0}, DeviceHelper.readBytes("money"));
    }
}
