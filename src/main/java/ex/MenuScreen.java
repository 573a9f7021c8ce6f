package ex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of widgets placed one by one on the whole screen: each at the y given with addWidget,
 * read with the Graphics anchor given to the constructor (TOP, VCENTER or BOTTOM), and centred
 * across the screen (else at its left margin). The places are taken again at each paint, so a
 * label keeps to its place when its text changes.
 */
public class MenuScreen extends Page {
    /** Where the player-select screen was opened from. */
    public static boolean fromGame, fromMenu;

    private final int anchor;
    private final boolean centred;
    private final Vector widgets = new Vector();
    private final Vector places = new Vector();

    public MenuScreen(int anchor, boolean centred) {
        this.anchor = anchor;
        this.centred = centred;
    }

    public void addWidget(Widget widget, int y) {
        widgets.addElement(widget);
        // places is kept parallel to widgets by index; the two only grow together.
        places.addElement(new Integer(y));
    }

    public void show() {
        layout();
    }

    /** Lays the widgets out again after their texts changed. */
    public void refreshLabels() {
        layout();
    }

    public void layout() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = (Widget) widgets.elementAt(i);
            redheadDuck r = w.bounds;
            int y = ((Integer) places.elementAt(i)).intValue();
            // y is the point the anchor names. For example, with y = 100 and a height of 20,
            // VCENTER puts the top at 90 and BOTTOM at 80.
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= r.height / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= r.height;
            }
            // Offsets shift the widget after it is centred or set at the margin.
            r.x = (short) (bounds.x + w.offsetX + (centred ? (bounds.width - r.width) / 2 : greenFrog.margin(8)));
            r.y = (short) (bounds.y + y + w.offsetY);
            w.layout();
        }
    }

    public void paint(Graphics g) {
        // Laid out again at each paint, so a widget whose size changed keeps its anchored place.
        layout();
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).paint(g);
        }
    }
}
