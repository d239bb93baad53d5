/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** Runs when a purchases query took too long: the listener gets the timeout and no purchases. */
public final class TimeoutTask implements Runnable {
    public final NotificationClient client;
    public final ResultCallback2 listener;
    public final byte kind;

    public TimeoutTask(NotificationClient client, ResultCallback2 listener, byte kind) {
        this.client = client;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        ClientStatus status = client.getTimeoutStatus();
        client.logStatus(24, 9, status);
        listener.handlePurchases(status, EmptyResults.EMPTY);
    }
}
