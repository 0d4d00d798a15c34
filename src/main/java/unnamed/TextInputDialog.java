/*
 * Adds a text field to the check-list dialog. bindViews lets the base class build the list and
 * message first, then shows the input, fills it with the initial text and selects it all. On
 * confirm the trimmed text and the base class's checked-item map go to the listener.
 * setOptionChecked presets an option by position before or while the dialog is shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * A dialog asking for one line of text (it starts with text filled in), with an optional message
 * and check box options; OK hands the text and the checked options to the listener.
 */
public final class TextInputDialog extends CheckListDialog {
    /**
     * The initial field text, kept as given; the edited value is read from input on confirm.
     */
    public final String text;
    public EditText input;

    public TextInputDialog(Context context, String title, String text, ArrayList<String> options, Listener listener) {
        this(context, title, null, text, options, listener);
    }

    public TextInputDialog(Context context, String title, String message, String text, ArrayList<String> options, Listener listener) {
        super(context, options, listener, title, message);
        this.text = text;
    }

    public final void setOptionChecked(int position, boolean checked) {
        checkedItems.put(position, checked);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        super.bindViews(view, builder);
        input = view.findViewById(R.id.check_list_input);
        input.setVisibility(View.VISIBLE);
        input.setText(text);
        // With everything selected, the first keystroke replaces the suggested text.
        input.selectAll();
    }

    @Override
    public void onConfirm() {
        // Trimmed, so leading and trailing spaces never reach the listener; input is only set in
        // bindViews, so this depends on the views having been bound.
        listener.onConfirmed(input.getText().toString().trim(), checkedItems);
    }
}
