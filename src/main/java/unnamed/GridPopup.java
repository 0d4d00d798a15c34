/*
 * The popup's checkboxes, slider and number field all write to the static Settings and persist
 * each change under its own key. Changes that affect drawing redraw the pages through host. The
 * slider and the number field are kept in step: the slider reports through SliderChangeListener,
 * and the number field calls onValueChanged.
 */
package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

/**
 * The grid popup of the annotation editor: whether the grid is drawn, whether moved annotations
 * snap to it, and its size in dp (at least 1). Each change is kept in the settings and the pages
 * are drawn again. The size bar's moves go through SliderChangeListener kind 2.
 */
public final class GridPopup extends PopupBase implements CompoundButton.OnCheckedChangeListener, ValueChangeListener {
    public final AnnotationEditor host;
    public final CheckBox drawGridCheck;
    public final CheckBox snapToGridCheck;
    public final SeekBar sizeSeekBar;
    public final NumericEditText label;

    public GridPopup(AnnotationEditor host) {
        super(host.activity.activity, R.layout.popup_grid_settings);
        this.host = host;
        this.drawGridCheck = (CheckBox) contentView.findViewById(R.id.cbDrawGrid);
        this.snapToGridCheck = (CheckBox) contentView.findViewById(R.id.cbSnapToGrid);
        this.sizeSeekBar = (SeekBar) contentView.findViewById(R.id.seekGridSize);
        this.label = (NumericEditText) contentView.findViewById(R.id.tvGridSizeValue);
        drawGridCheck.setChecked(Settings.drawGrid);
        snapToGridCheck.setChecked(Settings.snapToGrid);
        // The slider starts at 0 but the size starts at 1, so progress is size minus 1. Example: a
        // grid size of 8 sets progress 7.
        sizeSeekBar.setProgress(Settings.gridSize - 1);
        label.setValue(Settings.gridSize);
        drawGridCheck.setOnCheckedChangeListener(this);
        snapToGridCheck.setOnCheckedChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, 2));
        label.setOnValueChangedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        Context context = host.activity.activity;
        if (button == drawGridCheck) {
            Settings.drawGrid = checked;
            Settings.persist(context, "draw_grid", checked);
            // Only drawing the grid needs a redraw. The snap setting is stored without one.
            host.invalidateAllChildViews();
        } else {
            Settings.snapToGrid = checked;
            Settings.persist(context, "snap_to_grid", checked);
        }
    }

    /**
     * Stores and persists the size. It redraws only while the grid is drawn, since a hidden grid's
     * size shows nowhere.
     */
    public void setGridSize(int size) {
        Settings.gridSize = size;
        Settings.persist(host.activity.activity, "grid_size", size);
        if (Settings.drawGrid) {
            host.invalidateAllChildViews();
        }
    }

    @Override
    public void onValueChanged(int value) {
        // The slider is moved to match a typed value before the size is stored.
        sizeSeekBar.setProgress(value - 1);
        setGridSize(value);
    }
}
