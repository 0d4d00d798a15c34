/*
 * Handles the two buttons of the new device group dialog. The help button shows a message. The
 * layer button queries the distinct, non-empty layer names from the library database and offers
 * them in a list, and the chosen name fills the custom name field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Buttons of the new device group dialog (ExportOptionsDialog in mode 1). Kind 0, the help button
 * of annotation sync, explains it. Kind 1, the button beside the custom layer name, lists the
 * layer names of the library and puts the chosen one in the name field.
 */
public final class DeviceGroupClickListener implements View.OnClickListener {
    public final ExportOptionsDialog dialog;
    public final int kind;

    public DeviceGroupClickListener(ExportOptionsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Context context = dialog.context;
        // Any kind other than 0 is treated as the layer button.
        if (kind == 0) {
            AppUtils.showMessageDialog(context, context.getString(R.string.sync_annotations_help), null);
            return;
        }
        SheetsApplication app = SheetsApplication.instance;
        // With no application or no open database, the button does nothing.
        if (app == null || app.database == null || app.database.database == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. DISTINCT and ORDER BY give
        // each name once, in sorted order.
        try (Cursor cursor = app.database.database.rawQuery("SELECT DISTINCT Name FROM Layers ORDER BY Name", null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && name.length() > 0) {
                    names.add(name);
                }
            }
        }
        // With no usable layer names, no list is shown.
        if (names.isEmpty()) {
            return;
        }
        // The lambda captures this array, so which indexes exactly the names that were shown.
        String[] items = names.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setItems(items, (d, which) -> ((EditText) dialog.warningLabel).setText(items[which]))
                .show();
    }
}
