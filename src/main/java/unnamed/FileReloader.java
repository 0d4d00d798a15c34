/*
 * Handles one file of one song whose time stamp differs from the stored one. A checksum of the
 * file's bytes, compared with the stored checksum, decides whether the file is refreshed and
 * reported. Changed files are appended to result, and their song is added only once, so a caller
 * walking many files gets each song a single time.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Takes in a song file whose time stamp changed on disk: when its bytes changed too (checksum),
 * the new checksum, size and time are stored, the open document is let go so that it is opened
 * afresh, and the file is noted in the result. A file with the same bytes only gets its new
 * size and time stored.
 */
public final class FileReloader {
    private FileReloader() {
    }

    // True when the file's contents changed. The caller holds the database transaction.
    public static boolean reload(MainHandler handler, Context context, SongLibrary database, Song song, PdfDocumentState file, ReloadResult result, boolean releaseDocument, PageLayoutManager manager) {
        File f = file.getFile();
        // A missing file reports no change and leaves the stored info untouched.
        if (!f.exists()) {
            return false;
        }
        int checksum = ChecksumUtils.compute(f);
        if (checksum == file.checksum) {
            database.updateSongFileInfo(file, f.length(), f.lastModified());
            return false;
        }
        // The checksum is set on the entry before it is written, so memory and database agree.
        file.checksum = checksum;
        database.updateFileChecksum(file, f.length(), f.lastModified());
        // With releaseDocument false the change is still stored and reported, but the bitmaps and
        // the open and render documents stay as they are.
        if (releaseDocument) {
            BitmapUtils.releaseFor(file);
            file.releasePdfDocument(true);
            file.releaseRenderDocument(true);
        }
        // contains keeps a song with several changed files listed once, while files gets every
        // changed file.
        if (!result.songs.contains(song)) {
            result.songs.add(song);
        }
        result.files.add(file);
        return true;
    }
}
