/*
 * Holds two longs and a set of flags, and compares instances by all three.
 */
package unnamed;

import java.util.Set;

public final class ConfigValue {

    public final long delta;

    public final long maxAllowedDelay;

    public final Set flags;

    public ConfigValue(final long delta, final long maxAllowedDelay, final Set s) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = s;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof ConfigValue) {
            ConfigValue value = (ConfigValue) other;
            // The flags set must be non-null, since both equals and hashCode call methods on it.
            return this.delta == value.delta && this.maxAllowedDelay == value.maxAllowedDelay && this.flags.equals(value.flags);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        final long delta = this.delta;
        final long maxAllowed = this.maxAllowedDelay;
        // Each long is folded to an int by XORing its high and low halves. The results are mixed
        // with a constant and the multiplier 1000003 before the flag hash is XORed in.
        return this.flags.hashCode() ^ (((int)(delta ^ delta >>> 32) ^ 0x0F4243) * 1000003 ^ (int)(maxAllowed >>> 32 ^ maxAllowed)) * 1000003;
    }

    @Override
    public final String toString() {
        return "ConfigValue{" + "delta=" + delta + ", maxAllowedDelay=" + maxAllowedDelay + ", flags=" + flags + '}';
    }
}
