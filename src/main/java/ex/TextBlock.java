package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text of several runs, each in its font and from the start of a line, wrapped at spaces to the
 * width of the bounds; '\n' breaks a line. align takes the Graphics anchor bits: HCENTER (1)
 * centres each line, VCENTER (2) the text in the height while it fits. lineHeight, when set, is
 * the pitch of the lines. textBounds is where the text lies, its height the whole text's;
 * scrollOffset (0 or less) moves the text up in the bounds, which clip it.
 */
public class TextBlock extends Page {
    public int align;
    public int lineHeight;
    public redheadDuck textBounds = new redheadDuck(0, 0, 0, 0);
    public int scrollOffset;
    /** Room left free at each side of the text. */
    protected int padding;
    // scrollOffset in 16.16
    private int scroll;
    // where the text starts below the top of the bounds
    private int textTop;
    // the runs: font, text, font, text...
    private final Vector runs = new Vector();
    // the laid out lines
    private final Vector pieces = new Vector();

    private static final class Piece {
        bahamaPintail font;
        String text;
        int x, y;
    }

    public void append(bahamaPintail font, String text) {
        runs.addElement(font);
        runs.addElement(text);
    }

    public void clear() {
        runs.removeAllElements();
        pieces.removeAllElements();
        textBounds.height = 0;
        // Emptying the text also scrolls back to its start.
        rewind();
    }

    /** Back to the start of the text. */
    protected void rewind() {
        scroll = 0;
        scrollOffset = 0;
    }

    public void show() {
        rewind();
        layout();
    }

    /**
     * Moves the text by delta (16.16 pixels, less than 0 moves it up). False when the move ran into
     * either end, where the text stops.
     */
    public boolean scroll(int delta) {
        // end is the lowest scroll in 16.16. It is 0 when the text fits, so the text never moves.
        // With height 100 and text 160, end is -60 << 16.
        int end = Math.min(0, bounds.height - textBounds.height) << 16;
        scroll += delta;
        // Tested before clamping, so a move that hits either end reports false.
        boolean inside = scroll >= end && scroll <= 0;
        scroll = Math.max(end, Math.min(0, scroll));
        // >> floors, so the value is negated around the shift to round toward zero: -1.5 pixels
        // gives -1, not -2.
        scrollOffset = -(-scroll >> 16);
        return inside;
    }

    public void layout() {
        pieces.removeAllElements();
        // Padding is taken from both sides.
        int width = bounds.width - 2 * padding;
        int y = 0;
        for (int r = 0; r < runs.size(); r += 2) {
            bahamaPintail font = (bahamaPintail) runs.elementAt(r);
            String text = (String) runs.elementAt(r + 1);
            // lineHeight, but lines never closer than the letters without their outline
            int pitch = Math.max(lineHeight, font.getHeight() - (lineHeight > 0 ? 2 * font.marginY : 0));
            String line = "";
            for (int p = 0; ; ) {
                int q = p;
                // A word keeps its leading spaces, so the spacing between words on a line is kept.
                while (q < text.length() && text.charAt(q) == ' ') {
                    q++;
                }
                while (q < text.length() && text.charAt(q) != ' ' && text.charAt(q) != '\n') {
                    q++;
                }
                String word = text.substring(p, q);
                // A word that doesn't fit starts the next line without its spaces. The first word
                // of a line is never split, so a word wider than the line overhangs.
                if (line.length() > 0 && font.stringWidth(line + word) > width) {
                    y = putLine(font, line, y, pitch, width);
                    line = "";
                    word = word.trim();
                }
                line += word;
                // At the end of the run, the last line is left for the flush after the loop.
                if (q >= text.length()) {
                    break;
                }
                // '\n' ends the line even when it is empty. The empty line still advances by
                // pitch, so "\n\n" leaves a blank line.
                if (text.charAt(q) == '\n') {
                    y = putLine(font, line, y, pitch, width);
                    line = "";
                    q++;
                }
                p = q;
            }
            // Each run therefore starts on a line of its own.
            if (line.length() > 0) {
                y = putLine(font, line, y, pitch, width);
            }
        }
        textBounds.x = (short) (bounds.x + padding);
        textBounds.width = (short) width;
        textBounds.height = (short) y;
        // Centred only while shorter than the bounds; a longer text starts at the top and scrolls.
        textTop = (align & Graphics.VCENTER) != 0 && y < bounds.height ? (bounds.height - y) / 2 : 0;
        textBounds.y = (short) (bounds.y + textTop);
        // The old scroll is clamped to the new text height.
        scroll(0);
    }

    // a line of text, centred when asked to; gives the y of the next line
    private int putLine(bahamaPintail font, String text, int y, int pitch, int width) {
        if (text.length() > 0) {
            Piece piece = new Piece();
            piece.font = font;
            piece.text = text;
            // x is measured from textBounds.x, with centring inside the padded width.
            piece.x = (align & Graphics.HCENTER) != 0 ? (width - font.stringWidth(text)) / 2 : 0;
            piece.y = y;
            pieces.addElement(piece);
        }
        return y + pitch;
    }

    public void paint(Graphics g) {
        // the bounds may have moved since the layout (a panel sliding in)
        textBounds.x = (short) (bounds.x + padding);
        textBounds.y = (short) (bounds.y + textTop);
        int top = textBounds.y + scrollOffset;
        for (int i = 0; i < pieces.size(); i++) {
            Piece piece = (Piece) pieces.elementAt(i);
            int y = top + piece.y;
            // Only lines that overlap the bounds are drawn, and the bounds clip them.
            if (y < bounds.y + bounds.height && y + piece.font.getHeight() > bounds.y) {
                piece.font.drawString(g, piece.text, textBounds.x + piece.x, y, bounds);
            }
        }
    }
}
