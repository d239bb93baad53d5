/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** The result of a billing call: its response code (0 = OK) and a message. */
public final class ClientStatus {
    public static final int OK = 0;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int SERVICE_TIMEOUT = -3;

    public final int responseCode;
    public final String debugMessage;

    public ClientStatus(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
