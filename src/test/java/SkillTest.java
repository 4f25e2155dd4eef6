import static game.Play.cellAt;
import static game.Play.selectedSlot;
import static game.Play.unitInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.Phone;
import game.Play;

/**
 * Skills: a healer's attack that rolls a special becomes its offensive skill (mode 13) and deals its
 * damage; later its skill heals a hurt ally (mode 13) up to the ally's hit points at the battle's
 * start; the battle goes on after each.
 */
public class SkillTest {
    @Test
    public void offensiveSkillDealsDamageAndHealingSkillHealsAnAlly() {
        Play.startToMenu();
        // a healer (type 2) whose special roll always succeeds (critChance 0: no plain hit; skill 50),
        // and a fighter (type 1)
        Play.storeSave(1, 1, 10000, new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0}, new int[0],
                new int[][] {{2, 100, 1, 15, 50, 0, 5, 70}, {1, 99, 1, 30, 4, 7, 7, 105}});
        Play.continueToMap();
        Play.enterBattle();

        // the healer attacks the first enemy: the special roll turns it into its offensive skill
        Play.awaitPlayer();
        assertEquals(0, selectedSlot()[0]);
        Play.chooseAttack();
        int target = cellAt(1, selectedSlot()[1]);
        int hp = unitInt(1, target, "health");
        Play.keyUntil(Play.FIRE, "screenMode", 13);
        assertEquals("offensive skill", 3, Play.intField("skillKind"));
        assertTrue("skill damage dealt", Play.until(() -> Play.intField("damageDealt") > 0, 10000));
        int damage = Play.intField("damageDealt");
        assertEquals(Math.max(0, hp - damage), unitInt(1, target, "health"));
        Play.waitFor("screenMode", 4, 10000);

        // the fighter attacks; the computer's turn hurts the fighter (the weakest unit)
        Play.awaitPlayer();
        assertEquals(1, selectedSlot()[0]);
        Play.attackFirstTarget();
        assertTrue("computer's turn", Play.until(Play::computerToMove, 10000));
        Play.awaitPlayer();
        int ally = 1;
        int allyHp = unitInt(0, ally, "health");
        int cap = unitInt(0, ally, "maxHealth");
        assertEquals(99, cap);
        assertTrue("ally hurt: " + allyHp, allyHp > 0 && allyHp < cap);

        // the healer's skill on the fighter
        assertEquals(0, selectedSlot()[0]);
        Play.keyUntil(Play.FIRE, "battleStep", 1);
        Play.keyUntil(Play.DOWN, "actionChoice", 1);
        Play.keyUntil(Play.DOWN, "actionChoice", 2);
        Phone.key(Play.FIRE);
        Play.waitFor("screenMode", 13, 5000);
        assertEquals("support skill", 1, Play.intField("skillKind"));
        assertTrue(Play.until(() -> Play.isFinished(Phone.screenField("turnBanner")), 5000));
        while (cellAt(0, selectedSlot()[1]) != ally)
            Phone.key(Play.DOWN);
        Play.keyUntil(Play.FIRE, "battleStep", 1);
        assertTrue("heal computed", Play.until(() -> Play.intField("damageDealt") > 0, 10000));
        int heal = Play.intField("damageDealt");
        assertTrue("healed", Play.until(() -> unitInt(0, ally, "health") > allyHp, 10000));
        assertEquals("healed, up to the cap", Math.min(cap, allyHp + heal), unitInt(0, ally, "health"));
        Play.waitFor("screenMode", 4, 10000);
    }
}
