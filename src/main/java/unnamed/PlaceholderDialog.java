/*
 * A BaseDialog over the placeholder_dialog layout. bindViews wires up the title field and, when
 * the list size is known, a seek bar that reports through a SliderChangeListener. onConfirm reads
 * titleEdit, so bindViews must have run before it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

/**
 * Asks for the title of a placeholder song. Given the length of a list, it also offers where in
 * the list the placeholder goes: value is the zero-based position, shown one-based in label, and
 * starts past the last entry so the placeholder is appended. OK hands the position and the
 * trimmed title to listener; an empty title adds nothing.
 */
public class PlaceholderDialog extends BaseDialog {
    public final String title;
    public final int listSize;
    public final ItemListener listener;
    public int value;
    public EditText titleEdit;
    public TextView label;

    public PlaceholderDialog(Context context, String title, ItemListener listener) {
        // A list size of -1 means there is no list. The position row is then hidden, and value
        // stays at 0 because of the max in the other constructor.
        this(context, title, -1, listener);
    }

    public PlaceholderDialog(Context context, String title, int listSize, ItemListener listener) {
        super(context, R.layout.placeholder_dialog);
        this.title = title;
        this.listSize = listSize;
        this.listener = listener;
        // Example: listSize 4 gives value 4, one past the last index, which is the append position
        // and is shown as 5.
        this.value = Math.max(listSize, 0);
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        this.titleEdit = (EditText) view.findViewById(R.id.placeholderTitle);
        this.label = (TextView) view.findViewById(R.id.placeholderPositionValue);
        SeekBar positionBar = (SeekBar) view.findViewById(R.id.placeholderPosition);
        // This early return also leaves the seek bar without a listener, so value never moves from
        // its start.
        if (this.listSize < 0) {
            view.findViewById(R.id.placeholderPositionLayout).setVisibility(View.GONE);
            return;
        }
        // The bar's max equals listSize, so it spans positions 0 to listSize; the top position
        // means appending after the last entry.
        positionBar.setMax(this.listSize);
        positionBar.setProgress(this.value);
        this.label.setText(String.valueOf(this.value + 1));
        positionBar.setOnSeekBarChangeListener(new SliderChangeListener(this, 1));
    }

    @Override
    public void onConfirm() {
        String name = this.titleEdit.getText().toString().trim();
        // A blank or whitespace-only title, or a missing listener, adds nothing.
        if (name.length() > 0 && this.listener != null) {
            this.listener.onItemAdded(this.value, name);
        }
    }

    public void show() {
        showDialog();
    }
}
