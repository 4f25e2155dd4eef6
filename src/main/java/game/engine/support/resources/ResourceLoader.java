package game.engine.support.resources;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound manager: one MIDI player per track, track i read from the resource of the i-th name
 * given to loadSounds plus ".mid". Where the phone cannot play, a track fails quietly and the game
 * goes on without it.
 */
public class ResourceLoader {
    private Player[] players = new Player[0];
    private boolean ready = false;
    private boolean soundOn = true;
    private int masterVolume = 100;
    private int volume = 100;

    /**
     * Creates and prefetches a player for each track; after it the manager is ready.
     */
    public void loadSounds(String[] names) {
        players = new Player[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                players[i] = Manager.createPlayer(getClass().getResourceAsStream(names[i] + game.ui.GameLoopCanvas.MIDI_EXTENSION), "audio/midi");
                players[i].realize();
                players[i].prefetch();
            } catch (Throwable e) {
                players[i] = null;
            }
        }
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The volume that level 100 of setVolume stands for.
     */
    public void setMasterVolume(int level) {
        masterVolume = level;
        setVolume(volume);
    }

    /**
     * Sets the volume of every track, from 0 to 100 of the master volume.
     */
    public void setVolume(int level) {
        volume = level;
        for (int i = 0; i < players.length; i++) {
            try {
                ((VolumeControl) players[i].getControl("VolumeControl")).setLevel(volume * masterVolume / 100);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Whether music is to be played at all: the stored switch at start-up.
     */
    public void applySoundSetting(boolean on) {
        setSoundOn(on);
    }

    /**
     * Switching sound off stops what is playing.
     */
    public void setSoundOn(boolean on) {
        soundOn = on;
        if (!on)
            stopAll();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Plays track once from its start.
     */
    public void playTrack(int track) {
        playTrack(track, 0, false);
    }

    /**
     * Plays track from startMs milliseconds on, over and over where loop is set; nothing while
     * sound is off.
     */
    public void playTrack(int track, int startMs, boolean loop) {
        if (!soundOn || track < 0 || track >= players.length || players[track] == null)
            return;
        try {
            players[track].setLoopCount(loop ? -1 : 1);
            players[track].setMediaTime(startMs * 1000L);
            players[track].start();
        } catch (Throwable e) {
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null)
                    players[i].stop();
            } catch (Throwable e) {
            }
        }
    }
}
