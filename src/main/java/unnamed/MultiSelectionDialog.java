/*
 * Shows the labels as a multiple-choice list whose check states live in the checked array. Row
 * clicks update that array in place, and it is the caller's own array, since it is stored rather
 * than copied. OK turns the true entries into a BeatCounter of positions for the listener, and
 * closing without OK passes the dialog to the cancel listener. The extra button appears only when
 * actionListener is set, and it calls that listener's onRefresh. bindViews must run before the
 * list can be filled; setItems called before that only stores the arrays.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

/**
 * A list of labels with a check box each. OK hands the checked positions to the listener;
 * closing without OK tells the cancel listener.
 */
public class MultiSelectionDialog extends BaseDialog {
    public String[] labels;
    public boolean[] checked;
    public final MultiSpinnerListener listener;
    public final DialogInterface.OnCancelListener cancelListener;
    // When set, an extra button asks for a new item to be made.
    public MultiListener actionListener = null;
    public DispatchingListener extraListener = null;
    // Plain one-line rows instead of the dialog's own rows.
    public boolean simpleLayout = false;
    public ListView listView = null;

    public MultiSelectionDialog(Context context, String[] labels, boolean[] checked, MultiSpinnerListener listener, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.layout.multi_selection_dialog);
        this.labels = labels;
        this.checked = checked;
        this.listener = listener;
        this.cancelListener = cancelListener;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasExtraButton() {
        return this.actionListener != null;
    }

    @Override
    public String getExtraText() {
        return this.context.getString(R.string.create_new);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        this.listView = (ListView) view.findViewById(R.id.multiSelectionList);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Copies the list's check state into the array on every click, because onConfirm reads the
        // array, not the ListView.
        this.listView.setOnItemClickListener((parent, v, position, id) -> this.checked[position] = this.listView.isItemChecked(position));
        fillList();
    }

    /**
     * Shows new labels and check states, e.g. after a group was added while the dialog is open.
     */
    public final void setItems(String[] labels, boolean[] checked) {
        this.labels = labels;
        this.checked = checked;
        // Before bindViews the list is null, so the arrays are only stored and bindViews fills the
        // list from them later.
        if (this.listView != null) {
            fillList();
        }
    }

    private void fillList() {
        int row = this.simpleLayout ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.select_dialog_multichoice;
        this.listView.setAdapter(new ArrayAdapter<>(this.context, row, this.labels));
        // The loop runs over checked, so rows past its length keep the list's default state;
        // checked is expected to hold one entry per label.
        for (int i = 0; i < this.checked.length; i++) {
            this.listView.setItemChecked(i, this.checked[i]);
        }
    }

    @Override
    public void onConfirm() {
        BeatCounter selection = new BeatCounter();
        // Example: checked {true, false, true} gives a selection holding positions 0 and 2.
        for (int i = 0; i < this.checked.length; i++) {
            if (this.checked[i]) {
                selection.add(i);
            }
        }
        this.listener.setSelection(selection);
    }

    @Override
    public void onCancel() {
        this.cancelListener.onCancel(this.dialog);
    }

    @Override
    public void onExtraClick() {
        this.actionListener.onRefresh();
    }

    public final void show() {
        showDialog();
    }
}
