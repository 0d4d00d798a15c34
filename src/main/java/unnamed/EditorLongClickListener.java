package unnamed;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Long-click handler whose behaviour depends on mode. Mode 0 opens the song editor dialog, and any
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
            case 0:
                // Open up the editor
                SongEditorActivity activity = (SongEditorActivity)owner.editorData.activityRef.get();
                // If the activity reference has been cleared, the click is reported as not
                // handled, so the view's default long-click handling still applies.
                if(activity != null)
                {
                    new SongEditorDialog(activity, activity).show();
                } else
                    handled = false;
                break;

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
