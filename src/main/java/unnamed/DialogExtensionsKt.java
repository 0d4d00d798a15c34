/*
 * Cancel listener keyed by kind: kind 1 only raises fontSizeChanged on the export task's host, and
 * any other kind falls through the switch and does nothing, so the cancel itself stops no work
 * here.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Told when a progress dialog is cancelled, for the owner chosen by kind: 1 the annotation export,
 * which then stops and puts the backed-up files back (the editor's fontSizeChanged flag).
 */
public final class DialogExtensionsKt implements DialogInterface.OnCancelListener {
    public final Object owner;
    public final int kind;

    public DialogExtensionsKt(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 1:
                ((AnnotationExportTask) owner).host.fontSizeChanged = true;
                break;
        }
    }
}
