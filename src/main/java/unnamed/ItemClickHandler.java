/*
 * Handles a click in a dialog's list in one of two ways, chosen by the constructor. Mode 1 opens
 * the path of the clicked file entry in a file browser. Mode 0 reads a number at the clicked
 * position and starts a file-loading task with it. Both branches dismiss the dialog first.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object source;
    public final AlertDialogInstance dialog;
    public final Object data;

    public ItemClickHandler(AlertDialogInstance dialog, AnnotationAction sampleAction, Integer[] arr) {
        mode = 0;
        this.dialog = dialog;
        source = sampleAction;
        data = arr;
    }

    public ItemClickHandler(FileBrowser browser, AlertDialogInstance dialog, FileListAdapter adapter) {
        mode = 1;
        source = browser;
        this.dialog = dialog;
        data = adapter;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        switch (this.mode) {
            // Any mode other than 0 takes the file-browser branch.
            default:
            case 1: {
                final FileBrowser browser = (FileBrowser)this.source;
                final FileListAdapter fileListAdapter = (FileListAdapter)this.data;
                this.dialog.dismiss();
                browser.openPath(fileListAdapter.getItem(position).path, true);
                return;
            }
            case 0: {
                final AnnotationAction action = (AnnotationAction)this.source;
                final Integer[] array = (Integer[])this.data;
                this.dialog.dismiss();
                // The array is indexed by list position, so it needs at least as many entries as
                // the list shows.
                final int intValue = array[position];
                final FileListController controller = (FileListController)action.target;
                final View anchor = (View)action.anchorView;
                // The task gets the anchor view's context and the controller's adapter, so the
                // action's target must be a FileListController and its anchorView a View.
                new LoadFilesTask(anchor.getContext(), (FileListAdapter)controller.adapter, intValue).execute(new Void[0]);
                return;
            }
        }
    }
}
