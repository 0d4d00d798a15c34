/*
 * Keeps the editor, the context and the follow-up task given at construction, and acts on them
 * only when the dialog is confirmed.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;

/**
 * OK of the editor's prompt before changes that write into PDF files: with "do not ask again"
 * (option 0) checked the prompt is turned off, then the changes are saved and runnable runs.
 */
public final class ConfirmChangesListener implements CheckListDialog.Listener {
    public final AnnotationEditor editor;
    public final Context context;
    public final Runnable runnable;
    public final int kind;

    public ConfirmChangesListener(AnnotationEditor editor, Context context, Runnable runnable, int kind) {
        this.editor = editor;
        this.context = context;
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public void onConfirmed(String text, SparseBooleanArray checked) {
        if (checked.get(0)) {
            // Both the in-memory flag and the stored setting are cleared, so the prompt stays off
            // for the running app and in the persisted settings.
            AppSettings.promptPdfChanges = false;
            Settings.persist(context, "prompt_pdf_changes", false);
        }
        // The changes are applied whether or not the box was checked. The runnable is passed to
        // applyChanges rather than run here.
        editor.applyChanges(runnable);
    }
}
