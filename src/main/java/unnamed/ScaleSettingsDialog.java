/*
 * Keeps one pending scale mode per orientation in landscapeScale and portraitScale. The
 * orientation spinner only chooses which of the two the mode spinner shows and edits. bindViews
 * fills the spinners from these fields, onItemSelected keeps them in step, and onConfirm writes
 * them either into the song's display settings or as the controller's defaults. song, controller,
 * database and orientations must be set before bindViews runs, because it and onConfirm read them.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

/**
 * Picks how pages are scaled (fit page, width or height) in each orientation, for all songs or,
 * with the check box, only for the current song.
 */
public final class ScaleSettingsDialog extends BaseDialog implements AdapterView.OnItemSelectedListener {
    // Index into orientations: 0 landscape, 1 portrait; -1 until the dialog opens
    public int selectedIndex;
    public String[] orientations;
    public Song song;
    public ReaderController controller;
    /**
     * The mode index for each orientation, used directly as the mode spinner's position. It starts
     * as whatever the caller set and is replaced by the song's own modes when the song has them.
     */
    public int landscapeScale;
    public int portraitScale;
    public SongLibrary database;
    public Spinner orientationSpinner;
    public Spinner modeSpinner;
    public CheckBox songOnlyCheck;

    public ScaleSettingsDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    public final void show() {
        showDialog();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.scale_mode_title);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        orientationSpinner = (Spinner) view.findViewById(R.id.orientationSpinner);
        modeSpinner = (Spinner) view.findViewById(R.id.modeSpinner);
        songOnlyCheck = (CheckBox) view.findViewById(R.id.songOnlyCheck);
        orientationSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, orientations));
        modeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.scale_modes)));
        // A song with its own display modes starts with the box checked and shows them.
        SongDisplaySettings settings = song != null ? song.displaySettings : null;
        if (settings != null && !settings.useDefaultScaleMode) {
            songOnlyCheck.setChecked(true);
            landscapeScale = settings.landscapeScaleMode;
            portraitScale = settings.portraitScaleMode;
        }
        // Without a song the per-song choice means nothing, so the box is hidden and onConfirm
        // always takes the defaults path.
        songOnlyCheck.setVisibility(song != null ? View.VISIBLE : View.GONE);
        // In dual page mode the landscape entry is shown first, otherwise portrait.
        selectedIndex = controller.dualPageMode ? 0 : 1;
        orientationSpinner.setSelection(selectedIndex);
        modeSpinner.setSelection(selectedIndex == 0 ? landscapeScale : portraitScale);
        // The listeners are attached only after the first selections are set.
        orientationSpinner.setOnItemSelectedListener(this);
        modeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switching orientation only moves the mode spinner to that orientation's stored mode; for
        // example, picking portrait while portraitScale is 2 shows mode 2.
        if (parent == orientationSpinner) {
            selectedIndex = position;
            modeSpinner.setSelection(position == 0 ? landscapeScale : portraitScale);
        } else if (selectedIndex == 0) {
            landscapeScale = position;
        } else {
            portraitScale = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onConfirm() {
        if (song != null && songOnlyCheck.isChecked()) {
            // A song without display settings gets new ones carrying the controller's current
            // adapter types, so only the scale modes differ from what it shows now.
            if (song.displaySettings == null) {
                song.displaySettings = new SongDisplaySettings(-1, true, controller.portraitAdapterType,
                        controller.landscapeAdapterType, true, portraitScale, landscapeScale);
            }
            song.displaySettings.useDefaultScaleMode = false;
            song.displaySettings.portraitScaleMode = portraitScale;
            song.displaySettings.landscapeScaleMode = landscapeScale;
            database.saveDisplaySettings(song);
            // Resetting the view applies the song's new modes at once.
            controller.resetPageAndView(false);
        } else {
            // Unchecking the box drops the song's own modes, but the settings are written only
            // when the song actually had its own modes.
            if (song != null && song.displaySettings != null && !song.displaySettings.useDefaultScaleMode) {
                song.displaySettings.useDefaultScaleMode = true;
                database.saveDisplaySettings(song);
            }
            // The flag picks landscape (true) or portrait (false).
            controller.saveScaleMode(landscapeScale, true);
            controller.saveScaleMode(portraitScale, false);
        }
    }
}
