import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;

/** Campaign 0, stage 1 lost twice: retry returns to the map with the party as saved; quit, then Continue restores the save. */
public class DefeatTest {
    static void loseTheBattle() {
        Play.enterBattle();
        for (Object unit : Play.row(0))
            Phone.set(unit, "health", 1);
        for (Object enemy : Play.row(1))
            Phone.set(enemy, "health", 999);
        Play.fightUntilOver();
        assertEquals("defeat", 20, Play.intField("screenMode"));
    }

    static void assertPartyAsSaved() {
        assertEquals(5, Play.intField("state"));
        assertEquals(2, Play.intField("screenMode"));
        assertEquals(1, Play.intField("stage"));
        assertEquals(10000, Play.intField("money"));
        assertEquals("stages reached as saved", 1, Play.intField("maxOpenStage"));
        int[] types = {4, 1, 1};
        int[] hp = {40, 60, 60};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], Play.unitInt(0, i, "unitType"));
            assertEquals(hp[i], Play.unitInt(0, i, "health"));
        }
        assertEquals("trained level kept", 5, Play.unitInt(0, 0, "unitLevel"));
    }

    @Test
    public void retryGoesBackToTheSavedPartyAndQuitThenContinueRestoresIt() {
        Play.startToMap(0);
        Play.keyUntil(Play.DOWN, "stage", 1);
        // as if trained at the base: saved with the party when the battle site is confirmed
        Phone.set(Play.unit(0, 0), "unitLevel", 5);
        loseTheBattle();
        Phone.key(Play.LEFT);
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        assertPartyAsSaved();

        loseTheBattle();
        // as if this battle followed a won one with no save between (completeStage raised maxOpenStage)
        Phone.set(Phone.current(), "maxOpenStage", 2);
        Phone.key(Play.RIGHT);
        Play.keyUntil(Play.FIRE, "state", 1);
        Play.continueToMap();
        assertPartyAsSaved();
    }
}
