package game;

import java.util.function.BooleanSupplier;

import game.engine.DeviceHelper;

/** Small steps for the deployment, battle and skill tests (campB). */
public final class Fight {
    private Fight() {
    }

    /** The unit stageCells[side][i] of the current screen. */
    public static Object unit(int side, int i) {
        return Play.row(side)[i];
    }

    /** The int field name of unit stageCells[side][i]. */
    public static int of(int side, int i, String name) {
        return ((Number) Phone.field(unit(side, i), name)).intValue();
    }

    public static boolean flag(int side, int i, String name) {
        return Boolean.TRUE.equals(Phone.field(unit(side, i), name));
    }

    /** The cell index in formation slot of side (frameData[side][slot][1]). */
    public static int cellAt(int side, int slot) {
        return ((int[][][]) Phone.screenField("frameData"))[side][slot][1];
    }

    public static void pause(long ms) {
        Play.pause(ms);
    }

    /** Polls every 20 ms until done holds; false after ms. */
    public static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            Play.pause(20);
        }
        return true;
    }

    /** The player may act: battle mode 4, sub-step 0, player's turn, turn banner over, no action settling. */
    public static boolean playerToMove() {
        return Play.intField("pendingAction") == 4 && Play.intField("enemyCount") == 0 && !Boolean.TRUE.equals(Phone.screenField("hasKey"))
                && !Boolean.TRUE.equals(Phone.screenField("bossDefeated")) && Play.intField("shotCounter") == 0
                && isFinished(Phone.screenField("tileCollision"));
    }

    /** SpriteSheet.isFinished(sprite): the animation has played out. */
    public static boolean isFinished(Object sprite) {
        try {
            return (Boolean) Class.forName("SpriteSheet").getMethod("isFinished", short[].class).invoke(null, sprite);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the records saveGame writes: campaign 0 at stage 1 (a battle site, the base at 0), reach 1,
     * the items owned, and one unit per row of units: {type, hp, level, attack (agCount), caseIndex,
     * counterN, defence (bFlag), mIndex}.
     */
    public static void storeSave(int[] items, int[][] units) {
        DeviceHelper store = DeviceHelper.create(null);
        for (int i = 0; i < 8; i++) {
            short[] s = new short[20];
            s[15] = -1;
            if (i < units.length) {
                int[] u = units[i];
                s[15] = (short) u[0];
                s[14] = (short) u[1];
                s[3] = (short) u[2];
                s[2] = (short) u[3];
                s[4] = (short) u[4];
                s[0] = (short) u[5];
                s[12] = (short) u[6];
                s[8] = (short) u[7];
            }
            store.writeShorts("soldier" + i, s);
        }
        store.writeBytes("money", new byte[] {0, 1, 0, 0, 0, 0});
        byte[] data = new byte[25];
        data[2] = 1; // stage
        data[3] = 0; // campaign
        data[4] = 1; // reach on the map
        for (int item : items)
            data[5 + item] = 1;
        store.writeBytes("gamedata", data);
        store.writeBytes("mapflag", new byte[8]);
        store.writeBytes("gamesave1", new byte[] {1, 0});
        store.writeBytes("gamesavemap", new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /** From the main menu with a stored save: Continue, then on the map at stage 1. */
    public static void continueToMap() {
        Phone.key(Play.DOWN);
        Phone.key(Play.FIRE);
        Play.waitFor("state", 5, 5000);
        Play.waitFor("pendingAction", 2, 5000);
    }
}
