/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** Receives the answer to an acknowledge request and keeps it in status. */
public final class RequestCallback {
    public final byte kind;
    public ClientStatus status;

    public RequestCallback(byte kind) {
        this.kind = kind;
    }

    public void onAcknowledged(ClientStatus status) {
        this.status = status;
        if (status.responseCode != ClientStatus.OK) {
            BillingLogger.warn("Acknowledge failed: " + status.responseCode);
        }
    }
}
