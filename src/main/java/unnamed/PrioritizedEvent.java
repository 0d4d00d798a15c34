/*
 * Base for events that carry a fixed priority, set once when constructed.
 */
package unnamed;

/**
 * An event with a priority; a larger value is handled first.
 */
public abstract class PrioritizedEvent {
    public final int priority;

    public PrioritizedEvent(int priority) {
        this.priority = priority;
    }
}
