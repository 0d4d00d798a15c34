/*
 * Adapts the dialog's single typeIndex field to the filter-selection interface. The type argument
 * is ignored, so every type reads and writes the same index.
 */
package unnamed;

/** Keeps the match mode chosen in the quick-find dialog's source-type filter. */
public final class QuickFindTypeListener implements FilterSelectionListener {
    public final QuickFindDialog dialog;

    public QuickFindTypeListener(QuickFindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getIndex(int type) {
        return this.dialog.typeIndex;
    }

    @Override
    public void setIndex(int type, int index) {
        this.dialog.typeIndex = index;
    }
}
