/*
 * A callback that receives a client status and the list of purchases.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface ResultCallback2 {
    void handlePurchases(ClientStatus status, List<Purchase> results);
}
