/*
 * Runs the real game to its main menu and checks that the highlight stops at both ends, then opens
 * each entry and returns, ending with Exit. All the steps share one running game, so order
 * matters: each pickMenuEntry asserts the highlight is back on entry 0, and Continue relies on the
 * game that New Game paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Phone;
import game.Play;
import game.engine.DeviceHelper;

/**
 * Main menu: UP/DOWN move the highlight over the seven entries, and each entry opens what its
 * label says.
 */
public class MenuNavigationTest {
    @Test
    public void highlightMovesAndEachEntryOpensItsScreen() {
        MIDlet game = Play.startToMenu();
        assertEquals(Arrays.asList("01New Game", "16Continue", "02Sound ON", "04Help", "05About", "14Records",
                "06Exit"), Phone.screenField("items"));
        Phone.key(Play.UP);
        assertEquals(0, Play.intField("selected"));
        // Seven DOWNs from entry 0: Math.min caps the expected value at 6, the last entry, so the
        // seventh press must not wrap.
        for (int i = 1; i <= 7; i++) {
            Phone.key(Play.DOWN);
            assertEquals(Math.min(i, 6), Play.intField("selected"));
        }
        // Seven UPs from entry 6: the last one, at i = -1, expects 0, which also leaves entry 0
        // highlighted for pickMenuEntry.
        for (int i = 5; i >= -1; i--) {
            Phone.key(Play.UP);
            assertEquals(Math.max(i, 0), Play.intField("selected"));
        }
        assertEquals("all seven fit: no scrolling", 0, Play.intField("scrollOffset"));

        Play.pickMenuEntry(3, Play.FIRE);                     // Help: the guide
        assertEquals(2, Play.intField("state"));
        Phone.key(Play.SOFT_LEFT);
        assertEquals(1, Play.intField("state"));

        Play.pickMenuEntry(4, Canvas.KEY_NUM5);               // About: the text page
        assertEquals(3, Play.intField("state"));
        Phone.key(35);                          // #
        assertEquals(1, Play.intField("state"));

        // With an empty record store, FIRE on Records leaves the menu shown and the highlight
        // still on entry 5.
        Play.pickMenuEntry(5, Play.FIRE);                     // Records: nothing to show yet
        assertEquals(1, Play.intField("state"));
        ((DeviceHelper) Phone.screenField("platformHelper")).writeBytes("saberdayAll8", new byte[] {1, 2, 3, 4});
        Phone.key(Play.FIRE);                   // a finished campaign's record: the board
        assertEquals(18, Play.intField("state"));
        Phone.key(Play.FIRE);
        assertEquals(1, Play.intField("state"));

        Play.pickMenuEntry(0, Play.FIRE);                     // New Game
        assertEquals(5, Play.intField("state"));
        assertEquals(0, Play.intField("screenMode"));
        Phone.key(Play.SOFT_RIGHT);                  // pause to the menu
        assertEquals(1, Play.intField("state"));

        Play.pickMenuEntry(1, Play.SOFT_LEFT);                     // Continue resumes the paused game
        Play.waitFor("state", 5, 5000);
        Phone.key(42);                          // *
        assertEquals(1, Play.intField("state"));

        Play.pickMenuEntry(6, Play.FIRE);                     // Exit
        // Polls because the MIDlet is destroyed after the key is handled.
        assertTrue("GameMidlet destroyed", Play.until(() -> MIDletBridge.getCurrentMIDlet() != game, 5000));
    }
}
