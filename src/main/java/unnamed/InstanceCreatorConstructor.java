/*
 * Adapts a Gson InstanceCreator and its target Type to Gson's ObjectConstructor interface. The
 * kind given at construction fixes which ConstructorConstructor helper each construct call uses,
 * so one class serves both creation paths.
 */
package unnamed;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

public final class InstanceCreatorConstructor implements ObjectConstructor {
    /**
     * Set once; 0 selects helper g, any other value selects helper i.
     */
    public final int kind;
    public final InstanceCreator creator;
    public final Type type;

    public InstanceCreatorConstructor(InstanceCreator instanceCreator, Type type, int kind) {
        this.kind = kind;
        this.creator = instanceCreator;
        this.type = type;
    }

    @Override
    public final Object construct() {
        int selector = this.kind;
        Type selectedType = this.type;
        InstanceCreator selectedCreator = this.creator;
        // Only 0 is a distinct case, so every other kind, including negative ones, goes to helper
        // i.
        switch (selector) {
            case 0:
                return ConstructorConstructor.g(selectedCreator, selectedType);
            default:
                return ConstructorConstructor.i(selectedCreator, selectedType);
        }
    }
}
