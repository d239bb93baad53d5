/*
 * Focus listener shared by two activities and chosen by mode. Mode 0 treats the activity as
 * ReplyText: on gaining focus without a hardware keyboard, it clears the flags that keep the
 * window from taking focus and input, then forces the soft keyboard visible. Any other mode treats
 * the activity as SmartSelect and clears its ready flag on every focus change, whether focus was
 * gained or lost.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.meltara.notificationwidget.ReplyText;
import com.meltara.notificationwidget.SmartSelect;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final byte mode;
    public final Activity activity;

    /**
     * mode must match the activity's class, or the casts in onFocusChange throw
     * ClassCastException.
     */
    public FocusChangeHandler(Activity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (mode == 0) {
        // ReplyText specific
            ReplyText replyText = (ReplyText) activity;
            // With a hardware keyboard, focus changes leave the window flags alone.
            if (!replyText.hardKeyboard) {
                if (hasFocus) {
                    android.view.Window window = replyText.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
            return;
        }
        // SmartSelect specific
        SmartSelect smartSelect = (SmartSelect) activity;
        smartSelect.ready = false;
    }
}
