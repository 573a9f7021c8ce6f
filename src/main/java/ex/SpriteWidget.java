package ex;

import javax.microedition.lcdui.Graphics;

/** A frame of a sprite, drawn at the top left corner of the bounds. clipRect is {x, y, w, h}. */
public class SpriteWidget extends Widget {
    public gullBilledTern sprite;
    public int frame;
    public int[] clipRect = new int[4];

    public void paint(Graphics g) {
        // Without a sprite nothing is drawn; the frame's top left sits at the bounds' corner.
        if (sprite != null) {
            sprite.drawFrame(g, frame, bounds.x, bounds.y);
        }
    }
}
