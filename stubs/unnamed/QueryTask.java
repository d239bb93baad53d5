/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 * Only a test may hand it a purchase, through NotificationClient.purchases.
 */

package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

/** Queries the purchases on the client's executor and hands them to the listener on its handler. */
public final class QueryTask implements Callable<Void> {
    public final NotificationClient client;
    public final ResultCallback2 listener;

    public QueryTask(NotificationClient client, ResultCallback2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        final ClientStatus status;
        final ResultList purchases;
        if (client.isReady()) {
            status = new ClientStatus(ClientStatus.OK, "");
            synchronized (NotificationClient.purchases) {
                purchases = new ResultList(NotificationClient.purchases.toArray(new Purchase[0]));
            }
        } else {
            status = new ClientStatus(ClientStatus.SERVICE_DISCONNECTED, "Service disconnected.");
            purchases = EmptyResults.EMPTY;
        }
        client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.handlePurchases(status, purchases);
            }
        });
        return null;
    }
}
