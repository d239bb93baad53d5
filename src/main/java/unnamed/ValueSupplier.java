/*
 * A Source that hands back a ValueResult from a single get call.
 */
package unnamed;

public interface ValueSupplier extends Source {

    ValueResult get();

}
