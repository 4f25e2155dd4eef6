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

    @Test
    public void hiddenGameStopsTheMusicAndCarriesOnThenExitDestroysIt() throws Exception {
        MIDlet game = Play.startToMenu();
        Speaker speaker = new Speaker();
        MainGame.sharedResources = speaker;
        // sound entry off and on again: the menu music starts
        Play.keys(Play.DOWN, 2);
        Play.keys(Play.FIRE, 2);
        assertTrue("menu music", Play.until(() -> speaker.playing == 3, 5000));

        Displayable screen = Phone.current();
        Phone.display().setCurrent(new Form("call"));
        Phone.sync();
        assertEquals("music stopped while hidden", -1, speaker.playing);
        Phone.display().setCurrent(screen);
        int frames = speaker.frames;
        assertTrue("frames go on", Play.until(() -> speaker.frames > frames + 3, 5000));
        assertEquals(1, Play.intField("state"));

        Play.keys(Play.DOWN, 4);
        Phone.key(Play.FIRE);
        assertTrue("MIDlet destroyed", Play.until(() -> MIDletBridge.getCurrentMIDlet() != game, 5000));
    }
}
