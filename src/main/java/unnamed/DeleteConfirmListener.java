/*
 * Callback contract with no state of its own; the item is passed to both calls.
 */
package unnamed;

/**
 * Answers a delete confirmation: the extra message to show for the item, and the deletion once
 * confirmed, with the two options the dialog offered.
 */
public interface DeleteConfirmListener {
    String getCustomMessage(Object item);

    void onDelete(Object item, boolean firstOption, boolean secondOption);
}
