package unnamed;

/**
 * Combines the three interfaces and declares no members of its own.
 */
public interface CombinedSubscriber extends Subscriber, Emitter, Cancellable {
}
