/*
 * Uses the same dialog item layout for the closed view and the drop-down rows, so both look alike.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.List;
import java.util.Map;

/** The rows of an image spinner as the list of the dialog CustomDialogImageSpinner opens. */
public final class ImageSpinnerDialogAdapter extends ImageSpinnerAdapter {
    public ImageSpinnerDialogAdapter(Context context, List<? extends Map<String, ?>> items, String[] from, int[] to) {
        super(context, items, R.layout.spinner_image_dialog_item, from, to, R.layout.spinner_image_dialog_item);
    }
}
