// Library role moved out of MultiTypeWrapper (kind 20: view-model initializer registry of the navigation library); no app code creates kind 20.
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class MultiTypeWrapperInitializerRole {
    /**
     * A LinkedHashMap from class to ServicePair; its insertion order is the order snapshotValues
     * returns.
     */
    public Object wrapped;

    /**
     * Each stored entry pairs the class with its loadable predicate.
     */
    public void addInitializer(FirstItem cls, Predicate2 loadable) {
        Map d = (LinkedHashMap) wrapped;
        if (!d.containsKey(cls)) {
            d.put(cls, new ServicePair(cls, loadable));
        } else {
            // A second initializer for the same class is rejected. The first one added stays in
            // place.
            ErrorHelper.failWithSuffix("A `initializer` with the same `clazz` has already been added: ", TypeNames.nameOf(cls), 46);
        }
    }

    public InitializerSet snapshotValues() {
        Collection collection = ((LinkedHashMap)wrapped).values();
        // A zero-length array lets toArray allocate one of the right size and element type.
        ServicePair[] items = new ServicePair[0];
        ServicePair[] transformedValues = (ServicePair[]) collection.toArray(items);
        // The copy gives InitializerSet its own array, separate from the map's values.
        return new InitializerSet(Arrays.copyOf(transformedValues, transformedValues.length));
    }
}
