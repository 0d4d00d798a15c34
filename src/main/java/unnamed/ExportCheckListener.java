/*
 * Each check box gets its own instance, and kind picks the branch. Every branch reads the other
 * boxes' current state instead of keeping its own, so the views agree whichever box was changed
 * last.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the export options dialog's views in step with its check boxes. kind: 0 join files,
 * 1 draw behind, 2 use song titles, 3 annotations.
 */
public final class ExportCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ExportOptionsDialog dialog;
    public final int kind;

    public ExportCheckListener(ExportOptionsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ExportOptionsDialog dialog = this.dialog;
        switch (kind) {
            case 0:
                // A joined file needs a name of its own; song titles name separate files only.
                dialog.annotationsSubLayout.setVisibility(checked || !dialog.useSongTitleBox.isChecked() ? View.VISIBLE : View.GONE);
                dialog.useSongTitleBox.setEnabled(!checked);
                return;
            case 1:
                dialog.highlightWarningView.setVisibility(checked ? View.VISIBLE : View.GONE);
                return;
            case 2:
                // Files named after their songs need no name field.
                if (!dialog.joinFilesBox.isChecked()) {
                    dialog.annotationsSubLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
                }
                return;
            // Kind 3 and any kind above it land here.
            default:
                dialog.iosCompatibleView.setVisibility(checked ? View.VISIBLE : View.GONE);
                // Draw behind can only be changed while annotations are on.
                dialog.drawBehindBox.setEnabled(checked);
        }
    }
}
