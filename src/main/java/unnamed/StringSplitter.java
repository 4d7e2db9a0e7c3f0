/*
 * String and path helpers. Paths in a SAF tree are "/"-separated and relative to its root, which
 * is the empty path.
 */
package unnamed;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringSplitter {
    private StringSplitter() {
    }

    /**
     * Splits at each delimiter; a limit above 0 caps the number of parts, so 2 splits at the
     * first delimiter only.
     */
    public static List<String> split(String text, String[] delimiters, int limit) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (limit <= 0 || parts.size() < limit - 1) {
            int at = -1;
            String hit = null;
            for (String d : delimiters) {
                int i = text.indexOf(d, start);
                if (i >= 0 && (at < 0 || i < at)) {
                    at = i;
                    hit = d;
                }
            }
            if (hit == null) break;
            parts.add(text.substring(start, at));
            start = at + hit.length();
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** Composes a display name to NFC, so decomposed Hangul shows as whole syllables. */
    public static String normalize(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFC);
    }

    public static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    public static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** True when the new name is the old one but for case. */
    public static boolean isSameName(String newName, String oldName) {
        return newName.toLowerCase(Locale.ROOT).equals(oldName.toLowerCase(Locale.ROOT));
    }
}
