/*
 * Mutable holder of dialog settings with public fields and no behaviour beyond the constructor,
 * which keeps the context and looks up its layout inflater once. Fields left unset stay null or
 * false, except cancelable, which starts true, and checkedItem, which starts at -1, the value
 * Android's single-choice lists use for no checked item.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a DialogBuilder collects before createDialog turns it into an AlertDialogInstance.
 */
public final class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    public Drawable icon;
    public CharSequence title;
    public View customTitleView;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnKeyListener onKeyListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener itemClickListener;
    public View customView;
    public int checkedItem = -1;
    public boolean isSingleChoice;

    /**
     * context must not be null, since getSystemService is called on it at once.
     */
    public DialogParams(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Set when the list rows are to take clicks (a list of matches to pick from). */
    public boolean listItemsEnabled;
}
