/*
 * Mutable pair of a has-value flag and a long timestamp.
 */
package unnamed;

public final class TimestampedValue {
    public boolean hasValue;
    public long timestamp;
}
