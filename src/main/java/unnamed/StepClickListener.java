package unnamed;

import android.view.View;

/**
 * Step button for a slider popup; action 0 steps down and any other value steps up by one.
 */
public final class StepClickListener implements android.view.View.OnClickListener {
    public StepClickListener(SliderPopup popup, int stepAction) {
        action = stepAction;
        owner = popup;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SliderPopup sliderpopup = this.owner;
        switch (action) {
            case 0:
                sliderpopup.stepDown();
                return;
            default:
                {
                    int i = sliderpopup.valueOffset;
                    int j = sliderpopup.slider.getProgress();
                    // Does nothing at the maximum. The value shown is progress minus the offset,
                    // e.g. progress 5 with offset 2 shows 4 after the step.
                    if (j < sliderpopup.slider.getMax()) {
                        sliderpopup.slider.setProgress(j + 1);
                        if (sliderpopup.changeListener != null)
                            sliderpopup.changeListener.onValueChanged((j - i) + 1, false);
                        sliderpopup.valueText.setText(String.valueOf((j - i) + 1));
                    }
                    return;
                }
        }
    }

    public final int action;
    public final SliderPopup owner;
}
