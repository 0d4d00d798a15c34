/*
 * Holds a song file's path, storage source and numeric kind, and answers every question about the
 * file from those three fields alone. getFileType turns an extension into the kind code that the
 * is-checks test. The fields are public and can change, through update or by direct writes, and
 * every check reports on their current values. getFile, getName, isHidden and isReadOnly build a
 * new File from the current path on each call, so they follow a changed path at once.
 */
package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * A file attached to a song: its path, where it is stored (source) and its kind (type).
 * Types: 0 image, 1 PDF, 2 text, 3 ChordPro, 4 Word document, 5 text kept without a file,
 * 6 audio, 11 ABC notation; -1 when the kind is not known.
 */
public abstract class FileEntry {
    public String path;
    public int source;
    public int type;

    public FileEntry(String path, int source, int type) {
        this.path = path;
        this.source = source;
        this.type = type;
    }

    /**
     * Copies the three fields, after which the copy can change without affecting the other entry.
     */
    public FileEntry(FileEntry other) {
        this.path = other.path;
        this.source = other.source;
        this.type = other.type;
    }

    /**
     * The file type for a path, from its extension; -1 for a path whose kind the library does
     * not keep.
     */
    public static int getFileType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/song" has no extension and
        // gives -1.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return -1;
        }
        // Only the text after the last dot counts, so "x.tar.pdf" gives 1 and "song." gives an
        // empty extension that falls to -1. The root locale keeps "SONG.PDF" mapping to 1 whatever
        // the device language is.
        switch (path.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "pdf":
                return 1;
            case "jpg":
            case "jpeg":
            case "png":
            case "tif":
            case "tiff":
            case "bmp":
            case "gif":
            case "webp":
                return 0;
            case "txt":
                return 2;
            case "cho":
            case "crd":
            case "pro":
            case "chordpro":
            case "chopro":
                return 3;
            case "docx":
                return 4;
            case "abc":
                return 11;
            // Every audio extension maps to 6. Type 5 is never returned here, because text kept
            // without a file has no extension.
            case "mp3": case "3gp": case "mp4": case "m4a": case "aac": case "ts": case "flac": case "mid": case "xmf": case "mxmf":
            case "rtttl": case "rtx": case "ota": case "imy": case "ogg": case "mkv": case "wav": case "wave": case "wma": case "opus":
                return 6;
            default:
                return -1;
        }
    }

    /** Points the entry at another file: its source, type and path. */
    public final void update(int source, int type, String path) {
        this.source = source;
        this.type = type;
        this.path = path;
    }

    public final File getFile() {
        return new File(path);
    }

    public final String getName() {
        return getFile().getName();
    }

    public final boolean isImage() {
        return type == 0;
    }

    public final boolean isPdf() {
        return type == 1;
    }

    public final boolean isTextFile() {
        return type == 2;
    }

    public final boolean isChordPro() {
        return type == 3;
    }

    public final boolean isDocx() {
        return type == 4;
    }

    public final boolean isAbc() {
        return type == 11;
    }

    /**
     * True for the kinds laid out from text: plain text, ChordPro and text kept without a file.
     */
    public final boolean isText() {
        return type == 2 || type == 3 || type == 5;
    }
    /** Source 0 is a file in the app's private folder and 1 a file path on this device; any other source is not on this device. */
    public final boolean isRemote() {
        // Negative sources and any other value count as remote.
        return source != 0 && source != 1;
    }

    /** A file on this device outside the app's storage folder, which other apps or songs may also use. */
    public final boolean isShared() {
        // Only source 1 can be shared, and a path under storageDir counts as the app's own even
        // with source 1.
        return source == 1 && StoragePaths.storageDir.length() > 0 && !path.startsWith(StoragePaths.storageDir);
    }

    /** Text kept without a file (type 5): the song holds it, so no file of its own is stored or backed up. */
    public final boolean isLinked() {
        return type == 5;
    }

    /** A hidden file: its name starts with a dot. */
    public final boolean isHidden() {
        // Only the file name is tested, so a file inside a dot folder is not hidden.
        return getName().startsWith(".");
    }

    public final boolean isReadOnly() {
        // File.canWrite is also false when the file does not exist, so a missing file reads as
        // read-only.
        return !getFile().canWrite();
    }
}
