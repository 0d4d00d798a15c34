/*
 * Click handler for a crop screen's step buttons. Kind 0 moves the crop view's selection back, and
 * any other kind moves it forward. The views are refreshed only when the move reports a change.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.CropActivity;

public final class CropClickListener
        implements View.OnClickListener {
    private final int kind;
    private final CropActivity activity;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        CropActivity cropActivity = this.activity;
        switch (kind) {
            default: {
                if (cropActivity.binding.cropView.selectNext(false)) {
                    cropActivity.refreshViews();
                }
                return;
            }
            // Case 0 leaves the switch and falls through to selectPrevious below.
            case 0: 
        }
        if (cropActivity.binding.cropView.selectPrevious(false)) {
            cropActivity.refreshViews();
        }
    }

    public CropClickListener(CropActivity cropActivity, int kind) {
        this.kind = kind;
        this.activity = cropActivity;
    }
}
