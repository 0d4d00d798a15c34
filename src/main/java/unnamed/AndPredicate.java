/*
 * Combines a list of Guava predicates into one that holds only when each member holds, testing in
 * list order and stopping at the first failure; an empty list accepts any input. Equality and hash
 * code follow the list.
 */
package unnamed;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.io.Serializable;
import java.util.List;

public final class AndPredicate implements Predicate, Serializable {
    public final List predicates;

    public AndPredicate(List list) {
        // Keeps the caller's list itself, so later edits to that list change this predicate.
        this.predicates = list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof AndPredicate) {
            return this.predicates.equals(((AndPredicate) obj).predicates);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.predicates.hashCode() + 306654252;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        for (int i = 0; i < this.predicates.size(); i++) {
            if (!((Predicate) this.predicates.get(i)).apply(obj)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return Predicates.toStringHelper("and", this.predicates);
    }
}
