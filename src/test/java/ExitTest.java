import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Phone;
import game.Play;
import game.engine.support.resources.ResourceLoader;

/** The phone hides and shows the game: music stops, play carries on; the menu's Exit destroys the MIDlet. */
public class ExitTest {
    /** Sound for a phone without an audio device: keeps the track playing and counts the frames that ask. */
    static class Speaker extends ResourceLoader {
        volatile int playing = -1;
        volatile int frames;

        public boolean isReady() {
            frames++;
            return true;
        }

        public void playTrack(int track, int startMs, boolean loop) {
            if (isSoundOn())
                playing = track;
        }

        public void stopAll() {
            playing = -1;
        }
    }

    static void waitUntil(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    @Test
    public void hiddenGameStopsTheMusicAndCarriesOnThenExitDestroysIt() throws Exception {
        MIDlet game = Phone.start("GameMidlet");
        Play.waitFor("state", 1, 20000);
        Speaker speaker = new Speaker();
        MainGame.sharedResources = speaker;
        // sound entry off and on again: the menu music starts
        Phone.key(Play.DOWN);
        Phone.key(Play.DOWN);
        Phone.key(Play.FIRE);
        Phone.key(Play.FIRE);
        waitUntil("menu music", () -> speaker.playing == 3);

        Displayable screen = Phone.current();
        Phone.display().setCurrent(new Form("call"));
        Phone.sync();
        assertEquals("music stopped while hidden", -1, speaker.playing);
        Phone.display().setCurrent(screen);
        int frames = speaker.frames;
        waitUntil("frames go on", () -> speaker.frames > frames + 3);
        assertEquals(1, Play.intField("state"));

        for (int i = 0; i < 4; i++)
            Phone.key(Play.DOWN);
        Phone.key(Play.FIRE);
        waitUntil("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
