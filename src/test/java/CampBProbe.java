import org.junit.Test;

import game.Phone;

/** Temporary probe (campB): walks to a battle and prints what it sees. */
public class CampBProbe {
    static int i(String f) {
        return ((Number) Phone.screenField(f)).intValue();
    }

    static boolean waitFor(String f, int v, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (i(f) == v)
                return true;
            Thread.sleep(50);
        }
        System.out.println("TIMEOUT " + f + "=" + v + " is " + i(f) + " pa=" + i("pendingAction") + " state=" + i("state"));
        return false;
    }

    static void dump(String tag) {
        Object[][] cells = (Object[][]) Phone.screenField("stageCells");
        int[][][] fd = (int[][][]) Phone.screenField("frameData");
        StringBuilder sb = new StringBuilder(tag + " pa=" + i("pendingAction") + " ec=" + i("enemyCount") + " hasKey=" + Phone.screenField("hasKey")
                + " pp=" + java.util.Arrays.toString((int[]) Phone.screenField("playerPos")) + "\n");
        for (int s = 0; s < 2; s++) {
            for (int c = 0; c < 8; c++) {
                Object p = cells[s][c];
                sb.append(" [" + s + "," + c + "] type=" + Phone.field(p, "currentState") + " hp=" + Phone.field(p, "charIndex") + " max="
                        + Phone.field(p, "hitPoints") + " slot=" + Phone.field(p, "jumpTicks") + " fin=" + Phone.field(p, "finished") + " acted="
                        + Phone.field(p, "paused") + "\n");
            }
            sb.append(" slots" + s + ":");
            for (int k = 0; k < 8; k++)
                sb.append(" " + fd[s][k][0] + "/" + fd[s][k][1]);
            sb.append("\n");
        }
        System.out.println(sb);
    }

    @Test
    public void probe() throws Exception {
        Phone.start("GameMidlet");
        waitFor("state", 1, 15000);
        Phone.key(-5);
        waitFor("state", 5, 3000);
        Phone.key(55);
        waitFor("pendingAction", 1, 3000);
        Phone.key(-5);
        waitFor("pendingAction", 2, 30000);
        dump("map");
        System.out.println("cameraY=" + i("cameraY") + " difficulty=" + i("difficulty"));
        Phone.key(-2);
        Thread.sleep(300);
        System.out.println("cameraY=" + i("cameraY"));
        Phone.key(-5);
        waitFor("pendingAction", 17, 3000);
        Phone.key(-4);
        Phone.key(-5);
        waitFor("pendingAction", 3, 3000);
        Phone.key(55);
        waitFor("pendingAction", 11, 3000);
        dump("deploy");
        for (int u = 0; u < 8; u++) {
            if (i("pendingAction") != 11)
                break;
            Object[][] cells = (Object[][]) Phone.screenField("stageCells");
            while (((Number) Phone.field(cells[0][i("brightness")], "currentState")).intValue() <= 0
                    || ((Number) Phone.field(cells[0][i("brightness")], "jumpTicks")).intValue() >= 0)
                Phone.key(-4);
            Phone.key(-5);
            waitFor("pendingAction", 12, 3000);
            Phone.key(-2);
            Thread.sleep(200);
            Phone.key(-5);
            long end = System.currentTimeMillis() + 3000;
            while (i("pendingAction") == 12 && System.currentTimeMillis() < end)
                Thread.sleep(50);
        }
        dump("battle");
        Thread.sleep(3000);
        dump("battle+3s");
    }
}
