/*
 * Static pass-throughs to View's window inset calls: dispatching insets to a hierarchy, applying
 * them to one view, and requesting a new pass.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Helper class for compatibility on {@link View}
 * @see View
 */
public abstract class WindowInsetsHelper {

    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        return view.dispatchApplyWindowInsets(insets);
    }

    public static WindowInsets onApplyInsets(View view, WindowInsets insets) {
        return view.onApplyWindowInsets(insets);
    }

    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
