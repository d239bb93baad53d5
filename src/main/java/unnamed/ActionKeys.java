package unnamed;

/**
 * Builds broadcast actions that differ per widget, so each widget keeps its own PendingIntent.
 * The receiver matches them with startsWith(base).
 */
public final class ActionKeys {
    public static String withWidgetId(int id, String base) {
        // For example, id 7 and base "x" give "x_7".
        return base + "_" + id;
    }
}
