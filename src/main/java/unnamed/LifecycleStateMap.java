/*
 * Builds a table at class load that maps each Lifecycle.State ordinal to a case number: CREATED 1,
 * STARTED 2, RESUMED 3, DESTROYED 4, INITIALIZED 5. Any state missing at runtime is caught, and
 * any state not listed keeps 0.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

// Ordinal lookup table for switches over Lifecycle.State.
public abstract class LifecycleStateMap {
    public static final int[] $SwitchMap$unnamed$Lifecycle$State;

    static {
        // Sizing by values().length lets the lookup work for every ordinal present at runtime.
        int[] ordinals = new int[Lifecycle.State.values().length];
        try {
            ordinals[Lifecycle.State.CREATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.State.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.State.RESUMED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.State.DESTROYED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.State.INITIALIZED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$Lifecycle$State = ordinals;
    }

}
