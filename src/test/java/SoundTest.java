/*
 * Checks the menu's sound entry against the ResourceLoader that the screen holds: the entry's
 * label, isSoundOn, the loader's volume field and the state of its players. The helpers read the
 * loader again on every call. Track states are polled, because they lag behind the key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.engine.support.resources.ResourceLoader;

/**
 * The sound entry: FIRE toggles sound and relabels the entry, LEFT/RIGHT step the volume, level 0
 * switches sound off; the menu's music track 3 is started once and restarted after a change.
 */
public class SoundTest {
    static ResourceLoader sound() {
        return (ResourceLoader) Phone.screenField("sharedResources");
    }

    static int trackState(int track) {
        return ((Player[]) Phone.field(sound(), "players"))[track].getState();
    }

    /**
     * The result of until is ignored, so on a timeout the assertion reports the last state that
     * was seen.
     */
    static void waitForTrackState(int track, int state) {
        Play.until(() -> trackState(track) == state, 5000);
        assertEquals("track " + track, state, trackState(track));
    }

    static String soundLabel() {
        return (String) ((Vector) Phone.screenField("items")).elementAt(2);
    }

    @Test
    public void soundEntryTogglesAndStepsTheVolume() throws Exception {
        Play.startToMenu();
        waitForTrackState(3, Player.STARTED);  // the menu's track
        // Two DOWNs from entry 0 reach entry 2, the sound entry that soundLabel reads.
        Play.keys(Play.DOWN, 2);
        assertEquals("02Sound ON", soundLabel());

        Phone.key(Play.FIRE);
        assertEquals("02Sound OFF", soundLabel());
        assertFalse(sound().isSoundOn());
        // In MMAPI a stopped Player goes back to PREFETCHED rather than being closed.
        waitForTrackState(3, Player.PREFETCHED);
        Phone.key(Play.FIRE);
        assertEquals("02Sound ON", soundLabel());
        waitForTrackState(3, Player.STARTED);  // restarted once the request is handled
        // Lets several frames pass, to show that the request stays handled rather than being
        // replayed.
        Thread.sleep(300);
        assertEquals(3, Play.intField("pendingTrack"));
        assertTrue("handled, not restarted every frame", (Boolean) Phone.screenField("trackHandled"));

        Play.keys(Play.RIGHT, 4);              // 40 -> 60, 80, 100, 100
        assertEquals(100, Phone.field(sound(), "volume"));
        // Each LEFT lowers the volume by one step of 20.
        int[] expected = {80, 60, 40, 20};
        for (int v : expected) {
            Phone.key(Play.LEFT);
            assertEquals(v, Phone.field(sound(), "volume"));
        }
        Phone.key(Play.LEFT);                  // level 0: sound off
        assertFalse(sound().isSoundOn());
        waitForTrackState(3, Player.PREFETCHED);
        Phone.key(Play.RIGHT);                 // level 1: sound on at 20
        assertTrue(sound().isSoundOn());
        assertEquals(20, Phone.field(sound(), "volume"));
        // The volume keys change the sound, not the highlight.
        assertEquals(2, Play.intField("selected"));
    }
}
