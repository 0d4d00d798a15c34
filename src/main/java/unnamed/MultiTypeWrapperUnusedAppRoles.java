// App roles moved out of MultiTypeWrapper that nothing reaches: the library controller's layout-idle
// test (no caller, no wrapper built on the controller) and the page-order screen's scan result (no
// wrapper is built on that screen's holder). Out of the build.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

/**
 * wrapped holds either a SongActivityController, used by isLayoutIdle, or an ObjectHolder whose
 * target is a PageOrderActivity, used by onScanComplete.
 */
final class MultiTypeWrapperUnusedAppRoles {
    public Object wrapped;

    public boolean isLayoutIdle() {
        SheetsApplication app = ((SongActivityController)this.wrapped).appState;
        // With no app state or sheet view there is no layout in progress, so the layout counts as
        // idle.
        if ( app == null || app.sheetView == null ) return true;
        // A sheet view that is busy means a layout is still running, so this returns false.
        return !app.sheetView.busy;
    }

    /**
     * song must have at least one file, and its first file must be a PdfDocumentState. The scanned
     * title is written onto that file before copyFrom, so the activity's song receives the new
     * title.
     */
    public void onScanComplete(PageScanResult scanResult, Song song) {
        // Marks the scan handled first, then copies the scanned song into the activity and returns
        // the result to the caller.
        scanResult.setHandled(true);
        ((PdfDocumentState) song.files.get(0)).setTitle(scanResult.title);
        final PageOrderActivity activity = (PageOrderActivity)((ObjectHolder)wrapped).target;
        activity.song.copyFrom(song, false);
        // document is read again from the activity's song after the copy, so the extras below use
        // that song's file path and page order.
        activity.document = (PdfDocumentState) activity.song.files.get(0);

        Intent intent = new Intent();
        intent.putExtra("file_path", activity.document.filePath);
        // pageOrder.value must hold a String; any other type fails this cast.
        intent.putExtra("page_order", (String)activity.document.pageOrder.value);
        intent.putExtra("flatten_order", true);
        intent.putExtra("rotations", activity.rotationState.serialize());
        // fileModified is set on the activity and also sent as an extra, so both report the
        // change.
        activity.fileModified = true;
        intent.putExtra("file_modified", true);
        activity.setResult(Activity.RESULT_OK, intent);

        // The PDF handle is released before finish so the document is not held open after the
        // result is set.
        PdfLibrary.release(activity.pdfHandle, activity.pdfFile);

        activity.finish();
    }
}
