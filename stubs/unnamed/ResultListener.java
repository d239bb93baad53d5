/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import java.util.List;

/** Hears of the billing connection being set up or lost, and of purchases made meanwhile. */
public interface ResultListener {
    void onPurchasesUpdated(ClientStatus status, List purchases);

    void onSetupFinished(ClientStatus status);

    void onDisconnected();
}
