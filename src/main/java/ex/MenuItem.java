package ex;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a MenuList: its content (a label, or a row of widgets) drawn centred in the row. A
 * caption can't be chosen; a link opens its page when chosen. onPage is false while the list has
 * scrolled the row out of its bounds.
 */
public final class MenuItem extends Widget {
    public Widget content;
    public Page link;
    public boolean selectable;
    public boolean hidden;
    public boolean onPage = true;

    public MenuItem(boolean selectable) {
        this.selectable = selectable;
    }

    public MenuItem(Page link) {
        this(true);
        this.link = link;
    }

    /**
     * The row takes the size of its content; a row without content is 0 by 0 and adds only its gap
     * in the list.
     */
    public void init() {
        bounds.width = content == null ? 0 : content.bounds.width;
        bounds.height = content == null ? 0 : content.bounds.height;
    }

    public void paint(Graphics g) {
        if (content == null) {
            return;
        }
        // The content is placed again at each paint so that it follows the row when the list
        // scrolls. Content wider than the row gets a negative offset and overhangs both sides
        // equally.
        content.bounds.x = (short) (bounds.x + (bounds.width - content.bounds.width) / 2);
        content.bounds.y = (short) (bounds.y + (bounds.height - content.bounds.height) / 2);
        content.layout();
        content.paint(g);
    }
}
