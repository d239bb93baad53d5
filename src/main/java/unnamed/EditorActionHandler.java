package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meltara.notificationwidget.ReplyText;

/**
 * The keyboard's send key sends the reply; so does Enter on a hardware keyboard when the widget
 * is set to send with Enter.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final ReplyText replyText;

    public EditorActionHandler(ReplyText replyText) {
        this.replyText = replyText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME send action always counts; Enter counts only when notificationData is set and
        // sendWithEnter is on. Anything else returns false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && replyText.notificationData != null && replyText.notificationData.sendWithEnter)) {
            // A hardware Enter comes as a down and an up event; only the down one sends.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                replyText.sendReply();
            }
            // The up event also returns true, so it does not reach the field's default handling.
            return true;
        }
        return false;
    }
}
