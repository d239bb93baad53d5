/*
 * Lazily creates one shared ContextHelper, locking on INSTANCE so concurrent first calls build
 * only one.
 */
package unnamed;

import android.content.Context;

public final class HelperSingleton {
    public static final HelperSingleton INSTANCE = new HelperSingleton();
    public ContextHelper helper = null;

    public static ContextHelper getInstance(Context context) {
        ContextHelper helper;
        synchronized (INSTANCE) {
            helper = INSTANCE.helper;
            if (helper == null) {
                // Keeps the application context when available; later calls return the first
                // helper and ignore their context argument.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                helper = new ContextHelper();
                helper.context = context;
                INSTANCE.helper = helper;
            }
        }
        return helper;
    }
}
