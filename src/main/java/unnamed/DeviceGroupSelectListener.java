/*
 * Shows or hides the custom layer name field when a layer spinner entry is picked. It uses the
 * same rule as the check listener, so the two stay consistent.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Switch;

/**
 * Layer spinner of the new device group dialog (ExportOptionsDialog in mode 1): the custom layer
 * name shows only when annotations are synced outside book mode and the fourth entry is chosen.
 */
public final class DeviceGroupSelectListener implements AdapterView.OnItemSelectedListener {
    public final ExportOptionsDialog dialog;
    public final int kind;

    public DeviceGroupSelectListener(ExportOptionsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        ExportOptionsDialog d = this.dialog;
        // The position passed in is used rather than reading the spinner, so the check matches the
        // entry just picked.
        boolean custom = d.annotationsBox.isChecked() && !((Switch) d.listener).isChecked() && position == 3;
        ((View) d.exportItems).setVisibility(custom ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
