package unnamed;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Long-click handler whose behaviour depends on mode. Mode 0 (the song editor dialog) stands in
 * EditorLongClickListenerUnusedAppRoles, as nothing creates it; any
 * other value turns the page order field into an editable text box.
 */
public final class EditorLongClickListener implements View.OnLongClickListener
{
    public final int mode;
    public final SongEditorFilesFragment owner;

    public EditorLongClickListener(SongEditorFilesFragment owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        boolean handled = true;
        switch(mode) {
            default:
                // show the text field for editing
                // set focusable
                owner.pageOrderEdit.setFocusable(true);
                owner.pageOrderEdit.setFocusableInTouchMode(true);
                owner.acceptButton.setVisibility(View.VISIBLE);
                owner.rejectButton.setVisibility(View.VISIBLE);
                // Both listeners are removed so that taps and long clicks on the field edit it
                // instead of re-entering this path.
                owner.pageOrderEdit.setOnClickListener(null);
                owner.pageOrderEdit.setOnLongClickListener(null);
                owner.pageOrderEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                owner.pageOrderEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                owner.pageOrderEdit.requestFocus();

                EditText edit = owner.pageOrderEdit;
                // The whole text is selected so that typing replaces it.
                edit.setSelection(0, edit.getText().length());

                // Posted with a 100 ms delay, so it runs after this callback and the focus request
                // above have finished.
                owner.pageOrderEdit.postDelayed(new PageViewUpdater(owner, 2), 100L);

                break;
        }

        return handled;
    }
}
