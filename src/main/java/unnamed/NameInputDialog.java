/*
 * Builds a name prompt on BaseDialog. The constructor fixes the title, the initial text and the
 * two flags. message and listener are read later, in bindViews and onConfirm, so they take effect
 * only if set before those methods run. bindViews fills the layout and keeps the edit field that
 * onConfirm reads back.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

/**
 * Asks for a group name: an edit field that starts with initialName, under an optional message.
 * OK hands the trimmed name to listener. renaming and copying tell what the name is for.
 */
public class NameInputDialog extends BaseDialog {
    public final String initialName;
    public final String title;
    public final boolean renaming;
    public final boolean copying;
    public NameEnteredListener listener;
    public String message;
    public EditText nameEdit;

    public NameInputDialog(Context context, String initialName, String title, boolean renaming, boolean copying) {
        super(context, R.layout.name_input_dialog);
        this.initialName = initialName;
        this.title = title;
        this.renaming = renaming;
        this.copying = copying;
    }

    /**
     * Must be called before bindViews runs. A null message hides the message view.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        TextView messageText = (TextView) view.findViewById(R.id.nameInputMessage);
        if (this.message != null) {
            messageText.setText(this.message);
        } else {
            messageText.setVisibility(View.GONE);
        }
        this.nameEdit = (EditText) view.findViewById(R.id.nameInputEdit);
        this.nameEdit.setText(this.initialName);
        // Selecting all of the text lets the first keystroke replace the initial name.
        this.nameEdit.selectAll();
    }

    @Override
    public void onConfirm() {
        if (this.listener != null) {
            this.listener.onNameEntered(this.nameEdit.getText().toString().trim());
        }
    }

    public void show() {
        showDialog();
    }
}
