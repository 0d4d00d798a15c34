/*
 * Sets every checkbox of the combine files dialog at once: kind 1 checks them all and any other
 * kind clears them all, because the checked state is simply kind == 1.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

/**
 * The select buttons of the combine files dialog: kind 0 clears every file's box, kind 1 checks
 * them all.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final CombineFilesDialog dialog;
    public final int kind;

    public SelectionClickListener(CombineFilesDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        for (Object box : this.dialog.checkBoxes) {
            ((CheckBox) box).setChecked(this.kind == 1);
        }
    }
}
