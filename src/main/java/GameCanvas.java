import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The darts screen: shows the frame Renderer drew and records the keys. A key pressed between two
 * frames counts as pressed for the next frame only; a key still down also counts as held when the
 * caller asks for held keys (in play, to keep aiming).
 */
public class GameCanvas extends Canvas {
  public static GameCanvas canvas;
  public static boolean helpShown;
  private static final Object keyLock = new Object();
  private static int down;
  private static int arrived;
  private static int pressed;

  public GameCanvas() {
    setFullScreenMode(true);
    canvas = this;
  }

  /** Digits 0-9 are bits 0-9, game action a is bit 10 + a, the left and right soft keys 24 and 25. */
  private int bits(int keyCode) {
    int bits = 0;
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
      // A digit also gets its game-action bit below, so one key may count both as a digit and as
      // an action.
      bits = 1 << (keyCode - KEY_NUM0);
    } else if (keyCode == -6 || keyCode == -7) {
      // -6 maps to bit 24 and -7 to bit 25. The early return looks up no game action for them.
      return 1 << (18 - keyCode);
    }
    try {
      int action = getGameAction(keyCode);
      if (action > 0) {
        bits |= 1 << (10 + action);
      }
    } catch (Exception e) {
    }
    return bits;
  }

  protected void keyPressed(int keyCode) {
    synchronized (keyLock) {
      down |= bits(keyCode);
      // Presses also gather in arrived, so a tap released before the next frame is still seen.
      arrived |= bits(keyCode);
    }
  }

  protected void keyReleased(int keyCode) {
    synchronized (keyLock) {
      // A release clears only the held state; a press already gathered still counts next frame.
      down &= ~bits(keyCode);
    }
  }

  /** Called once a frame: the keys pressed since the last call become this frame's presses. */
  public static void nextFrame() {
    synchronized (keyLock) {
      pressed = arrived;
      arrived = 0;
    }
  }

  private static boolean isSet(int bit, boolean held) {
    return ((pressed | (held ? down : 0)) & (1 << bit)) != 0;
  }

  public static boolean isKeyPressed(int keyCode, boolean held) {
    return isSet(keyCode - KEY_NUM0, held);
  }

  public static boolean isActionPressed(int action, boolean held) {
    return isSet(10 + action, held);
  }

  public static boolean isSoftKeyPressed(int key) {
    return isSet(24 + key, false);
  }

  public void paint(Graphics g) {
    // Before the first frame, or after stop, a black screen with label 3 is shown.
    if (Renderer.frame != null) {
      g.drawImage(Renderer.frame, 0, 0, Graphics.TOP | Graphics.LEFT);
      return;
    }
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xFFFFFF);
    g.drawString(Renderer.text(3), getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
  }
}
