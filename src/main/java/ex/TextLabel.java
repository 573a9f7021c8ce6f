package ex;

import javax.microedition.lcdui.Graphics;

/** One line of text in one font; its bounds take the size of the text. */
public final class TextLabel extends Widget {
    public bahamaPintail font;
    public String text;

    public TextLabel(bahamaPintail font, String text) {
        this.font = font;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        // Width and height follow the text only through setText; assigning the text field directly
        // leaves the bounds stale.
        bounds.width = font.stringWidth(text);
        bounds.height = font.getHeight();
    }

    public void paint(Graphics g) {
        // Passing screenClip always sets a clip and marks it dirty, so the next full-screen draw
        // resets it.
        font.drawString(g, text, bounds.x, bounds.y, greenFrog.screenClip);
    }
}
