/*
 * onFileChosen routes one finished file by controller.fileUri. A single document URI gets the
 * bytes streamed in, a folder URI gets the file copied into it, and with no URI the file goes
 * straight to ExportFileCallback with kind 3. onExport copies the selected songs' files on a new
 * thread. It then moves to the UI thread and sends each written file through onFileChosen in
 * order. The activity comes from a reference held by the controller, and both paths stop quietly
 * once it is gone.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The export controller's listener. Kind 1: a file was written (a setlist file, or an exported
 * song file): remote targets upload it, local ones show where it went. Kind 2: the export options
 * were confirmed: each selected song's files are copied to the chosen folder, named by the
 * custom name, the song title or their own name, and each copy is then handled as in kind 1.
 */
public final class ExportChoiceListener implements FileCallback, ListAdapterView, ExportListener {
    public final ExportController controller;
    public final int kind;

    public ExportChoiceListener(ExportController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onFileChosen(File file) {
        Activity activity = (Activity) this.controller.activityRef.get();
        // A null file is dropped without any message.
        if (activity == null || file == null) {
            return;
        }
        // A folder chosen in the system picker (request 141) gets each file written in the cache
        // copied into it; a document made there for a setlist file (request 143) gets the file.
        if (this.controller.fileUri != null && !android.provider.DocumentsContract.isTreeUri(this.controller.fileUri)) {
            // try-with-resources closes both streams even when the copy fails; either way a dialog
            // is shown and nothing further runs for this file.
            try (java.io.InputStream in = new java.io.FileInputStream(file);
                 java.io.OutputStream out = activity.getContentResolver().openOutputStream(this.controller.fileUri)) {
                // Copies in 4 KB chunks until read returns -1 at the end of the file.
                byte[] buf = new byte[4096];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
                AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, this.controller.fileUri.toString()), null);
            } catch (Exception e) {
                AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_failed, file.getName()), null);
            }
            return;
        }
        if (this.controller.fileUri != null) {
            // For a folder URI a failed copy stops here, while success falls through so the file
            // is still passed on below.
            if (!FileOpener.copyToDocument(activity, file, file, DriveConfig.resolveDocumentFile(activity, this.controller.fileUri), file.getParent())) {
                AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_failed, file.getName()), null);
                return;
            }
        }
        new ExportFileCallback(this.controller, 3).onFileChosen(file);
    }

    @Override
    public final void onExport(ExportSettings settings) {
        Activity activity = (Activity) this.controller.activityRef.get();
        ArrayList songs = this.controller.selectedSongs;
        // With no activity or no selected songs, nothing happens and no message is shown.
        if (activity == null || songs == null) {
            return;
        }
        File dir = new File(settings.directory);
        new Thread(() -> {
            ArrayList<File> written = new ArrayList<>();
            for (Object item : songs) {
                Song song = (Song) item;
                for (Object entry : song.files) {
                    File source = ((PdfDocumentState) entry).getFile();
                    String ext = FileHelper.getFileExtension(source.getName());
                    String name = source.getName();
                    // A custom name is used only when exactly one song with exactly one file is
                    // exported; otherwise song titles or the source names apply.
                    if (settings.useCustomName && settings.fileName != null && settings.fileName.length() > 0 && songs.size() == 1 && song.files.size() == 1) {
                        // The source extension is added unless the custom name already has it:
                        // Concert with a pdf source gives Concert.pdf, and Concert.pdf stays as it
                        // is.
                        name = settings.fileName + (ext.length() > 0 && !FileHelper.getFileExtension(settings.fileName).equals(ext) ? "." + ext : "");
                    } else if (settings.useSongTitles) {
                        name = FileHelper.sanitizeFileName(song.title, true, false) + (ext.length() > 0 ? "." + ext : "");
                    }
                    File target = new File(dir, name);
                    // Removes the extension and its dot, so Song.pdf gives Song, which serves as
                    // the base for numbered names.
                    String base = name.substring(0, name.length() - (ext.length() > 0 ? ext.length() + 1 : 0));
                    // Names already written in this run get a counter: a second Song.pdf becomes
                    // Song (1).pdf and a third Song (2).pdf. Only the files written in this run
                    // are checked.
                    for (int n = 1; written.contains(target); n++) {
                        target = new File(dir, base + " (" + n + ")" + (ext.length() > 0 ? "." + ext : ""));
                    }
                    if (FileHelper.copyFile(source.getAbsolutePath(), target.getAbsolutePath())) {
                        // A failed copy is left out without a message; only the successful copies
                        // go on.
                        written.add(target);
                    }
                }
            }
            // Dialogs and the follow-up handling need the UI thread, so the results are posted
            // back to it.
            activity.runOnUiThread(() -> {
                if (written.isEmpty()) {
                    // A failure is shown, naming the folder, only when every copy failed.
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_failed, dir.getPath()), null);
                    return;
                }
                for (File file : written) {
                    this.onFileChosen(file);
                }
            });
        }).start();
    }
}
