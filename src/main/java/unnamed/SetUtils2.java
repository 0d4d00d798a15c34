package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class SetUtils2 {
    /**
     * Adds each element's hash code, counting null as 0 and letting the int sum wrap on overflow,
     * so the result follows the Set.hashCode rule.
     */
    public static int sumHashCodes(Set set) {
        int sum = 0;
        for (Object object : set) {
            sum += object != null ? object.hashCode() : 0;
        }
        return sum;
    }

    public static boolean removeAllFrom(ElementSet set, Collection collection) {
        // Fails with NullPointerException on a null collection before anything is removed.
        collection.getClass();
        boolean changed = false;
        // When the argument is a larger set, iterate over the target instead.
        if (collection instanceof Set && collection.size() > set.size()) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                if (collection.contains(iterator.next())) {
                    iterator.remove();
                    changed = true;
                }
            }
            return changed;
        }
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            // Removing element by element returns true once any call has removed something:
            // removing [2, 2, 3] from {1, 2} leaves {1} and returns true.
            changed |= set.remove(it.next());
        }
        return changed;
    }
}
