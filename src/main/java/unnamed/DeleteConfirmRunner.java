/*
 * Turns a plain Runnable into a delete listener: value must be a Runnable, and onDelete ignores
 * the item and both dialog options.
 */
package unnamed;

/** Runs the given Runnable once a delete is confirmed; adds no message of its own. */
public final class DeleteConfirmRunner implements DeleteConfirmListener {
    public final int kind;
    public Object value;

    public DeleteConfirmRunner(Object target, int listenerKind) {
        this.kind = listenerKind;
        this.value = target;
    }

    @Override
    public String getCustomMessage(Object item) {
        return null;
    }

    @Override
    public void onDelete(Object item, boolean enabled, boolean animate) {
        ((Runnable) value).run();
    }
}
