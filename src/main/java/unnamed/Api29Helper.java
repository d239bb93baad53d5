package unnamed;

import android.view.Window;

/**
 * Window calls that exist from Android 10 (API 29) on; callers check the level first.
 */
public final class Api29Helper {

    /**
     * Keeps the system from drawing its own scrim behind the transparent status and navigation bars.
     */
    public static void configureWindow(Window window) {
        // These methods are absent below API 29, so calling this there fails.
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
