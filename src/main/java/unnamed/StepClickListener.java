/*
 * Click handler for a slider popup's step buttons: action 0 steps down through the popup, and any
 * other action steps the slider up by one.
 */
package unnamed;

import android.view.View;

public final class StepClickListener implements android.view.View.OnClickListener {
    public StepClickListener(SliderPopup popup, int stepAction) {
        action = stepAction;
        owner = popup;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SliderPopup popup = this.owner;
        switch (action) {
            case 0:
                popup.stepDown();
                return;
            default:
                {
                    // The shown and reported values are progress minus valueOffset: with offset 5
                    // and progress 7, the slider moves to 8 and both show 3. At the maximum
                    // nothing changes.
                    int offset = popup.valueOffset;
                    int progress = popup.slider.getProgress();
                    if (progress < popup.slider.getMax()) {
                        popup.slider.setProgress(progress + 1);
                        if (popup.changeListener != null)
                            popup.changeListener.onValueChanged((progress - offset) + 1, false);
                        popup.valueText.setText(String.valueOf((progress - offset) + 1));
                    }
                    return;
                }
        }
    }

    public final int action;
    public final SliderPopup owner;
}
