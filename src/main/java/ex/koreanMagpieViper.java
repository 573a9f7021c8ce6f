package ex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A set of named animations read from a .is.anim resource. The file is text, one animation a
 * line, '#' starting a comment:
 * <pre>
 * name frames width height grow fill
 * </pre>
 * Frame f is width+f*grow by height+f*grow pixels. fill is "-" for blank frames, or box:RRGGBB or
 * disc:RRGGBB for frames filled with that colour, as a rectangle or as a disc.
 */
public final class koreanMagpieViper {
    /**
     * names and sprites are parallel: index i of one belongs to index i of the other.
     */
    private final Vector names = new Vector();
    private final Vector sprites = new Vector();
    private final boolean resident;

    /**
     * Reads the set; loadNow makes the images at once (else at load()), and a resident set keeps
     * them through release(). A missing file gives an empty set.
     */
    public koreanMagpieViper(String path, boolean loadNow, boolean resident) {
        this.resident = resident;
        String text = readText(path);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            // The last line may lack a newline.
            if (end < 0) end = text.length();
            // A '\r' before the newline stays in the line and is treated as whitespace when
            // splitting.
            parseLine(text.substring(start, end));
            start = end + 1;
        }
        if (loadNow) load();
    }

    private void parseLine(String line) {
        int hash = line.indexOf('#');
        // Everything from '#' on is a comment, including in mid-line.
        if (hash >= 0) line = line.substring(0, hash);
        String[] t = new String[6];
        int n = 0;
        int i = 0;
        // Tokens are split on any character at or below space; tokens past the sixth are ignored.
        while (n < 6) {
            while (i < line.length() && line.charAt(i) <= ' ') i++;
            if (i >= line.length()) break;
            int j = i;
            while (j < line.length() && line.charAt(j) > ' ') j++;
            t[n++] = line.substring(i, j);
            i = j;
        }
        // Blank and comment-only lines are skipped; a line with 1 to 5 tokens stops the load with
        // an exception.
        if (n == 0) return;
        if (n < 6) throw new IllegalArgumentException("bad animation line: " + line);
        int frames = Integer.parseInt(t[1]);
        int width = Integer.parseInt(t[2]);
        int height = Integer.parseInt(t[3]);
        int grow = Integer.parseInt(t[4]);
        short[] widths = new short[frames];
        short[] heights = new short[frames];
        for (int f = 0; f < frames; f++) {
            // Frame f grows by f*grow: width 10, grow 2 makes frame 3 16 wide. Sizes are cast to
            // short.
            widths[f] = (short) (width + f * grow);
            heights[f] = (short) (height + f * grow);
        }
        int fill = 0;
        boolean disc = t[5].startsWith("disc:");
        if (!t[5].equals("-")) {
            // The text after ':' is hex RGB and gets full alpha. Only "disc:" draws a disc; any
            // other prefix gives a box.
            fill = 0xff000000 | Integer.parseInt(t[5].substring(t[5].indexOf(':') + 1), 16);
        }
        // Duplicate names are all kept; getAnimation finds the first.
        names.addElement(t[0]);
        sprites.addElement(new gullBilledTern(widths, heights, fill, disc));
    }

    private static String readText(String path) {
        InputStream in = koreanMagpieViper.class.getResourceAsStream(path);
        // A missing resource gives an empty text, and so an empty set.
        if (in == null) return "";
        try {
            StringBuffer sb = new StringBuffer();
            // Each byte becomes one char.
            for (int c = in.read(); c >= 0; c = in.read()) sb.append((char) c);
            return sb.toString();
        } catch (IOException e) {
            return "";
        } finally {
            try { in.close(); } catch (IOException e) { }
        }
    }

    /** The animation of that name, or null. */
    public gullBilledTern getAnimation(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : (gullBilledTern) sprites.elementAt(i);
    }

    public gullBilledTern get(String name) {
        return getAnimation(name);
    }

    public gullBilledTern getSprite(String name) {
        return getAnimation(name);
    }

    /** Makes the images of every animation. */
    public void load() {
        for (int i = 0; i < sprites.size(); i++) ((gullBilledTern) sprites.elementAt(i)).reload();
    }

    /** Drops the images; the sizes stay. */
    public void release() {
        // A resident set keeps its images.
        if (resident) return;
        for (int i = 0; i < sprites.size(); i++) ((gullBilledTern) sprites.elementAt(i)).release();
    }

    public void reload() {
        load();
    }

    public void pause() {
        release();
    }

    public void resume() {
        load();
    }

    /** An image file, or null when it can't be read. */
    public static Image loadImage(String path) {
        try {
            // Any failure, such as a missing file, gives null.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
