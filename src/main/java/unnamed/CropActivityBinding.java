/*
 * Inflates the crop screen layout once and looks up its page view, navigation and done buttons and
 * apply spinner by id. It keeps them in final fields so the screen reads them without further
 * lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

/** The views of the crop screen (R.layout.crop_activity). */
public final class CropActivityBinding {
    public final View root;
    public final CropPageLayout cropView;
    public final Button previousButton;
    public final Button nextButton;
    public final Button doneButton;
    public final Spinner applySpinner;

    private CropActivityBinding(View root) {
        this.root = root;
        this.cropView = (CropPageLayout) root.findViewById(R.id.cropView);
        this.previousButton = (Button) root.findViewById(R.id.btnCropPrevious);
        this.nextButton = (Button) root.findViewById(R.id.btnCropNext);
        this.doneButton = (Button) root.findViewById(R.id.btnCropDone);
        this.applySpinner = (Spinner) root.findViewById(R.id.spnApplyCrop);
    }

    public static CropActivityBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place root itself, for
        // example as the activity's content view.
        return new CropActivityBinding(inflater.inflate(R.layout.crop_activity, null, false));
    }
}
