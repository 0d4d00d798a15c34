/*
 * Runs one switch on kind, casts target to the type that kind expects and hands it the stored int,
 * so the kind and target given to the constructor must match.
 */
package unnamed;

import android.widget.TextView;

/**
 * A posted step that carries one number for its target; kind picks the target type: 7 scrolls a
 * group editor's song list to the position, 19 shows a gesture label (a string resource id) in the
 * face gesture test dialog.
 */
public final class IndexedRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public IndexedRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                ((GroupEditorListener) target).dragListView.setSelection(value);
                return;
            // Every kind other than 7 lands here, and setText(int) reads value as a string
            // resource id.
            default:
                ((TextView) ((OptionsDialog) target).fifth).setText(value);
                return;
        }
    }
}
