package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

/** Small steps through the real GameMidlet, shared by the campaign tests. */
public final class Play {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private Play() {
    }

    /** The int field name of the current screen. */
    public static int intField(String name) {
        return ((Number) Phone.screenField(name)).intValue();
    }

    /** Waits up to ms until the screen's int field name equals value (fails with the last value otherwise), then for the end of that frame. */
    public static void waitFor(String name, int value, long ms) {
        long end = System.currentTimeMillis() + ms;
        int v = intField(name);
        while (v != value && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            v = intField(name);
        }
        assertEquals(name, value, v);
        endOfFrame();
    }

    /** Waits (up to 2 s) until the frame running now has finished, so all it set is in place. */
    public static void endOfFrame() {
        Object t0 = Phone.field(Phone.current(), "lastFrameTime");
        long end = System.currentTimeMillis() + 2000;
        while (t0.equals(Phone.field(Phone.current(), "lastFrameTime")) && System.currentTimeMillis() < end)
            pause(10);
    }

    /** Presses key, then waits for the screen's int field name to become value. */
    public static void keyUntil(int key, String name, int value) {
        Phone.key(key);
        waitFor(name, value, 5000);
    }

    /** Starts GameMidlet and waits for the main menu (state 1). */
    public static void startToMenu() {
        Phone.start("GameMidlet");
        waitFor("state", 1, 20000);
    }

    /** From the main menu (entry 0 highlighted): new game, intro pages, campaign 0 or 1, prologue, map. */
    public static void newGameToMap(int campaign) {
        keyUntil(FIRE, "state", 5);
        waitFor("pendingAction", 0, 5000);
        for (int page = 1; page <= 4; page++)
            keyUntil(FIRE, "stageWidth", page);
        keyUntil(FIRE, "pendingAction", 1);
        Phone.key(campaign == 0 ? LEFT : RIGHT);
        waitFor("stageHeight", campaign, 5000);
        keyUntil(FIRE, "pendingAction", 19);
        waitFor("pendingAction", 2, 30000);
    }

    /** Starts the game and a new campaign, up to the map. */
    public static void startToMap(int campaign) {
        startToMenu();
        newGameToMap(campaign);
    }
    /** Row side (0 player, 1 enemy) of the screen's units, stageCells[side]. */
    public static Object[] row(int side) {
        return (Object[]) ((Object[]) Phone.screenField("stageCells"))[side];
    }

    /** Sets the int field name of o (for setting up a state quickly). */
    public static void set(Object o, String name, int value) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** On the map at a battle site: confirm, enter, skip the dialogue and place every unit; ends in the battle (mode 4). */
    public static void enterBattle() {
        keyUntil(FIRE, "pendingAction", 17);
        Phone.key(RIGHT);
        keyUntil(FIRE, "pendingAction", 3);
        keyUntil(Canvas.KEY_NUM7, "pendingAction", 11);
        Object[] party = row(0);
        for (int i = 0; i < party.length && intField("pendingAction") == 11; i++) {
            if (((Number) Phone.field(party[i], "currentState")).intValue() <= 0)
                continue;
            while (intField("brightness") < i)
                keyUntil(RIGHT, "brightness", intField("brightness") + 1);
            keyUntil(FIRE, "pendingAction", 12);
            Phone.key(FIRE);
            long end = System.currentTimeMillis() + 5000;
            while (intField("pendingAction") == 12 && System.currentTimeMillis() < end)
                pause(30);
        }
        waitFor("pendingAction", 4, 5000);
    }

    /** In a battle: FIRE (select, attack, first target) on each of the player's turns until the battle ends (mode 5 or 20). */
    public static void fightUntilOver() {
        long end = System.currentTimeMillis() + 90000;
        int mode = intField("pendingAction");
        while ((mode == 4 || mode == 13) && System.currentTimeMillis() < end) {
            if (mode == 4 && intField("enemyCount") < 3 && !Boolean.TRUE.equals(Phone.screenField("hasKey"))
                    && !Boolean.TRUE.equals(Phone.screenField("bossDefeated")))
                Phone.key(FIRE);
            pause(150);
            mode = intField("pendingAction");
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
