/*
 * Spinner listener that saves import choices into the private "import_settings" preferences. Kind
 * 0 stores the title type and, while the title view is shown, rewrites the title field from the
 * first imported file's name. Every other kind stores the duplicate-file behavior. Selecting
 * nothing has no effect for any kind.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

public final class ImportSettingsSelectionListener
        implements AdapterView.OnItemSelectedListener {
    private final int kind;
    private final ImportDialog owner;

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        ImportDialog dialog;
        switch (this.kind) {
            default: {
                dialog = this.owner;
                // Mode 0 opens the preferences as private to the app. apply writes asynchronously,
                // so the value may not be on disk yet when this returns.
                SharedPreferences.Editor editor = dialog.context.getSharedPreferences((String)"import_settings", (int)0).edit();
                editor.putInt("duplicate_file_behavior", position);
                editor.apply();
                return;
            }
            case 0: 
        }
        dialog = this.owner;
        SharedPreferences.Editor editor = dialog.context.getSharedPreferences((String)"import_settings", (int)0).edit();
        editor.putInt("title_type", position);
        editor.apply();
        // Zero is View.VISIBLE. The title is only recomputed while the field is on screen, and
        // files must then hold at least one path.
        if (dialog.titleView.getVisibility() == 0) {
            String string = FileHelper.getFileNameFromPath((String)((String)dialog.files.get(0)));
            if (position == 0) {
                string = AppUtils.formatFileTitle(string, false);
            } else {
                // Position 0 uses formatFileTitle. Any other position strips the text after the
                // last dot, so "song.v2.pdf" becomes "song.v2", and a name with no dot is kept
                // whole.
                int dotIndex = string.lastIndexOf(46);
                if (dotIndex >= 0) {
                    string = string.substring(0, dotIndex);
                }
            }
            dialog.titleField.setText((CharSequence)string);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.kind) {
            default: {
                return;
            }
            case 0: 
        }
    }

    private final void ignoreFirst(AdapterView adapterView) {
    }

    private final void ignoreSecond(AdapterView adapterView) {
    }

    public ImportSettingsSelectionListener(ImportDialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }
}
