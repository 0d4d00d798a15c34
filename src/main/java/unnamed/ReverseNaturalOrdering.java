/*
 * Singleton ordering that sorts Comparable values in descending order. compare swaps the operands
 * of compareTo, and every max or min overload returns the opposite method of the natural ordering,
 * so the largest natural value is this ordering's minimum.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Iterator;

/**
 * An ordering that uses the reverse of the natural order of the values.
 */
public final class ReverseNaturalOrdering extends Ordering implements Serializable {
    public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

    /**
     * Only the first argument is null-checked, and identical references return 0 without calling
     * compareTo. For 1 and 2 the result is 2.compareTo(1), which is positive, so 1 sorts after 2.
     */
    @Override
    public final int compare(Object _this, Object that) {
        Comparable thisCasted = (Comparable) _this;
        Comparable thatCasted = (Comparable) that;
        Preconditions.checkNotNull(thisCasted);
        int resM = 0;
        if (thisCasted != thatCasted) {
            resM = thatCasted.compareTo(thisCasted);
        }
        return resM;
    }

    /**
     * Reversing the order turns the maximum into the natural minimum; for 3, 7 and 5 this returns
     * 3.
     */
    @Override
    public final Object max(Object _this, Object that, Object third, Object[] fourth) {
        Comparable _this2 = (Comparable) _this;
        Comparable _that = (Comparable) that;
        Comparable _third = (Comparable) third;
        Comparable[] fourth2 = (Comparable[]) fourth;
        return (Comparable) NaturalOrdering.INSTANCE.min(_this2, _that, _third, fourth2);
    }

    @Override
    public final Object min(Object _this, Object that, Object third, Object[] fourth) {
        Comparable _this2 = (Comparable) _this;
        Comparable _that = (Comparable) that;
        Comparable _third = (Comparable) third;
        Comparable[] fourth2 = (Comparable[]) fourth;
        return (Comparable) NaturalOrdering.INSTANCE.max(_this2, _that, _third, fourth2);
    }

    /**
     * Reversing twice gives back the natural ordering.
     */
    @Override
    public final Ordering reverse() {
        return Ordering.natural();
    }

    @Override
    public final String toString() {
        return "Ordering.natural().reverse()";
    }

    @Override
    public final Object max(Object _this, Object that) {
        Comparable o1 = (Comparable) _this;
        Comparable o2 = (Comparable) that;
        return (Comparable) NaturalOrdering.INSTANCE.min(o1, o2);
    }

    @Override
    public final Object min(Object _this, Object that) {
        Comparable o1 = (Comparable) _this;
        Comparable o2 = (Comparable) that;
        return (Comparable) NaturalOrdering.INSTANCE.max(o1, o2);
    }

    @Override
    public final Object max(Iterator it) {
        return (Comparable) NaturalOrdering.INSTANCE.min(it);
    }

    @Override
    public final Object min(Iterator it) {
        return (Comparable) NaturalOrdering.INSTANCE.max(it);
    }

    @Override
    public final Object max(Iterable iter) {
        return (Comparable) NaturalOrdering.INSTANCE.min(iter);
    }

    @Override
    public final Object min(Iterable iter) {
        return (Comparable) NaturalOrdering.INSTANCE.max(iter);
    }
}
