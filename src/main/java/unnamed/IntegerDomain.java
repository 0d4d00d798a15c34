/*
 * Guava DiscreteDomain over all int values, so ranges of Integer can be stepped through, measured
 * and offset.
 */
package unnamed;

import com.google.common.collect.DiscreteDomain;
import com.google.common.primitives.Ints;

import java.io.Serializable;

public final class IntegerDomain extends DiscreteDomain<Integer> implements Serializable {
	public static final IntegerDomain INSTANCE = new IntegerDomain(true, null);

	@Override
	public final Integer next(Integer value) {
		int i = (Integer) value;
		// Returns null at MAX_VALUE to mean there is no successor, instead of wrapping to
		// MIN_VALUE.
		return i == Integer.MAX_VALUE ? null : i + 1;
	}

	@Override
	public final Integer previous(Integer value) {
		int i = (Integer) value;
		return i == Integer.MIN_VALUE ? null : i - 1;
	}

	@Override
	public final long distance(Integer start, Integer end) {
		// Subtracting as long avoids overflow: distance(MIN_VALUE, MAX_VALUE) is 4294967295, which
		// no int can hold.
		return (long) (Integer) end - (long) (Integer) start;
	}

	@Override
	public final Integer minValue() {
		return Integer.MIN_VALUE;
	}

	@Override
	public final Integer maxValue() {
		return Integer.MAX_VALUE;
	}

	@Override
	public final Integer offset(Integer start, long distance) {
		Integer numericStart = (Integer) start;
		Checks3.checkNonNegative(distance);
		// The sum is taken in long and then cast with a check, so offset(MAX_VALUE, 1) throws
		// IllegalArgumentException instead of wrapping.
		return Ints.checkedCast((long) numericStart + distance);
	}
	@Override
	public final String toString() {
		return "DiscreteDomain.integers()";
	}

	public IntegerDomain(boolean supportsFastOffset, DomainAccessTag tag) {
		super(supportsFastOffset, tag);
	}

}
