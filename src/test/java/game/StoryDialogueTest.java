package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The dialogue before stage 1: FIRE shows the next line, key 7 skips; then the enemy is set up for deployment. */
public class StoryDialogueTest {
    @Test
    public void dialogueAdvancesThenSkipsToDeploymentAgainstTheStageFormation() {
        Play.startToMap(0);
        Phone.key(Play.DOWN);
        Play.keyUntil(Play.FIRE, "screenMode", 17);
        Play.keyUntil(Play.FIRE, "screenMode", 3);
        assertEquals(0, Play.intField("dialogLine"));
        Phone.key(Play.FIRE);
        assertEquals(1, Play.intField("dialogLine"));
        Play.keyUntil(Canvas.KEY_NUM7, "screenMode", 11);
        // campaign 0 stage 1: enemy units of types 1, 1 and 2 in slots 1, 2 and 5
        assertEquals(1, Play.unitInt(1, 0, "unitType"));
        assertEquals(1, Play.unitInt(1, 1, "unitType"));
        assertEquals(2, Play.unitInt(1, 2, "unitType"));
        int[][][] slots = (int[][][]) Phone.screenField("formation");
        assertEquals(1, slots[1][5][0]);
        assertEquals(2, slots[1][5][1]);
    }
}
