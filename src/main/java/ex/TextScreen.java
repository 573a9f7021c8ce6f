package ex;

import javax.microedition.lcdui.Graphics;

/**
 * A page of text that scrolls, with a scroll bar at its right side while the text is taller than
 * the page.
 */
public final class TextScreen extends Page {
    public TextBlock text = new TextBlock();
    public ScrollBar scrollBar = new ScrollBar();

    /** A thin bar: the thumb shows which part of the text is in sight. */
    public static final class ScrollBar extends Widget {
        private int position, total, shown;

        /** position: the pixels of text above the part in sight. */
        public void setPosition(int position) {
            // Clamped to 0..total-shown; when the text fits, that upper limit is zero or negative
            // and max makes it 0.
            this.position = Math.max(0, Math.min(position, total - shown));
        }

        public void paint(Graphics g) {
            if (total <= shown) {
                return;
            }
            resetClip(g);
            int h = bounds.height;
            // The thumb is at least as tall as the bar is wide. Example: h 320, shown 320, total
            // 960 gives a 106-pixel thumb.
            int thumb = Math.max(bounds.width, h * shown / total);
            // This runs only when total > shown, so the division never meets zero. Position 0 puts
            // the thumb at the top, total-shown at the bottom.
            int y = bounds.y + (h - thumb) * position / (total - shown);
            g.setColor(0x404040);
            g.fillRect(bounds.x, bounds.y, bounds.width, h);
            g.setColor(0xffffff);
            g.fillRect(bounds.x, y, bounds.width, thumb);
        }
    }

    public void layout() {
        int bar = Math.max(2, greenFrog.scale(4));
        text.bounds.x = (short) (bounds.x + bar * 2);
        text.bounds.y = bounds.y;
        text.bounds.width = (short) (bounds.width - bar * 4);
        text.bounds.height = bounds.height;
        text.layout();
        // The text leaves a margin of two bar widths on the right; the bar sits inside it, half a
        // bar from the edge.
        scrollBar.bounds.x = (short) (bounds.x + bounds.width - bar * 3 / 2);
        scrollBar.bounds.y = bounds.y;
        scrollBar.bounds.width = (short) bar;
        scrollBar.bounds.height = bounds.height;
        scrollBar.total = text.textBounds.height;
        scrollBar.shown = bounds.height;
        // total and shown must be set before this call, since setPosition clamps against them. The
        // position is the negated scrollOffset.
        scrollBar.setPosition(-text.scrollOffset);
    }

    public void show() {
        text.show();
        layout();
    }

    public void paint(Graphics g) {
        text.paint(g);
        scrollBar.paint(g);
    }
}
