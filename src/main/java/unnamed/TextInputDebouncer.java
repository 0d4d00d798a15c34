/*
 * Handles debounced edits (interval 500 passed to the parent) to one of two activity fields and
 * stores a clamped number on the activity. Mode 0 handles the amount field and any other mode
 * handles the delay field.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.TouchActionActivity;

public final class TextInputDebouncer extends DebouncedTextWatcher {

    public final int mode;

    public final TouchActionActivity activity;

    public TextInputDebouncer(TouchActionActivity activity, int mode) {
        super(500L);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDebouncedText(String etText) {
        switch (mode) {
            case 0:
                TouchActionActivity activity1 = activity;
                int sRate1 = AppUtils.parseIntOr(-1, activity1.amountInput.getText().toString());
                // Only a changed amount is processed. Unparsable text becomes -1 and is clamped to
                // 1, and values are kept within 1 to 100; for example, 250 stores 100 and rewrites
                // the field to "100". The field is rewritten only when a value was clamped.
                if (sRate1 != activity1.amount) {
                    boolean stretch = false;
                    if (sRate1 <= 0) {
                        stretch = true;
                        sRate1 = 1;
                    } else if (sRate1 > 100) {
                        stretch = true;
                        sRate1 = 100;
                    }

                    activity1.amount = sRate1;

                    if (stretch) {
                        activity1.amountInput.setText(String.valueOf(sRate1));
                    }
                }
                break;

            default:
                TouchActionActivity activity = this.activity;
                String etText1 = activity.delayInput.getText().toString();
                // The field holds seconds, so the millisecond default is divided by 1000 as the
                // fallback. The result is multiplied back to milliseconds and capped at 500000;
                // for example, 700 gives 700000, which is stored as 500000.
                int sRate = AppUtils.parseIntOr(PedalSettings.defaultDelayMs / 1000, etText1);
                sRate *= 1000;
                activity.delayMs = sRate > 500000 ? 500000 : sRate;
        }
    }
}
