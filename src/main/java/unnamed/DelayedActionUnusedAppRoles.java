// App role moved out of DelayedAction that no code creates: kind 5, the song editor files fragment's
// page choice (NumberSetListener) and file replacement; its constructor has no callers. Out of the build.
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor sets value to the activity, extra to the files fragment and index to the file
 * position; both callbacks read these three fields.
 */
final class DelayedActionUnusedAppRoles implements NumberSetListener {
    public final int kind;
    public Object value;
    public Object extra;
    public int index;

    @Override
    public void onPageSelected(View view, int pageIndex) {
        // Page selection for editor kind 5: value holds the document state, extra the files
        // fragment and index the file position.
        PdfDocumentState pState = (PdfDocumentState) value;
        // Example: with textLength 5, a pageIndex of 5 only refreshes, while a pageIndex of 3
        // calls replacePage(index, 3, pState, Texts.join(3, "1-")).
        int textLength = pState.getTextLength();
        SongEditorFilesFragment fragment = (SongEditorFilesFragment) extra;
        // Selecting the last page keeps the document as is and only refreshes; any other choice
        // replaces it with the range "1-" joined to the chosen page.
        if (pageIndex != textLength) {
            fragment.replacePage(index, pageIndex, pState, Texts.join(pageIndex, "1-"));
        } else {
            fragment.pageController.refreshPages(false);
        }
    }

    /**
     * Moves the file at index into the cache folder under the chosen file's name, then points the
     * song's paths at it and reloads the pages; if no other song uses the old path, that path is
     * queued for deletion.
     */
    public void onSaveFile(File file) {
        SongEditorActivity context = (SongEditorActivity) value;
        SongEditorFilesFragment afragment = (SongEditorFilesFragment) extra;
        ArrayList pages = afragment.editData.song.files;
        final int pageIndex = index;
        // Runs before the try, so an index outside the files list throws IndexOutOfBoundsException
        // instead of showing the snackbar.
        final PdfDocumentState pState = (PdfDocumentState) pages.get(pageIndex);
        final String toDelete;
        String file_dir;

        try {
            toDelete = pState.path;

            String cacheDir = FileHelper.getCacheDirectoryPath(context, false);
            String fName = file.getName();
            String newFile = cacheDir + "/" + fName;

            // ensure we don't replace anything
            long time = Clock.now();
            int counter = 0;
            // A clashing name gets the time plus a counter in front, which rises until the name is
            // free, so no existing cache file is overwritten.
            while ((new File(newFile)).exists()) {
                // counter + time is a long sum, so the prefix is one number; with time 1000 the
                // names tried are "1000" + name, then "1001" + name, and so on.
                newFile = cacheDir + "/" + (counter + time) + fName;
                counter++;
            }

            // The move comes before any path is changed, so a failed move leaves editData
            // untouched and goes straight to the snackbar.
            FileHelper.moveFile(toDelete, newFile);
            // filePaths gets the cache location; originalPaths keeps the original folder with the
            // new name.
            afragment.editData.filePaths.set(pageIndex, newFile);

            // The original path keeps its folder but takes the new file name.
            file_dir = FileHelper.getParentPath((String) afragment.editData.originalPaths.get(pageIndex));
            file_dir += "/" + file.getName();
            afragment.editData.originalPaths.set(pageIndex, file_dir);
            pState.path = newFile;
            afragment.refreshFileList(true);

            afragment.pageController.reloadPages();

            // Cached renders of the old file are dropped after the reload.
            afragment.pageController.clearCache();

            // if we were the last file with path in use, need to delete the old file
            if (afragment.appState.database.countFileReferences(context, toDelete, true) == 1) {
                // The old file is only queued on filesToDelete here, not deleted.
                afragment.editData.filesToDelete.add(toDelete);
            }

            // The renderer is reset after the cache is cleared, and only then are the pages
            // refreshed.
            afragment.pageController.renderer.reset();
            afragment.pageController.refreshPages(false);
        } catch (Exception ex) {
            // Any failure reports the chosen file in the message; steps that already ran before
            // the failure stay applied.
            AppUtils.showSnackbarMessage(context, afragment.filesList.getRootView(), context.getString(R.string.error_saving_file, file), 1);
        }
    }

    DelayedActionUnusedAppRoles(SongEditorFilesFragment fragment, int pageIndex, SongEditorActivity activity) {
        kind = 5;
        this.index = pageIndex;
        this.value = activity;
        this.extra = fragment;
    }
}
