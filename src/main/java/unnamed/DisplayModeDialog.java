/*
 * Dialog holding the metronome display choices. The constructor stores the current mode, colour
 * and offset, and bindViews fills both spinners from string arrays and preselects those values.
 * onConfirm reads the three widgets back and passes each to the listener in turn: mode, then
 * colour, then offset. The colour spinner's position is used as an index into COLORS in both
 * directions, so that array and the colour names must keep the same length and order.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

/**
 * Lets the user pick how the metronome shows the beat (bar, ring, pendulum or dot), its colour,
 * and how far down the page the display sits. OK hands the choices to the listener.
 */
public final class DisplayModeDialog extends BaseDialog {
    /** The colours offered, in the order of R.array.metronome_colors. */
    public static final int[] COLORS = {0xFF0000FF, 0xFFFF0000, 0xFF008000, 0xFFFF8C00, 0xFF800080, 0xFF000000};

    /**
     * Starting values shown when the dialog opens; the widgets never write back to them.
     */
    public final int mode;
    public final int color;
    public final int offset;
    public final MetronomeListener listener;
    public Spinner modeSpinner;
    public Spinner colorSpinner;
    public SeekBar offsetBar;

    public DisplayModeDialog(Context context, int mode, int color, int offset, MetronomeListener listener) {
        super(context, R.layout.metronome_display_dialog);
        this.mode = mode;
        this.color = color;
        this.offset = offset;
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.metronome_display_title);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        modeSpinner = view.findViewById(R.id.displayModeSpinner);
        colorSpinner = view.findViewById(R.id.displayColorSpinner);
        offsetBar = view.findViewById(R.id.displayOffsetBar);
        SpinnerUtils.fillFromArray(context, modeSpinner, R.array.metronome_display_modes);
        SpinnerUtils.fillFromArray(context, colorSpinner, R.array.metronome_colors);
        // A mode outside the spinner's range leaves its default selection in place instead of
        // throwing.
        if (mode >= 0 && mode < modeSpinner.getCount()) {
            modeSpinner.setSelection(mode);
        }
        // The colour is found by exact ARGB match, so a colour not in COLORS leaves the spinner on
        // its default entry.
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                colorSpinner.setSelection(i);
            }
        }
        // SeekBar clamps the value to its own range, so an out-of-range offset is shown at the
        // nearest end.
        offsetBar.setProgress(offset);
    }

    @Override
    public void onConfirm() {
        listener.onDisplayModeChosen(modeSpinner.getSelectedItemPosition());
        // The position maps back through COLORS, so the listener receives an ARGB value, not the
        // index.
        listener.onColorChosen(COLORS[colorSpinner.getSelectedItemPosition()]);
        listener.onOffsetChosen(offsetBar.getProgress());
    }
}
