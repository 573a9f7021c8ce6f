/**
 * A match of darts (action 3): three visits of three darts at the level chosen in GameState. Before
 * each visit the player picks a target (phase 0, screen 4); the aim starts on it, moves with the
 * eight directions and sways less the better the player's skills; fire throws (phase 2 aiming,
 * phase 3 the dart in flight). After three darts the visit is shown (phase 1), after three visits
 * the result (phase 4, screen 4). Board coordinates are pixels from the centre, y down, radius 100.
 */
public class DartState {
  /**
   * A match always has this many visits; the result shows once row reaches it.
   */
  public static final int VISITS = 3;
  /**
   * A thrown dart flies for this many frames before it lands; Renderer draws its flight over the
   * same number of frames.
   */
  public static final int FLIGHT = 6;
  /** Clockwise from the top. */
  public static final int[] SECTORS = { 20, 1, 18, 4, 13, 6, 10, 15, 2, 17, 3, 19, 7, 16, 8, 11, 14, 9, 12, 5 };
  /** The targets: their label, x and y. */
  public static final int[][] boardPositions = { { 364, 0, -60 }, { 365, -19, 57 }, { 366, 35, -49 },
      { 367, 19, 57 }, { 368, -49, 35 }, { 369, 0, -78 }, { 370, 0, -97 }, { 371, -78, 57 }, { 372, 92, 30 },
      { 373, -92, 30 }, { 374, 0, -7 }, { 375, 0, 0 } };
  /** 0: the match of three visits (the only mode). */
  public static int mode;
  public static int phase;
  public static int selected;
  /** The kind of each dart of each visit, which is also its label group (see kind). */
  public static int[][] scores = new int[VISITS][3];
  public static int[][] points = new int[VISITS][3];
  /** The visit, and the dart within it. */
  public static int row;
  public static int col;
  public static int total;
  public static int aimX;
  public static int aimY;
  public static int swayX;
  public static int swayY;
  public static int[] dartX = new int[3];
  public static int[] dartY = new int[3];
  public static int timer;
  private static int swayAngle;

  public static void init() {
    mode = 0;
    row = 0;
    col = 0;
    total = 0;
    scores = new int[VISITS][3];
    points = new int[VISITS][3];
    Main.setFrameRate(Main.FRAME_RATE_HIGH);
    setPhase(0);
    Main.resetTimer();
  }

  /**
   * Entering phase 2 puts the aim back on the chosen target, so each of the three darts starts
   * from the target, not from where the last one went.
   */
  public static void setPhase(int next) {
    phase = next;
    timer = 0;
    if (phase == 2) {
      aimX = boardPositions[selected][1];
      aimY = boardPositions[selected][2];
    }
    Main.setScreen((byte) (phase == 0 || phase == 4 ? 4 : 3));
  }

  public static void update() {
    timer++;
    switch (phase) {
      case 0:
        if (Main.isInputPressed(2, false)) {
          // Adding the length before subtracting keeps the remainder non-negative: from 0 this
          // wraps to 11.
          selected = (selected + boardPositions.length - 1) % boardPositions.length;
        }
        if (Main.isInputPressed(3, false)) {
          selected = (selected + 1) % boardPositions.length;
        }
        if (Main.isInputPressed(6, false)) {
          setPhase(2);
        }
        break;
      case 1:
        if (Main.isInputPressed(6, false)) {
          // After the last visit row equals VISITS; endMatch runs once here before the result
          // screen.
          row++;
          col = 0;
          if (row < VISITS) {
            setPhase(0);
          } else {
            GameState.endMatch(total);
            setPhase(4);
          }
        }
        break;
      case 2:
        aim();
        break;
      case 3:
        if (timer >= FLIGHT) {
          land();
        }
        break;
      case 4:
        if (Main.isInputPressed(6, false)) {
          Main.queueAction(2, 0, false, false, 0);
        }
        break;
    }
  }

  /** Moves the aim with the keys (held keys keep moving it), sways it, and throws on fire. */
  private static void aim() {
    int dx = 0;
    int dy = 0;
    // Inputs 9 and 10 also move up, 7 and 8 also move down. When opposite keys are held together,
    // down and right win because they are set last.
    if (Main.isInputPressed(0, true) || Main.isInputPressed(9, true) || Main.isInputPressed(10, true)) {
      dy = -2;
    }
    if (Main.isInputPressed(1, true) || Main.isInputPressed(7, true) || Main.isInputPressed(8, true)) {
      dy = 2;
    }
    if (Main.isInputPressed(2, true) || Main.isInputPressed(9, true) || Main.isInputPressed(7, true)) {
      dx = -2;
    }
    if (Main.isInputPressed(3, true) || Main.isInputPressed(10, true) || Main.isInputPressed(8, true)) {
      dx = 2;
    }
    // The limit of 115 lies past the board's radius of 100, so the aim can leave the board and
    // miss.
    aimX = Math.max(-115, Math.min(115, aimX + dx));
    aimY = Math.max(-115, Math.min(115, aimY + dy));
    // The sway shrinks with skill. With accuracy 50 and energy 100 it is 4 + 15 + 0 = 19 pixels;
    // with both at 100 it is 6.
    int radius = 4 + (110 - GameState.accuracy) / 4 + (100 - GameState.energy) / 8;
    // With stamina 50 the sway turns 11 degrees a frame; with 100 it turns 6.
    swayAngle += 6 + (100 - GameState.stamina) / 10;
    double angle = Math.toRadians(swayAngle);
    swayX = (int) (radius * Math.sin(angle));
    // Halving sin(2a) traces a figure of eight whose vertical swing is at most half the horizontal
    // one.
    swayY = (int) (radius * Math.sin(2 * angle) / 2);
    if (Main.isInputPressed(6, false)) {
      // The dart lands at the swayed point at the moment of fire, not at the plain aim.
      dartX[col] = aimX + swayX;
      dartY[col] = aimY + swayY;
      setPhase(3);
    } else if (Main.isInputPressed(5, false)) {
      Main.queueAction(2, 0, false, false, 0);
    }
  }

  private static void land() {
    int kind = kind(dartX[col], dartY[col]);
    scores[row][col] = kind;
    points[row][col] = points(dartX[col], dartY[col]);
    total += points[row][col];
    if (kind == 5) {
      GameState.achieve(1);
    } else if (kind == 3) {
      GameState.achieve(2);
    }
    if (MenuState.soundOn && Main.dartSoundOn) {
      try {
        // A failing tone is ignored so the dart still lands.
        javax.microedition.media.Manager.playTone(60 + 4 * kind, 80, 60);
      } catch (Exception e) {
      }
    }
    if (++col < 3) {
      setPhase(2);
      return;
    }
    int visit = points[row][0] + points[row][1] + points[row][2];
    // Only three treble 20s make exactly 180.
    if (visit >= 100) {
      GameState.achieve(visit == 180 ? 4 : 3);
    }
    setPhase(1);
  }

  /** 0 miss, 1 single, 2 double, 3 treble, 4 outer bull, 5 bull. */
  public static int kind(int x, int y) {
    // Squared distances avoid a square root. The ring limits match the radii Renderer draws: bull
    // 4, outer bull 10, treble 57-63, double 94-100. A spot exactly on 100 still scores.
    int d = x * x + y * y;
    if (d > 100 * 100) {
      return 0;
    }
    if (d <= 4 * 4) {
      return 5;
    }
    if (d <= 10 * 10) {
      return 4;
    }
    if (d > 94 * 94) {
      return 2;
    }
    return d > 57 * 57 && d <= 63 * 63 ? 3 : 1;
  }

  /** The number of the sector the spot lies in. */
  public static int sector(int x, int y) {
    // Each sector is 18 degrees wide and centred on 18 * i. The centre lies on every edge and
    // matches none, giving 0; points never needs it there because the bulls cover it.
    for (int i = 0; i < SECTORS.length; i++) {
      if (side(x, y, 18 * i - 9) >= 0 && side(x, y, 18 * i + 9) < 0) {
        return SECTORS[i];
      }
    }
    return 0;
  }

  /** Above zero when the spot lies clockwise of the direction that many degrees clockwise from the top. */
  private static double side(int x, int y, int degrees) {
    double angle = Math.toRadians(degrees);
    return x * Math.cos(angle) + y * Math.sin(angle);
  }

  public static int points(int x, int y) {
    int kind = kind(x, y);
    // Single, double and treble multiply the sector. A treble in 20 gives 60, and a miss gives 0.
    return kind == 5 ? 50 : kind == 4 ? 25 : kind * sector(x, y);
  }
}
