package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of cells in one line: side by side (direction 1, the sizes are widths) or one under the
 * other (direction 2, the sizes are heights). Each widget fills its cell; cells that take less room
 * than the bounds are centred in them.
 */
public final class TableLayout extends Page {
    private final int direction;
    private final Vector cells = new Vector();
    private int[] sizes = new int[4];

    public TableLayout(int direction) {
        this.direction = direction;
    }

    public void add(Widget widget, int size) {
        // Full: the array doubles, keeping sizes at the same indexes as cells.
        if (cells.size() == sizes.length) {
            int[] more = new int[sizes.length * 2];
            System.arraycopy(sizes, 0, more, 0, sizes.length);
            sizes = more;
        }
        sizes[cells.size()] = size;
        cells.addElement(widget);
    }

    public void setColumnWidth(int cell, int size) {
        // cell is the index in the order of add; the new size takes effect at the next layout.
        sizes[cell] = size;
    }

    public void layout() {
        boolean across = direction == 1;
        int total = 0;
        for (int i = 0; i < cells.size(); i++) {
            total += sizes[i];
        }
        int room = across ? bounds.width : bounds.height;
        // Centred only when the cells fit. When they don't, they start at the near edge and
        // overflow the far one. For example, with room 240 and total 200, the cells start 20 in.
        int at = (across ? bounds.x : bounds.y) + Math.max(0, (room - total) / 2);
        for (int i = 0; i < cells.size(); i++) {
            redheadDuck cell = ((Widget) cells.elementAt(i)).bounds;
            cell.x = across ? (short) at : bounds.x;
            cell.y = across ? bounds.y : (short) at;
            // Each cell takes its own size along the line and the full bounds across it.
            cell.width = across ? (short) sizes[i] : bounds.width;
            cell.height = across ? bounds.height : (short) sizes[i];
            ((Widget) cells.elementAt(i)).layout();
            at += sizes[i];
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < cells.size(); i++) {
            ((Widget) cells.elementAt(i)).paint(g);
        }
    }
}
