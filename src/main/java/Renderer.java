/*
 * Draws one frame of the game into an off-screen 240x320 image that GameCanvas.paint copies to the
 * display. update runs once a frame: it first moves the key presses into the new frame, then, once
 * Main.actionDone is set, clears the frame and draws the screen for Main.currentAction. Positions
 * on the board are stored relative to its centre, so the drawing code adds CENTER_X and CENTER_Y
 * to them. The board picture is drawn once into ScreenData.cache and reused until a screen change
 * clears it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the current state (menu, progress or match) into the frame GameCanvas shows, once a frame.
 * stop() lets the frame go (paused or quit); the next update draws a new one.
 */
public class Renderer {
  public static final int WIDTH = 240;
  public static final int HEIGHT = 320;
  public static final int CENTER_X = 120;
  public static final int CENTER_Y = 148;
  public static Image frame;
  private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static final Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

  public static void start() {
    frame = Image.createImage(WIDTH, HEIGHT);
  }

  /**
   * With frame null, GameCanvas.paint shows a plain text screen, and the next update creates a new
   * image.
   */
  public static void stop() {
    frame = null;
  }

  public static void update() {
    // Runs before the actionDone check, so presses move on each frame even while nothing is drawn.
    GameCanvas.nextFrame();
    if (frame == null) {
      start();
    }
    if (!Main.actionDone) {
      return;
    }
    Graphics g = frame.getGraphics();
    g.setColor(0x102030);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    g.setFont(font);
    switch (Main.currentAction) {
      case 1:
        drawMenu(g);
        break;
      case 2:
        drawProgress(g);
        break;
      case 3:
        drawMatch(g);
        break;
    }
  }

  /**
   * A missing label draws as an empty string.
   */
  public static String text(int label) {
    return Main.labels[label] == null ? "" : Main.labels[label];
  }

  private static void line(Graphics g, String s, int y, int color) {
    g.setColor(color);
    g.drawString(s, CENTER_X, y, Graphics.TOP | Graphics.HCENTER);
  }

  private static void bar(Graphics g, int y, int height) {
    g.setColor(0x2060C0);
    g.fillRect(10, y - 2, WIDTH - 20, height);
  }

  /**
   * A label of -1 leaves that corner empty.
   */
  private static void softKeys(Graphics g, int left, int right) {
    g.setColor(0xFFFFFF);
    if (left >= 0) {
      g.drawString(text(left), 2, HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right >= 0) {
      g.drawString(text(right), WIDTH - 2, HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  private static void drawMenu(Graphics g) {
    g.setFont(bold);
    line(g, MenuState.page == 1 ? text(113) : text(0), 20, 0xFFFF00);
    g.setFont(font);
    if (MenuState.page == 1) {
      for (int i = 0; i < 9; i++) {
        line(g, text(114 + i), 70 + 20 * i, 0xFFFFFF);
      }
      softKeys(g, -1, 2);
      return;
    }
    line(g, MenuState.playerName, 56, 0xC0C0C0);
    // The order matches MenuState.menuIndex 0 to 4; the sound item switches between labels 109 and
    // 110 as the setting changes.
    int[] items = { 107, 108, MenuState.soundOn ? 109 : 110, 111, 112 };
    for (int i = 0; i < items.length; i++) {
      if (i == MenuState.menuIndex) {
        // The bar starts 2 pixels above the text line (see bar), so the highlight frames the item.
        bar(g, 100 + 28 * i, 22);
      }
      line(g, text(items[i]), 100 + 28 * i, 0xFFFFFF);
    }
    line(g, text(149), 260, 0x808080);
    softKeys(g, 1, -1);
  }

  private static void drawProgress(Graphics g) {
    g.setFont(bold);
    line(g, MenuState.playerName, 4, 0xFFFF00);
    g.setFont(font);
    int[] names = { 161, 162, 163, 164, 165, 169 };
    int[] values = { GameState.score, GameState.coins, GameState.energy, GameState.stamina, GameState.accuracy,
        GameState.matchesPlayed };
    for (int i = 0; i < values.length; i++) {
      line(g, text(names[i]) + " " + values[i], 34 + 17 * i, 0xFFFFFF);
    }
    line(g, text(170) + " " + GameState.achievedCount + "/10", 34 + 17 * 6, 0xFFFFFF);
    for (int i = 0; i < GameState.levelCount; i++) {
      if (i == GameState.chosenLevel) {
        bar(g, 160 + 20 * i, 19);
      }
      // Label 303 + levelStates[i] picks the text for locked (0), open (1) or beaten (2); locked
      // levels are drawn in grey.
      line(g, text(166) + " " + (i + 1) + "  " + text(167) + " " + GameState.target(i) + "  " + text(168) + " "
          + GameState.bestTotals[i] + "  " + text(303 + GameState.levelStates[i]), 160 + 20 * i,
          GameState.levelStates[i] == 0 ? 0x808080 : 0xFFFFFF);
    }
    line(g, text(171), 270, 0xFFFFFF);
    softKeys(g, 1, 2);
  }

  /** "T20", "5", "Bull": a dart named by its label group (prefix) and sector. */
  private static String dart(int visit, int dart) {
    int kind = DartState.scores[visit][dart];
    String name = text(408 + 5 * kind);
    // For single, double and treble, points = kind × sector, so dividing gives the sector back.
    // For example, a treble 20 scores 60, and 60 / 3 = 20, appended to the group-3 prefix. A miss
    // or a bull gets only its prefix.
    return kind >= 1 && kind <= 3 ? name + DartState.points[visit][dart] / kind : name;
  }

  private static void drawMatch(Graphics g) {
    int phase = DartState.phase;
    if (phase != 4) {
      if (ScreenData.cache == null) {
        ScreenData.cache = board();
      }
      g.drawImage(ScreenData.cache, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    // After the third visit, row equals VISITS, so min keeps the count at "3/3".
    String header = text(290) + " " + Math.min(DartState.row + 1, DartState.VISITS) + "/" + DartState.VISITS + "   "
        + text(291) + " " + DartState.total + "   " + text(292) + " " + GameState.target(GameState.chosenLevel);
    line(g, header, 2, 0xFFFFFF);
    if (phase == 4) {
      g.setFont(bold);
      line(g, text(298), 50, 0xFFFF00);
      g.setFont(font);
      for (int v = 0; v < DartState.VISITS; v++) {
        line(g, (v + 1) + ":  " + dart(v, 0) + "  " + dart(v, 1) + "  " + dart(v, 2) + "  = "
            + (DartState.points[v][0] + DartState.points[v][1] + DartState.points[v][2]), 100 + 20 * v, 0xFFFFFF);
      }
      line(g, DartState.total >= GameState.target(GameState.chosenLevel) ? text(299) : text(300), 180, 0xFFFF00);
      line(g, text(302), 296, 0xFFFFFF);
      return;
    }
    int[] target = DartState.boardPositions[DartState.selected];
    if (phase == 0) {
      cross(g, target[1], target[2], 0x00FFFF);
      line(g, text(295), 270, 0xFFFFFF);
      line(g, "<  " + text(target[0]) + "  >", 286, 0xFFFF00);
      line(g, text(296), 302, 0xFFFFFF);
      return;
    }
    line(g, text(293) + " " + text(target[0]), 18, 0xFFFF00);
    String visit = "";
    for (int k = 0; k < DartState.col; k++) {
      g.setColor(0x00FFFF);
      g.fillRect(CENTER_X + DartState.dartX[k] - 2, CENTER_Y + DartState.dartY[k] - 2, 5, 5);
      visit += dart(DartState.row, k) + "    ";
    }
    line(g, visit, 270, 0xFFFFFF);
    if (DartState.col > 0) {
      // The most recently landed dart is col - 1; its kind selects the texts before and after its
      // points from label groups 407 and 409.
      int kind = DartState.scores[DartState.row][DartState.col - 1];
      line(g, text(407 + 5 * kind) + " " + DartState.points[DartState.row][DartState.col - 1] + "   "
          + text(409 + 5 * kind), 286, 0xFFFF00);
    }
    if (phase == 1) {
      line(g, text(297), 302, 0xFFFFFF);
    } else if (phase == 2) {
      cross(g, DartState.aimX + DartState.swayX, DartState.aimY + DartState.swayY, 0xFFFFFF);
      line(g, text(294), 302, 0xFFFFFF);
    } else if (phase == 3) {
      int t = DartState.timer;
      // The dart travels in a straight line from the bottom centre of the screen (t = 0) to where
      // it lands (t = FLIGHT). For example, with dartY 0 at t = 3: y = 320 + (148 - 320) × 3 / 6 =
      // 234.
      int x = CENTER_X + DartState.dartX[DartState.col] * t / DartState.FLIGHT;
      int y = HEIGHT + (CENTER_Y + DartState.dartY[DartState.col] - HEIGHT) * t / DartState.FLIGHT;
      g.setColor(0xFFFFFF);
      g.fillRect(x - 1, y - 1, 3, 14);
    }
  }

  private static void cross(Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(CENTER_X + x - 6, CENTER_Y + y, CENTER_X + x + 6, CENTER_Y + y);
    g.drawLine(CENTER_X + x, CENTER_Y + y - 6, CENTER_X + x, CENTER_Y + y + 6);
  }

  /** The board: rings of segments from the outside in, the bulls, and the numbers around it. */
  private static Image board() {
    Image image = Image.createImage(WIDTH, HEIGHT);
    Graphics g = image.getGraphics();
    g.setColor(0x102030);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    // The largest disc is filled first, and each smaller one paints over its middle, leaving the
    // double ring (94 to 100) and the treble ring (57 to 63). These are the same radii that
    // DartState.kind tests.
    int[] radii = { 100, 94, 63, 57 };
    for (int ring = 0; ring < radii.length; ring++) {
      int r = radii[ring];
      for (int i = 0; i < 20; i++) {
        boolean dark = i % 2 == 0;
        g.setColor(ring % 2 == 0 ? (dark ? 0xD02020 : 0x20A040) : (dark ? 0x202020 : 0xF0E0B0));
        // fillArc angles run counter-clockwise from three o'clock. 81 - 18i with an 18-degree span
        // puts segment 0 at 81 to 99 degrees, centred on the top, and each next i moves clockwise,
        // matching the order of SECTORS.
        g.fillArc(CENTER_X - r, CENTER_Y - r, 2 * r, 2 * r, 81 - 18 * i, 18);
      }
    }
    g.setColor(0x20A040);
    // The bull discs, radius 10 and 4, match the outer-bull and bull thresholds in kind.
    g.fillArc(CENTER_X - 10, CENTER_Y - 10, 20, 20, 0, 360);
    g.setColor(0xD02020);
    g.fillArc(CENTER_X - 4, CENTER_Y - 4, 8, 8, 0, 360);
    g.setColor(0xFFFFFF);
    g.setFont(font);
    for (int i = 0; i < 20; i++) {
      double angle = Math.toRadians(18 * i);
      // The numbers sit on a circle of radius 110, clockwise from the top. x uses sin and y uses
      // minus cos because screen y points down; half the font height is subtracted so the text is
      // centred vertically on that point.
      g.drawString("" + DartState.SECTORS[i], CENTER_X + (int) (110 * Math.sin(angle)),
          CENTER_Y - (int) (110 * Math.cos(angle)) - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
    return image;
  }
}
