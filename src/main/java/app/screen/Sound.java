/*
 * Keeps one shared MMAPI player and closes the current one before building the next, so at most
 * one sound plays at once. A sound that fails to build or start leaves no player behind.
 */
package app.screen;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one sound at a time through MMAPI. */
public final class Sound {

    private static Sound instance;
    private Player player;

    public static Sound get() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    public void play(byte[] sound, boolean loop) {
        stop();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(sound), "audio/midi");
            // A loop count of -1 repeats the MIDI until stop is called, and 1 plays it once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            player = null; // the placeholder sound is blank
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
