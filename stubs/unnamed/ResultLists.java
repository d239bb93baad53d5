/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import com.android.billingclient.api.Purchase;

/** The default purchases list: empty. */
public final class ResultLists {
    public static final ResultList DEFAULT = new ResultList(new Purchase[0]);
}
