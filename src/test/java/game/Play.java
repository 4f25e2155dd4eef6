package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import game.engine.DeviceHelper;

/** Steps through the real GameMidlet, shared by the menu, campaign and battle tests. */
public final class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Where saveGame stores a unit's values {type, hp, level, attack, skill, critChance, defence, toughness}. */
    private static final int[] UNIT_RECORD = {15, 14, 3, 2, 4, 0, 12, 8};

    private Play() {
    }

    /** The int field name of the current screen. */
    public static int intField(String name) {
        return ((Number) Phone.screenField(name)).intValue();
    }

    /** Whether the boolean field name of the current screen is true. */
    public static boolean screenFlag(String name) {
        return Boolean.TRUE.equals(Phone.screenField(name));
    }

    /** Presses key times times. */
    public static void keys(int key, int times) {
        for (int i = 0; i < times; i++)
            Phone.key(key);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls every 20 ms until done holds; false after ms. */
    public static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            pause(20);
        }
        return true;
    }

    /** Waits up to ms until the screen's int field name equals value (fails with the last value otherwise), then for the end of that frame. */
    public static void waitFor(String name, int value, long ms) {
        until(() -> intField(name) == value, ms);
        assertEquals(name, value, intField(name));
        endOfFrame();
    }

    /** Waits (up to 2 s) until the frame running now has finished, so all it set is in place. */
    public static void endOfFrame() {
        Object t0 = Phone.screenField("lastFrameTime");
        until(() -> !t0.equals(Phone.screenField("lastFrameTime")), 2000);
    }

    /** Presses key, then waits for the screen's int field name to become value. */
    public static void keyUntil(int key, String name, int value) {
        Phone.key(key);
        waitFor(name, value, 5000);
    }

    /** Starts GameMidlet and waits for the main menu (state 1). */
    public static MIDlet startToMenu() {
        MIDlet game = Phone.start("GameMidlet");
        waitFor("state", 1, 20000);
        return game;
    }

    /** On the main menu with its first entry highlighted: DOWN to entry, then key. */
    public static void pickMenuEntry(int entry, int key) {
        assertEquals("menu at its first entry", 0, intField("selected"));
        keys(DOWN, entry);
        Phone.key(key);
    }

    /** From the main menu (entry 0 highlighted): new game, intro pages, campaign 0 or 1, prologue, map. */
    public static void newGameToMap(int campaign) {
        keyUntil(FIRE, "state", 5);
        waitFor("screenMode", 0, 5000);
        for (int page = 1; page <= 4; page++)
            keyUntil(FIRE, "introFrame", page);
        keyUntil(FIRE, "screenMode", 1);
        Phone.key(campaign == 0 ? LEFT : RIGHT);
        waitFor("campaignSide", campaign, 5000);
        keyUntil(FIRE, "screenMode", 19);
        waitFor("screenMode", 2, 30000);
    }

    /** Starts the game and a new campaign, up to the map. */
    public static void startToMap(int campaign) {
        startToMenu();
        newGameToMap(campaign);
    }

    /**
     * Writes the records saveGame writes, in campaign 0: the stage on the map, the stages reached, the
     * money, the map's record (gamesavemap), the items owned, and one unit per row of units, its values in
     * the order of UNIT_RECORD (those left out are 0).
     */
    public static void storeSave(int stage, int reach, int money, byte[] map, int[] items, int[][] units) {
        DeviceHelper store = DeviceHelper.create(null);
        for (int i = 0; i < 8; i++) {
            short[] record = new short[20];
            record[15] = -1; // no unit
            for (int k = 0; i < units.length && k < units[i].length; k++)
                record[UNIT_RECORD[k]] = (short) units[i][k];
            store.writeShorts("soldier" + i, record);
        }
        byte[] digits = new byte[6];
        for (int i = 5; i >= 0; i--, money /= 10)
            digits[i] = (byte) (money % 10);
        store.writeBytes("money", digits);
        byte[] data = new byte[25];
        data[2] = (byte) stage;
        data[4] = (byte) reach;
        for (int item : items)
            data[5 + item] = 1;
        store.writeBytes("gamedata", data);
        store.writeBytes("mapflag", new byte[8]);
        store.writeBytes("gamesave1", new byte[] {1, 0});
        store.writeBytes("gamesavemap", map);
    }

    /** From the main menu with a stored save: Continue, then on the map. */
    public static void continueToMap() {
        pickMenuEntry(1, FIRE);
        waitFor("state", 5, 5000);
        waitFor("screenMode", 2, 5000);
    }

    /** Row side (0 player, 1 enemy) of the screen's units, units[side]. */
    public static Object[] row(int side) {
        return (Object[]) ((Object[]) Phone.screenField("units"))[side];
    }

    /** The unit units[side][i] of the current screen. */
    public static Object unit(int side, int i) {
        return row(side)[i];
    }

    /** The int field name of unit units[side][i]. */
    public static int unitInt(int side, int i, String name) {
        return ((Number) Phone.field(unit(side, i), name)).intValue();
    }

    /** Whether the boolean field name of unit units[side][i] is true. */
    public static boolean unitFlag(int side, int i, String name) {
        return Boolean.TRUE.equals(Phone.field(unit(side, i), name));
    }

    /** The cell index in formation slot of side (formation[side][slot][1]). */
    public static int cellAt(int side, int slot) {
        return ((int[][][]) Phone.screenField("formation"))[side][slot][1];
    }

    /** The formation slots picked now: selectedSlot[0] the acting unit's, selectedSlot[1] the target's. */
    public static int[] selectedSlot() {
        return (int[]) Phone.screenField("selectedSlot");
    }

    /** On the map at a battle site: confirm, enter and skip the dialogue; ends in the deployment (mode 11). */
    public static void toDeployment() {
        keyUntil(FIRE, "screenMode", 17);
        Phone.key(RIGHT);
        keyUntil(FIRE, "screenMode", 3);
        keyUntil(Canvas.KEY_NUM7, "screenMode", 11);
    }

    /** On the map at a battle site: on to the deployment and place every unit; ends in the battle (mode 4). */
    public static void enterBattle() {
        toDeployment();
        for (int i = 0; i < row(0).length && intField("screenMode") == 11; i++) {
            if (unitInt(0, i, "unitType") <= 0)
                continue;
            while (intField("selectedUnit") < i)
                keyUntil(RIGHT, "selectedUnit", intField("selectedUnit") + 1);
            keyUntil(FIRE, "screenMode", 12);
            Phone.key(FIRE);
            until(() -> intField("screenMode") != 12, 5000);
        }
        waitFor("screenMode", 4, 5000);
    }

    /** The player may act: battle mode 4, sub-step 0, player's turn, turn banner over, no action settling. */
    public static boolean playerToMove() {
        return intField("screenMode") == 4 && intField("battleStep") == 0 && !screenFlag("enemyTurn")
                && !screenFlag("attackSettling") && intField("skillResolveMode") == 0
                && isFinished(Phone.screenField("turnBanner"));
    }

    /** It is the computer's turn. */
    public static boolean computerToMove() {
        return screenFlag("enemyTurn");
    }

    /** Waits (up to 30 s) until the player may act. */
    public static void awaitPlayer() {
        assertTrue("player's turn", until(Play::playerToMove, 30000));
    }

    /** SpriteSheet.isFinished(sprite): the animation has played out. */
    public static boolean isFinished(Object sprite) {
        try {
            return (Boolean) Class.forName("SpriteSheet").getMethod("isFinished", short[].class).invoke(null, sprite);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the player's move: FIRE selects the acting unit, FIRE chooses attack; the target cursor shows (battleStep 2). */
    public static void chooseAttack() {
        keyUntil(FIRE, "battleStep", 1);
        keyUntil(FIRE, "battleStep", 2);
    }

    /** On the player's move: the acting unit attacks the target the cursor shows first. */
    public static void attackFirstTarget() {
        chooseAttack();
        keyUntil(FIRE, "battleStep", 3);
    }

    /** In a battle: FIRE (select, attack, first target) on each of the player's turns until the battle ends (mode 5 or 20). */
    public static void fightUntilOver() {
        long end = System.currentTimeMillis() + 90000;
        int mode = intField("screenMode");
        while ((mode == 4 || mode == 13) && System.currentTimeMillis() < end) {
            if (mode == 4 && intField("battleStep") < 3 && !screenFlag("enemyTurn") && !screenFlag("attackSettling"))
                Phone.key(FIRE);
            pause(150);
            mode = intField("screenMode");
        }
    }

    /**
     * On the map at a battle site: enters the battle, leaves every enemy 1 hp and toughness 1 (one hit
     * fells it, a healer cannot keep up) and fights until the victory (mode 5).
     */
    public static void winBattle() {
        enterBattle();
        for (Object enemy : row(1)) {
            Phone.set(enemy, "health", 1);
            Phone.set(enemy, "toughness", 1);
        }
        fightUntilOver();
        assertEquals("victory", 5, intField("screenMode"));
    }
}
