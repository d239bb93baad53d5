package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.notificationwidget.ReplyText;

/**
 * Keeps the send button's icon in step with the reply field (microphone when empty).
 */
public final class ReplyTextWatcher implements TextWatcher {
    public final ReplyText replyText;

    public ReplyTextWatcher(ReplyText replyText, byte mode) {
        this.replyText = replyText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This runs after every edit, including setText, so clearing the field by code also switches
     * the icon back.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        replyText.updateSendIcon();
    }
}
