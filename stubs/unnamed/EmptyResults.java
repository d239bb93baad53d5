/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It answers as the real
 * service would for a user who has not paid: the connection is set up, no purchases are found.
 */

package unnamed;

/** The empty purchases list that a failed or timed out query answers with. */
public final class EmptyResults {
    public static final ResultList EMPTY = ResultLists.DEFAULT;
}
