/*
 * Maps the save menu's position, not its id, to an action on the filter panel: saving over the
 * current filter, asking for a name, or opening the filter manager. Positions 0 and 1 both end in
 * saveFilter, passing false when saving over the current name and true for a name the user typed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * The filter panel's save menu: Save (under the current filter's name, or a new name when there
 * is none), Save as (a new name), and Manage filters.
 */
public final class FilterSaveMenuListener implements PieOptionListener {
    public final FilterPanel panel;
    public final Context context;

    public FilterSaveMenuListener(FilterPanel panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public final void onOptionSelected(PopupListMenu menu, int position, int id) {
        // With no current filter, Save acts like Save as. Positions other than 0, 1 and 2 do
        // nothing.
        if (position == 0 && this.panel.currentFilterName.length() > 0) {
            this.panel.saveFilter(this.panel.currentFilterName, false);
        } else if (position == 0 || position == 1) {
            this.askName();
        } else if (position == 2) {
            new FilterChooser(this.context, this.panel).show();
        }
    }

    /** Asks for a filter name and saves the filter under it. */
    public final void askName() {
        EditText input = new EditText(this.context);
        input.setHint(R.string.filter_name_hint);
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.afc_title_save_as)
                .setView(input)
                .setPositiveButton(R.string.okText, (d, which) -> {
                    // Spaces are trimmed, and an empty name closes the dialog without saving.
                    String name = input.getText().toString().trim();
                    if (name.length() > 0) {
                        this.panel.saveFilter(name, true);
                    }
                })
                .setNegativeButton(R.string.cancelText, null)
                .show();
    }
}
