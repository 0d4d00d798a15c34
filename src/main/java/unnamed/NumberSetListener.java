/*
 * Callback for a chosen number. Only onNumberSet must be implemented, and the dismiss hook does
 * nothing unless it is overridden.
 */
package unnamed;

import android.view.View;

/**
 * Told the number chosen in a number input, with the view the input belongs to.
 */
public interface NumberSetListener {
    void onNumberSet(View view, int value);

    // Told when the number dialog closes, whether or not a number was set.
    default void onDialogDismissed() {
    }
}
