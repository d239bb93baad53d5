package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.ReplyText;

/**
 * Receives NLService's "update_reply_text" broadcast: a new message of the conversation being
 * answered replaces the message shown above the reply field.
 */
public final class ReplyReceiver extends BroadcastReceiver {
    public final ReplyText replyText;

    public ReplyReceiver(ReplyText replyText, byte mode) {
        this.replyText = replyText;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (intent == null || !ReplyText.updateActions[0].equals(intent.getAction())) {
            return;
        }
        String packageName = intent.getStringExtra("PACKAGENAME");
        // Only a message from the app currently being answered changes the view. A missing package
        // name never matches.
        if (packageName != null && packageName.equals(ReplyText.currentPackage)) {
            WidgetUtils.setTextOrHide(replyText.rootView, R.id.text2, intent.getStringExtra("TEXT"));
        }
    }
}
