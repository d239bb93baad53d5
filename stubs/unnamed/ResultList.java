/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.AbstractList;

/** An unmodifiable list of purchases, as a purchases query answers. */
public final class ResultList extends AbstractList<Purchase> {
    private final Purchase[] purchases;

    public ResultList(Purchase[] purchases) {
        this.purchases = purchases;
    }

    @Override
    public Purchase get(int index) {
        return purchases[index];
    }

    @Override
    public int size() {
        return purchases.length;
    }
}
