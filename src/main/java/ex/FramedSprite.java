package ex;

import javax.microedition.lcdui.Graphics;

// Sprite widget drawn with a dark shadow and a white border, clipped to the viewport's clip rect.
public final class FramedSprite extends SpriteWidget {
    // Draws the frame with a shadow and border; a non-null clip rect is re-applied around each step.
    public static void drawFramed(Graphics g, gullBilledTern spr, int frame, int fx, int fy, int[] clipArea) {
        // Without a clip rect, any clip left by an earlier clipped draw is reset to the full
        // screen before each step.
        if (clipArea == null) {
            if (gullBilledTern.clipDirty) { g.setClip(0,0,greenFrog.halfWidth*2,greenFrog.halfHeight*2); gullBilledTern.clipDirty = false; }
            g.setColor(0x000000);
            // A black shadow 2 pixels down and right, sized to the sprite plus its border.
            g.fillRect(fx+2,fy+2,spr.getWidth(frame)+2,spr.getHeight(frame)+2);
            spr.draw(g,frame,fx+1,fy+1);
            if (gullBilledTern.clipDirty) { g.setClip(0,0,greenFrog.halfWidth*2,greenFrog.halfHeight*2); gullBilledTern.clipDirty = false; }
            g.setColor(0xffffff);
            // The white border sits 1 pixel around the sprite drawn at fx+1, fy+1.
            g.drawRect(fx,fy,spr.getWidth(frame)+1,spr.getHeight(frame)+1);
            return;
        }
        g.setClip(clipArea[0],clipArea[1],clipArea[2],clipArea[3]); gullBilledTern.clipDirty = true;
        g.setColor(0x000000);
        g.fillRect(fx+2,fy+2,spr.getWidth(frame)+2,spr.getHeight(frame)+2);
        spr.draw(g,frame,fx+1,fy+1,clipArea);
        // Clip is re-applied because the sprite draw may have changed it.
        g.setClip(clipArea[0],clipArea[1],clipArea[2],clipArea[3]); gullBilledTern.clipDirty = true;
        g.setColor(0xffffff);
        g.drawRect(fx,fy,spr.getWidth(frame)+1,spr.getHeight(frame)+1);
    }

    public final void paint(Graphics g) {
        // Copies the viewport clip each paint so the framed draw follows the current clip.
        clipRect[0] = greenFrog.screenClip.x; clipRect[1] = greenFrog.screenClip.y;
        clipRect[2] = greenFrog.screenClip.width; clipRect[3] = greenFrog.screenClip.height;
        drawFramed(g, sprite, frame, bounds.x, bounds.y, clipRect);
    }
}
