package unnamed;

/**
 * A change to the stamp sets (a set or stamp added, removed or reordered), sent to each Callback
 * so boards and lists of stamps rebuild.
 */
public final class StampSetEvent {
}
