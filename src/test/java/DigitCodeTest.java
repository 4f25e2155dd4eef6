import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import game.Phone;
import game.Play;

/** Main menu: typing 1 4 6 8 sets the flag that opens every stage of the map. */
public class DigitCodeTest {
    @Test
    public void digits1468OnTheMenuOpenEveryStage() {
        Play.startToMenu();
        // a wrong digit starts the sequence afresh
        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM4, Canvas.KEY_NUM6};
        for (int k : keys)
            Phone.key(k);
        assertEquals(false, Phone.screenField("cheatMode"));
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(true, Phone.screenField("cheatMode"));

        // 8 also moved the highlight down: back up to the new game entry
        Phone.key(Play.UP);
        Play.newGameToMap(0);
        assertEquals("the flag's starting money", 666666, Play.intField("money"));
        // stages 0..8 along the route; 4 is skipped
        Play.keys(Play.DOWN, 7);
        assertEquals(8, Play.intField("stage"));
    }
}
