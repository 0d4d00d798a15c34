/*
 * Tracks the dialogs a screen opens in two lists, one of BaseDialog and one of plain platform
 * dialogs. When the screen is destroyed, every dialog still listed is dismissed, and both lists
 * are emptied before the platform's own teardown runs.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Base class of the app's screens. Dialogs a screen opens are registered with it, so that the ones
 * still open when the screen is destroyed are dismissed with it instead of leaking their windows.
 */
public class HostActivity extends AppCompatActivity implements DialogHost {
    public final ArrayList<BaseDialog> dialogs = new ArrayList<>();

    @Override
    public final void registerDialog(BaseDialog dialog) {
        // Registering the same dialog twice keeps one entry, so onDestroy dismisses each dialog
        // once.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    @Override
    public final void unregisterDialog(BaseDialog dialog) {
        // Removing a dialog that is not listed leaves the list unchanged.
        dialogs.remove(dialog);
    }

    @Override
    public void onDestroy() {
        // A copy is walked, since a dialog's dismiss listener may unregister it meanwhile.
        for (BaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
        for (android.app.Dialog dialog : new ArrayList<>(plainDialogs)) {
            AppUtils.dismissDialogSafely(dialog);
        }
        // The lists are emptied before super.onDestroy, so no dismissed dialog stays referenced by
        // the screen.
        plainDialogs.clear();
        super.onDestroy();
    }

    // Plain dialogs (such as ProgressDialogView) registered the same way
    public final ArrayList<android.app.Dialog> plainDialogs = new ArrayList<>();

    public final void registerDialog(android.app.Dialog dialog) {
        // Same rule as for BaseDialog: a duplicate registration is ignored.
        if (!plainDialogs.contains(dialog)) {
            plainDialogs.add(dialog);
        }
    }
}
