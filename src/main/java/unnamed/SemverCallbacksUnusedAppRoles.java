// App roles moved out of SemverCallbacks (import progress callbacks with the page-order combine result, image-search file pick) that no code in the tree creates or calls; they need interfaces and screens the tree lacks. Out of the build.
package unnamed;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One object serves import-progress and file-selection callbacks. Only onCombined and
 * onFileSelected act, each casting target to the activity it works for, PageOrderActivity or
 * ImageSearchActivity; the other callbacks do nothing or return null.
 */
public final class SemverCallbacksUnusedAppRoles implements ImportCallback, FileSelectionListener {

    /**
     * Set to the activity before the callbacks run; a target of any other type makes the casts
     * throw ClassCastException.
     */
    public Object target;
    @Override
    public void onStatus(int i, String str) {
    }

    @Override
    public TagLists getTagLists() {
        return null;
    }

    @Override
    public void onError(int i, String str) {
    }

    @Override
    public void onFileImported(SongFile songFile) {
    }

    @Override
    public void onCombined(FileCombiner fileCombiner, Song song) {
        // The combiner is finished before its result is applied to the first file of the song.
        fileCombiner.finish(true);
        ((SongFile) song.files.get(0)).applyCombined(fileCombiner.result);
        // The song already holds the combined result before it is copied into the activity's song.
        PageOrderActivity pageOrderActivity = (PageOrderActivity) this.target;
        pageOrderActivity.song.copyFrom(song, false);
        // Re-read after copyFrom so the extras describe the combined file.
        pageOrderActivity.songFile = (SongFile) pageOrderActivity.song.files.get(0);
        Intent intent = new Intent();
        // The extras give the caller the combined file's path, its page order as a string, and a
        // flag to flatten that order, along with the per-page rotations from the page adapter.
        intent.putExtra("file_path", pageOrderActivity.songFile.path);
        intent.putExtra("page_order", (String) pageOrderActivity.songFile.pageOrder.value);
        intent.putExtra("flatten_order", true);
        intent.putExtra("rotations", pageOrderActivity.pageAdapter.getRotations());
        // fileModified is set on the activity as well as in the extras, so both report the change.
        pageOrderActivity.fileModified = true;
        intent.putExtra("file_modified", true);
        // -1 is Activity.RESULT_OK. The result is set and the document closed before the activity
        // finishes.
        pageOrderActivity.setResult(-1, intent);
        PdfLibrary.closeDocument(pageOrderActivity.pdfDocument, pageOrderActivity.pdfCore);
        pageOrderActivity.finish();
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public Song filterSong(Song song, LineSource lineSource, CacheEntry cacheEntry, TagLists tagLists, TagLists tagLists2) {
        return null;
    }

    @Override
    public void onFileSelected(File file) {
        ImageSearchActivity imageSearchActivity = (ImageSearchActivity) this.target;
        // The file is stored before onFileChosen runs.
        imageSearchActivity.selectedFile = file;
        imageSearchActivity.onFileChosen();
    }

    @Override
    public void onFinished() {
    }

}
