package ex;

import javax.microedition.lcdui.Graphics;

/** Drawing helpers: colours, blends, triangles and markers. */
public final class retriever {

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /**
     * Blends two colours channel by channel: t (16.16) 0 gives a, 1.0 gives b. Past 1.0 the blend
     * starts again from a.
     */
    public static int blendColor(int t, int a, int b) {
        while (t > 65536) t -= 65536;
        // Above 1.0, t drops by whole steps (1.5 gives 0.5, 2.0 gives 1.0); negative values clamp
        // to 0.
        if (t < 0) t = 0;
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int ca = a >> shift & 0xff;
            int cb = b >> shift & 0xff;
            // Per channel this is a + (b - a) * t, shifted back from 16.16; alpha bits are
            // dropped.
            rgb |= (ca + ((cb - ca) * t >> 16)) << shift;
        }
        return rgb;
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /** A small square marker centred on x, y, in the current colour. */
    public static void drawMarker(Graphics g, int x, int y) {
        // A 3x3 square from x - 1 to x + 1.
        g.fillRect(x - 1, y - 1, 3, 3);
    }
}
