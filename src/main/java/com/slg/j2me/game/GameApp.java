package com.slg.j2me.game;

import ex.Game;
import ex.GameEngine;
import ex.MusicPlayer;
import ex.Page;
import ex.Round;
import ex.bison;
import ex.greenFrog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The pool game as the pack runs it (game 1), and the hub its screens call: which screen is up
 * (the menu or the table), the saved game of each mode, the replay slots and the score table.
 *
 * state: 1 the menu is shown, 2 the table (play). menuState: 0 the title, 1 the menu pages.
 *
 * Slots, each a record store "pool" + slot: 0-4 saved replays, 5-9 best breaks, 12-14 the saved
 * game of sub-mode 0 (career), 1 (classic), 2 (challenge). A replay or saved game holds its name,
 * the game (bison.saveReplay) and the two recordings saveReplay hands on as slots 10
 * ("BestBreak") and 11 ("CurrentReplay", the frame's shots); a best break holds its name and the
 * break's shots. The settings (Game.saveState), the career round and the score table are the
 * store "poolsettings".
 */
public final class GameApp extends GameEngine {

    public static int state = 1;
    public static int menuState = 0;
    /** The table screen. */
    public static bison game;
    /** Table 0 the top earners, table 1 the best breaks (the rows of slots 5-9). */
    public static ScoreTable scoreTable = new ScoreTable();
    /**
     * Both fields hold the same object, so a change made through either is seen through the other.
     */
    public static ScoreTable highScores = scoreTable;

    private static final int SAVED_GAME = 12;
    private static final int LOGO_MS = 2000;
    private static final String SETTINGS = "poolsettings";

    /** The recordings of slots 10 and 11, while a replay or saved game is written or read. */
    private static byte[][] recordings = new byte[2][];
    private static int logoTime;
    /** The music that onPause stopped, or -1. */
    private static int pausedTrack = -1;
    private boolean started;

    /** Shows the background the menu has loaded (the logo) while the game starts. */
    private static final greenFrog logo = new greenFrog() {
        public void renderScene(Graphics g) {
            super.renderScene(g);
            if (Game.instance.backgroundImage != null) {
                g.drawImage(Game.instance.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    };

    // ---- the session ----

    /** Loads the menus (their background is the logo), the table screen and the settings. */
    public void init() {
        MusicPlayer.setTracks(0, new String[] {"/music_0.mid", "/music_1.mid", "/music_2.mid", "/music_3.mid"});
        new Game().loadResources();
        game = new bison();
        // Settings load after loadResources, so the sound icon already exists when loadState
        // updates it.
        loadSettings();
        greenFrog.show(logo);
    }

    public void updateFrame() {
        if (greenFrog.activeScreen == logo) {
            // The counter is never reset. The title screen opens once 2000 ms of frame time have
            // passed on the logo.
            logoTime += frameDelta;
            if (logoTime >= LOGO_MS) {
                // The title image loads before the menu screen is shown.
                Game.instance.showTitleScreen();
                greenFrog.show(Game.instance);
            }
        } else if (state == 2) {
            game.update();
        } else {
            Game.instance.update();
        }
    }

    public void onStart() {
        if (!started) {
            started = true;
            startThread();
        } else {
            // A second onStart, once the thread is running, is treated as a resume.
            onResume();
        }
    }

    public void onStop() {
        saveSettings();
        MusicPlayer.stop();
    }

    public void onPause() {
        // Only the first pause records the track. A second onPause while suspended would otherwise
        // read the player that was already stopped.
        if (!suspended) pausedTrack = MusicPlayer.currentTrack;
        suspended = true;
        MusicPlayer.stop();
    }

    /** Goes on, with the music that onPause stopped. */
    public void onResume() {
        suspended = false;
        // While resetTimer is set, the menu ignores keys and skips painting.
        resetTimer = true;
        greenFrog.refresh();
        // Clearing the track means a resume with no pause before it starts no music.
        if (pausedTrack >= 0) MusicPlayer.playTrack(0, pausedTrack, true);
        pausedTrack = -1;
    }

    public void onDestroy() {
        onStop();
        requestQuit(true);
    }

    // ---- screens ----

    /** 2 shows the table; any other state shows the menu, which loads its images again. */
    public static void setState(int newState) {
        state = newState;
        // Every screen change writes the settings, the career round and the score table to the
        // store.
        saveSettings();
        greenFrog.show(newState == 2 ? (greenFrog) game : Game.instance);
    }

    /** Leaves the table for the menu, on the page it showed. */
    public static void back() {
        setState(1);
    }

    /** Leaves the table for the menu on page. */
    public static void setScreen(Page page) {
        setState(1);
        Game.instance.showScreen(page);
    }

    public static void showScreen(Page page) {
        setScreen(page);
    }

    /** A match of sub-mode subMode is over: its saved game is done with; the menu comes back. */
    public static void showMenu(int subMode) {
        // The saved game is deleted first, so hasSavedGame is false for this sub-mode when the
        // menu comes back.
        newGame(subMode);
        setState(1);
    }

    /** The menu's background and images, released while the table was shown. */
    public static void prepareMenu() {
        Game.instance.reloadMenuImages();
    }

    // ---- the saved game of each mode ----

    public static boolean hasSavedGame(int subMode) {
        byte[][] saved = readStore(SAVED_GAME + subMode);
        // Record 0 is the name and record 1 is the game bytes.
        return saved != null && hasGame(saved[1]);
    }

    public static void continueGame(int subMode) {
        loadReplay(SAVED_GAME + subMode);
    }

    /** Clears the saved game of subMode. */
    public static void newGame(int subMode) {
        try {
            // Deleting a store that does not exist throws, and that is swallowed, so clearing an
            // empty slot does nothing.
            RecordStore.deleteRecordStore("pool" + (SAVED_GAME + subMode));
        } catch (Exception e) {
        }
    }

    /** The player leaves the table: the game in play is kept to be continued. */
    public static void abandonGame() {
        // The old saved game is deleted first. When no game is in play, saveSlot writes nothing
        // and the sub-mode is left without one.
        newGame(Game.subMode);
        saveSlot("", SAVED_GAME + Game.subMode);
    }

    // ---- slots ----

    /**
     * Writes slot: 0 when written, 1 when there is no game in play to keep. Slots 10 and 11 are the
     * recordings of the replay being written.
     */
    public static int saveSlot(String name, int slot) {
        if (slot == 10 || slot == 11) {
            // Slots 10 and 11 never reach a record store. saveReplay fills them here while a
            // replay or saved game is being built, and they live only in memory.
            recordings[slot - 10] = bison.buildRecordingBytes();
            return 0;
        }
        byte[][] parts;
        if (slot >= 5 && slot < 10) {
            parts = new byte[][] {name.getBytes(), bison.buildRecordingBytes()};
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Both recordings start as a single zero byte. If saveReplay hands nothing on, the
            // parts below are still non-null, and writeStore needs each part's length.
            recordings[0] = recordings[1] = new byte[] {0};
            game.saveReplay(new DataOutputStream(bytes));
            parts = new byte[][] {name.getBytes(), bytes.toByteArray(), recordings[0], recordings[1]};
            // Returning before writeStore leaves whatever the slot already held untouched.
            if (!hasGame(parts[1])) {
                return 1;
            }
        }
        return writeStore(slot, parts) ? 0 : 1;
    }

    public static int enterName(String name, int slot) {
        return saveSlot(name, slot);
    }

    public static int saveRecord(String name, int slot) {
        return saveSlot(name, slot);
    }

    /** Reads slot into the table screen; false when the slot holds nothing to play. */
    public static boolean loadReplay(int slot) {
        if (slot == 10 || slot == 11) {
            bison.loadRecordings(new DataInputStream(new ByteArrayInputStream(recordings[slot - 10])));
            return true;
        }
        byte[][] parts = readStore(slot);
        if (parts == null || parts.length < 2) {
            return false;
        }
        if (slot >= 5 && slot < 10) {
            bison.loadRecordings(new DataInputStream(new ByteArrayInputStream(parts[1])));
            return true;
        }
        // The recordings go back into memory before game.loadReplay runs, so any read of slots 10
        // and 11 during that call finds this slot's recordings.
        recordings[0] = parts[2];
        recordings[1] = parts[3];
        game.loadReplay(new DataInputStream(new ByteArrayInputStream(parts[1])));
        // The game is read even when it holds no game in play. False then tells the caller not to
        // show the table.
        return hasGame(parts[1]);
    }

    public static boolean loadRecord(int slot) {
        return loadReplay(slot);
    }

    /** The names of the replay slots 0-4; "EMPTY" for a free one. */
    public static String[] getSaveNames() {
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            byte[][] parts = readStore(i);
            // A null name record also shows as EMPTY. The menu treats any name starting with EMPTY
            // as a free slot.
            names[i] = parts != null && parts[0] != null ? new String(parts[0]) : "EMPTY";
        }
        return names;
    }

    /** Reads a level file's recordings into the table screen. */
    public static void loadResource(String name) {
        InputStream in = GameApp.class.getResourceAsStream(name);
        if (in != null) {
            bison.loadRecordings(new DataInputStream(in));
        }
    }

    // saveReplay writes true first when a game was in play
    private static boolean hasGame(byte[] gameBytes) {
        return gameBytes != null && gameBytes.length > 0 && gameBytes[0] != 0;
    }

    // ---- record stores ----

    private static boolean writeStore(int slot, byte[][] parts) {
        return writeStore("pool" + slot, parts);
    }

    private static boolean writeStore(String name, byte[][] parts) {
        try {
            // Deleting first makes the store hold exactly these parts. A new store numbers its
            // records from 1, and readStore counts on that.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                for (int i = 0; i < parts.length; i++) {
                    store.addRecord(parts[i], 0, parts[i].length);
                }
            } finally {
                // Closing in finally keeps a failed addRecord from leaving the store open.
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The records of slot's store in order (null for an empty record), or null without one. */
    private static byte[][] readStore(int slot) {
        return readStore("pool" + slot);
    }

    private static byte[][] readStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                byte[][] parts = new byte[store.getNumRecords()][];
                for (int i = 0; i < parts.length; i++) {
                    // Stores written by writeStore hold record IDs 1 to n, because every part is
                    // added to a fresh store.
                    parts[i] = store.getRecord(i + 1);
                }
                return parts;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---- settings ----

    private static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // loadSettings reads these three in this order, so the two methods must change
            // together.
            Game.saveState(out);
            out.writeInt(Round.roundIndex);
            scoreTable.write(out);
            writeStore(SETTINGS, new byte[][] {bytes.toByteArray()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadSettings() {
        byte[][] parts = readStore(SETTINGS);
        if (parts == null || parts[0] == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(parts[0]));
            // A read that stops early keeps the fields read so far and leaves the rest as they
            // were.
            Game.loadState(in);
            Round.roundIndex = in.readInt();
            scoreTable.read(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Two tables of five rows, each a score and a name. */
    public static final class ScoreTable {
        private final int[][] scores = new int[2][5];
        /**
         * Names start as empty strings, not null, because writeUTF throws on a null string.
         */
        private final String[][] names = {{"", "", "", "", ""}, {"", "", "", "", ""}};

        public int count(int table) {
            return scores[table].length;
        }

        public int score(int table, int i) {
            return scores[table][i];
        }

        public String name(int table, int i) {
            return names[table][i];
        }

        /**
         * On a tie the first row wins. For example, scores {5, 3, 3, 9, 7} give index 1.
         */
        public int lowestIndex(int table) {
            int lowest = 0;
            for (int i = 1; i < scores[table].length; i++) {
                if (scores[table][i] < scores[table][lowest]) {
                    lowest = i;
                }
            }
            return lowest;
        }

        public int lowestScore(int table) {
            return scores[table][lowestIndex(table)];
        }

        public void setScore(int table, int i, int score) {
            scores[table][i] = score;
        }

        public void setName(int table, int i, String name) {
            names[table][i] = name;
        }

        /**
         * Table 0 is written before table 1, five rows each. Every row is an int followed by a UTF
         * string.
         */
        void write(DataOutputStream out) throws java.io.IOException {
            for (int t = 0; t < scores.length; t++) {
                for (int i = 0; i < scores[t].length; i++) {
                    out.writeInt(scores[t][i]);
                    out.writeUTF(names[t][i]);
                }
            }
        }

        void read(DataInputStream in) throws java.io.IOException {
            for (int t = 0; t < scores.length; t++) {
                for (int i = 0; i < scores[t].length; i++) {
                    scores[t][i] = in.readInt();
                    names[t][i] = in.readUTF();
                }
            }
        }
    }
}
