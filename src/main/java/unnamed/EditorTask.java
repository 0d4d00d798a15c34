/*
 * A Runnable bound to one TextEditorActivity; both kinds only touch the activity's fields and its
 * EditText, so it has to run on the thread that owns that view.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

/**
 * Posted by the text editor's selection listener: kind 0 selects the chord found between
 * chordStart and chordEnd, any other kind ends the programmatic selection.
 */
public final class EditorTask implements Runnable {
    public final TextEditorActivity activity;
    public final int kind;

    public EditorTask(TextEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TextEditorActivity activity = this.activity;
        if (kind == 0) {
            // Focus comes first so the selection shows in the field; chordStart and chordEnd must
            // lie within the text, or setSelection throws.
            activity.editText.requestFocus();
            activity.editText.setSelection(activity.chordStart, activity.chordEnd);
        } else {
            // Clears the flag that marks the selection as being set by code.
            activity.updatingSelection = false;
        }
    }
}
