package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Widgets in a row (direction 1; else a column), each placed by its centre: the distance from the
 * start of the row given with add. Across the row they are centred, or stretched to its size.
 */
public final class RowLayout extends Widget {
    private final int direction;
    private final boolean stretch;
    private final Vector children = new Vector();
    private final Vector centres = new Vector();

    public RowLayout(int direction, boolean stretch) {
        this.direction = direction;
        this.stretch = stretch;
    }

    public void add(Widget widget, int centre) {
        children.addElement(widget);
        centres.addElement(new Integer(centre));
    }

    public void layout() {
        // Any direction other than 1 lays out a column.
        boolean across = direction == 1;
        for (int i = 0; i < children.size(); i++) {
            redheadDuck r = ((Widget) children.elementAt(i)).bounds;
            int centre = ((Integer) centres.elementAt(i)).intValue();
            // Stretching sets only the size across the row; the size along it is the widget's own.
            if (stretch) {
                if (across) {
                    r.height = bounds.height;
                } else {
                    r.width = bounds.width;
                }
            }
            // Each child's centre is placed at its given distance. For example, with bounds.x =
            // 10, centre 50 and width 20, x = 50. The child lays out its content after its bounds
            // are set.
            r.x = (short) (across ? bounds.x + centre - r.width / 2 : bounds.x + (bounds.width - r.width) / 2);
            r.y = (short) (across ? bounds.y + (bounds.height - r.height) / 2 : bounds.y + centre - r.height / 2);
            ((Widget) children.elementAt(i)).layout();
        }
    }

    public void paint(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).paint(g);
        }
    }
}
