package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ExportOptionsDialog owner;

    public CheckChangeListener2(ExportOptionsDialog exportOptionsDialog, int i) {
        this.kind = i;
        this.owner = exportOptionsDialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = this.kind;
        ExportOptionsDialog exportOptionsDialog = this.owner;
        // 8 is View.GONE and 0 is View.VISIBLE in every branch below.
        int i3 = 8;
        switch (i) {
            case 0:
                // Kind 0: a checked box shows the name field and hides the song-title box;
                // unchecked does the reverse.
                exportOptionsDialog.annotationsSubLayout.setVisibility(isChecked ? 0 : i3);
                exportOptionsDialog.useSongTitleBox.setVisibility(!isChecked ? 0 : i3);
                if (isChecked) {
                    String obj = exportOptionsDialog.nameText.getText().toString();
                    String str = FileHelper.sanitizeFileName(obj, true, false);
                    // Only a sanitized name containing a dot gets its extension swapped for
                    // ".pdf". Other names stay in the field exactly as typed.
                    if (str.contains(".")) {
                        String filename = FileHelper.removeExtension(str, false) + ".pdf";
                        exportOptionsDialog.nameText.setText(filename);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ((TextView) exportOptionsDialog.highlightWarningView).setVisibility(isChecked ? 0 : i3);
                return;
            case 2:
                View view3 = exportOptionsDialog.annotationsSubLayout;
                if (isChecked) {
                    view3.setVisibility(8);
                    return;
                }
                // Kind 2 unchecked: the name field shows unless join mode is on with the join box
                // unchecked.
                view3.setVisibility(!exportOptionsDialog.joinMode || exportOptionsDialog.joinFilesBox.isChecked() ? 0 : i3);
                return;
            default:
                ((CheckBox) exportOptionsDialog.iosCompatibleView).setVisibility(isChecked ? 0 : i3);
                return;
        }
    }
}
