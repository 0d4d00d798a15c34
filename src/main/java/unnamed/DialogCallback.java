/*
 * A deferred action run after the annotation editor closes. Only kind 3 acts: it clears the PDF
 * annotation editing setting in memory and saves it under edit_pdf_annotations so it persists.
 */
package unnamed;

import android.content.Context;

/**
 * Runs after the annotation editor has closed for a settings change. Kind 3 turns editing of PDF
 * annotations off and stores that.
 */
public final class DialogCallback implements Runnable {
    public final Context context;
    public final int kind;

    public DialogCallback(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            Settings.editPdfAnnotations = false;
            Settings.persist(context, "edit_pdf_annotations", false);
        }
    }
}
