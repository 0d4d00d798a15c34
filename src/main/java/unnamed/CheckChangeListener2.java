/*
 * Reacts to check-box changes in an ExportOptionsDialog; kind picks which control this listener
 * serves and which views it shows or hides. Views are shown with visibility 0 and hidden with
 * GONE.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ExportOptionsDialog owner;

    public CheckChangeListener2(ExportOptionsDialog dialog, int listenerKind) {
        this.kind = listenerKind;
        this.owner = dialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ExportOptionsDialog exportOptionsDialog = this.owner;
        int gone = View.GONE;
        switch (this.kind) {
            case 0:
                // Checking shows the annotation options and hides the song-title box, and
                // unchecking does the reverse.
                exportOptionsDialog.annotationsSubLayout.setVisibility(isChecked ? 0 : gone);
                exportOptionsDialog.useSongTitleBox.setVisibility(!isChecked ? 0 : gone);
                // When the box is checked, the typed name is sanitized. If the result contains a
                // dot, its extension is replaced with .pdf; a name with no dot is left as typed.
                if (isChecked) {
                    String typedName = exportOptionsDialog.nameText.getText().toString();
                    String sanitized = FileHelper.sanitizeFileName(typedName, true, false);
                    if (sanitized.contains(".")) {
                        String filename = FileHelper.removeExtension(sanitized, false) + ".pdf";
                        exportOptionsDialog.nameText.setText(filename);
                        return;
                    }
                    return;
                }
                return;
            // Shows the highlight warning while the box is checked.
            case 1:
                ((TextView) exportOptionsDialog.highlightWarningView).setVisibility(isChecked ? 0 : gone);
                return;
            case 2:
                View subLayout = exportOptionsDialog.annotationsSubLayout;
                // Checking always hides the annotation options. Unchecking shows them unless the
                // dialog is in join mode and the join-files box is unchecked.
                if (isChecked) {
                    subLayout.setVisibility(8);
                    return;
                }
                subLayout.setVisibility(!exportOptionsDialog.joinMode || exportOptionsDialog.joinFilesBox.isChecked() ? 0 : gone);
                return;
            // Any other kind shows iosCompatibleView while the box is checked.
            default:
                ((CheckBox) exportOptionsDialog.iosCompatibleView).setVisibility(isChecked ? 0 : gone);
                return;
        }
    }
}
