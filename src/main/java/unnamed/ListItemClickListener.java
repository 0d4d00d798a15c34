/*
 * Connects the ListView's item click to the dialog's item listener, passing it the dialog and the
 * clicked position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks of a dialog list: the item listener gets the row; a plain list closes the dialog,
 * a single-choice list stays open so its OK button can confirm the choice.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final AlertDialogInstance.Controller controller;

    public ListItemClickListener(DialogParams params, AlertDialogInstance.Controller controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // itemClickListener must be set, since it is called without a null check.
        this.params.itemClickListener.onClick(this.controller.dialog, position);
        if (!this.params.isSingleChoice) {
            // The dialog is dismissed after the listener has run, so the listener still sees it
            // open.
            this.controller.dialog.dismiss();
        }
    }
}
