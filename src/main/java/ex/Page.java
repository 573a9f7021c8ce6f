package ex;

/**
 * A widget that fills the menu screen on its own: MenuBase shows one page at a time. The listener
 * hears of the items chosen on the page and of the pages its links open.
 */
public abstract class Page extends Widget {
    public narrowWingedMantis listener;

    /** A page is as wide and as tall as the screen until its bounds are set. */
    public Page() {
        // Bounds hold shorts, so the screen size is cast.
        bounds.width = (short) greenFrog.screenWidth;
        bounds.height = (short) greenFrog.screenHeight;
    }

    /** pressed and released are key bits (greenFrog.keyState); true when the page used them. */
    public boolean handleKeys(int pressed, int released) {
        // By default no key is used, and the caller is free to handle it.
        return false;
    }

    /** The page comes up. */
    public void show() {
    }

    /** The page goes from the screen. */
    public void hide() {
    }

    /** Lets go of images while the menu is hidden. */
    public void release() {
    }
}
