package ex;

import javax.microedition.lcdui.Graphics;

/**
 * Something a page lays out and draws in its bounds. offsetX and offsetY are the slide that
 * MenuBase's item animation gives it; a container adds them when it places the widget.
 */
public abstract class Widget {
    public redheadDuck bounds = new redheadDuck(0, 0, 0, 0);
    /**
     * Bounds are shorts, so positions and sizes must stay within -32768..32767.
     */
    public short offsetX, offsetY;

    /** Measures the widget (bounds.width and bounds.height). */
    public void init() {
    }

    /** Places the children, if any, in the bounds. */
    public void layout() {
    }

    public abstract void paint(Graphics g);

    /** Takes back the clip that a clipped draw left, before drawing on the whole screen. */
    static void resetClip(Graphics g) {
        // The reset happens only after a clipped draw raised the flag; otherwise the Graphics
        // already spans the screen.
        if (gullBilledTern.clipDirty) {
            g.setClip(0, 0, greenFrog.screenWidth, greenFrog.screenHeight);
            gullBilledTern.clipDirty = false;
        }
    }
}
