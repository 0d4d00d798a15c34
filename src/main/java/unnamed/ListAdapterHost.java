package unnamed;

/**
 * The owner of a filter panel: told when the filters change, and asked whether the panel may close.
 */
public interface ListAdapterHost {
    void notifyChanged();

    boolean canClose();
}
