/*
 * Shows a dialog of checkboxes for writing a song's annotations, hides the scope and merge options
 * whose show flag is off, and on OK copies the choices into the public result fields and passes
 * the dialog to listener.onWrite. The flags, listener, song and songPage must be set before show,
 * and the result fields are read only after the callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.quabevel.mobilesheetsfree.R;

/**
 * Asks how to write a song's annotations into its files: for all songs or this one, all pages or
 * this page, merged with the file's own annotations, flattened, and whether the app's annotations
 * are removed afterwards. Options whose show flag is off are hidden. OK hands the choices to the
 * listener.
 */
public final class WriteAnnotationsDialog {
    public final Context context;
    public final int layoutId;
    public boolean showAllSongsOption = true;
    public boolean showAllPagesOption = true;
    public boolean showMergeOption = true;
    public EditorAction listener;
    public int songPage;
    public Song song;

    /**
     * Result fields, set only when OK is pressed; cancel leaves their previous values.
     */
    public boolean allSongs;
    public boolean allPages;
    public boolean merge;
    public boolean flatten;
    public boolean removeAnnotations;

    public WriteAnnotationsDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void show() {
        // Inflated with no parent, since the dialog supplies the container.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        final CheckBox allSongsBox = view.findViewById(R.id.cbWriteAllSongs);
        final CheckBox allPagesBox = view.findViewById(R.id.cbWriteAllPages);
        final CheckBox mergeBox = view.findViewById(R.id.cbMergeAnnotations);
        final CheckBox flattenBox = view.findViewById(R.id.cbFlattenAnnotations);
        final CheckBox removeBox = view.findViewById(R.id.cbRemoveAfterWrite);
        // Hidden boxes stay in the layout but are ignored when OK is pressed.
        allSongsBox.setVisibility(showAllSongsOption ? View.VISIBLE : View.GONE);
        allPagesBox.setVisibility(showAllPagesOption ? View.VISIBLE : View.GONE);
        mergeBox.setVisibility(showMergeOption ? View.VISIBLE : View.GONE);
        new AlertDialog.Builder(context)
                .setTitle(R.string.embed_annotations)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A hidden option always reads false, whatever its box holds.
                    allSongs = showAllSongsOption && allSongsBox.isChecked();
                    allPages = showAllPagesOption && allPagesBox.isChecked();
                    merge = showMergeOption && mergeBox.isChecked();
                    flatten = flattenBox.isChecked();
                    removeAnnotations = removeBox.isChecked();
                    // The listener is read when OK is pressed, so it may be set after show.
                    if (listener != null) {
                        listener.onWrite(this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
