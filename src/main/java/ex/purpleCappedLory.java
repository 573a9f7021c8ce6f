package ex;

import javax.microedition.lcdui.Graphics;

/**
 * A text panel: text centred in a box. frameStyle bits: 1 fills the box dark, 2 draws a light
 * border round it. contentBounds is textBounds under the panel's name.
 */
public final class purpleCappedLory extends TextBlock {
    public int frameStyle;
    /**
     * Refers to the textBounds object held when the panel is made.
     */
    public redheadDuck contentBounds = textBounds;

    public purpleCappedLory() {
        align = Graphics.HCENTER | Graphics.VCENTER;
        padding = 4;
    }

    /** Back to the start of the text. */
    public void reset() {
        rewind();
    }

    public void addText(bahamaPintail font, String text) {
        append(font, text);
    }

    public void setText(bahamaPintail font, String text) {
        clear();
        append(font, text);
    }

    public void paint(Graphics g) {
        // The frame covers the whole box, so any clip left by a clipped draw is reset first.
        resetClip(g);
        if ((frameStyle & 1) != 0) {
            g.setColor(0x202020);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        if ((frameStyle & 2) != 0) {
            g.setColor(0xffffff);
            // drawRect covers one pixel more than its size, so width - 1 and height - 1 keep the
            // border inside the box.
            g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
        super.paint(g);
    }
}
