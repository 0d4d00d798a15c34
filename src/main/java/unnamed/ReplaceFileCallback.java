/*
 * Nothing happens without a pending file and a path. The pending file is cleared only after it has
 * been pointed at the new path.
 */
package unnamed;

import java.io.File;

/**
 * Receives the file picked to replace one of a song's files (host.fileToReplace): the entry is
 * pointed at the new file and its path and size are saved to the library.
 */
public final class ReplaceFileCallback implements StringCallback {
    public final HostActivity2 host;

    public ReplaceFileCallback(HostActivity2 host) {
        this.host = host;
    }

    @Override
    public void deliver(String path) {
        PdfDocumentState file = host.fileToReplace;
        if (file == null || path == null || path.length() == 0) {
            return;
        }
        // A negative result keeps the file's current type.
        int type = FileEntry.getFileType(path);
        file.setPageRange(1, type >= 0 ? type : file.type, path);
        SongLibrary database = host.application.database;
        if (database != null) {
            // Taken after the entry points at the new path, so the saved size and time are those
            // of the new file.
            File newFile = file.getFile();
            database.updateFilePath(file);
            database.updateFileStats(file, newFile.length(), newFile.lastModified());
        }
        // Cleared whether or not a library database is open.
        host.fileToReplace = null;
    }
}
