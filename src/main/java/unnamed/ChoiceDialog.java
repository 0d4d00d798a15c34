/*
 * Builds three side-by-side number pickers from value and shows them in an AlertDialog. On OK it
 * hands the recombined seconds to callback.onTimeSet; Cancel only closes the dialog. hours,
 * minutes and seconds must be set before show, which reads them as the pickers' maxima.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a time as hours, minutes and seconds, starting at value (in seconds). hours, minutes and
 * seconds are the largest values each picker offers; the chosen time goes to the callback in
 * seconds when OK is pressed.
 */
public final class ChoiceDialog {
    public final Context context;
    public final int value;
    public final PageCallback callback;
    public final String title;
    public int hours = 23;
    public int minutes = 59;
    public int seconds = 59;

    public ChoiceDialog(Context context, int value, PageCallback callback, String title) {
        this.context = context;
        this.value = value;
        this.callback = callback;
        this.title = title;
    }

    /**
     * Clamps current into 0..max. Value 90000 (25 hours) starts the hour picker at 23, and
     * negative parts start at 0.
     */
    private NumberPicker addPicker(LinearLayout row, int max, int current) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(Math.max(0, Math.min(max, current)));
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return picker;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Value 3725 splits into 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes and 3725 % 60 =
        // 5 seconds.
        NumberPicker hourPicker = addPicker(row, hours, value / 3600);
        NumberPicker minutePicker = addPicker(row, minutes, value / 60 % 60);
        NumberPicker secondPicker = addPicker(row, seconds, value % 60);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(row);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // The pickers are read only when OK is pressed, so 1, 2 and 5 give 3725 again.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onTimeSet(
                hourPicker.getValue() * 3600 + minutePicker.getValue() * 60 + secondPicker.getValue()));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
