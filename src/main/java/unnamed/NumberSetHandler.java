/*
 * One NumberSetListener that switches on a kind set at construction and casts the untyped value to
 * what that kind needs. Kind 4 expects a BasePanel and does nothing when no track is current.
 * Every other kind expects a SongEditorFilesFragment: it adds a blank-page document to the song
 * being edited, then tells the fragment.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * The number picked in a NumberInputDialog: kind 4 shifts the pitch of the audio panel's current
 * track by it; any other kind adds that many blank pages to the song being edited.
 */
public final class NumberSetHandler implements NumberSetListener {
    public final int kind;
    public Object value;

    public NumberSetHandler(Object target, int listenerKind) {
        this.kind = listenerKind;
        this.value = target;
    }

    @Override
    public void onNumberSet(View view, int position) {
        // If value has the wrong type for the kind, the cast fails with a ClassCastException.
        switch (kind) {
            case 4:
                BasePanel panel = (BasePanel) this.value;
                AudioFile audio = panel.getCurrentTrack();
                if (audio != null) {
                    // The chosen number is passed on unchanged as the shift amount.
                    panel.applyPitchShift(audio, position);
                }
                return;
            default:
                // Any kind other than 4 reaches this branch, so value must then be a
                // SongEditorFilesFragment.
                SongEditorFilesFragment fragment = (SongEditorFilesFragment) this.value;
                SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
                // The activity is held weakly; if it has been collected the click is ignored.
                if (activity != null) {
                    // Adds a blank page whose page range is "1-" and the position.
                    PdfDocumentState document = new PdfDocumentState("", -1, 5, "1-" + position, 0L, 0L, position, 0, -1, -1);
                    // getQuantityString picks the plural form from position and also formats the
                    // number into the text, so 3 gives the plural wording with 3 in it.
                    String quantityString = activity.getResources().getQuantityString(R.plurals.blank_page_desc, position, Integer.valueOf(position));
                    // Names and descriptions get the same plural text and are appended together so
                    // the two lists stay aligned.
                    fragment.editorData.addedPaths.add(quantityString);
                    fragment.editorData.addedDisplayPaths.add(quantityString);
                    // The song gets the document before the fragment is told, so onFileAdded runs
                    // with the document already in the song.
                    fragment.editorData.song.addFile(document, false);
                    fragment.onFileAdded(document, "");
                }
                return;
        }
    }
}
