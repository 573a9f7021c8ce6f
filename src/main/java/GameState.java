/**
 * The player's progress (action 2 shows it): career score, coins, the three skills that steady the
 * aim, the levels (slots) with their best totals, and ten achievements. Main.saveData(0) and
 * loadData(0) keep it in the GAM record. A match is played at the chosen level; beating the
 * level's target total opens the next one.
 */
public class GameState {
  public static final int HEADER_SIZE = 1;
  public static final int levelCount = 5;
  /** flags[0]: a profile exists (loaded or made). */
  public static boolean[] flags = new boolean[HEADER_SIZE];
  public static int score;
  public static int coins;
  public static short energy;
  public static short stamina;
  public static short accuracy;
  /** The level chosen, the highest level open, the matches played. */
  public static byte chosenLevel;
  public static byte highestOpenLevel;
  public static byte matchesPlayed;
  /** Per level: 0 locked, 1 open, 2 beaten; and the best total. */
  public static byte[] levelStates = new byte[levelCount];
  public static short[] bestTotals = new short[levelCount];
  /** 1 when achieved: first match, bull, treble, visit of 100+, 180, levels 1-5 beaten. */
  public static byte[] achievements = new byte[10];
  public static int achievedCount;
  /** When the profile was saved; energy comes back by one a minute after it. */
  public static long timestamp;

  /** Loads the profile, or makes a new one when there is none. */
  public static void load() {
    Main.loadData(0);
    if (flags[0]) {
      // One point of energy is regained per whole minute since the last save, up to 100. For
      // example, 60 saved 25 minutes ago becomes 85.
      energy = (short) Math.min(100, energy + (System.currentTimeMillis() - timestamp) / 60000);
      return;
    }
    // A new profile has only the first level open.
    flags[0] = true;
    energy = 100;
    stamina = 50;
    accuracy = 50;
    levelStates[0] = 1;
  }

  public static void save() {
    timestamp = System.currentTimeMillis();
    Main.saveData(0);
  }

  public static int target(int level) {
    // Level 0 needs 60 and level 4 needs 220.
    return 60 + 40 * level;
  }

  public static void achieve(int index) {
    // Each achievement counts once, so achievedCount never exceeds the array length.
    if (achievements[index] != 1) {
      achievements[index] = 1;
      achievedCount++;
    }
  }

  public static void init() {
    Main.setFrameRate(Main.FRAME_RATE_NORMAL);
    Main.setScreen((byte) 2);
    Main.resetTimer();
  }

  public static void update() {
    // When both inputs are pressed, left wins. The choice stops at a locked level rather than
    // skipping it.
    int step = Main.isInputPressed(2, false) ? -1 : Main.isInputPressed(3, false) ? 1 : 0;
    int level = chosenLevel + step;
    if (level >= 0 && level < levelCount && levelStates[level] != 0) {
      chosenLevel = (byte) level;
    }
    if (Main.isInputPressed(4, false)) {
      Main.queueAction(3, chosenLevel, false, false, 0);
    } else if (Main.isInputPressed(5, false)) {
      Main.queueAction(1, 0, false, false, 0);
    }
  }

  /** Books a finished match at the chosen level and saves the profile. */
  public static void endMatch(int total) {
    int level = chosenLevel;
    // Capped so the byte never wraps negative.
    matchesPlayed = (byte) Math.min(127, matchesPlayed + 1);
    score += total;
    // A total of 143 earns 14 coins.
    coins += total / 10;
    energy = (short) Math.max(0, energy - 10);
    stamina = (short) Math.min(100, stamina + 1);
    achieve(0);
    if (total > bestTotals[level]) {
      bestTotals[level] = (short) total;
    }
    if (total >= target(level)) {
      // The bonus, accuracy and achievement come only the first time a level is beaten. Levels 0-4
      // map to achievements 5-9.
      if (levelStates[level] != 2) {
        levelStates[level] = 2;
        coins += 10;
        accuracy = (short) Math.min(100, accuracy + 5);
        achieve(5 + level);
      }
      if (level + 1 < levelCount && levelStates[level + 1] == 0) {
        levelStates[level + 1] = 1;
        highestOpenLevel = (byte) (level + 1);
      }
    }
    save();
  }
}
