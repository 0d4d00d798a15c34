/*
 * Reports the outcome of importing a file into the page order screen. A failure shows a dialog
 * naming the file; a success marks the scan result imported and inserts its path at the position
 * fixed at construction.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

public final class PageOrderImportCallback implements ImportCallback {

    public final PageOrderActivity activity;
    public final int position;

    public PageOrderImportCallback(PageOrderActivity activity, int position) {
        this.position = position;
        this.activity = activity;
    }

    @Override
    public void onImportFailed(PdfDocumentState staf) {
        AppUtils.showMessageDialog(activity, activity.getString(R.string.file_import_failed, new Object[]{staf.getName()}), null);
    }

    @Override
    public void onImportSuccess(ScanResult scanResult, Song sheet) {
        scanResult.setImported(true);
        // position is captured when the callback is created, so it must still be a valid insert
        // index when the import finishes.
        activity.insertImportedFile(position, scanResult.path);
    }
}
