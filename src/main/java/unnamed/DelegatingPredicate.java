/*
 * Single Predicate class that dispatches on an integer kind fixed at construction. Each branch
 * casts the stored target and the tested value to the types it needs. Kinds 0 to 6 forward to
 * Commons Lang helpers, a thread or thread-group predicate, or a HashSet membership check. Any
 * other kind compares two DOM nodes through XMLUtils.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.ThreadUtils;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Node;

public final class DelegatingPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public DelegatingPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object t) {
        // A target or argument of the wrong type for the chosen kind fails with ClassCastException
        // when test is called, not at construction.
        switch (this.kind) {
            case 0:
                return ArrayUtils.d(t, (Object[]) this.target);
            case 1:
                return Failable.a((FailablePredicate) this.target, t);
            case 2:
                return Functions.b((Functions.FailablePredicate) this.target, t);
            case 3:
                return MethodUtils.h((Class[]) this.target, (Method) t);
            case 4:
                return ((ThreadUtils.ThreadGroupPredicate) this.target).test((ThreadGroup) t);
            case 5:
                return ((ThreadUtils.ThreadPredicate) this.target).test((Thread) t);
            case 6:
                // The argument is cast to Integer, so only Integer values can match.
                return ((HashSet) this.target).contains((Integer) t);
            default:
                // Every kind outside 0 to 6 lands here, so an unexpected kind is not rejected.
                return XMLUtils.a((Node) this.target, (Node) t);
        }
    }
}
