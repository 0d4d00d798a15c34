/*
 * Every change goes to host, which holds the highlighter's settings in brushState. The seek bars
 * update the preview and number box while dragging and commit on release. A touch on a tile sets
 * the draw mode and reframes the tiles. The list sets the smoothing, and the check box sets
 * filled. The colour tile opens the picker, and onColorPicked applies the new colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

/**
 * The highlighter's settings popup: draw mode (freeform 2, rectangle 1, line 0, picked on one of
 * three tiles), size, opacity, colour, smoothing and filled, with a preview.
 */
public final class HighlighterSettingsPopup extends ToolSettingsPopup implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    public AnnotationPreview preview;
    public FrameLayout freeformLayout;
    public FrameLayout rectLayout;
    public FrameLayout lineLayout;
    public SeekBar sizeSeekBar;
    public NumericEditText sizeValue;
    public SeekBar opacitySeekBar;
    public NumericEditText opacityValue;
    public ImageView colorView;
    // Framed around the tile of the current draw mode.
    public Drawable borderDrawable;

    public HighlighterSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /** Frames the tile of the current draw mode. */
    public void show() {
        // Must run after any change of draw mode, so that only the current tile is framed.
        int mode = host.brushState.drawMode;
        freeformLayout.setBackground(mode == 2 ? borderDrawable : null);
        rectLayout.setBackground(mode == 1 ? borderDrawable : null);
        lineLayout.setBackground(mode == 0 ? borderDrawable : null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code, such as setProgress from the typed-value listener, are ignored
        // here so they do not loop back.
        if (!fromUser) {
            return;
        }
        if (seekBar == sizeSeekBar) {
            // Progress is zero-based while values start at 1: progress 0 gives size 1, and
            // progress 9 gives size 10.
            preview.setSize(progress + 1);
            sizeValue.setValue(progress + 1);
        } else if (seekBar == opacitySeekBar) {
            preview.setOpacity(progress + 1);
            opacityValue.setValue(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The host is told only once the drag ends, so it gets one value per drag rather than
        // every step.
        if (seekBar == sizeSeekBar) {
            host.setHighlightWidth(seekBar.getProgress() + 1);
        } else if (seekBar == opacitySeekBar) {
            host.setAlphaValue(seekBar.getProgress() + 1);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The list position becomes the new smoothing value, and reselecting the current value
        // changes nothing. refreshPendingItem runs before the value changes.
        if (position != host.brushState.smoothing) {
            host.refreshPendingItem();
            host.brushState.smoothing = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the lift acts; the down is consumed too, so the view keeps receiving the gesture.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (view == colorView) {
            pickColor(host.brushState.color, colorView);
            return true;
        }
        // Any other view maps to -1 and is ignored.
        int mode = view == freeformLayout ? 2 : view == rectLayout ? 1 : view == lineLayout ? 0 : -1;
        if (mode >= 0) {
            host.setShapeType(mode);
            HighlightSettings h = host.brushState;
            // Redrawn from brushState after setShapeType, so the preview shows the mode the host
            // kept.
            preview.update(2, h.drawMode, h.size, null, h.color, 0, h.opacity, h.dashed, false, 0, 0, 0, false, false, 0, host.getCurrentZoom());
            show();
        }
        return true;
    }

    /** The "dashed" box of the highlighter fills its shapes. */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        host.setFilled(checked);
        preview.setDashed(checked);
    }

    @Override
    public void onColorPicked(View target, int color) {
        // Picking the colour already in use does nothing.
        if (color != host.brushState.color) {
            host.setHighlighterColor(color);
            preview.setColor(color);
        }
    }
}
