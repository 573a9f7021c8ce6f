/*
 * Reads /strings.txt once, when the class loads, and splits it into lines. It notes where each
 * "[Name]" section's lines begin and fills the text table with the first language. setLanguage
 * rebuilds that table from one section's lines, and get looks ids up in whichever table was built
 * last.
 */
package ex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The string table, read from the text file /strings.txt (UTF-8). A line "[Name]" starts a
 * language; a line "id=text" gives a text of it, with "\n" for a line break. '#' starts a
 * comment line.
 */
public final class Localization {
    public static int languageCount;
    public static String[] languageNames;

    private static String[] texts = new String[0];
    private static String[] lines;
    private static int[] sectionStart;

    static {
        lines = readLines("/strings.txt");
        Vector names = new Vector();
        Vector starts = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String l = lines[i];
            if (l.startsWith("[") && l.endsWith("]")) {
                names.addElement(l.substring(1, l.length() - 1));
                starts.addElement(new Integer(i + 1));
            }
        }
        languageCount = names.size();
        languageNames = new String[languageCount];
        sectionStart = new int[languageCount];
        for (int i = 0; i < languageCount; i++) {
            languageNames[i] = (String) names.elementAt(i);
            sectionStart[i] = ((Integer) starts.elementAt(i)).intValue();
        }
        // With no resource or no headers there are no languages, and get answers "" for every id.
        if (languageCount > 0) setLanguage(0);
    }

    /** The text of id in the current language; "" when it has none. */
    public static String get(int id) {
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    public static void setLanguage(int language) {
        Vector ids = new Vector();
        Vector values = new Vector();
        int max = -1;
        // The section ends at the next line starting with "[" or at the end of the lines.
        for (int i = sectionStart[language]; i < lines.length && !lines[i].startsWith("["); i++) {
            String l = lines[i];
            int eq = l.indexOf('=');
            // Lines with no '=' or with '=' first are skipped, as well as comments.
            if (l.startsWith("#") || eq <= 0) continue;
            // An id that is not a number throws NumberFormatException out of this method.
            int id = Integer.parseInt(l.substring(0, eq).trim());
            ids.addElement(new Integer(id));
            values.addElement(unescape(l.substring(eq + 1)));
            if (id > max) max = id;
        }
        // Ids not given stay null, which get turns into "". For example, ids 0 and 3 give a table
        // of four with entries 1 and 2 empty.
        String[] table = new String[max + 1];
        for (int i = 0; i < ids.size(); i++) {
            // When an id is given twice, the later line wins.
            table[((Integer) ids.elementAt(i)).intValue()] = (String) values.elementAt(i);
        }
        texts = table;
    }

    private static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any escaped character other than 'n' is kept as itself, so "\\" gives "\". A lone
            // trailing backslash is kept.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n') c = '\n';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String[] readLines(String path) {
        String text = "";
        InputStream in = Localization.class.getResourceAsStream(path);
        if (in != null) {
            try {
                byte[] buf = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                text = new String(out.toByteArray(), "UTF-8");
            } catch (IOException e) {
            } finally {
                try { in.close(); } catch (IOException e) { }
            }
        }
        Vector v = new Vector();
        int start = 0;
        // A final newline adds no empty line, because the loop stops once start reaches the
        // length.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String l = text.substring(start, end);
            // Strips the carriage return of CRLF line ends.
            if (l.endsWith("\r")) l = l.substring(0, l.length() - 1);
            v.addElement(l);
            start = end + 1;
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }
}
