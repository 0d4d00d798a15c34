/*
 * An EditText that passes every selection or caret move to an optional SelectionChangeListener
 * after the platform has handled it. With no listener set, it behaves like a plain EditText.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text editor's field: tells its SelectionChangeListener when the selection (or the caret)
 * moves.
 */
public class SelectionEditText extends EditText {
    public SelectionChangeListener selectionListener;

    public SelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChange(selStart, selEnd);
        }
    }
}
