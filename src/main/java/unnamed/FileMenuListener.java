/*
 * Acts on the option picked from one file's menu in the song editor. Depending on the option it
 * opens the page order screen, a rename box or the combine dialog, reads the PDF's metadata, or
 * converts the file to a PDF. position is the file's index in the song's list and goes to both the
 * page order screen and the conversion. fragment.editorData is the editor's shared state: rename
 * and metadata changes write to it and set dirty so the song gets saved. A rename changes the file
 * on disk first and only then the song's paths.
 */
package unnamed;

import android.content.Intent;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Answers a pick in the menu of one file of the song editor's files tab (ViewClickDispatcher
 * kind 11): 0 rearranges the file's pages on the page order screen, 2 renames the file, 3 combines
 * files of the song, 4 reads the PDF's metadata into the song's fields, 5 converts the file to a PDF.
 */
public final class FileMenuListener implements PieOptionListener {
    public final int position;
    public final SongEditorActivity activity;
    public final SongEditorFilesFragment fragment;
    public final FileEntry file;

    public FileMenuListener(int position, SongEditorActivity activity, SongEditorFilesFragment fragment, FileEntry file) {
        this.position = position;
        this.activity = activity;
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int index, int id) {
        // Every option relies on this cast, which runs for every id before the switch, so the
        // entry must be a PdfDocumentState.
        PdfDocumentState document = (PdfDocumentState) this.file;
        switch (id) {
            case 0: {
                // The screen hands back the new page order and rotations (request 118).
                Intent intent = new Intent(this.activity, PageOrderActivity.class);
                intent.putExtra("file_path", document.path);
                intent.putExtra("file_index", this.position);
                intent.putExtra("file_type", document.type);
                // The file's current page order travels in the text buffer's secondary value.
                intent.putExtra("page_order", (String) document.textBuffer.secondary);
                intent.putExtra("page_count", document.pageNumber);
                // The turn of each of the file's shown pages, as the song has it.
                Song song = this.fragment.editorData.song;
                // There is one slot per getTextLength(), read from the song's anchors starting at
                // the file's first page. With first 3, five slots and six anchors, slots 0 to 2
                // take anchors 3 to 5, and slots 3 and 4 stay 0. When first is -1, every slot
                // stays 0.
                int first = song.getFirstPageIndex(document);
                int[] rotations = new int[document.getTextLength()];
                for (int i = 0; i < rotations.length && first >= 0 && first + i < song.anchors.size(); i++) {
                    rotations[i] = ((Anchor) song.anchors.get(first + i)).rotation;
                }
                intent.putExtra("rotations", rotations);
                this.activity.startActivityForResult(intent, PageOrderActivity.REQUEST_CODE);
                return;
            }
            case 2: {
                String name = document.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 keeps a name that starts with a dot, such as ".notes", whole. "song.pdf"
                // splits into "song" to edit and ".pdf", which is put back after the edit, so the
                // user cannot change the extension.
                final String extension = dot > 0 ? name.substring(dot) : "";
                NameInputDialog dialog = new NameInputDialog(this.activity, dot > 0 ? name.substring(0, dot) : name,
                        this.activity.getString(R.string.rename_file), true, false);
                dialog.listener = newName -> renameFile(document, newName + extension);
                dialog.show();
                return;
            }
            case 3: {
                // The song's files, one box each; the checked ones are written into one PDF.
                CombineFilesDialog dialog = new CombineFilesDialog(this.activity, R.layout.combine_files_dialog);
                dialog.saveDeps = this;
                dialog.dialogData = this.fragment.editorData.song;
                dialog.showDialog();
                return;
            }
            case 4:
                extractMetadata(document);
                return;
            case 5: {
                // The file is written as a PDF that takes its place, as a combine of this one file.
                BeatCounter chosen = new BeatCounter();
                chosen.add(this.position);
                PageWriter listener = new PageWriter(this.fragment, chosen, this.activity, 18);
                // When save() returns false, an error naming the file is shown.
                if (!new ScanResult(this.activity, this.fragment.editorData.song, chosen, false, listener).save()) {
                    AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.error_saving_file, document.getName()), null);
                }
                return;
            }
            default:
        }
    }

    /**
     * Gives the file the new name in its folder. The song's list and the paths the editor keeps
     * for a save take the new path; an empty name, a name in use or a failed rename changes nothing.
     */
    public final void renameFile(PdfDocumentState document, String newName) {
        File source = new File(document.path);
        // The new name is sanitized and kept in the same folder. The comparison below uses the
        // sanitized name, so a name that sanitizes to the current one does nothing.
        File target = new File(source.getParentFile(), FileHelper.sanitizeFileName(newName, false, true));
        if (newName.trim().length() == 0 || target.getName().equals(source.getName())) {
            return;
        }
        // An existing target is never overwritten. Either refusal shows an error and leaves the
        // path unchanged.
        if (target.exists() || !source.renameTo(target)) {
            AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.unable_to_fhand, target.getName()), null);
            return;
        }
        SongFileImporter editor = this.fragment.editorData;
        // The old path is kept to find the editor's pending entries that still name it.
        String oldPath = document.path;
        document.setPath(target.getAbsolutePath());
        // Both lists are walked by the same index, so addedDisplayPaths must be at least as long
        // as addedPaths.
        for (int i = 0; i < editor.addedPaths.size(); i++) {
            if (oldPath.equals(editor.addedPaths.get(i))) {
                editor.addedPaths.set(i, document.path);
            }
            if (oldPath.equals(editor.addedDisplayPaths.get(i))) {
                editor.addedDisplayPaths.set(i, document.path);
            }
        }
        // dirty marks the song for saving, and refreshFileList redraws the tab with the new name.
        editor.dirty = true;
        this.fragment.refreshFileList(true);
    }

    /**
     * Reads the PDF's document information (title, keywords, artists, ...) into the song's fields,
     * as adding a PDF does when the metadata setting is on.
     */
    public final void extractMetadata(PdfDocumentState document) {
        SongFileImporter editor = this.fragment.editorData;
        // The PDF is loaded on demand and tested again afterwards, because the load can leave it
        // invalid.
        if (!document.isPdfDocumentValid()) {
            editor.songPersister.loadPdf(document, editor.song, "", true, true, null, 0, AppSettings.pdfOpenOption);
        }
        if (!document.isPdfDocumentValid()) {
            AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.unable_to_fhand, document.getName()), null);
            return;
        }
        SongLibrary library = this.activity.sheetsApp.database;
        TagLists tagLists = new TagLists();
        HashMap metadata = TagLists.readDocumentMetadata(document.pdfDocument);
        tagLists.applyMetadata(library, editor.song, metadata, false);
        String title = (String) metadata.get("Title");
        // A missing or empty Title leaves the title box as typed. The box is only set when the
        // fields tab exists.
        if (title != null && title.length() > 0 && editor.songInfoFragment != null) {
            editor.songInfoFragment.titleEdit.setText(title);
        }
        editor.applyTagMetadata(library, tagLists);
        editor.dirty = true;
    }
}
