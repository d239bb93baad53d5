/*
 * Captures a key and two conflicting values, so a readable duplicate-key error can be built on
 * demand.
 */
package unnamed;

public final class DuplicateEntry extends Object {
    public final Object key;
    public final Object firstValue;
    public final Object secondValue;

    public DuplicateEntry(Object key, Object firstValue, Object secondValue) {
        super();
        this.key = key;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /** Builds the exception describing the duplicate key and both of its values. */
    public final IllegalArgumentException duplicateKeyError() {
        // The exception is returned, not thrown, so the caller throws it; key "a" with values 1
        // and 2 reads "a=1 and a=2".
        return new IllegalArgumentException(
                "Multiple entries with same key: " + this.key + "=" + this.firstValue
                        + " and " + this.key + "=" + this.secondValue
        );
    }
}
