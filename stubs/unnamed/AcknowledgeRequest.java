/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** Asks that the purchase with purchaseToken be acknowledged. */
public final class AcknowledgeRequest {
    public final byte kind;
    public final boolean refresh;
    public String purchaseToken;

    public AcknowledgeRequest(byte kind, boolean refresh) {
        this.kind = kind;
        this.refresh = refresh;
    }
}
