/*
 * Builds a table at class load that maps each Lifecycle.Event ordinal to a case number: ON_CREATE
 * 1, ON_RESUME 2, ON_STOP 3, ON_DESTROY 4. Every other event stays 0, which a switch sends to its
 * default branch.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

// Ordinal lookup table for switches over Lifecycle.Event.
public abstract class LifecycleEventMap {
    public static final int[] $SwitchMap$unnamed$Lifecycle$Event;

    static {
        // Sized from the runtime enum, so every ordinal has a slot.
        int[] ordinals = new int[Lifecycle.Event.values().length];
        try {
            ordinals[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_DESTROY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$Lifecycle$Event = ordinals;
    }
}
