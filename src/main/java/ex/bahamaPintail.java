package ex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font. Its glyph animation gives the size; the text itself is drawn with the device font of the
 * nearest height, white, with a black outline as wide as the margins.
 */
public final class bahamaPintail {
    public int marginX = 1, marginY = 1;
    /** Pixels added between characters; a space keeps its own width. */
    public int spacing;
    private final Font font;

    public bahamaPintail(koreanMagpieViper glyphs, String name) {
        gullBilledTern glyph = glyphs.getAnimation(name);
        // With no glyph animation, the loop below never runs and the medium font stays.
        int want = glyph == null ? 0 : glyph.frameHeight(0);
        Font best = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int[] sizes = { Font.SIZE_SMALL, Font.SIZE_LARGE };
        // Small or large replaces medium only when strictly nearer the glyph height, so a tie
        // keeps medium.
        for (int i = 0; glyph != null && i < sizes.length; i++) {
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, sizes[i]);
            if (Math.abs(f.getHeight() - want) < Math.abs(best.getHeight() - want)) best = f;
        }
        font = best;
    }

    public bahamaPintail(bahamaPintail other) {
        font = other.font;
        marginX = other.marginX;
        marginY = other.marginY;
        spacing = other.spacing;
    }

    public short getHeight() {
        // The height counts the outline margin above and below.
        return (short) (font.getHeight() + 2 * marginY);
    }

    public short height() {
        return getHeight();
    }

    public short lineHeight() {
        return getHeight();
    }

    public short stringWidth(String s) {
        int n = s.length();
        // Spaces get no spacing: n counts the other characters, and spacing is added n-1 times.
        // Example: "AB C" with spacing 2 adds 4.
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == ' ') n--;
        return (short) (font.stringWidth(s) + (n > 1 ? spacing * (n - 1) : 0) + 2 * marginX);
    }

    /** Draws s with its top left corner at x, y, inside clip (the whole screen when null). */
    public void drawString(Graphics g, String s, int x, int y, redheadDuck clip) {
        // A clip raises clipDirty so the next full-screen draw restores the screen; with no clip,
        // a dirty one is reset first.
        if (clip != null) {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
            gullBilledTern.clipDirty = true;
        } else if (gullBilledTern.clipDirty) {
            g.setClip(0, 0, greenFrog.screenWidth, greenFrog.screenHeight);
            gullBilledTern.clipDirty = false;
        }
        g.setFont(font);
        x += marginX;
        y += marginY;
        // The outline is the text in black shifted by the margin in four directions, with white
        // drawn on top last.
        if (marginX > 0 || marginY > 0) {
            g.setColor(0);
            draw(g, s, x - marginX, y);
            draw(g, s, x + marginX, y);
            draw(g, s, x, y - marginY);
            draw(g, s, x, y + marginY);
        }
        g.setColor(0xffffff);
        draw(g, s, x, y);
    }

    private void draw(Graphics g, String s, int x, int y) {
        // With no spacing the whole string goes out in one call; otherwise it is drawn character
        // by character.
        if (spacing == 0) {
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            // Spaces advance by their own width alone, matching stringWidth.
            x += font.charWidth(c) + (c == ' ' ? 0 : spacing);
        }
    }
}
