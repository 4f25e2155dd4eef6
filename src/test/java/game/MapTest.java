/*
 * Drives the map of a new campaign 0 between stage 0 and stage 1 and checks each screen mode that
 * FIRE opens. A decline returns to the map, so the test can reach the battle site again.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.engine.DeviceHelper;

/** The map: move along the stages reached, open the base, ask at a battle site, decline, enter. */
public class MapTest {
    @Test
    public void movesAlongReachedStagesOpensTheBaseAndAsksBeforeABattle() {
        Play.startToMap(0);
        // The second DOWN has no effect, because stage 1 is the furthest stage reached.
        Play.keys(Play.DOWN, 2);
        assertEquals("only stage 1 is reached", 1, Play.intField("stage"));
        Play.keyUntil(Play.FIRE, "screenMode", 17);
        assertEquals("saved at stage 1", 1, DeviceHelper.readBytes("gamedata")[2]);
        Phone.key(Play.LEFT);
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        Phone.key(Play.UP);
        assertEquals(0, Play.intField("stage"));
        // Three DOWNs and FIRE then leave the base for the map.
        Play.keyUntil(Play.FIRE, "screenMode", 7);
        Play.keys(Play.DOWN, 3);
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        Phone.key(Play.DOWN);
        Play.keyUntil(Play.FIRE, "screenMode", 17);
        // RIGHT then FIRE confirms, the same steps that toDeployment uses.
        Phone.key(Play.RIGHT);
        Play.keyUntil(Play.FIRE, "screenMode", 3);
        assertEquals(1, Play.intField("stage"));
    }
}
