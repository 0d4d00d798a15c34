/*
 * Wraps an int kind as a FailableIntPredicate that delegates each test to one of two static
 * checks, kind 0 to c and every other kind to b.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntPredicate;

public final class IntPredicateSwitch implements FailableIntPredicate {
    public final int kind;

    public IntPredicateSwitch(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(int value) {
        switch (kind) {
            case 0:
                return FailableIntPredicate.c(value);
            default:
                return FailableIntPredicate.b(value);
        }
    }
}
