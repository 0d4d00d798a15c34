/*
 * Shows a message and one check box per option, and on OK passes checkedItems to the listener with
 * null text. Each box's state is written into checkedItems under the box's position as soon as it
 * changes. The layout's input view is always hidden, and the message view is hidden as well when
 * message is null or empty. show displays the dialog, and BaseDialog then calls getTitle,
 * bindViews and onConfirm.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * A confirmation dialog with a message and a list of check box options (for example "on all
 * pages"). checkedItems holds the options checked, by position; OK hands them to the listener.
 */
public class CheckListDialog extends BaseDialog {
    /** Told the checked options (and the text entered, for a text input dialog) on OK. */
    public interface Listener {
        void onConfirmed(String text, SparseBooleanArray checked);
    }

    public final ArrayList<String> options;
    public final Listener listener;
    public final String title;
    public final String message;
    /**
     * Holds only positions whose box was toggled. A box that is checked and then unchecked keeps a
     * false entry, so readers must go by the values and not by the size or the keys.
     */
    public final SparseBooleanArray checkedItems = new SparseBooleanArray();

    public CheckListDialog(Context context, ArrayList<String> options, Listener listener, String title, String message) {
        super(context, R.layout.dialog_check_list);
        this.options = options;
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    public final void show() {
        showDialog();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        TextView messageView = view.findViewById(R.id.check_list_message);
        if (message != null && message.length() > 0) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.check_list_input).setVisibility(View.GONE);
        LinearLayout optionsLayout = view.findViewById(R.id.check_list_options);
        for (int i = 0; i < options.size(); i++) {
            final int position = i;
            CheckBox box = new CheckBox(context);
            box.setText(options.get(i));
            // get returns false for positions never stored, so boxes start unchecked unless
            // checkedItems was filled before the views were bound.
            box.setChecked(checkedItems.get(i));
            // position is a new final copy for each box, so each listener writes its own index
            // rather than the loop's final value.
            box.setOnCheckedChangeListener((button, checked) -> checkedItems.put(position, checked));
            optionsLayout.addView(box);
        }
    }

    @Override
    public void onConfirm() {
        listener.onConfirmed(null, checkedItems);
    }
}
