import static game.Play.cellAt;
import static game.Play.selectedSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.Phone;
import game.Play;

/**
 * The computer's type-1 unit under 60 hp takes its skill only with two neighbours alive and not yet
 * acted: the neighbours are the units in the slots beside it, not unit 1.
 */
public class ComputerSupportTest {
    @Test
    public void aDeadNeighbourLeavesTheSkillOut() {
        Play.startToMenu();
        Play.storeSave(1, 1, 10000, new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0}, new int[0],
                new int[][] {{1, 99, 1, 30, 4, 7, 7, 105}});
        Play.continueToMap();
        Play.enterBattle();
        Play.awaitPlayer();
        // stage 1: enemy unit 0 (type 1) in slot 1, its neighbours unit 1 in slot 2 and unit 2 in slot 5
        assertEquals(0, cellAt(1, 1));
        assertEquals(1, cellAt(1, 2));
        assertEquals(2, cellAt(1, 5));
        Phone.set(Play.unit(1, 0), "health", 50);
        Phone.set(Play.unit(1, 2), "health", 0);
        Phone.set(Play.unit(1, 2), "fallen", true);

        // the player's unit defends; then enemy unit 0 acts first: one living neighbour, a plain attack
        Play.keyUntil(Play.FIRE, "battleStep", 1);
        Play.keyUntil(Play.DOWN, "actionChoice", 1);
        Phone.key(Play.FIRE);
        assertTrue(Play.until(() -> Play.computerToMove() && Play.intField("battleStep") == 3, 15000));
        Play.endOfFrame();
        assertEquals(0, cellAt(1, selectedSlot()[1]));
        assertEquals("attack, not the skill", 0, Play.intField("actionChoice"));
    }
}
