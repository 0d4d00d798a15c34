/*
 * Predicate that returns the opposite of a non-null wrapped predicate, with equality, hash and
 * text all taken from the wrapped one.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.io.Serializable;

public final class NotPredicate implements Predicate, Serializable {
    public final Predicate predicate;

    public NotPredicate(Predicate predicate) {
        this.predicate = (Predicate) Preconditions.checkNotNull(predicate);
    }

    @Override
    public final boolean apply(Object t) {
        return !this.predicate.apply(t);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof NotPredicate) {
            // Two negations are equal exactly when their wrapped predicates are equal.
            return this.predicate.equals(((NotPredicate) obj).predicate);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The bitwise complement always differs from the wrapped predicate's own hash, yet stays
        // equal for equal negations.
        return ~this.predicate.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Predicates.not(" + this.predicate + ")";
    }
}
