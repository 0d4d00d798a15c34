/*
 * Turns a plain Spinner into a multi-select control. The spinner shows one line of text
 * summarizing the selected items of a SelectionModel, and the dialog lists every item with a check
 * state. initialize must run before any text update, because updateSpinnerText reads
 * selectionModel without a null check. After setSelection, clearSelection or a dialog cancel, the
 * text is redrawn and then the selected list is reported to the FilterCallbacks.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MultiSpinner implements DialogInterface.OnCancelListener, MultiSpinnerListener {
    public final Spinner spinner;
    public SelectionModel selectionModel;
    public FilterCallbacks callbacks;
    public String defaultText = "";
    /**
     * With the default of -1 text is never shortened, since truncation needs a value above 3.
     */
    public int maxLength = -1;
    public boolean customLayoutEnabled = false;
    public int customLayoutId = 0;
    public boolean compactMode = false;
    public boolean unusedFlag = false;

    public SymbolLibrary library;

    public MultiSpinner(Spinner spinner) {
        super();
        this.spinner = spinner;
        if (this.spinner == null) {
            throw new InvalidParameterException("MultiSpinner cannot be initialized with null Spinner");
        }

        spinner.setOnTouchListener(new TouchDispatcher(this, 13));
    }

    @Override
    public final void setSelection(BeatCounter model) {
        if (selectionModel != null) {
            ArrayList items = selectionModel.items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ((SelectableItem) items.get(i)).selected = false;
            }
            for (int i = 0; i < model.size; i++) {
                ((SelectableItem) selectionModel.items.get(model.values[i])).selected = true;
            }
        }
        updateSpinnerText();
        if (callbacks != null) {
            callbacks.onSelectionChanged(this, selectionModel.getSelected());
        }
    }

    public final void clearSelection() {
        // Without a model nothing happens, not even the callback.
        if (selectionModel != null) {
            ArrayList items = selectionModel.items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ((SelectableItem) items.get(i)).selected = false;
            }
            updateSpinnerText();
            if (callbacks != null) {
                callbacks.onSelectionChanged(this, selectionModel.getSelected());
            }
        }
    }

    public String getDefaultText() {
        return defaultText;
    }

    public final ArrayList getSelectedItems() {
        if (selectionModel != null) {
            return selectionModel.getSelected();
        } else {
            // A fresh empty list is returned on each call when there is no model.
            return new ArrayList();
        }
    }

    public ItemAdapter adapter;

    public void showDialog() {
        if (selectionModel == null) {
            return;
        }
        Context context = spinner.getContext();
        // The dialog gets the model's labels and check states, with this instance as both its
        // cancel listener and its MultiSpinnerListener.
        MultiSelectionDialog dialog = new MultiSelectionDialog(
                context,
                selectionModel.getLabels(),
                selectionModel.getCheckedStates(),
                this,
                this);
        // The extra listeners are attached only when an adapter or a library has been set.
        if (adapter != null) {
            MultiListener listener = new MultiListener(13, this, dialog);
            dialog.actionListener = listener;
        }
        if (library != null) {
            DispatchingListener listener = new DispatchingListener(this, 7);
            dialog.extraListener = listener;
        }
        if ((context instanceof DialogHost)) {
            ((DialogHost) context).registerDialog(dialog);
        }
        // Lists of 12 or fewer items always use the simple layout, and longer lists use it only
        // when compactMode is off. With compactMode on and 13 or more items, the dialog keeps its
        // own default.
        if (selectionModel.items.size() > 12) {
            if (!compactMode) {
                dialog.simpleLayout = true;
            }
        } else {
            dialog.simpleLayout = true;
        }
        dialog.show();
    }

    public final void updateSpinnerText() {
        SelectionModel model = selectionModel;
        String text = getDefaultText();
        int maxLength = this.maxLength;

        StringBuilder stringBuilder = new StringBuilder();
        // Used as a boolean, so ", " goes before every selected label except the first.
        int first = 1;
        Iterator it = model.items.iterator();

        while (it.hasNext()) {
            SelectableItem selectableItem = (SelectableItem) it.next();
            if (selectableItem.selected) {
                if (first != 0) {
                    first = 0;
                } else {
                    stringBuilder.append(", ");
                }

                stringBuilder.append(selectableItem.label.toString());
            }
        }

        // With nothing selected the default text stays. For example, with maxLength 10 the text
        // "Alpha, Beta, Gamma" (18 chars) becomes substring(0, 7) plus "...", giving "Alpha, ...".
        if (stringBuilder.length() != 0) {
            text = stringBuilder.toString();
            if (text.length() > maxLength && maxLength > 3) {
                text = text.substring(0, maxLength - 3).concat("...");
            }
        }

        // The custom layout applies only to real selections; the default placeholder always uses
        // ms_spinner_item.
        int layout = R.layout.ms_spinner_item;
        if (!text.equals(defaultText) && customLayoutEnabled)
            layout = customLayoutId;

        Spinner spinner = this.spinner;
        // Each update installs a new single-entry adapter whose only row is the summary text.
        spinner.setAdapter(
                new ArrayAdapter(spinner.getContext(), layout, new String[]{text})
        );
    }

    public final void initialize(
            SelectionModel model, FilterCallbacks callbacks,
            String defaultText, int maxLength) {
        this.selectionModel = model;
        // The model's items are sorted in place, so all later item indices use this order.
        Collections.sort(model.items);
        this.callbacks = callbacks;
        this.defaultText = defaultText;
        this.maxLength = maxLength;
        this.customLayoutEnabled = true;
        this.customLayoutId = R.layout.my_spinner_item;
        this.updateSpinnerText();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog counts as finishing it: the text is refreshed and the current
        // selection is reported.
        this.updateSpinnerText();
        if (this.callbacks != null) {
            this.callbacks.onSelectionChanged(this, this.selectionModel.getSelected());
        }

    }

    /** Set by the touch listener on a press inside the spinner; a release then opens the dialog. */
    public boolean armed;
}
