/*
 * Keeps app-wide storage settings in static mutable fields with no locking, so every reader sees
 * whatever was last written. setStorageDir only assigns storageDir; its context is not used and no
 * files move. The two folder methods always return the empty string, which places audio and
 * library files directly in the storage folder. Fields without a stated default start as false,
 * null or the empty string until preferences are loaded.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Storage settings: where the app keeps its files, the SD card location, and which cloud
 * services are offered. PreferenceLoader fills them from the stored preferences.
 */
public final class StoragePaths {
    public static boolean manageFiles = true;
    public static String storageDir = "";
    public static boolean exposeDatabase;
    public static boolean copiedDbInternally;
    public static boolean deleteAfterCopy;
    public static boolean createSubdirs;
    public static boolean copyAudioFiles;
    /**
     * The four cloud switches start on, so each service is offered until a loaded preference turns
     * it off.
     */
    public static boolean enableDropbox = true;
    public static boolean enableDrive = true;
    public static boolean enableOneDrive = true;
    public static boolean enableNextcloud = true;
    public static boolean showSafWarning = true;
    public static boolean hasPromptedFileAccess;
    public static String sdCardUriString = "";
    public static boolean useSdCardUri;
    /**
     * StorageFile checks canonical file paths against this prefix with startsWith, and only while
     * useSdCardUri is set. An empty prefix would therefore match every path.
     */
    public static String sdCardRoot = "";
    public static Uri sdCardUri;
    /** The SD card folder granted through the storage access framework (at sdCardRoot); null when unused. */
    public static DriveConfig sdCardDocument;
    /** The app's external files folder, once FileHelper has found it. */
    public static String externalRoot = "";
    /** The folder the library's files share, derived from their paths; null until known. */
    public static String rootPath;
    /** The storage folder in use while a restore reopens the library under the backup's folder; null otherwise. */
    public static String previousStorageDir;

    private StoragePaths() {
    }

    /**
     * No check is made on dir; an empty or null value is stored as given.
     */
    public static void setStorageDir(Context context, String dir) {
        storageDir = dir;
    }
    /** Whether other document providers (the storage access framework) are offered as a source. */
    public static boolean safEnabled = true;
    /** When the storage folder changes: whether the song files move along, and the library databases. */
    public static boolean moveFiles = true;
    public static boolean moveDatabases = true;
    /** Whether the app still has the old, path-based access to shared storage. */
    public static boolean legacyAccess;
    /** Whether files picked through a document provider are copied into the app's storage. */
    public static boolean copySafFiles = true;

    // Read by the delete and restore screens; no preference sets them here.
    public static boolean scopedStorage;
    public static boolean useFileBrowser;

    /** Audio files are copied straight into the storage folder (SongEditorActivity.copyToStorage): no subfolder. */
    public static String getAudioFolder() {
        return "";
    }
    /** The library's subfolder inside the storage folder: song files go straight into the storage folder (SongEditorActivity.copyToStorage), so none. */
    public static String librarySubfolder() {
        return "";
    }
}
