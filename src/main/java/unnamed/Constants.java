/*
 * Exposes a single static int, set to zero when the class loads.
 */
package unnamed;

public abstract class Constants {
    public static final int initialValue;

    static {
        initialValue = 0;
    }
}
