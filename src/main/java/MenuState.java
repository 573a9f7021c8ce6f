import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The darts menu (action 1): play, name, sound, help and quit. The position and the sound setting
 * are kept in the LOK record; the player's profile (GAM) and the help-shown flag (SYS) are loaded on
 * the first visit.
 */
public class MenuState {
  public static final int ITEMS = 5;
  public static int timer;
  public static String playerName = "Player";
  public static boolean[] menuFlags = new boolean[13];
  public static boolean dirty;
  public static byte menuIndex;
  public static boolean soundOn = true;
  /** The text set of /lng in use (there is one, English). */
  public static int textSet;
  /** 0 the menu, 1 the help page. */
  public static int page;

  public static void init() {
    timer = 0;
    page = 0;
    Main.loadData(1);
    // flags[0] stays true once a profile is loaded or made, so GAM and SYS are read only on the
    // first visit.
    if (!GameState.flags[0]) {
      Main.loadData(2);
      GameState.load();
    }
    Main.setFrameRate(Main.FRAME_RATE_NORMAL);
    Main.setScreen((byte) 0);
    // Without label 0 no texts were loaded and nothing can be drawn.
    if (Main.labels[0] == null) {
      Main.exitWithError("no texts in /lng");
      return;
    }
    Main.setScreen((byte) 1);
    // The first time darts runs, it opens on the help page.
    if (!GameCanvas.helpShown) {
      GameCanvas.helpShown = true;
      page = 1;
    }
    Main.resetTimer();
  }

  public static void update() {
    timer++;
    if (page == 1) {
      // Either input 4 or input 5 closes the help page; nothing else is handled while it shows.
      if (Main.isInputPressed(4, false) || Main.isInputPressed(5, false)) {
        page = 0;
      }
      return;
    }
    if (Main.isInputPressed(0, false)) {
      menuIndex = (byte) ((menuIndex + ITEMS - 1) % ITEMS);
    }
    if (Main.isInputPressed(1, false)) {
      menuIndex = (byte) ((menuIndex + 1) % ITEMS);
    }
    // Only input 4 acts on the highlighted item.
    if (!Main.isInputPressed(4, false)) {
      return;
    }
    switch (menuIndex) {
      case 0:
        // The position and sound setting are kept before leaving the menu.
        Main.saveData(1);
        Main.queueAction(2, 0, false, false, 0);
        break;
      case 1:
        editName();
        break;
      case 2:
        soundOn = !soundOn;
        Main.saveData(1);
        break;
      case 3:
        page = 1;
        break;
      case 4:
        Main.saveData(1);
        Main.instance.shutdown();
        break;
    }
  }

  /** The name (up to 8 characters) is typed in a TextBox, then saved with the profile. */
  private static void editName() {
    final TextBox box = new TextBox(Main.labels[5], playerName, 8, TextField.ANY);
    box.addCommand(new Command(Main.labels[4], Command.OK, 1));
    box.setCommandListener(new CommandListener() {
      public void commandAction(Command command, Displayable displayable) {
        // An empty name keeps the old one. Either way the canvas comes back.
        if (box.getString().length() > 0) {
          playerName = box.getString();
          GameState.save();
        }
        Main.display.setCurrent(GameCanvas.canvas);
      }
    });
    Main.display.setCurrent(box);
  }
}
