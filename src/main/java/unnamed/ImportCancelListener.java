/*
 * Reacts to a progress dialog being cancelled by setting a flag on target, whose type depends on
 * kind.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Cancel listener of an import progress dialog. Kind 0 (archive import from the library screen)
 * marks the controller so the running MsfImportTask stops at the next file; kind 1 (song import
 * dialog) cancels the importer so ScanAndImportTask stops.
 */
public final class ImportCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;
    public final HostActivity activity;
    public final ProgressDialog progressDialog;

    public ImportCancelListener(int kind, HostActivity activity, Object target, ProgressDialog progressDialog) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.progressDialog = progressDialog;
    }

    /**
     * Short form for callers with no activity or dialog to keep; both of those fields stay null.
     */
    public ImportCancelListener(Object target, int kind) {
        this(kind, null, target, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // target must be a SongActivityController for kind 0 and an ImportHelper for any other
        // kind, or the cast throws.
        if (kind == 0) {
            ((SongActivityController) target).pendingRefresh = true;
        } else {
            ((ImportHelper) target).cancelled = true;
        }
    }
}
