/*
 * Checks ResourceLoader against a blank phone. It becomes ready after loading even if one path is
 * missing, and its sound switch can be set directly or through applySoundSetting. Volume, play and
 * stop calls must return without throwing when sound is off, a track is missing or an index is out
 * of range.
 */
package game.engine.support.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Phone;

public class ResourceLoaderTest {
    /** Track 0 is the MIDI file /t.mid of the test resources, track 1 is missing. */
    private final ResourceLoader sound = new ResourceLoader();

    @BeforeClass
    public static void startPhone() {
        Phone.start(Phone.Blank.class.getName());
    }

    @Test
    public void readyOnceLoadedEvenWithAMissingTrack() {
        assertFalse(sound.isReady());
        sound.loadSounds(new String[] {"/t", "/missing"});
        assertTrue(sound.isReady());
    }

    @Test
    public void soundSwitch() {
        sound.setSoundOn(false);
        assertFalse(sound.isSoundOn());
        sound.applySoundSetting(true);
        assertTrue(sound.isSoundOn());
    }

    @Test
    public void tracksFailQuietlyWithSoundOffOrNoAudioDevice() {
        sound.loadSounds(new String[] {"/t", "/missing"});
        sound.setMasterVolume(80);
        sound.setVolume(50);
        sound.setSoundOn(false);
        // Plays while sound is off, which the test only requires not to throw.
        sound.playTrack(0, 100, true);
        sound.setSoundOn(true);
        sound.playTrack(0);
        sound.playTrack(1);
        // Index 7 is past the two loaded tracks, and this call must also fail quietly.
        sound.playTrack(7);
        sound.stopAll();
    }
}
