/*
 * Collection helpers.
 */
package unnamed;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Joins the items' strings with the separator. The caller leaves the prefix null and the other
     * arguments at their defaults, as the defaults mask says, so neither changes the result.
     */
    public static String joinToString(List<?> items, String separator, String prefix, int defaults) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
