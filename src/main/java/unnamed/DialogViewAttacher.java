/*
 * Observes a value and, once a non-null value arrives while the fragment shows as a dialog,
 * installs the fragment's own view as the dialog's content view.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DialogViewAttacher implements ValueObserver {
    public final DialogFragment fragment;

    public DialogViewAttacher(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object content) {
        if (content != null && fragment.mShowsDialog) {
            View dialogContent = fragment.requireView();
            // A view that already has a parent cannot become another window's content, so that
            // case fails instead.
            if (dialogContent.getParent() == null) {
                // With no dialog yet, the view is left alone.
                if (fragment.mDialog != null) {
                    // Level 3 is android.util.Log.DEBUG.
                    if (FragmentManager.isLoggingEnabled(3)) {
                        Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + fragment.mDialog);
                    }
                    fragment.mDialog.setContentView(dialogContent);
                }
            } else {
                Require.fail("DialogFragment can not be attached to a container view");
            }
        }
    }
}
