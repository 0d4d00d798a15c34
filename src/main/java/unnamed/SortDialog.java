/*
 * Shows a radio list of sort modes plus an ascending/descending pair, and on OK reports the chosen
 * mode index and direction to a SortListener. getModeNames builds the labels for the dialog's
 * kind. show inflates the layout, adds one radio button per label and pre-checks the current mode
 * and direction. onClick reads the checked button back as its position in the group. show must run
 * before onClick, since show sets modeGroup and ascendingButton.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quabevel.mobilesheetsfree.R;

/**
 * Picks how a library list is sorted and in which direction. Kind 0 offers the orders of the songs
 * inside a group (manual, A-Z, shuffle, date created, date modified, numerically), kind 1 the
 * orders of a list of groups (A-Z, date created, date modified, numerically) and kind 2, the
 * layout form, the orders of the song list (those four, then by custom, custom 2, difficulty,
 * duration, keywords or rating). The mode numbers are the list's positions, as the lists read them.
 */
public final class SortDialog implements DialogInterface.OnClickListener {
    public final Context context;
    public final int layoutId;
    /**
     * Any value other than 0 or 1 gets the song-list modes.
     */
    public final int kind;
    /**
     * Index of the mode to pre-check; an index outside the list leaves no mode checked.
     */
    public int sortType;
    public boolean ascending = true;
    /**
     * Passed to the builder inside show, so changing it after show has no effect on the open
     * dialog.
     */
    public boolean cancelable = true;
    public SortListener listener;
    public RadioGroup modeGroup;
    public RadioButton ascendingButton;
    public AlertDialog dialog;

    /**
     * Layout form: sortType starts at 0, ascending at true, and there is no listener, so OK
     * reports nothing unless listener is set first.
     */
    public SortDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.kind = 2;
    }

    public SortDialog(Context context, int sortMode, boolean ascending, SortListener listener, int kind) {
        this.context = context;
        this.layoutId = R.layout.sort_dialog;
        this.kind = kind;
        this.sortType = sortMode;
        this.ascending = ascending;
        this.listener = listener;
    }

    public String[] getModeNames() {
        Resources res = context.getResources();
        String az = res.getString(R.string.sort_az);
        String created = res.getString(R.string.sort_date_created);
        String modified = res.getString(R.string.sort_date_modified);
        String numeric = res.getString(R.string.sort_numerically);
        if (kind == 0) {
            return new String[]{res.getString(R.string.sort_manual), az, res.getString(R.string.sort_shuffle), created, modified, numeric};
        }
        if (kind == 1) {
            return new String[]{az, created, modified, numeric};
        }
        int[] fields = {R.string.custom, R.string.custom2, R.string.difficulty, R.string.duration, R.string.keywords, R.string.rating};
        // Four shared orders come first, then one per field: 4 + 6 = 10 entries, with the field
        // orders at positions 4 to 9.
        String[] names = new String[4 + fields.length];
        names[0] = az;
        names[1] = created;
        names[2] = modified;
        names[3] = numeric;
        for (int i = 0; i < fields.length; i++) {
            // Each field's label is put into the sort_by_field format string.
            names[4 + i] = res.getString(R.string.sort_by_field, res.getString(fields[i]));
        }
        return names;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        modeGroup = (RadioGroup) view.findViewById(R.id.sortModes);
        String[] names = getModeNames();
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(context);
            // Generated ids keep the buttons distinct within the group, which check and
            // getCheckedRadioButtonId rely on.
            button.setId(View.generateViewId());
            button.setText(names[i]);
            modeGroup.addView(button);
            if (i == sortType) {
                // Only the button whose index equals sortType is checked.
                modeGroup.check(button.getId());
            }
        }
        ascendingButton = (RadioButton) view.findViewById(R.id.sortAscending);
        RadioGroup directionGroup = (RadioGroup) view.findViewById(R.id.sortDirection);
        directionGroup.check(ascending ? R.id.sortAscending : R.id.sortDescending);
        // Cancel has no listener, so cancelling changes nothing; only OK reaches onClick.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.sort_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The mode is the checked button's position among the group's children. With nothing
        // checked, the id is -1, findViewById gives null and indexOfChild returns -1, so nothing
        // is reported.
        int mode = modeGroup.indexOfChild(modeGroup.findViewById(modeGroup.getCheckedRadioButtonId()));
        if (mode >= 0 && listener != null) {
            // The direction comes from the ascending button alone, so anything else counts as
            // descending.
            listener.onSortChosen(mode, ascendingButton.isChecked());
        }
    }
}
