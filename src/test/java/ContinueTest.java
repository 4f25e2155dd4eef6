import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/** Main menu, Continue: nothing without a save; loads a saved game onto the map; resumes after a pause. */
public class ContinueTest {
    static Object unit(int i) {
        return ((Object[]) ((Object[]) Phone.screenField("stageCells"))[0])[i];
    }

    /** The records saveGame writes: campaign 0 on stage 2, money 12345, a type 4 unit of level 5 with hp 70. */
    static void storeSave() {
        DeviceHelper store = DeviceHelper.create(null);
        for (int i = 0; i < 8; i++) {
            short[] s = new short[20];
            s[15] = -1; // no unit
            if (i == 0) {
                s[3] = 5; // level
                s[14] = 70; // hp
                s[15] = 4; // type
            }
            store.writeShorts("soldier" + i, s);
        }
        store.writeBytes("money", new byte[] {0, 1, 2, 3, 4, 5});
        byte[] data = new byte[25];
        data[2] = 2; // stage
        data[3] = 0; // campaign
        data[4] = 3; // reach on the map
        data[5] = 1; // item 0 owned
        store.writeBytes("gamedata", data);
        store.writeBytes("mapflag", new byte[8]);
        store.writeBytes("gamesave1", new byte[] {1, 0});
        store.writeBytes("gamesavemap", new byte[] {1, 2, 0, 0, 0, 0, 0, 0, 0});
    }

    @Test
    public void continueLoadsTheSavedGameAndResumesAfterAPause() {
        Play.startToMenu();
        Phone.key(Play.DOWN);
        Phone.key(Play.FIRE);
        Play.waitFor("cursorIndex", -1, 3000);
        assertEquals("no saved game: menu stays", 1, Play.intField("state"));

        storeSave();
        Phone.key(Play.FIRE);
        Play.waitFor("state", 5, 3000);
        assertEquals(2, Play.intField("pendingAction"));
        assertEquals(2, Play.intField("cameraY"));
        assertEquals(3, Play.intField("difficulty"));
        assertEquals(12345, Play.intField("bulletCount"));
        assertEquals(4, Phone.field(unit(0), "currentState"));
        assertEquals(5, Phone.field(unit(0), "intCounter"));
        assertEquals(70, Phone.field(unit(0), "charIndex"));

        Phone.key(Play.DOWN); // on to stage 3
        assertEquals(3, Play.intField("cameraY"));
        Phone.key(-6); // pause to the menu
        assertEquals(1, Play.intField("state"));
        Phone.key(Play.DOWN);
        Phone.key(Play.FIRE);
        Play.waitFor("state", 5, 3000);
        assertEquals(2, Play.intField("pendingAction"));
        assertEquals(3, Play.intField("cameraY"));
        assertEquals(12345, Play.intField("bulletCount"));
        assertEquals(5, Phone.field(unit(0), "intCounter"));
    }
}
