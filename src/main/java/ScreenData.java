import javax.microedition.lcdui.Image;

/**
 * What a screen draws once and shows each frame (the dart board). Main.setScreen drops it on every
 * screen change; Renderer draws it again when it is missing.
 */
public class ScreenData {
  /**
   * Null means nothing is cached; the next draw makes it again.
   */
  public static Image cache;
}
