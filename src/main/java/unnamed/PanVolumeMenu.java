/*
 * Builds a vertical layout holding a value label, a 0 to 100 pan bar and a mono checkbox, inside a
 * focusable PopupWindow that show drops below an anchor. The bar updates the label on every change
 * but notifies the pageTask listener only for moves by the user. Toggling mono always notifies,
 * passing the bar's current value. Both paths pass menuOption, so one listener can tell which menu
 * sent the change.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A small popup under the audio panel's pan button: a bar from full left (0) to full right
 * (100), centre 50, and a mono switch. Each change goes to the listener at once.
 */
public final class PanVolumeMenu implements SeekBar.OnSeekBarChangeListener {
    public final pageTask listener;
    public final int menuOption;
    public final PopupWindow popup;
    public final SeekBar panBar;
    public final CheckBox monoBox;
    public final TextView valueText;

    /**
     * percent should be 0 to 100 to match the bar's range. The label is set once by showValue,
     * because the bar's listener is not attached yet when the initial progress is applied.
     */
    public PanVolumeMenu(Context context, pageTask listener, int percent, int menuOption, boolean mono) {
        this.listener = listener;
        this.menuOption = menuOption;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFF303030);
        valueText = new TextView(context);
        valueText.setTextColor(0xFFFFFFFF);
        layout.addView(valueText);
        panBar = new SeekBar(context);
        panBar.setMax(100);
        panBar.setProgress(percent);
        // The bar is 220 dp wide, converted to pixels, and its height wraps its content.
        layout.addView(panBar, new LinearLayout.LayoutParams((int) (220 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
        monoBox = new CheckBox(context);
        monoBox.setText("Mono");
        monoBox.setTextColor(0xFFFFFFFF);
        monoBox.setChecked(mono);
        layout.addView(monoBox);
        showValue(percent);
        // Both listeners are attached after the initial progress and mono state are set, so
        // building the menu never calls pageTask.
        panBar.setOnSeekBarChangeListener(this);
        monoBox.setOnCheckedChangeListener((button, checked) -> listener.onPanChanged(panBar.getProgress(), checked, menuOption));
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    // "L 40", "Centre" or "R 20": how far the sound is moved to one side.
    public final void showValue(int percent) {
        // Maps 0 to 100 onto -100 to 100 in steps of two. For example, 30 gives (30 - 50) * 2 =
        // -40, shown as "L 40"; 60 gives 20, shown as "R 20"; 50 gives 0, shown as "Centre".
        int offset = (percent - 50) * 2;
        valueText.setText(offset == 0 ? "Centre" : (offset < 0 ? "L " + (-offset) : "R " + offset));
    }

    public final void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue(progress);
        if (fromUser) {
            listener.onPanChanged(progress, monoBox.isChecked(), menuOption);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
