/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import android.content.Context;

/** Builds a NotificationClient; listener hears of purchases made while it is connected. */
public final class ClientBuilder {
    public final Context context;
    public ResultListener listener;
    public ClientOptions options;

    public ClientBuilder(Context context) {
        this.context = context;
    }

    public NotificationClient build() {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        return new NotificationClient(context, listener, options);
    }
}
