/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import android.util.Log;

/** Writes the billing client's warnings to the log. */
public final class BillingLogger {
    public static void warn(String message) {
        Log.w("BillingClient", message);
    }
}
