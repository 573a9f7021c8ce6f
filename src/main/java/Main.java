/*
 * Runs a fixed-rate game loop on its own thread and acts as the shared static hub for game-wide
 * state. Other threads request screen actions through queueAction. The loop thread runs the
 * matching init step in processActions, then calls that action's update each frame along with
 * rendering and repaint. The same class loads localized strings into one labels array, split into
 * three parts, from a single resource. It also stores three small save records in the record
 * store, each a big-endian byte layout built in saveBuffer.
 */
import com.game.GameMidlet;
import com.game.GameSession;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static fields hold all loop, pause and save state, so the one running instance mainly supplies
 * the thread body and the session callbacks.
 */
public class Main extends GameSession implements Runnable {
  public static final String gameName = "PhilTaylorPD_08";
  public static int frameCount;
  public static int frameSkip;
  public static int tickCount;
  public static long now;
  public static long lastFrameTime;
  public static long markTime;
  public static final byte FRAME_RATE_LOW = 20;
  public static final byte FRAME_RATE_MEDIUM = 20;
  public static final byte FRAME_RATE_NORMAL = 20;
  public static final byte FRAME_RATE_HIGH = 30;
  public static int frameRate = 20;
  /**
   * Integer division gives 50 ms at 20 fps and 33 ms at 30 fps; setFrameRate recomputes it.
   */
  public static int frameMillis = 1000 / Main.frameRate;
  public static final int STALL_LIMIT = 1500;
  public static long elapsed;
  public static int tempValue;
  public static int tempIndex;
  public static int tempCount;
  public static Display display;
  public static boolean autoPauseEnabled = false;
  public static boolean paused;
  public static boolean pauseRequested;
  public static boolean resumeRequested;
  public static boolean interrupted;
  public static boolean started;
  public static boolean visible;
  public static boolean quit = false;
  public static boolean ready = false;
  public static int loadedTextSet = 0;
  public static String[] resourcePaths = { "/lng" };
  /**
   * The labels array is split into three parts of these sizes, and rowOffsets holds their running
   * start indices: 0, 107 and 107+183=290, for 459 rows in all.
   */
  public static final int[] partSizes = new int[] { 107, 183, 169 };
  public static final int totalRows = Main.partSizes[0] + Main.partSizes[1] + Main.partSizes[2];
  public static final int[] rowOffsets = new int[] { 0, 107, 290 };
  public static byte currentScreen = -1;
  public static String[] labels = new String[Main.totalRows];
  public static Main instance;
  /**
   * Holds up to four actions queued between drains by processActions; pendingCount is the fill
   * level, and both are guarded by actionLock.
   */
  public static int[] pendingActions = new int[4];
  public static int currentAction;
  public static int previousAction;
  public static byte pendingCount = 0;
  /**
   * Set only after every queued init has run; run() skips update calls until it is true, so an
   * update never runs before its init.
   */
  public static boolean actionDone;
  public static Object actionLock = new Object();
  public static boolean pausedByUser;
  /**
   * The sum follows the GAM layout written by saveData(0), with one term per field in order; the
   * trailing 10 + 8 + 13 + 8 + 1 covers the achievements, the 8-byte name slot, the menu flags,
   * the timestamp and the name-length byte.
   */
  public static final int SAVE_SIZE = GameState.HEADER_SIZE + 4 + 4 + 2 + 2 + 2 + 1 + 1 + 1 + GameState.levelCount
      + GameState.levelCount * 2 + 10 + 8 + 13 + 8 + 1;
  public static byte[] saveBuffer = new byte[Main.SAVE_SIZE];
  private static RecordStore recordStore = null;
  public static String dartSoundSetting;
  public static boolean dartSoundOn = false;
  public static boolean moreGamesEnabled = false;
  public static boolean urlDownloadsEnabled = false;
  public static boolean scoresEnabled = false;
  public static String moreGamesUrl;
  public static String downloadsUrl;
  public static String scoresUrl;

  protected void abstractHook() {
    throw new AbstractMethodError();
  }

  public Main() {
    System.gc();
    instance = this;
    paused = false;
    pauseRequested = false;
    frameCount = 0;
    started = false;
    quit = false;
    System.gc();

    // The downloads and more-games options turn on only when their property holds more than one
    // character.
    downloadsUrl = GameMidlet.instance.getGameProperty("URL-Downloads", 2);
    if (downloadsUrl != null && downloadsUrl.length() > 1) {
      urlDownloadsEnabled = true;
    }

    moreGamesUrl = GameMidlet.instance.getGameProperty("URL-MoreGames", 2);
    if (moreGamesUrl != null && moreGamesUrl.length() > 1) {
      moreGamesEnabled = true;
    }

    // Scores turn on only for the exact value "true"; when the property is absent, scoresEnabled
    // keeps whatever value it already had.
    scoresUrl = GameMidlet.instance.getGameProperty("URL-Scores", 2);

    if (scoresUrl != null) {
      if (scoresUrl.equals("true")) {
        scoresEnabled = true;
      } else {
        scoresEnabled = false;
      }
    }

    // Check if dart sound is disabled
    dartSoundOn = true;
    // Dart sound stays on unless the property is exactly "false".
    dartSoundSetting = GameMidlet.instance.getGameProperty("Switch-DartSound", 2);
    if (dartSoundSetting != null && dartSoundSetting.equals("false")) {
      dartSoundOn = false;
    }

    new GameCanvas();
  }

  /**
   * The first call shows the canvas, queues action 1 and starts the loop thread. Later calls only
   * request a resume, so a second loop thread is never started.
   */
  public void startGame() {
    System.gc();

    visible = true;
    if (!started) {
      started = true;
      display = GameMidlet.instance.getDisplay();
      GameMidlet.instance.showDisplayable(GameCanvas.canvas);
      System.gc();

      queueAction(1, 0, false, false, 0);

      new Thread(this).start();
      return;
    }
    resumeGame();
  }

  public void onPause() {
    pauseGame();
  }

  public void onFocusChanged(boolean focused) {
  }

  /**
   * Only the SYS record (mode 2) is saved here, and any exception is swallowed, which leaves quit
   * unset and the loop running.
   */
  public final void shutdown() {
    try {
      saveData(2);
      Renderer.stop();
      onFocusChanged(true);
      cleanup();
      quit = true;
      instance = null;
    } catch (Exception e) {
    }
  }

  public static void setFrameRate(int rate) {
    frameRate = rate;
    frameMillis = 1000 / frameRate;
  }

  /**
   * Runs on the loop thread while holding actionLock, so queueAction cannot add an entry halfway
   * through a drain; each queued action's init runs in the order it was queued.
   */
  public static void processActions() {
    synchronized (actionLock) {
      if (pendingCount > 0) {
        for (int i = 0; i < pendingCount; i++) {
          currentAction = pendingActions[i];
          switch (currentAction) {
            case 1:
              MenuState.init();
              break;
            case 2:
              GameState.init();
              break;
            case 3:
              DartState.init();
              break;
          }
        }
        pendingCount = 0;
        actionDone = true;
      }
    }
  }

  /**
   * Only currentAction is used; level, dirty, continuous and stake are ignored. previousAction
   * remembers the last action 1 or 2, so leaving for action 3 still records the screen it came
   * from.
   */
  public static void queueAction(int action, int level, boolean dirty, boolean continuous, int stake) {
    if (currentAction == 1 || currentAction == 2)
      previousAction = currentAction;
    currentAction = action;

    synchronized (actionLock) {
      actionDone = false;
      pendingActions[pendingCount] = currentAction;
      pendingCount++;
    }
  }

  public void run() {

    frameSkip = 1;
    lastFrameTime = System.currentTimeMillis();
    Renderer.start();

    try {
      while (!quit) {
        // Pause and resume requests are applied here, on the loop thread, so flags set from other
        // threads take effect at a frame boundary.
        if (pauseRequested) {
          paused = true;
          pauseRequested = false;
        }

        if (resumeRequested) {
          paused = false;
          resumeRequested = false;
        }

        processActions();

        if (!paused) {
          if (currentAction > 0 && actionDone) {
            try {
              switch (currentAction) {
                case 1:
                  MenuState.update();
                  break;
                case 2:
                  GameState.update();
                  break;
                case 3:
                  DartState.update();
                  break;
              }
            } catch (Exception e) {
            }
          }

          Renderer.update();
          frameCount++;

          GameCanvas.canvas.repaint();
          GameCanvas.canvas.serviceRepaints();
        }

        now = System.currentTimeMillis();

        // a frame that stalled too long pauses the game
        if (now - lastFrameTime > STALL_LIMIT && autoPauseEnabled) {
          frameSkip = 1;
          pauseGame();
        }
        // frameSkip counts whole frame periods that have passed. At 50 ms per frame, a 120 ms gap
        // gives 2, and lastFrameTime then moves ahead 100 ms. A 30 ms gap gives 0, so the loop
        // yields until 50 ms have passed and advances by a single frame.
        frameSkip = (int) ((now - lastFrameTime) / frameMillis);

        if (frameSkip <= 0) {
          frameSkip = 1;
          while ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameMillis) {
            Thread.yield();
          }
        }
        try {
          Thread.sleep(5);
        } catch (InterruptedException e) {
        }
        // Advancing by whole periods, rather than setting lastFrameTime to now, carries the
        // leftover time into the next frame so the average rate holds.
        lastFrameTime += frameSkip * frameMillis;
      }
    } catch (Exception e) {
    }

    // Reached when quit ends the loop or an exception escapes it.
    instance = null;
  }

  public static void resetTimer() {
    lastFrameTime = System.currentTimeMillis();
  }

  /**
   * The pause takes effect only when the loop next checks pauseRequested. When the running action
   * is 3 and DartState.phase is 3, the phase is first set back to 2.
   */
  public static void pauseGame() {
    pausedByUser = true;
    pauseRequested = true;
    interrupted = true;
    if (currentAction > 0 && actionDone && currentAction == 3 && DartState.phase == 3) {
      DartState.setPhase(2);
    }

    Renderer.stop();
  }

  /**
   * For action 1 or 3, MenuState.timer is reset to zero when the resume is requested.
   */
  public static void resumeGame() {
    pausedByUser = false;
    resumeRequested = true;
    if (currentAction > 0 && actionDone) {
      if (currentAction == 1) {
        MenuState.timer = 0;
        return;
      }
      if (currentAction == 3) {
        MenuState.timer = 0;
      }
    }
  }

  /**
   * Big-endian: buf[i] is the most significant byte. Masking with 0xff stops sign extension, and
   * since the shifted bytes share no bits, + gives the same result as |.
   */
  public static long readLong(byte[] buf, int i) {
    return ((long) (buf[i] & 0xff) << 56) +
        ((long) (buf[i + 1] & 0xff) << 48) +
        ((long) (buf[i + 2] & 0xff) << 40) +
        ((long) (buf[i + 3] & 0xff) << 32) +
        ((long) (buf[i + 4] & 0xff) << 24) +
        ((long) (buf[i + 5] & 0xff) << 16) +
        ((long) (buf[i + 6] & 0xff) << 8) +
        (buf[i + 7] & 0xff);
  }

  public static int readInt(byte[] data, int offset) {
    return ((data[offset] & 0xff) << 24) +
        ((data[offset + 1] & 0xff) << 16) +
        ((data[offset + 2] & 0xff) << 8) +
        (data[offset + 3] & 0xff);
  }

  /**
   * Example: bytes 0x01 and 0x02 give 258. The cast keeps 0xFF,0xFF as -1.
   */
  public static short readShort(byte[] data, int offset) {
    return (short) (((data[offset] & 0xff) << 8) | ((data[offset + 1] & 0xff) << 0));
  }

  /**
   * Each writer stores big-endian bytes and returns the byte count, so callers can advance with
   * pos += write...(...).
   */
  public static int writeLong(long value, byte[] buf, int offset) {
    buf[offset++] = (byte) ((value >> 56) & 0xff);
    buf[offset++] = (byte) ((value >> 48) & 0xff);
    buf[offset++] = (byte) ((value >> 40) & 0xff);
    buf[offset++] = (byte) ((value >> 32) & 0xff);
    buf[offset++] = (byte) ((value >> 24) & 0xff);
    buf[offset++] = (byte) ((value >> 16) & 0xff);
    buf[offset++] = (byte) ((value >> 8) & 0xff);
    buf[offset] = (byte) (value & 0xff);
    return 8;
  }

  public static int writeInt(int value, byte[] buf, int offset) {
    buf[offset++] = (byte) ((value >> 24) & 0xff);
    buf[offset++] = (byte) ((value >> 16) & 0xff);
    buf[offset++] = (byte) ((value >> 8) & 0xff);
    buf[offset] = (byte) (value & 0xff);
    return 4;
  }

  public static int writeShort(short value, byte[] buf, int offset) {
    buf[offset++] = (byte) ((value >> 8) & 0xff);
    buf[offset] = (byte) (value & 0xff);
    return 2;
  }

  /**
   * The store is opened with create set to true, so a missing store is created and then deleted. A
   * RecordStoreException still returns true, so writeSave goes on to write; only other exceptions
   * return false.
   */
  public static boolean deleteSave(String name) {
    recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(name, true);
      if (recordStore != null) {
        recordStore.closeRecordStore();
        RecordStore.deleteRecordStore(name);
        recordStore = null;
      }
      return true;
    } catch (RecordStoreException e) {
      // record store errors still count as deleted
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Opening with create set to false makes a missing store throw; the catch then deletes the name
   * and null is returned. Record IDs start at 1, and the loop keeps only the last record read. An
   * empty store is deleted and gives null.
   */
  public static byte[] readSave(String name) {
    byte[] data = null;
    recordStore = null;
    try {
      // open existing store without creating it
      recordStore = RecordStore.openRecordStore(name, false);
      int records = recordStore.getNumRecords();
      if (records == 0) {
        recordStore.closeRecordStore();
        deleteSave(name);
        return null;
      }

      for (int i = 0; i < records; i++) {
        data = recordStore.getRecord(i + 1);
      }

      recordStore.closeRecordStore();
    } catch (Exception e) {
      deleteSave(name);
    }
    return data;
  }

  /**
   * The old store is deleted first, so the new store holds exactly one record. When len exceeds
   * the space available, the store is left created but empty, and readSave will then delete it and
   * return null.
   */
  public static void writeSave(String name, int len) {
    if (deleteSave(name)) {
      recordStore = null;

      try {
        recordStore = RecordStore.openRecordStore(name, true);
        if (len > recordStore.getSizeAvailable()) {
          recordStore.closeRecordStore();
          return;
        }
        recordStore.addRecord(saveBuffer, 0, len);
        recordStore.closeRecordStore();
      } catch (Exception e)

      {
        deleteSave(name);
      }
    }
  }

  /**
   * Type 0 reads GAM, type 1 reads LOK and type 2 reads SYS, matching the modes of saveData. A
   * missing record leaves the current values unchanged.
   */
  public static void loadData(int type) {
    int offset = 0;

    if (type == 0) {
      byte[] data = readSave("GAM");

      if (data != null) {
        for (int i = 0; i < GameState.flags.length; i++) {
          GameState.flags[i] = (data[offset++] == 1);
        }

        GameState.score = readInt(data, offset);
        offset += 4;

        GameState.coins = readInt(data, offset);
        offset += 4;

        GameState.energy = readShort(data, offset);
        offset += 2;
        GameState.stamina = readShort(data, offset);
        offset += 2;
        GameState.accuracy = readShort(data, offset);
        offset += 2;

        GameState.chosenLevel = data[offset++];
        GameState.highestOpenLevel = data[offset++];
        GameState.matchesPlayed = data[offset++];

        for (int i = 0; i < GameState.levelCount; i++) {
          GameState.levelStates[i] = data[offset++];
        }

        for (int s = 0; s < GameState.levelCount; s++) {
          GameState.bestTotals[s] = readShort(data, offset);
          offset += 2;
        }

        GameState.achievedCount = 0;
        for (int k = 0; k < 10; k++) {
          GameState.achievements[k] = data[offset++];
          if (GameState.achievements[k] == 1) {
            GameState.achievedCount++;
          }
        }

        // Read player name
        byte n = data[offset++];
        MenuState.playerName = new String(data, offset, n);
        offset += 8;

        for (int i = 0; i < 13; i++) {
          MenuState.menuFlags[i] = (data[offset++] == 1);
        }
        // The offset is not advanced after the timestamp, because it is the last field.
        GameState.timestamp = readLong(data, offset);

        MenuState.dirty = true;
      }
      return;
    }
    if (type == 1) {
      byte[] data = readSave("LOK");

      if (data == null) {
        return;
      }
      MenuState.menuIndex = data[offset++];
      MenuState.soundOn = (data[offset++] == 1);

      return;
    }
    if (type == 2) {
      byte[] data = readSave("SYS");

      if (data == null) {
        return;
      }

      GameCanvas.helpShown = (data[offset++] == 1);
    }
  }

  /**
   * Each mode builds its record from offset 0 of saveBuffer and writes pos bytes. Mode 2 writes
   * one byte.
   */
  public static void saveData(int mode) {

    int pos = 0;

    if (mode == 0) {
      for (int i = 0; i < GameState.flags.length; i++) {
        saveBuffer[pos++] = (GameState.flags[i] ? (byte) (1)
            : (byte) (0));
      }

      pos += writeInt(GameState.score, saveBuffer, pos);
      pos += writeInt(GameState.coins, saveBuffer, pos);
      pos += writeShort(GameState.energy, saveBuffer, pos);
      pos += writeShort(GameState.stamina, saveBuffer, pos);
      pos += writeShort(GameState.accuracy, saveBuffer, pos);

      saveBuffer[pos++] = GameState.chosenLevel;
      saveBuffer[pos++] = GameState.highestOpenLevel;
      saveBuffer[pos++] = GameState.matchesPlayed;

      for (int i = 0; i < GameState.levelCount; i++) {
        saveBuffer[pos++] = GameState.levelStates[i];
      }

      for (int i = 0; i < GameState.levelCount; i++) {
        pos += writeShort(GameState.bestTotals[i], saveBuffer, pos);
      }

      for (int i = 0; i < 10; i++) {
        saveBuffer[pos++] = GameState.achievements[i];
      }

      // Write player name

      saveBuffer[pos++] = (byte) MenuState.playerName.length();

      for (int t = 0; t < MenuState.playerName.length(); t++) {
        saveBuffer[pos++] = (byte) MenuState.playerName.charAt(t);
      }
      pos += (8 - MenuState.playerName.length());

      for (int i = 0; i < 13; i++) {
        saveBuffer[pos++] = MenuState.menuFlags[i] ? (byte) (1)
            : (byte) (0);
      }

      pos += writeLong(GameState.timestamp, saveBuffer, pos);
      writeSave("GAM", pos);

      MenuState.dirty = true;
      return;
    }

    if (mode == 1) {
      saveBuffer[pos++] = MenuState.menuIndex;
      saveBuffer[pos++] = (MenuState.soundOn ? (byte) (1)
          : (byte) (0));

      writeSave("LOK", pos);
      return;
    } else if (mode == 2) {

      saveBuffer[pos] = GameCanvas.helpShown ? (byte) (1) : (byte) (0);

      writeSave("SYS", 1);

      return;
    }

  }

  public static void exitWithError(String message) {
    try {
      instance.log(message);
    } catch (Exception e) {
    }
    instance.shutdown();
  }

  /**
   * The strings are reloaded only when the screen or the text set changes. ScreenData.cache is
   * dropped on every reload.
   */
  public static void setScreen(byte screenNumber) {
    if (screenNumber == currentScreen && MenuState.textSet == loadedTextSet) {
      return;
    }

    ScreenData.cache = null;

    switch (screenNumber) {
      case 0:
        if (labels[0] == null) {
          // With parts set to 0, loadStrings ignores the text set when it picks the section, so
          // every row of part 0 is read from the same section. The labels[0] check loads it only
          // once, and clearLabels never clears those rows.
          loadStrings(9999, 0, new short[][] { { 0, 107 } });

          if (GameMidlet.instance.getGameProperty("MIDLET-Coin", 2) != null)
            GameMidlet.instance.getGameProperty("MIDLET-Coin", 2);
        }

        break;

      case 1:
        clearLabels();
        loadStrings(MenuState.textSet, 1, new short[][] { { 0, 0 + 63 }, { 90, 90 + 1 }, { 110, 110 + 4 },
            { 166, 166 + 7 } });
        // Index 149 is part-1 row 42, which the first range (0 to 63) loads, so the version text
        // is appended to a string that has just been read.
        labels[149] += GameMidlet.instance.getGameProperty("MIDlet-Version", 2);
        break;

      case 2:
        clearLabels();
        loadStrings(MenuState.textSet, 1, new short[][] { { 54, (short) partSizes[1] } });
        loadStrings(MenuState.textSet, 2, new short[][] { { 13, 16 } });
        break;

      case 3:
        clearLabels();
        loadStrings(MenuState.textSet, 1, new short[][] { { 54, 54 + 13 }, { 72, 72 + 4 },
            { 109, (short) partSizes[1] } });

        if (DartState.mode == 0) {
          // Subtracting 290, the start of part 2, turns a board position's global label index into
          // a part-2 row. Each score picks a five-row block starting at 117; for example, a score
          // of 3 selects rows 132 to 136.
          loadStrings(MenuState.textSet, 2, new short[][] { { 0, 0 + 74 },
              { (short) (DartState.boardPositions[DartState.selected][0] - 290),
                  (short) (DartState.boardPositions[DartState.selected][0] - 290 + 1) },
              { (short) (117 + DartState.scores[DartState.row][0] * 5),
                  (short) (117 + DartState.scores[DartState.row][0] * 5 + 5) },
              { (short) (117 + DartState.scores[DartState.row][1] * 5),
                  (short) (117 + DartState.scores[DartState.row][1] * 5 + 5) },
              { (short) (117 + DartState.scores[DartState.row][2] * 5),
                  (short) (117 + DartState.scores[DartState.row][2] * 5 + 5) },
              { 86, (short) partSizes[2] } });
          // Both branches end with break, so case 3 never falls into case 4.
          break;

        } else {
          loadStrings(MenuState.textSet, 2, new short[][] { { 0, 0 + 74 },
              { (short) (DartState.boardPositions[DartState.selected][0] - 290),
                  (short) (DartState.boardPositions[DartState.selected][0] - 290 + 1) },
              { (short) (117 + DartState.col * 5), (short) (117 + DartState.col * 5 + 5) },
              { 86, (short) partSizes[2] } });
          break;
        }

      case 4:
        // Unlike cases 1 to 3, case 4 does not clear labels first, so strings that are already
        // loaded stay in place.
        loadStrings(MenuState.textSet, 1, new short[][] { { 107, (short) partSizes[1] } });
        loadStrings(MenuState.textSet, 2, new short[][] { { 0, (short) partSizes[2] } });
        break;
    }

    currentScreen = screenNumber;
  }

  /**
   * Clears parts 1 and 2, except index 170 (part-1 row 63), and does nothing while screen 0 is
   * current. Part 0 (rows 0 to 106) is always kept.
   */
  public static void clearLabels() {
    if (currentScreen == 0) {
      return;
    }

    for (int i = 107; i < labels.length; i++) {
      if (i != 170) {
        labels[i] = null;
      }
    }
  }

  /**
   * The resource begins with a table of 4-byte absolute offsets, one per section. Example: text
   * set 1, part 2 gives entry 4. The code skips 16 bytes, reads the int at bytes 16 to 19, and
   * then skips that value minus the 20 bytes already read.
   */
  public static void loadStrings(int textSet, int parts, short[][] rows) {
    // index into the offset table at the start of the resource
    int offset = parts == 0 ? 0 : (textSet * 2) + parts;
    DataInputStream stream = null;
    try {
      stream = new DataInputStream(instance.getClass().getResourceAsStream(resourcePaths[0]));

      stream.skip(offset * 4);
      stream.skip(stream.readInt() - (offset * 4) - 4);

      short stringCount = stream.readShort();
      int[] lengths = new int[stringCount];
      short bufferSize = stream.readShort();
      char[] buffer = new char[bufferSize];

      // Lengths are one byte, or two when the high bit is set. In that case the low 7 bits come
      // from the first byte and the next byte supplies bits 7 and up; for example, 0x85 0x02 gives
      // 5 | (2 << 7) = 261.
      for (int i = 0; i < stringCount; i++) {
        lengths[i] = stream.readByte();
        // high bit set: the length continues in the next byte
        if ((lengths[i] & 0x80) != 0) {
          lengths[i] = (lengths[i] & 127) | (stream.readByte() << 7);
        }
      }

      // Every string is read, so the stream stays in position, but only rows that fall in some
      // half-open [start, end) range are kept, at index row + rowOffsets[parts]. The buffer is
      // reused and must hold the longest string. Each byte is mapped to a char from 0 to 255.
      for (int i = 0; i < stringCount; i++) {
        for (int j = 0; j < lengths[i]; j++) {
          int value = stream.readByte();
          if (value < 0) {
            value = 256 + value;
          }
          buffer[j] = (char) value;
        }

        int inRange = 0;
        for (int i2 = 0; i2 < rows.length; i2++) {
          if (i >= rows[i2][0] && i < rows[i2][1]) {
            inRange = 1;
          }
        }

        if ((inRange) != 0) {
          labels[i + rowOffsets[parts]] = new String(buffer, 0, lengths[i]);
        }
      }

    } catch (Exception e) {
    }
    // This is a separate try, so when the resource is missing the null stream's failure is
    // swallowed too. loadedTextSet is updated even after a failed load.
    try {
      stream.close();
    } catch (Exception e) {
    }

    loadedTextSet = textSet;
    System.gc();
  }

  /**
   * Ids 0 to 3 are up, down, left and right, each matched by a digit key or a game action. Id 4
   * also accepts soft key 0, id 6 is fire or 5 without the soft key, and ids 7 to 10 are single
   * digit keys. The soft-key checks ignore includeHeld, and unknown ids return false.
   */
  public static boolean isInputPressed(int inputId, boolean includeHeld) {
    boolean enabled = false;

    switch (inputId) {
      case 0:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM2, includeHeld) || GameCanvas.isActionPressed(Canvas.UP, includeHeld);
        break;
      case 1:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM8, includeHeld) || GameCanvas.isActionPressed(Canvas.DOWN, includeHeld);
        break;
      case 2:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM4, includeHeld) || GameCanvas.isActionPressed(Canvas.LEFT, includeHeld);
        break;
      case 3:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM6, includeHeld) || GameCanvas.isActionPressed(Canvas.RIGHT, includeHeld);
        break;
      case 4:
        enabled = GameCanvas.isSoftKeyPressed(0) || GameCanvas.isActionPressed(Canvas.FIRE, includeHeld)
            || GameCanvas.isKeyPressed(Canvas.KEY_NUM5, includeHeld);
        break;
      case 5:
        enabled = GameCanvas.isSoftKeyPressed(1);
        break;
      case 6:
        enabled = GameCanvas.isActionPressed(Canvas.FIRE, includeHeld) || GameCanvas.isKeyPressed(Canvas.KEY_NUM5, includeHeld);
        break;
      case 7:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM7, includeHeld);
        break;
      case 8:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM9, includeHeld);
        break;
      case 9:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM1, includeHeld);
        break;
      case 10:
        enabled = GameCanvas.isKeyPressed(Canvas.KEY_NUM3, includeHeld);
        break;
    }

    return enabled;
  }

}
