/*
 * Gives Guava's DiscreteDomain the full long range, with stepping and distance that never wrap
 * around. next and previous return null at the range ends. distance saturates instead of
 * overflowing, and offset rejects a sum that overflows.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.DiscreteDomain;

import java.io.Serializable;

public final class LongDomain extends DiscreteDomain<Long> implements Serializable {
    /**
     * The shared instance is built with true and a null accessor.
     */
    public static final LongDomain INSTANCE = new LongDomain(true, null);

    @Override
    public final Long next(Long value) {
        long l = value;
        // Returns null at Long.MAX_VALUE, since no greater long exists.
        return (l == Long.MAX_VALUE) ? null : l + 1L;
    }

    @Override
    public final Long previous(Long value) {
        long l = value;
        return (l == Long.MIN_VALUE) ? null : l - 1L;
    }

    @Override
    public final long distance(Long start, Long end) {
        long result = end - start;
        // Subtraction can wrap; for example, start -1 and end MAX_VALUE give MIN_VALUE, so the
        // sign check returns MAX_VALUE instead.
        if (end > start && result < 0L) {
            return Long.MAX_VALUE;
        }
        if (end < start && result > 0L) {
            return Long.MIN_VALUE;
        }
        return result;
    }

    @Override
    public final Long minValue() {
        return Long.MIN_VALUE;
    }

    @Override
    public final Long maxValue() {
        return Long.MAX_VALUE;
    }

    @Override
    public final Long offset(Long origin, long distance) {
        // The distance must not be negative, so only an overflow past MAX_VALUE can turn the sum
        // negative.
        Checks3.checkNonNegative(distance);
        Long result = origin + distance;
        if (result < 0) {
            // A negative sum is allowed only from a negative origin. Origin MAX_VALUE plus 1 wraps
            // to MIN_VALUE, which fails here with "overflow".
            Preconditions.checkArgument(origin < 0, "overflow");
        }
        return result;
    }

    @Override
    public final String toString() {
        return "DiscreteDomain.longs()";
    }

    public LongDomain(boolean supportsFastOffset, DiscreteDomainAccessor accessor) {
        super(supportsFastOffset, accessor);
    }
}
