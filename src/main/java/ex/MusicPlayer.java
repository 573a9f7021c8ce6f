/*
 * Plays one music track at a time; methods that take a type ignore any value but 0. setTracks
 * supplies the file list, playTrack loads a file through loadTrack or rewinds the track already
 * loaded, and stop closes the player. update, reached from GameEngine.tick on each frame that runs
 * its pipeline, applies a changed savedVolume and any deferred stop or play stored in
 * pendingTrack.
 */
package ex;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {

    public static Player player;
    public static int defaultVolume = 100;
    private static MusicPlayer instance = null;

    public static boolean enabled = true;
    public static int volume = defaultVolume;
    public static int currentTrack = -1;

    // mime types by file extension
    private static final String[][] MIME_TYPES = {
        {".amr",  "audio/amr"},
        {".mid",  "audio/midi"}
    };

    private static String[] trackFiles;

    // deferred request state
    private static int pendingTrack = -2;  // -2 = no pending action, -1 = stop, >=0 = play

    // requested volume, applied in update()
    public static int savedVolume = volume;

    // loop flag for a deferred play request
    public static boolean loopForever;

    public static void setTracks(int type, String[] files) {
        if (type != 0) return;
        trackFiles = files;
        if (instance == null) instance = new MusicPlayer();
        currentTrack = -1;
    }

    // playback control

    private static boolean loadTrack(int sound) {
        // close previous player
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException ex) {
            } catch (Exception ex) {
            }
        }

        InputStream in = null;
        try {
            String mime = null;
            for (int i = 0; i < MIME_TYPES.length; i++) {
                // The MIME type comes from the file's ending; with no matching ending, or no such
                // resource, false is returned with the old player already closed.
                if (trackFiles[sound].endsWith(MIME_TYPES[i][0])) {
                    mime = MIME_TYPES[i][1];
                }
            }
            if (mime == null) return false;

            in = GameEngine.instance.getClass().getResourceAsStream(trackFiles[sound]);
            if (in == null) return false;

            player = Manager.createPlayer(in, mime);
            if (player != null) {
                player.realize();
                player.prefetch();
            }
        } catch (MediaException ex) {
            // A failure while creating or prefetching the player is swallowed after the stream is
            // closed, and the track is still recorded and true returned.
            try { in.close(); } catch (Exception closeError) { }
        } catch (IOException ex) {
            try { in.close(); } catch (Exception closeError) { }
        } catch (Exception ex) {
            try { in.close(); } catch (Exception closeError) { }
        }
        currentTrack = sound;

        return true;
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (MediaException ex) {
            } catch (Exception ex) {
            }
        }
        // Resetting currentTrack makes the next playTrack reload the file even for the same index.
        currentTrack = -1;

        GameEngine.collectGarbage();
    }

    public static void playTrack(int type, int sound, boolean cache) {
        if (!enabled || type != 0) return;
        try {
            // only reload if different sound is being played.
            if (sound != currentTrack) {
                // The track already loaded is stopped and rewound to its start instead of being
                // loaded again.
                if (!loadTrack(sound)) return;
            } else {
                player.stop();
                player.setMediaTime(0);
            }
            // cache true gives a loop count of -1, which loops without end; false plays once.
            player.setLoopCount(cache ? -1 : 1);
            player.start();
        } catch (MediaException ex) {
        } catch (Exception ex) {
        }
    }

    public static void stopForChannel(int type) {
        if (type != 0) return;
        stop();
    }

    public static void setVolume(int type, int level) {
        if (type != 0) return;
        volume = level;
        savedVolume = level;
        defaultVolume = level;
    }

    public static void setEnabled(boolean yes) {
        enabled = yes;
        // Disabling stops the music at once; enabling again starts nothing until the next
        // playTrack.
        if (!enabled) stopForChannel(0);
    }

    public final void playerUpdate(Player p, String s, Object obj) { }

    /**
     * A pendingTrack of -1 stops the music and any value of 0 or more plays that track with
     * loopForever; both set it back to -2, so each request runs once.
     */
    public static void update() {
        // apply a requested volume change
        if (savedVolume != volume) {
            setVolume(0, savedVolume);
        }
        // deferred stop/play
        if (pendingTrack == -1) {
            stopForChannel(0);
            pendingTrack = -2;
        } else if (pendingTrack != -2) {
            playTrack(0, pendingTrack, loopForever);
            pendingTrack = -2;
        }
    }
}
