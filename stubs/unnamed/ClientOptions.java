/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** The options a billing client is built with; the app sets none. */
public final class ClientOptions {
}
