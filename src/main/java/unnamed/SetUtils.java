/*
 * Set helpers that return new sets and leave their inputs unchanged.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetUtils {
    public static Set difference(Set set, Set set2) {
        if (set2.isEmpty()) {
            // When nothing is subtracted, the result is a copy of the first set made by
            // CollectionUtils.toSet.
            return CollectionUtils.toSet(set);
        }
        if (!(set2 instanceof Set)) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(set);
            linkedHashSet.removeAll(set2);
            return linkedHashSet;
        }
        // Keeps the iteration order of the first set; for example, {a, b, c} minus {b} gives {a,
        // c}.
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        for (Object obj : set) {
            if (!set2.contains(obj)) {
                linkedHashSet2.add(obj);
            }
        }
        return linkedHashSet2;
    }

    public static LinkedHashSet plusElement(Set set, Object obj) {
        // The capacity is sized for the existing elements plus one. The new element goes last, and
        // a duplicate leaves the contents unchanged.
        LinkedHashSet linkedHashSet = new LinkedHashSet(ImmutableMapUtil.mapCapacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(obj);
        return linkedHashSet;
    }
}
