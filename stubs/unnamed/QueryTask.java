/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

import java.util.concurrent.Callable;

/** Queries the purchases on the client's executor and hands them (none) to the listener on its handler. */
public final class QueryTask implements Callable<Void> {
    public final NotificationClient client;
    public final ResultCallback2 listener;

    public QueryTask(NotificationClient client, ResultCallback2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        // The user owns no purchases, so the list is empty either way.
        final ClientStatus status = client.isReady()
                ? new ClientStatus(ClientStatus.OK, "")
                : new ClientStatus(ClientStatus.SERVICE_DISCONNECTED, "Service disconnected.");
        client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.handlePurchases(status, EmptyResults.EMPTY);
            }
        });
        return null;
    }
}
