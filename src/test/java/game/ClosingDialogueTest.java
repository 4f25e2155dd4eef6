/*
 * Opens every stage from the menu, then wins stage 5 of campaign 0 and checks that the closing
 * dialogue leads back to the map with stage 5 saved as won.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import game.engine.DeviceHelper;

/** Campaign 0, stage 5 won: the closing dialogue (mode 18) runs to its end, then the map, saved. */
public class ClosingDialogueTest {
    @Test
    public void closingDialogueEndsOnTheSavedMap() {
        Play.startToMenu();
        for (int k : new int[] {Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM8})
            Phone.key(k); // every stage open
        // UP keeps the highlight on entry 0, which newGameToMap expects.
        Phone.key(Play.UP);
        Play.newGameToMap(0);
        Play.keys(Play.DOWN, 4);
        assertEquals(5, Play.intField("stage"));
        Play.winBattle();
        Play.waitFor("screenMode", 6, 8000);
        Play.keyUntil(Play.FIRE, "screenMode", 18);
        assertEquals(0, Play.intField("dialogLine"));
        Play.keyUntil(Play.FIRE, "screenMode", 2);
        // Stage 5's byte in gamesavemap, just as WinTest checks byte 1 for stage 1.
        assertEquals("saved with stage 5 won", 1, DeviceHelper.readBytes("gamesavemap")[5]);
    }
}
