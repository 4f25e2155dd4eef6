package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.engine.DeviceHelper;

/** Main menu, new game: intro pages, campaign 1, prologue, then the map with that campaign's party, saved. */
public class NewGameTest {
    @Test
    public void newCampaignStartsOnTheMapWithItsPartyAndIsSaved() {
        Play.startToMenu();
        String[] labels = ((String[][]) Phone.field(Phone.screenField("sprites"), "textLines"))[0];
        int selected = Play.intField("selected");
        assertEquals(labels[0], ((java.util.Vector) Phone.screenField("items")).elementAt(selected));
        Play.newGameToMap(1);
        assertEquals(5, Play.intField("state"));
        assertEquals(1, Play.intField("campaignSide"));
        assertEquals(0, Play.intField("stage"));
        assertEquals(10000, Play.intField("money"));
        // campaign 1 starts with a type 3 unit (hp 40) and a type 1 unit (hp 80)
        assertEquals(3, Play.unitInt(0, 0, "unitType"));
        assertEquals(40, Play.unitInt(0, 0, "health"));
        assertEquals(1, Play.unitInt(0, 1, "unitType"));
        assertEquals(80, Play.unitInt(0, 1, "health"));
        assertArrayEquals(new byte[] {1, 0}, DeviceHelper.readBytes("gamesave1"));
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0}, DeviceHelper.readBytes("money"));
        assertEquals(1, DeviceHelper.readBytes("gamedata")[3]);
        assertEquals(1, DeviceHelper.readBytes("gamesavemap")[0]);
    }
}
