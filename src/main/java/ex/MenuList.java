package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of items one under the other, centred in the bounds. Up and down move the selection over
 * the items that can be chosen (round the ends); fire or the left soft key chooses the selected
 * item: a link asks the listener to open its page, any other item is handed to the listener. When
 * the items don't fit, the rows scroll to keep the selected one in the bounds.
 */
public final class MenuList extends Page {
    public Vector items = new Vector();
    public int selected = -1;
    // first row shown when the items don't fit
    private int top;

    public void add(MenuItem item) {
        items.addElement(item);
    }

    public void addItem(MenuItem item) {
        add(item);
    }

    private MenuItem item(int i) {
        return (MenuItem) items.elementAt(i);
    }

    private boolean canSelect(int i) {
        return item(i).selectable && !item(i).hidden;
    }

    /** The selected item, or null when none is. */
    public MenuItem getSelected() {
        return selected >= 0 && selected < items.size() ? item(selected) : null;
    }

    /** Selects the first item that can be chosen (none: -1) and scrolls to the top. */
    public void resetSelection() {
        selected = -1;
        top = 0;
        // The loop stops at the first item that can be chosen.
        for (int i = 0; i < items.size() && selected < 0; i++) {
            if (canSelect(i)) {
                selected = i;
            }
        }
    }

    /** Lays the items out again, after their labels or their hidden flags changed. */
    public void refresh() {
        // The selection is kept while its item can still be chosen, so hiding other rows doesn't
        // move it.
        if (selected < 0 || selected >= items.size() || !canSelect(selected)) {
            resetSelection();
        }
        layout();
    }

    /** Lays the items out in the bounds as they are now, from the first item that can be chosen. */
    public void pack() {
        resetSelection();
        layout();
    }

    /** Moves the selection by step (-1 up, 1 down) to the next item that can be chosen. */
    public void moveSelection(int step) {
        int n = items.size();
        // With nothing selected, going down starts just before item 0 and going up just after the
        // last, so the first step lands on an end.
        int from = selected >= 0 ? selected : (step > 0 ? -1 : n);
        // At most n tries. When no item can be chosen, the selection stays as it was. With no
        // items the loop never runs, so there is no modulo by zero.
        for (int k = 1; k <= n; k++) {
            // Java's % keeps the sign of the dividend, so n is added before the second %. For
            // example, with n = 5, from = 0 and step = -1, ((-1) % 5 + 5) % 5 = 4, the last item.
            int i = ((from + step * k) % n + n) % n;
            if (canSelect(i)) {
                selected = i;
                break;
            }
        }
        layout();
    }

    public boolean handleKeys(int pressed, int released) {
        // Up (bit 1) is checked before down (bit 8), and both are checked before the choose bits.
        if ((pressed & 1) != 0) {
            moveSelection(-1);
            return true;
        }
        if ((pressed & 8) != 0) {
            moveSelection(1);
            return true;
        }
        MenuItem item = getSelected();
        // With no selection or no listener, the choose keys are left unused for the caller.
        if ((pressed & 0x210) == 0 || item == null || listener == null) {
            return false;
        }
        if (item.link != null) {
            listener.setActiveMenu(item.link);
        } else {
            listener.onMenuItemSelected(this, item);
        }
        return true;
    }

    /**
     * Rows are the items' heights plus an equal gap: the room left over shared out, at most the
     * tallest item and at least 2 pixels.
     */
    public void layout() {
        int n = items.size();
        int sum = 0, count = 0, tallest = 0;
        for (int i = 0; i < n; i++) {
            MenuItem item = item(i);
            // Sizes are read again from the contents at each layout, so changed labels take
            // effect.
            item.init();
            if (!item.hidden) {
                sum += item.bounds.height;
                count++;
                tallest = Math.max(tallest, item.bounds.height);
            }
        }
        // When no row is visible, this returns before dividing by count. Rows keep their old
        // places and onPage flags.
        if (count == 0) {
            return;
        }
        // The leftover room can be negative when the rows don't fit, hence the floor of 2. For
        // example, with height 200, sum 120 and 4 rows, the gap is 20; if the tallest is 15, the
        // gap is 15.
        int gap = Math.max(2, Math.min(tallest, (bounds.height - sum) / count));
        if (sum + gap * count <= bounds.height || selected < 0) {
            top = 0;
        } else {
            // Scrolling up puts the selected row at the top. Scrolling down moves top just far
            // enough for the rows from top to the selected one to fit.
            if (selected < top) {
                top = selected;
            }
            while (top < selected && rowsHeight(top, selected, gap) > bounds.height) {
                top++;
            }
        }
        // Capped at the bounds, so rows that overflow start at bounds.y instead of above it.
        int total = Math.min(rowsHeight(top, n - 1, gap), bounds.height);
        int y = bounds.y + (bounds.height - total) / 2;
        int bottom = bounds.y + bounds.height;
        for (int i = 0; i < n; i++) {
            MenuItem item = item(i);
            // Cleared for every row first, so rows above top and hidden rows are not painted.
            item.onPage = false;
            if (i < top || item.hidden) {
                continue;
            }
            int row = item.bounds.height + gap;
            // A row whose height plus gap passes the bottom is laid out but not painted.
            item.onPage = y + row <= bottom;
            item.bounds.x = (short) (bounds.x + (bounds.width - item.bounds.width) / 2 + item.offsetX);
            // Half the gap goes above the item, so the gap is shared out around it.
            item.bounds.y = (short) (y + gap / 2 + item.offsetY);
            y += row;
        }
    }

    private int rowsHeight(int from, int to, int gap) {
        int h = 0;
        for (int i = from; i <= to; i++) {
            if (!item(i).hidden) {
                h += item(i).bounds.height + gap;
            }
        }
        return h;
    }

    public void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = item(i);
            if (!item.hidden && item.onPage) {
                item.paint(g);
            }
        }
    }
}
