/*
 * Lists the callbacks a filter panel needs from its owner. Only startVoiceInput has a default, an
 * empty body, so owners override it only when they support voice search.
 */
package unnamed;

/**
 * The owner of a filter panel: told when the filters change, and asked whether the panel may close.
 */
public interface ListAdapterHost {
    void notifyChanged();

    boolean canClose();

    /** Starts a voice search for the panel's owner; an owner without one ignores the request. */
    default void startVoiceInput() {
    }
}
