package ex;

import javax.microedition.lcdui.Graphics;

// Sprite widget drawn with a dark shadow and a white border, clipped to the viewport's clip rect.
public final class FramedSprite extends SpriteWidget {
    // Draws the frame with a shadow and border; a non-null clip rect is re-applied around each step.
    public static void drawFramed(Graphics g, Sprite spr, int frame, int fx, int fy, int[] ept) {
        // Without a clip rect, any clip left by an earlier clipped draw is reset to the full
        // screen before each step.
        if (ept == null) {
            if (Sprite.clipSet) { g.setClip(0,0,Viewport.halfWidth*2,Viewport.halfHeight*2); Sprite.clipSet = false; }
            g.setColor(0x000000);
            // A black shadow 2 pixels down and right, sized to the sprite plus its border.
            g.fillRect(fx+2,fy+2,spr.getWidth(frame)+2,spr.getHeight(frame)+2);
            spr.draw(g,frame,fx+1,fy+1);
            if (Sprite.clipSet) { g.setClip(0,0,Viewport.halfWidth*2,Viewport.halfHeight*2); Sprite.clipSet = false; }
            g.setColor(0xffffff);
            // The white border sits 1 pixel around the sprite drawn at fx+1, fy+1.
            g.drawRect(fx,fy,spr.getWidth(frame)+1,spr.getHeight(frame)+1);
            return;
        }
        g.setClip(ept[0],ept[1],ept[2],ept[3]); Sprite.clipSet = true;
        g.setColor(0x000000);
        g.fillRect(fx+2,fy+2,spr.getWidth(frame)+2,spr.getHeight(frame)+2);
        spr.draw(g,frame,fx+1,fy+1,ept);
        // Clip is re-applied because the sprite draw may have changed it.
        g.setClip(ept[0],ept[1],ept[2],ept[3]); Sprite.clipSet = true;
        g.setColor(0xffffff);
        g.drawRect(fx,fy,spr.getWidth(frame)+1,spr.getHeight(frame)+1);
    }

    public final void paint(Graphics g) {
        // Copies the viewport clip each paint so the framed draw follows the current clip.
        clipRect[0] = Viewport.clip.x; clipRect[1] = Viewport.clip.y;
        clipRect[2] = Viewport.clip.width; clipRect[3] = Viewport.clip.height;
        drawFramed(g, sprite, frame, bounds.x, bounds.y, clipRect);
    }
}
