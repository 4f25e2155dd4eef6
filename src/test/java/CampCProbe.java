import org.junit.Test;

import game.Phone;
import game.Play;

public class CampCProbe {
    static String dump() {
        StringBuilder b = new StringBuilder();
        for (String f : new String[] {"pendingAction", "enemyCount", "bossHealth", "musicChannel", "gameSpeed", "shotCounter", "goalX"})
            b.append(f).append('=').append(Play.intField(f)).append(' ');
        for (String f : new String[] {"hasKey", "bossDefeated", "isDead", "isBossStage", "isSpawning"})
            b.append(f).append('=').append(Phone.screenField(f)).append(' ');
        b.append("pos=").append(java.util.Arrays.toString((int[]) Phone.screenField("playerPos")));
        Object tc = Phone.screenField("tileCollision");
        b.append(" banner=").append(tc instanceof short[] ? java.util.Arrays.toString((short[]) tc) : String.valueOf(tc));
        for (int s = 0; s < 2; s++) {
            b.append("\n  side" + s + ":");
            for (Object c : Play.row(s))
                b.append(" [t" + Phone.field(c, "currentState") + " hp" + Phone.field(c, "charIndex") + " sl" + Phone.field(c, "jumpTicks")
                    + (Boolean.TRUE.equals(Phone.field(c, "finished")) ? " dead" : "") + (Boolean.TRUE.equals(Phone.field(c, "paused")) ? " acted" : "") + "]");
        }
        return b.toString();
    }

    @Test
    public void probe() throws Exception {
        Play.startToMap(0);
        Play.keyUntil(Play.DOWN, "cameraY", 1);
        Play.enterBattle();
        System.out.println("PROBE start " + dump());
        for (Object e : Play.row(1)) Play.set(e, "charIndex", 1);
        for (int k = 0; k < 40 && Play.intField("pendingAction") == 4; k++) {
            Phone.key(Play.FIRE);
            Thread.sleep(400);
            System.out.println("PROBE " + k + " " + dump());
        }
    }
}
