/*
 * The eraser state lives in the host's annotationRenderer. A touch on a tile sets the mode through
 * the host, and update() then redraws the frame, the description and the size row. The seek bar
 * and the number field mirror each other. Dragging the bar updates the field as it moves but
 * applies the size only when the drag stops, while a typed value moves the bar and applies at
 * once. The bar counts from zero and sizes count from 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

/**
 * The eraser's settings popup: its mode (tap 0, box 1, drag 2, picked on one of three tiles, with
 * a description of the picked mode) and, for the drag eraser, its size.
 */
public final class EraserSettingsPopup extends PopupBase implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public AnnotationEditor host;
    public LinearLayout iconLayout;
    public TextView modeLabel;
    public FrameLayout dragLayout;
    public FrameLayout boxLayout;
    public FrameLayout tapLayout;
    public TextView description;
    public LinearLayout sizeLayout;
    public SeekBar sizeSeekBar;
    public NumericEditText sizeValue;
    // Framed around the tile of the current mode.
    public Drawable borderDrawable;

    public EraserSettingsPopup(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /** Frames the current mode's tile and shows its description; the size only applies to drag. */
    public void update() {
        int mode = host.annotationRenderer.mode;
        tapLayout.setBackground(mode == 0 ? borderDrawable : null);
        boxLayout.setBackground(mode == 1 ? borderDrawable : null);
        dragLayout.setBackground(mode == 2 ? borderDrawable : null);
        // Any mode other than 0 or 1 falls through to the drag description.
        description.setText(mode == 0 ? R.string.eraser_tap_description : mode == 1 ? R.string.eraser_box_description : R.string.eraser_drag_description);
        sizeLayout.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    /** The eraser's size, in dp; its paint draws that many pixels at the screen's density. */
    public void setSize(int size) {
        EraserSettings eraser = host.annotationRenderer;
        eraser.size = size;
        // Does the same work as EraserSettings.update(); at density 2.0 a size of 18 gives a 36px
        // stroke.
        eraser.eraserPaint.setStrokeWidth(size * AppSettings.density);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write the field, so a setProgress call made from the field does not echo
        // back into it.
        if (fromUser) {
            sizeValue.setValue(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setSize(seekBar.getProgress() + 1);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touches on any other view map to -1 and are ignored.
            int mode = view == tapLayout ? 0 : view == boxLayout ? 1 : view == dragLayout ? 2 : -1;
            if (mode >= 0) {
                host.setDrawMode(mode);
                update();
            }
        }
        // Every touch is consumed, because a view that refuses ACTION_DOWN is not sent the
        // ACTION_UP that picks the mode.
        return true;
    }
}
