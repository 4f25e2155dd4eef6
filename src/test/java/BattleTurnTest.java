import static game.Play.cellAt;
import static game.Play.selectedSlot;
import static game.Play.unitFlag;
import static game.Play.unitInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import game.Phone;
import game.Play;

/**
 * Battle turns: a unit attacks a chosen enemy (the damage comes off its hit points) or defends; then
 * the computer plays its units and hands the turn back; a dead unit takes no further part.
 */
public class BattleTurnTest {
    static void awaitSettled() {
        assertTrue("action settled", Play.until(() -> Play.screenFlag("attackSettling"), 10000));
    }

    /** The enemy cells that act until the turn comes back to the player. */
    static Set<Integer> computerTurn() {
        Set<Integer> actors = new HashSet<>();
        Play.until(() -> {
            if (!Play.computerToMove())
                return true;
            int mode = Play.intField("screenMode");
            if ((mode == 4 || mode == 13) && Play.intField("battleStep") == 3)
                actors.add(cellAt(1, selectedSlot()[1]));
            return false;
        }, 30000);
        return actors;
    }

    static int hpSum(int side) {
        int sum = 0;
        for (int i = 0; i < 8; i++)
            if (unitInt(side, i, "unitType") > 0)
                sum += unitInt(side, i, "health");
        return sum;
    }

    @Test
    public void attackDefendThenTheComputerPlaysItsTurn() {
        Play.startToMap(0);
        Phone.key(Play.DOWN);
        Play.enterBattle();

        // unit in slot 0 attacks the enemy in slot 2 (the second one: DOWN from the first)
        Play.awaitPlayer();
        assertEquals(0, selectedSlot()[0]);
        Play.chooseAttack();
        assertEquals(1, selectedSlot()[1]);
        Phone.key(Play.DOWN);
        assertEquals(2, selectedSlot()[1]);
        int target = cellAt(1, 2);
        int hp = unitInt(1, target, "health");
        Play.keyUntil(Play.FIRE, "battleStep", 3);
        awaitSettled();
        int damage = Play.intField("damageDealt");
        assertTrue("damage " + damage, damage > 0);
        assertEquals(Math.max(0, hp - damage), unitInt(1, target, "health"));
        assertTrue("attacker has acted", unitFlag(0, cellAt(0, 0), "hasActed"));

        // the next unit (slot 1) defends
        Play.awaitPlayer();
        assertEquals(1, selectedSlot()[0]);
        Play.keyUntil(Play.FIRE, "battleStep", 1);
        Play.keyUntil(Play.DOWN, "actionChoice", 1);
        Play.keyUntil(Play.FIRE, "battleStep", 3);
        awaitSettled();
        assertEquals("guard set", 1, ((int[]) Phone.field(Play.unit(0, cellAt(0, 1)), "statusEffects"))[2]);

        // the last unit attacks the first enemy; then the computer's turn
        Play.awaitPlayer();
        assertEquals(2, selectedSlot()[0]);
        Play.attackFirstTarget();
        assertTrue("computer's turn", Play.until(Play::computerToMove, 10000));
        int playerHp = hpSum(0);
        Set<Integer> actors = computerTurn();
        assertEquals(Boolean.FALSE, Phone.screenField("enemyTurn"));
        assertEquals("one round played", 1, Play.intField("roundCount"));
        Set<Integer> alive = new HashSet<>();
        for (int slot = 0; slot < 8; slot++)
            if (cellAt(1, slot) >= 0 && !unitFlag(1, cellAt(1, slot), "fallen"))
                alive.add(cellAt(1, slot));
        assertEquals("every living enemy acted", alive, actors);
        assertTrue("the computer's moves hurt the player", hpSum(0) < playerHp);

        // fight on (attack the first enemy, left 1 hp so that the battle is not lost first) until an enemy
        // dies; from then on it is neither a target nor an actor
        Phone.set(Play.unit(1, cellAt(1, 1)), "health", 1);
        int dead = -1;
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end && Play.intField("screenMode") == 4) {
            Play.awaitPlayer();
            for (int i = 0; i < 3; i++)
                if (unitInt(1, i, "health") == 0)
                    dead = i;
            if (dead >= 0)
                break;
            Play.attackFirstTarget();
            if (Play.until(Play::computerToMove, 3000))
                computerTurn();
        }
        assertTrue("an enemy died", dead >= 0);
        assertTrue(unitFlag(1, dead, "fallen"));
        Play.chooseAttack();
        for (int i = 0; i < 8; i++) {
            assertTrue("dead enemy not a target", cellAt(1, selectedSlot()[1]) != dead);
            Phone.key(Play.DOWN);
        }
        while (Play.intField("screenMode") == 4 && !Play.computerToMove()) {
            Play.keyUntil(Play.FIRE, "battleStep", 3);
            if (Play.until(() -> Play.computerToMove() || Play.playerToMove(), 10000) && !Play.computerToMove())
                Play.chooseAttack();
        }
        if (Play.computerToMove())
            assertFalse("dead enemy does not act", computerTurn().contains(dead));
    }
}
