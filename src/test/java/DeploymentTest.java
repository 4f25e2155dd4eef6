import static game.Play.cellAt;
import static game.Play.selectedSlot;
import static game.Play.unitInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.Phone;
import game.Play;

/** Deployment (modes 11 and 12): each unit is given a slot of the 2x4 formation; then the battle starts with the items' bonuses. */
public class DeploymentTest {
    @Test
    public void everyUnitPlacedStartsTheBattleWithItemBonuses() {
        Play.startToMenu();
        // item 1 owned: +3 itemSkillBonus for every unit; three units of types 4, 5, 1
        Play.storeSave(1, 1, 10000, new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0}, new int[] {1},
                new int[][] {{4, 40, 1, 20, 5, 5, 5, 90}, {5, 60, 1, 30, 4, 7, 7, 105}, {1, 55, 1, 30, 4, 7, 7, 105}});
        Play.continueToMap();
        Play.toDeployment();

        // unit 2 into the back slot 5: it is put in the first free slot, DOWN moves it on
        Play.keyUntil(Play.RIGHT, "selectedUnit", 1);
        Play.keyUntil(Play.RIGHT, "selectedUnit", 2);
        Play.keyUntil(Play.FIRE, "screenMode", 12);
        assertEquals(0, selectedSlot()[0]);
        for (int slot = 1; slot <= 5; slot++)
            Phone.key(Play.DOWN);
        assertEquals(5, selectedSlot()[0]);
        Play.keyUntil(Play.FIRE, "screenMode", 11);
        assertEquals(2, cellAt(0, 5));
        assertEquals(5, unitInt(0, 2, "formationSlot"));

        // unit 0 into slot 0, unit 1 into the next free slot (1): all placed, the battle starts
        Play.keyUntil(Play.LEFT, "selectedUnit", 1);
        Play.keyUntil(Play.LEFT, "selectedUnit", 0);
        Play.keyUntil(Play.FIRE, "screenMode", 12);
        Play.keyUntil(Play.FIRE, "screenMode", 11);
        Play.keyUntil(Play.RIGHT, "selectedUnit", 1);
        Play.keyUntil(Play.FIRE, "screenMode", 12);
        Play.keyUntil(Play.FIRE, "screenMode", 4);

        assertEquals(0, cellAt(0, 0));
        assertEquals(1, cellAt(0, 1));
        assertEquals(2, cellAt(0, 5));
        assertEquals(-1, cellAt(0, 2));
        int[] hp = {40, 60, 55};
        for (int i = 0; i < 3; i++) {
            assertEquals("itemSkillBonus of unit " + i, 3, unitInt(0, i, "itemSkillBonus"));
            assertEquals("heal cap of unit " + i, hp[i], unitInt(0, i, "maxHealth"));
        }
        // the type 5 unit in slot 1 boosts its neighbours: unit 0 (slot 0) as unit 2 (slot 5)
        assertTrue(unitInt(0, 2, "auraSkillBonus") > 0);
        assertEquals(unitInt(0, 2, "auraSkillBonus"), unitInt(0, 0, "auraSkillBonus"));
        assertEquals("player's turn, first unit selected", 0, selectedSlot()[0]);
        assertEquals(Boolean.FALSE, Phone.screenField("enemyTurn"));
    }
}
