package ex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: frames of their own sizes, drawn at their top left corner. Its images can be released
 * and made again; the sizes stay known.
 */
public final class gullBilledTern {
    /** Set when a draw left a clip of its own on the Graphics; the next full-screen draw resets it. */
    public static boolean clipDirty;

    public int frameCount;
    /** The number of size steps the frames make. */
    public int baseSize;

    private final short[] widths;
    private final short[] heights;
    private Image[] frames;
    // where the frames come from: an image file, or a fill (ARGB, 0 = blank) as a box or a disc
    private final String path;
    private final int fill;
    private final boolean disc;

    gullBilledTern(short[] widths, short[] heights, int fill, boolean disc) {
        this.widths = widths;
        this.heights = heights;
        this.fill = fill;
        this.disc = disc;
        this.path = null;
        // These frames start with no images; reload() makes them.
        frameCount = baseSize = widths.length;
    }

    private gullBilledTern(Image image, String path) {
        widths = new short[] { (short) image.getWidth() };
        heights = new short[] { (short) image.getHeight() };
        // An image sprite starts with its image loaded.
        frames = new Image[] { image };
        this.path = path;
        fill = 0;
        disc = false;
        frameCount = baseSize = 1;
    }

    /** A one-frame sprite of an image file, or null when it can't be read. */
    public static gullBilledTern load(String path) {
        Image image = koreanMagpieViper.loadImage(path);
        return image == null ? null : new gullBilledTern(image, path);
    }

    /** Makes the frame images again after a release. */
    public void reload() {
        // Nothing happens while images exist, so repeated loads cost nothing.
        if (frames != null) return;
        if (path != null) {
            Image image = koreanMagpieViper.loadImage(path);
            // A file that can't be read again leaves frames null, and draws then skip.
            frames = image == null ? null : new Image[] { image };
            return;
        }
        Image[] made = new Image[frameCount];
        for (int f = 0; f < frameCount; f++) {
            int w = widths[f], h = heights[f];
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Centred coordinates are doubled so pixel centres are integers: for w = 4, dx
                    // runs -3, -1, 1, 3.
                    long dx = 2 * x + 1 - w, dy = 2 * y + 1 - h;
                    // This is the ellipse test (dx/w)^2 + (dy/h)^2 <= 1, multiplied out to stay in
                    // integers; longs hold the products.
                    if (!disc || dx * dx * h * h + dy * dy * w * w <= (long) w * w * h * h) {
                        // Pixels outside the disc stay 0, fully transparent.
                        argb[y * w + x] = fill;
                    }
                }
            }
            // With processAlpha true, the fill's alpha and the blank pixels are kept.
            made[f] = Image.createRGBImage(argb, w, h, true);
        }
        frames = made;
    }

    public void release() {
        frames = null;
    }

    public short frameWidth(int frame) {
        return widths[frame];
    }

    public short frameHeight(int frame) {
        return heights[frame];
    }

    public short getWidth(int frame) {
        return frameWidth(frame);
    }

    public short getHeight(int frame) {
        return frameHeight(frame);
    }

    public short getFrameHeight(int frame) {
        return frameHeight(frame);
    }

    /** Draws a frame with its top left corner at x, y, on the whole screen. */
    public void drawFrame(Graphics g, int frame, int x, int y) {
        // The full screen is restored only when a clipped draw left its clip.
        if (clipDirty) {
            g.setClip(0, 0, greenFrog.screenWidth, greenFrog.screenHeight);
            clipDirty = false;
        }
        // A released sprite draws nothing.
        if (frames != null) g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a frame inside the clip rectangle {x, y, width, height}. */
    public void drawFrame(Graphics g, int frame, int x, int y, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        // The flag makes the next full-screen draw reset this clip.
        clipDirty = true;
        if (frames != null) g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void draw(Graphics g, int frame, int x, int y) {
        drawFrame(g, frame, x, y);
    }

    public void draw(Graphics g, int frame, int x, int y, int[] clip) {
        drawFrame(g, frame, x, y, clip);
    }
}
