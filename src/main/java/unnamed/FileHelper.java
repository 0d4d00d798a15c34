/*
 * Static helpers for local file work and the in-app file chooser: file-name and path string
 * handling, copying, moving and deleting files, checks on storage availability and writability,
 * and turning content URIs into local paths. A move copies into a timestamp-suffixed temporary
 * file beside the destination, renames it into place, and only then may delete the source.
 * Deletion goes through DriveConfig for files that lie under the scoped-storage or document root,
 * and through java.io.File for all others. Shared state lives in static StoragePaths fields and in
 * preferences. The chooser builders read "lastBrowsePath", which saveLastBrowsePath writes, and
 * getExternalStorageRoot caches its answer in StoragePaths.externalRoot, so later calls return
 * that value without querying Environment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.beyka.tiffbitmapfactory.TiffConverter;

/**
 * Declared abstract and holds only static members, so it is never instantiated and is used only
 * through its static methods.
 */
public abstract class FileHelper {

    /**
     * Matches whole names that end in ".msf_", then digits, then ".txt", such as "song.msf_12.txt"
     * or "song.msf_.txt". It is built over an empty input, so callers must reset it with their
     * text before matching.
     */
    public static final Matcher msfTempMatcher = Pattern.compile(".*\\.msf_\\d*\\.txt").matcher("");
    /**
     * Holds the same twenty extensions in the same order as AUDIO_EXTENSION_NAMES, with a leading
     * dot. Index i in one array therefore names the same format as index i in the other.
     */
    public static final String[] AUDIO_EXTENSIONS = {".mp3", ".3gp", ".mp4", ".m4a", ".aac", ".ts", ".flac", ".mid", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".imy", ".ogg", ".mkv", ".wav", ".wave", ".wma", ".opus"};
    public static final String[] AUDIO_EXTENSION_NAMES = {"mp3", "3gp", "mp4", "m4a", "aac", "ts", "flac", "mid", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "ogg", "mkv", "wav", "wave", "wma", "opus"};

    /**
     * With scoped storage on, only the sdCardRoot prefix counts. Otherwise the path is tested
     * against each root from DisplayUtils and then against the first entry of the
     * SECONDARY_STORAGE environment variable. Every check is a plain string prefix test.
     */
    public static boolean isInStorageRoot(Activity act, String path) {

        if (StoragePaths.useSdCardUri) {
            return path.startsWith(StoragePaths.sdCardRoot);
        } else {
            // on non-scoped storage, check external storage roots
            String[] extRoots = DisplayUtils.getStorageRoots(act);
            for (String root : extRoots) {
                if (path.startsWith(root)) {
                    return true;
                }
            }

            try {
                String extRoot = System.getenv("SECONDARY_STORAGE");
                if (extRoot != null) {
                    // SECONDARY_STORAGE can list several folders separated by ':', and only the
                    // first is used: "/storage/sdcard1:/storage/usb" gives "/storage/sdcard1". An
                    // empty first part is skipped, because every path starts with "".
                    String[] parts = extRoot.split(":");
                    if (parts.length > 0 && parts[0].length() > 0 && path.startsWith(parts[0])) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * The result always reaches the caller through the callback. For the app's own
     * external_cache_files provider URIs this happens at once, before the method returns. For any
     * other URI, UriDownloadTask delivers it later.
     */
    public static void downloadUri(Context context, Uri uri, StringCallback callback) {
        // files shared from our own external cache can be used directly
        String uriString = uri.toString();
        if (uriString.startsWith("content://com.quabevel.mobilesheetspro.fileprovider/external_cache_files")) {
            // Takes the text after the last '/' of the URI and percent-decodes it, so
            // ".../My%20Song.pdf" becomes "My Song.pdf". That name is then joined to the
            // non-private cache folder.
            String name = Uri.decode(getFileNameFromPath(uri.toString()));
            callback.deliver(getCacheDirectoryPath(context, false) + "/" + name);
        } else {
            new UriDownloadTask(context, uri, callback).execute();
        }
    }

    /**
     * The characters " / \ < > : * ? | are always treated as invalid. The characters ' + [ ] are
     * treated as invalid only when allowQuotes is true. Each invalid character becomes a space
     * when replaceWithSpace is set and is dropped otherwise. For example, "a/b:c" gives "a b c"
     * with replaceWithSpace and "abc" without it.
     */
    public static String sanitizeFileName(String name, boolean replaceWithSpace, boolean allowQuotes) {
        // Strip out any characters making the name invalid
        int length = name.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            boolean convert = false;
            switch (c) {
                case '\"':
                    convert = true;
                    break;
                case '\'':
                    convert = allowQuotes;
                    break;
                case '+':
                    convert = allowQuotes;
                    break;
                case '[':
                    convert = allowQuotes;
                    break;
                case ']':
                    convert = allowQuotes;
                    break;
                case '/':
                    convert = true;
                    break;
                case '\\':
                    convert = true;
                    break;
                case '<':
                    convert = true;
                    break;
                case '>':
                    convert = true;
                    break;
                case ':':
                    convert = true;
                    break;
                case '*':
                    convert = true;
                    break;
                case '?':
                    convert = true;
                    break;
                case '|':
                    convert = true;
                    break;
            }

            // The tab test comes after the switch and ignores convert, so every tab becomes four
            // spaces whatever the flags are.
            if (c == '\t') {
                sb.append("    ");
            } else if (!convert)
                sb.append(c);
            else if (replaceWithSpace)
                sb.append(" ");
        }
        // The trim also removes spaces that a replacement left at either end: with
        // replaceWithSpace, "/x?" becomes " x " and is returned as "x".
        return sb.toString().trim();
    }

    /**
     * Reads from the same preferences object that putPreferenceString and putPreferenceStringValue
     * write to.
     */
    public static String getPreferenceString(Context context, String key, String defValue) {
        SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        return AppUtils.getStringPref(preferences, key, defValue);
    }

    /**
     * Deletes the files at every level. A direct child folder is skipped when its absolute path is
     * in excludeSubdirs. The recursion passes null for excludeSubdirs, so everything below a
     * folder that is not excluded is removed.
     */
    public static void deleteFilesRecursive(File fileOrDirectory, boolean andRoot, ArrayList<String> excludeSubdirs) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Folders are emptied before deleteFile is called on them. For non-local
                    // files, deleteFile removes a folder only when it is empty, and File.delete
                    // also refuses a non-empty folder.
                    if (child.isDirectory()) {
                        if (excludeSubdirs == null || !excludeSubdirs.contains(child.getAbsolutePath()))
                            deleteFilesRecursive(child, true, null);
                    } else
                        deleteFile(child);
                }
            }
        }

        // The starting folder goes last, after its contents. It is deleted only when andRoot is
        // set and its own path is not in the exclusion list.
        if (andRoot) {
            if (excludeSubdirs == null || !excludeSubdirs.contains(fileOrDirectory.getAbsolutePath()))
                deleteFile(fileOrDirectory);
        }
    }

    /**
     * In sheetMode the path is read as a file: an existing folder comes back unchanged, and for
     * anything else only the bare name is kept. So "/a/b/song.pdf" gives "song" in sheetMode and
     * "/a/b/song" otherwise.
     */
    public static String removeExtension(String path, boolean sheetMode) {
        String name = path;

        if (sheetMode) {
            File f = new File(path);
            if (f.isDirectory())
                return path;

            name = f.getName();
        }

        int pos = name.lastIndexOf('.');
        // A dot at index 0 counts as part of the name rather than as an extension, so ".hidden"
        // and "readme" are returned as they are.
        if (pos <= 0)
            return name;

        return name.substring(0, pos);
    }

    /**
     * Unlike removeExtension, the folder part is kept: "/a/b/song.pdf" becomes "/a/b/song".
     * Folders, names without a dot and names starting with a dot come back unchanged.
     */
    public static String getPathWithoutExtension(String origPath) {
        File f = new File(origPath);
        if (f.isDirectory())
            return origPath;

        String name = f.getName();
        int pos = name.lastIndexOf('.');
        if (pos <= 0)
            return origPath;

        File parent = f.getParentFile();
        File noExt = new File(parent, name.substring(0, pos));
        return noExt.getPath();
    }

    /**
     * Always compares contents first. Whether the source is removed follows the global
     * StoragePaths.deleteAfterCopy setting, and the boolean result is discarded.
     */
    public static void moveFile(String pathFrom, String pathTo) {
        moveFileChecked(pathFrom, pathTo, true, StoragePaths.deleteAfterCopy);
    }

    /**
     * Returns true when the destination ends up holding the source's content. When both files
     * already match, it returns early: nothing is copied, and the source is kept even if
     * deleteOriginal is set.
     */
    public static boolean moveFileChecked(String pathFrom, String pathTo, boolean checkContents, boolean deleteOriginal) {
        File fileFrom = new File(pathFrom);
        File fileTo = new File(pathTo);
        // Read before any copying, so the destination can receive the source's time even if the
        // source is deleted further down.
        long origModifyTime = fileFrom.lastModified();

        if (checkContents) {
            // if the files are the same, don't do anything to the destination
            if (filesContentEqual(fileFrom, fileTo))
                return true;
        }

        // The temporary name is pathTo with the current milliseconds appended, such as
        // "/x/song.pdf" followed by digits. It sits in the same folder, so the final renameTo
        // stays within one folder.
        StringBuilder sbDestTemp = new StringBuilder(pathTo);
        sbDestTemp.append(System.currentTimeMillis());
        String destTemp = sbDestTemp.toString();

        File tempTo = new File(destTemp);
        File destPath = tempTo.getParentFile();
        destPath.mkdirs();

        // first copy to a temporary file next to the destination
        if (!copyFile(pathFrom, destTemp))
            return false;

        // The old destination is removed first so the target name is free for the rename into
        // place.
        if (fileTo.exists() && !fileTo.delete())
            return false;

        // The source is deleted only after the rename is confirmed, so a failed rename leaves the
        // original in place.
        if (!tempTo.renameTo(fileTo))
            return false;

        if (deleteOriginal)
            fileFrom.delete();

        // lastModified returns 0 when the time is unknown, so a zero value is never written.
        if (origModifyTime > 0)
            fileTo.setLastModified(origModifyTime);

        return true;
    }

    /**
     * With running set, only the StorageFile's temp file is removed. Otherwise the target, which
     * must be a java.io.File here, is first renamed to a timestamp-suffixed name, then deleted,
     * and then the temp file is removed as well.
     */
    public static void cleanupCachedFile(StorageFile ch) {
        if (ch.running)
            ch.deleteTempFile();
        else {
            // rename the file before deleting it
            File f = (File) ch.target;
            File tempFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
            f.renameTo(tempFile);
            tempFile.delete();
            ch.deleteTempFile();
        }
    }

    public static boolean deleteFile(File file) {
        File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        // A file counts as non-local when scoped storage is on and its canonical path lies under
        // the canonical root, or when FileOpener finds it under the document root. Such files are deleted through
        // DriveConfig instead of java.io.File.
        boolean local = !((StoragePaths.useSdCardUri && getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot)) || FileOpener.isUnderDocumentRoot(file));
        // Looks up the DriveConfig document for the file, using the scoped-storage document and
        // root held in StoragePaths.
        DriveConfig folder = null;
        if (!local)
            folder = FileOpener.findDocument(file, false, false, false, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);

        if (!local) {
            try {
                // if it is a directory, then proceed if empty (our other functions should clear it out before getting here)
                if (folder != null) {
                    // A folder document is deleted only when it lists no entries. A non-empty
                    // folder stays and is reported as not deleted, because it still exists.
                    if (folder.isDirectory()) {
                        DriveConfig[] contents = folder.listFiles();
                        if (contents == null || contents.length <= 0)
                            folder.delete();
                    } else
                        folder.delete();
                } else
                    file.delete();
            } catch (Exception ignored) {
            }

            // For non-local files, the result depends only on whether the found document still
            // exists afterwards.
            boolean ret = folder != null && folder.exists();
            return !ret;
        }

        try {
            // A file that is already gone counts as deleted.
            if (!file.exists())
                return true;
            // rename before deleting
            file.renameTo(newFile);
            newFile.delete();
            file.delete();
        } catch (Exception ignored) {
        }
        return !file.exists();
    }

    public static void putPreferenceString(Context context, String value, String key) {
        // A null value is ignored: the key keeps its old value rather than being removed. apply()
        // updates the in-memory preferences at once and writes to disk in the background.
        if (value == null)
            return;

        SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveLastBrowsePath(Context context, String path) {
        // Stores a folder: the path itself when it is a folder, otherwise its parent. A missing
        // path is not a folder, so its parent is stored. A bare name has no parent, so getParent
        // gives null and nothing is saved.
        File f = new File(path);
        String saveString;
        if (f.isDirectory())
            saveString = f.getAbsolutePath();
        else
            saveString = f.getParent();
        putPreferenceStringValue(context, saveString, "lastBrowsePath");
    }

    public static void putPreferenceStringValue(Context context, String value, String key) {
        if (value == null)
            return;

        // Same body as putPreferenceString. Both take the value before the key.
        SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void startFileChooser(Activity act, int requestCode, String startPath, String title, FileChooserMode mode, boolean allowMultiSelect, String defaultName, boolean allowCloud, ExportTarget type, boolean allowCreateFolder, boolean allowShowHidden, int selectType) {
        // The chooser's answer arrives in the activity's onActivityResult under requestCode.
        Intent intent = buildFileChooserIntent(act, startPath, title, mode, allowMultiSelect, defaultName, allowCloud, type, allowCreateFolder, allowShowHidden, selectType);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike buildFileChooserIntent, the mode here is fixed to FilesOnly, and folder creation and
     * folders are always allowed. Cloud depends only on whether any service is enabled, and an
     * extensions filter can be passed. No multi-select, show-hidden or folder-mode extras are set.
     */
    public static void launchFileChooser(Activity from, int requestCode, String startPath, String title, String extensions, String defaultName, ExportTarget type) {
        Intent intent = new Intent(from, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity.EXTRA_MODE, FileChooserMode.FilesOnly);
        if (title != null)
            intent.putExtra(FileChooserActivity.EXTRA_TITLE, title);

        // check to see if it's a local path or cloud path
        boolean local = CloudFileManager.isLocalType(type);
        if (local) {
            if (startPath != null && startPath.length() > 0)
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, (Parcelable) new PathParcelable(startPath));
            else {
                // fall back to the last browsed folder, or the storage root
                SharedPreferences preferences = PreferencesProvider.getPreferences(from);
                // An empty saved value makes resolveBrowsePath fall back to the storage root.
                String browsePath = resolveBrowsePath(from, AppUtils.getStringPref(preferences, "lastBrowsePath", ""));
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, (Parcelable) new PathParcelable(browsePath));
            }
        } else {
            // start in the cloud service's folder
            if (startPath != null && startPath.length() > 0)
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, CloudFileManager.createFileForType(type, startPath));
            else
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, CloudFileManager.createFileForType(type, CloudFileManager.getBrowsePath(from, type)));

            // Sets a boolean extra under the key that CloudFileManager gives for this storage
            // type.
            intent.putExtra(CloudFileManager.getChooserActivityKey(type), true);
        }

        if (defaultName != null && defaultName.length() > 0)
            intent.putExtra(FileChooserActivity.EXTRA_DEFAULT_NAME, defaultName);

        // null or an empty string means no filter.
        if (extensions != null && extensions.length() > 0)
            intent.putExtra(FileChooserActivity.EXTRA_EXTENSIONS, extensions);

        intent.putExtra(FileChooserActivity.EXTRA_ALLOW_FOLDERS, true);
        intent.putExtra(FileChooserActivity.EXTRA_CLOUD_ENABLED, CloudFileManager.isAnyCloudEnabled());
        intent.putExtra(FileChooserActivity.EXTRA_ALLOW_CREATE, true);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Both streams are closed here, and fos is closed through the buffered wrapper, so callers
     * must not use either afterwards. For example, 250000 input bytes are written as 100000,
     * 100000 and then 50000. An empty stream writes nothing.
     */
    public static void copyStream(InputStream is, FileOutputStream fos) throws IOException {
        int n = 0;
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte[] buf = new byte[100000];

        do {
            int offset = 0;
            // Attempt to fill the buffer up completely with data from the input stream.
            while (offset < buf.length) {
                // read can return fewer bytes than asked for, so the inner loop keeps reading
                // until the buffer is full or the stream ends.
                n = is.read(buf, offset, buf.length - offset);
                if (n < 0) {
                    break;  // Stream has ended.
                } else {
                    offset += n;
                }
            }

            if (offset > 0)
                bos.write(buf, 0, offset);

            // n keeps the last read result, so -1 here means the stream ended during this fill.
            if (n < 0) {
                break;
            }
        }
        while (true);

        is.close();
        bos.close();
    }

    /**
     * A maxLen of 0 writes nothing and returns right after closing the input stream.
     */
    public static void copyStreamLimited(InputStream is, long maxLen, FileOutputStream fos) throws IOException {
        int n = 0;
        if (maxLen == 0) {
            is.close();
            return;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte[] buf = new byte[100000];

        long totalWritten = 0;
        // The running total is compared with maxLen before each buffer fill, and each fill reads
        // up to the full 100000 bytes.
        while (totalWritten < maxLen) {
            int offset = 0;
            // Attempt to fill the buffer up completely with data from the input stream.
            while (offset < buf.length) {
                n = is.read(buf, offset, buf.length - offset);
                // Besides end of stream, a read of 0 bytes while available() reports nothing
                // waiting also ends the fill, so that zero-length reads cannot loop forever.
                if (n < 0 || (n == 0 && is.available() == 0)) {
                    break;  // Stream has ended or no more data available.
                } else {
                    offset += n;
                    totalWritten += n;
                }
            }

            bos.write(buf, 0, offset);

            if (n < 0) {
                break;
            }
        }

        is.close();
        bos.close();
    }

    /**
     * Inserts the suffix before the last dot: "song.pdf" with "_1" gives "song_1.pdf". "song" and
     * ".hidden" get the suffix at the end, because a dot at index 0 is not treated as an
     * extension.
     */
    public static String appendBeforeExtension(String name, String append) {
        // find the extension, and insert the suffix before it
        int pos = name.lastIndexOf('.');
        if (pos <= 0)
            return name.concat(append);

        StringBuilder newName = new StringBuilder(name.length() + append.length());
        newName.append(name);
        newName.insert(pos, append);

        return newName.toString();
    }

    /**
     * Files of different length are reported unequal without reading either. Same-length files are
     * compared by checksum, using one seed for both. An IOException counts as not equal.
     */
    public static boolean filesContentEqual(File fileFrom, File fileTo) {
        boolean equal = false;

        if (fileFrom.length() == fileTo.length()) {
            try {
                ChecksumSeed cs = new ChecksumSeed(-980477317);

                Checksum cFrom = ChecksumCalculator.compute(fileFrom, cs);
                Checksum cTo = ChecksumCalculator.compute(fileTo, cs);
                if (cFrom.equals(cTo))
                    equal = true;
            } catch (IOException ignored) {
            }
        }

        return equal;
    }

    public static int getDocumentPageCount(File f) {
        if (f.exists()) {
            try {
                long maxHandleSize = f.length();
                // countPages takes the size as an int, so files of Integer.MAX_VALUE bytes or more
                // skip the PDF count.
                if (maxHandleSize < Integer.MAX_VALUE) {
                    int ret = PdfLibrary.countPages((int) maxHandleSize, f.getAbsolutePath());
                    // A count of 0 is treated as failure, and the checksum fallback below is used
                    // instead.
                    if (ret != 0)
                        return ret;
                }
            } catch (Exception ignored) {
            }


            try {
                ChecksumSeed cs = new ChecksumSeed(-980477317);
                return ChecksumCalculator.compute(f, cs).value;
            } catch (Exception e) {
                return 0;
            }
        } else
            return 0;
    }

    /**
     * Writability is tested by making and removing a temporary file in a folder. An existing file
     * tests its parent folder, and so does a path that does not exist. An existing folder tests
     * itself. Any exception gives false.
     */
    public static boolean canWriteToFile(File checkFile) {
        try {
            File checkDir = checkFile;
            if (checkFile.isFile()) {
                if (!checkFile.exists()) {
                    // try to create a file, and then delete it
                    try {
                        checkFile.createNewFile();
                        checkFile.delete();
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                } else {
                    checkDir = checkFile.getParentFile();
                }
            } else {
                if (!checkFile.isDirectory() && !checkFile.exists()) {
                    checkDir = checkFile.getParentFile();
                }
            }

            if (checkDir != null && checkDir.isDirectory()) {
                // try to create a temp file in the folder; delete and be done
                try {
                    File tempFile;

                    // From Android O on, the probe file is created through java.nio with
                    // owner-only read and write permissions. Earlier versions use
                    // File.createTempFile.
                    if (SdkVersion.isAtLeast(Build.VERSION_CODES.O)) {
                        FileAttribute<Set<PosixFilePermission>> options = PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"));
                        Path p = Files.createTempFile(checkDir.toPath(), "check_writable" + System.currentTimeMillis(), ".tmp", options);
                        Files.delete(p);
                    } else {
                        tempFile = File.createTempFile("check_writable" + System.currentTimeMillis(), ".tmp", checkDir);
                        tempFile.delete();
                    }
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * An existing path is true. A missing path is reported as existing when getExternalStorageRoot
     * returns a non-empty string, and it is re-checked once more when the storage state is
     * "checking" or "shared".
     */
    public static boolean pathExists(Context context, String inPath) {
        if (inPath == null || inPath.length() <= 0)
            return false;
        boolean existsPath = false;
        File checkPath = new File(inPath);
        if (!checkPath.exists()) {
            String path = checkPath.getAbsolutePath();
            if (context == null) {
                return false;
            }

            // A path with no '/' is looked up as a file in the app's private file area.
            if (path.indexOf('/') < 0)
                existsPath = context.getFileStreamPath(path).exists();
            else {
                // a path with folders counts as available while external storage is available
                boolean externalExists = false;
                String extStorage = getExternalStorageRoot(context);
                if (extStorage.length() != 0)
                    externalExists = true;
                else {
                    String storageState = Environment.getExternalStorageState();
                    if ("checking".equals(storageState) || "shared".equals(storageState)) {
                        try {
                            // Blocks the calling thread for two seconds so that storage which is
                            // still being checked or shared can settle before the second query.
                            Thread.sleep(2000);
                        } catch (InterruptedException ignored) {
                        }

                        // check again
                        extStorage = getExternalStorageRoot(context);
                        if (extStorage.length() > 0)
                            externalExists = true;
                    }
                }

                if (externalExists) {
                    existsPath = true;
                }
            }
        } else
            existsPath = true;

        return existsPath;
    }

    /**
     * Tests only the first path segment: "/storage/emulated/0/x" checks whether "/storage" exists.
     * Relative paths, empty strings and single-segment paths such as "/file" have no second '/'
     * and give false.
     */
    public static boolean isRootPathAvailable(String path) {
        // pull out the first portion, and see if it exists
        String root = "";

        if (path.length() != 0) {
            char firstChar = path.charAt(0);
            if (firstChar == '/') {
                int pos = path.indexOf('/', 1);
                if (pos >= 0)
                    root = path.substring(0, pos);
            }
        }

        if (root.length() == 0)
            return false;

        // check for existence
        File check = new File(root);
        return check.exists();
    }

    /**
     * Writes "<name without extension>.png" into the non-private cache folder and returns that
     * path. With throwExceptions off, a failed conversion shows up as a false result, and the
     * method then returns null. The converter's memory budget is set to 128 MB.
     */
    public static String tiffToPng(Context context, File tiffFile) {
        try {
            String pngPath = getCacheDirectoryPath(context, false) + '/' + removeExtension(tiffFile.getName(), false) + ".png";
            TiffConverter.ConverterOptions opt = new TiffConverter.ConverterOptions();
            opt.throwExceptions = false;
            opt.availableMemory = 1024 * 1024 * 128; // 128 MB
            opt.readTiffDirectory = 1;

            boolean result = TiffConverter.convertTiffPng(tiffFile.getAbsolutePath(), pngPath, opt, null);
            if (result)
                return pngPath;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Copies through one FileChannel.transferTo call that covers the whole source size. An
     * IllegalArgumentException gives false. An IOException is thrown on unchecked through
     * rethrowUnchecked, even though the signature does not declare it.
     */
    public static boolean copyFile(String pathFrom, String pathTo) {
        try {
            FileInputStream fis = new FileInputStream(pathFrom);
            FileOutputStream fos = new FileOutputStream(pathTo);
            @SuppressWarnings("resource") FileChannel src = fis.getChannel();
            @SuppressWarnings("resource") FileChannel dest = fos.getChannel();
            try {
                src.transferTo(0, src.size(), dest);
                return true;
            } finally {
                // All four channels and streams are closed in finally, on success and on exception
                // alike.
                if (src != null)
                    src.close();
                dest.close();
                fis.close();
                fos.close();
            }
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IOException e) {
            // I/O errors propagate to the caller without being declared
            throw rethrowUnchecked(e);
        }
    }

    public static void processClipDataUris(HostActivity del, ClipData clipData, ListCallback callback) {
        // A null ClipData does nothing, and the callback is never called.
        if (clipData != null) {

            // add the items to a proper list
            ArrayList<Uri> uris = new ArrayList<>();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                ClipData.Item cdi = clipData.getItemAt(i);
                // Keeps the items in order. getUri returns null for items that hold no URI, so the
                // list may contain nulls.
                uris.add(cdi.getUri());
            }

            // run task in bg thread that will download if needed, then process the URI
            new UriListDownloadTask(del, uris, callback).execute();
        }
    }

    /**
     * Builds the chooser intent without starting it. The start path follows the same local and
     * cloud rules as launchFileChooser. A selectType of 1 turns on folder mode. Cloud browsing is
     * offered only when allowCloud is set and at least one service is enabled.
     */
    public static Intent buildFileChooserIntent(Activity startActivity, String startPath, String title, FileChooserMode mode, boolean allowMultiSelect, String defaultName, boolean allowCloud, ExportTarget storage, boolean allowFolderCreate, boolean allowShowHidden, int selectType) {
        final Intent intent = new Intent(startActivity, FileChooserActivity.class);
        intent.putExtra(FileChooserActivity.EXTRA_MODE, mode);
        if (title != null)
            intent.putExtra(FileChooserActivity.EXTRA_TITLE, title);

        // check to see if it's a local path or cloud path
        boolean local = CloudFileManager.isLocalType(storage);
        if (local) {
            if (startPath != null && startPath.length() > 0)
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, (Parcelable) new PathParcelable(startPath));
            else {
                // fall back to the last browsed folder, or the storage root
                SharedPreferences prefs = PreferencesProvider.getPreferences(startActivity);
                String browsePath = resolveBrowsePath(startActivity, AppUtils.getStringPref(prefs, "lastBrowsePath", ""));
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, (Parcelable) new PathParcelable(browsePath));
            }
        } else {
            // start in the cloud service's folder
            if (startPath != null && startPath.length() > 0)
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, CloudFileManager.createFileForType(storage, startPath));
            else
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, CloudFileManager.createFileForType(storage, CloudFileManager.getBrowsePath(startActivity, storage)));

            intent.putExtra(CloudFileManager.getChooserActivityKey(storage), true);
        }

        intent.putExtra(FileChooserActivity.EXTRA_MULTI_SELECT, allowMultiSelect);
        if (defaultName != null && defaultName.length() > 0) {
            intent.putExtra(FileChooserActivity.EXTRA_DEFAULT_NAME, defaultName);
        }
        if (selectType == 1)
            intent.putExtra(FileChooserActivity.EXTRA_FOLDER_MODE, true);

        intent.putExtra(FileChooserActivity.EXTRA_CLOUD_ENABLED, allowCloud && CloudFileManager.isAnyCloudEnabled());
        intent.putExtra(FileChooserActivity.EXTRA_ALLOW_CREATE, allowFolderCreate);
        intent.putExtra(FileChooserActivity.EXTRA_SHOW_HIDDEN, allowShowHidden);
        return intent;
    }

    public static File getCacheDirectory(Context c, boolean privateCache) {
        // A null context falls back first to the application's current activity and then to the
        // application object itself.
        if (c == null)
            c = SheetsApplication.instance.activity;
        if (c == null)
            c = SheetsApplication.instance;

        File f = null;
        // privateCache prefers the external cache folder. getExternalCacheDir returns null when
        // external storage is not available, and the internal cache folder is then used instead.
        if (privateCache)
            f = c.getExternalCacheDir();

        if (f == null)
            f = c.getCacheDir();

        return f;
    }

    public static String getCacheDirectoryPath(Context cxt, boolean privateCache) {
        return getCacheDirectory(cxt, privateCache).getAbsolutePath();
    }

    /**
     * Falls back to the absolute path when the canonical path cannot be resolved. A null file
     * gives "".
     */
    public static String getCanonicalPathSafe(File file) {
        if (file == null)
            return "";

        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The String twin of getCanonicalPathSafe. On failure it returns the input unchanged rather
     * than an absolute path, and null gives "".
     */
    public static String canonicalPathOf(String path) {
        if (path == null)
            return "";

        String result = path;
        File f = new File(path);
        try {
            result = f.getCanonicalPath();
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * A non-empty browsePath is returned as given, and browsePath must not be null. An empty one
     * becomes the external root cut before "/Android/data", so
     * "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0". When that marker is
     * not found after the first character, "/" is used.
     */
    public static String resolveBrowsePath(Context context, String browsePath) {
        String defaultPath = browsePath;
        if (defaultPath.length() == 0) {
            String sdCard = getExternalStorageRoot(context);
            if (sdCard == null || sdCard.length() == 0)
                defaultPath = "/";
            else {
                int pos = sdCard.indexOf("/Android/data");
                if (pos > 0)
                    defaultPath = sdCard.substring(0, pos);
                else
                    defaultPath = "/";
            }
        }
        return defaultPath;
    }

    /**
     * Cuts at the last '/': "/a/b/c.pdf" gives "/a/b", and "/c" gives "". A path without '/' comes
     * back unchanged rather than empty.
     */
    public static String getParentPath(String path) {
        if (path == null)
            return "";

        int loc = path.lastIndexOf('/');
        if (loc < 0)
            return path;

        return path.substring(0, loc);
    }

    /**
     * Only the bare name is searched, so a dot in a folder name is ignored. "/a.b/Song.PDF" gives
     * "pdf", while ".hidden" and "readme" give "".
     */
    public static String getFileExtension(String path) {
        if (path == null)
            return "";

        String name = FileHelper.getFileNameFromPath(path);
        int pos = name.lastIndexOf(".");
        String ext = "";
        if (pos > 0) {
            ext = name.substring(pos + 1).toLowerCase(LocaleSettings.LOCALE);
        }
        return ext;
    }

    /**
     * Returns the cached StoragePaths.externalRoot once it is set. Only a successful
     * getExternalFilesDir lookup is cached, so the "/storage/emulated/0" default is not stored and
     * later calls query again.
     */
    public static String getExternalStorageRoot(Context context) {
        if (StoragePaths.externalRoot.length() > 0)
            return StoragePaths.externalRoot;

        String path = "/storage/emulated/0";
        boolean ready;
        String storageState = Environment.getExternalStorageState();
        ready = Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState);
        if (ready) {
            try {
                File privateDir = context.getExternalFilesDir(null);
                if (privateDir != null) {
                    path = privateDir.getAbsolutePath();
                    // The app's external files folder may not exist yet, so it is created here,
                    // and the path that gets cached then points at a real folder.
                    if (!privateDir.exists())
                        privateDir.mkdirs();
                    StoragePaths.externalRoot = path;
                }
            } catch (Exception ignored) {
            }
        }

        return path;
    }

    /**
     * Gives "_" plus the export path when that path is non-empty and the database name differs
     * from the one compared here. Otherwise it gives "".
     */
    public static String getDatabaseSuffix() {
        String suffix = "";

        if (LocaleSettings.exportPath != null && LocaleSettings.databaseName != null && LocaleSettings.exportPath.length() != 0 && !LocaleSettings.databaseName.equals("mobilesheets.db"))
            suffix = "_" + LocaleSettings.exportPath;

        return suffix;
    }

    /**
     * Find a file ignoring path case
     */
    public static File findFileIgnoreCase(String path) {
        // Lists the parent folder as given and compares each entry's full absolute path while
        // ignoring case, so "/a/Song.pdf" finds "/a/song.PDF". The first match is returned, and an
        // unreadable folder or no match gives null.
        File check = new File(path);
        File dir = check.getParentFile();
        File files[] = dir.listFiles();
        if (files == null)
            return null;

        for (File f : files) {
            if (f.getAbsolutePath().equalsIgnoreCase(path))
                return f;
        }

        return null;
    }

    public static String getMimeType(File f) {
        // The extension is lowercased before the lookup. MimeTypeMap returns null for extensions
        // it does not know.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileHelper.getFileExtension(f.getName()));
        return type;
    }

    /**
     * Looks for '/' first and uses '\' only when there is no '/': "C:\x\y.pdf" gives "y.pdf",
     * while "a/b\c" gives "b\c". A path without either separator comes back whole.
     */
    public static String getFileNameFromPath(String filePath) {
        String path = filePath;
        int pos = filePath.lastIndexOf('/');
        if (pos < 0)
            pos = filePath.lastIndexOf('\\');
        if (pos >= 0)
            path = filePath.substring(pos + 1);

        return path;
    }

    /**
     * Has three kinds of result. "downloading" means the local path will come later through the
     * callback. Otherwise it returns the DATA column from the content resolver, which can be null
     * if that field is null, or "" when the lookup fails. Callers must check for "downloading"
     * before using the result as a path.
     */
    public static String getFilePathFromUri(Context context, Uri contentUri, StringCallback callback) {
        if (context == null || contentUri == null)
            return "";

        String uriString = contentUri.toString();
        int loc = uriString.lastIndexOf("/attachments");
        if (loc >= 0) {
            // attachment URIs are downloaded to a local copy
            FileHelper.downloadUri(context, contentUri, callback);
            return "downloading";
        }

        try {
            String[] mProjection = new String[]{MediaStore.Files.FileColumns.DATA};

            Cursor cursor = context.getContentResolver().query(contentUri, mProjection, null, null, null);

            if (cursor != null) {
                String data = "";
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                    // An empty cursor leaves data as "".
                    if (cursor.moveToFirst()) {
                        data = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
                return data;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Grants read permission on the URI to every package whose activity matches the intent. It
     * then adds read and write grant flags to the intent itself, so the activity that receives it
     * gets them as well. Failures are ignored.
     */
    public static void grantUriPermissionsForIntent(Activity context, Intent intent, Uri uri) {
        try {
            PackageManager pm = context.getPackageManager();
            @SuppressLint("QueryPermissionsNeeded") List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
    }

    public static boolean isEmptyDirectory(StorageFile ch) {
        // With no pending StorageHandle, the target is listed as a java.io.File. A null listing,
        // which happens for a non-folder or on an I/O error, counts as empty.
        StorageHandle sh = (StorageHandle) ch.pending;
        if (sh == null) {
            File dir = (File) ch.target;
            String[] children = dir.list();
            return children == null || children.length == 0;
        } else {
            StorageHandle[] children = sh.listFiles();
            return children.length == 0;
        }
    }

    /**
     * A plain prefix test against both cache folders, so the cache folder path itself also counts.
     * The external cache counts only when it is available.
     */
    public static boolean isInAppCacheDir(Context context, File file) {
        File externalDir = context.getExternalCacheDir();
        File internalDir = context.getCacheDir();

        return (externalDir != null && file.getAbsolutePath().startsWith(externalDir.getAbsolutePath())) || (file.getAbsolutePath().startsWith(internalDir.getAbsolutePath()));
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler does not ask for a
     * throws clause. At runtime the cast is erased, and the original checked exception is thrown
     * unchanged. Because the return type is RuntimeException, callers can write "throw
     * rethrowUnchecked(e)", and the compiler then knows that branch ends. The method never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Whether the file lies in one of the app's cache folders, where exports and downloads are
     * written before they are uploaded or moved.
     */
    public static boolean isTemporaryFile(Context context, File file) {
        // The trailing "/" means only entries inside a cache folder match, not the cache folder
        // itself.
        String path = file.getAbsolutePath();
        File external = context.getExternalCacheDir();
        return path.startsWith(context.getCacheDir().getAbsolutePath() + "/")
                || (external != null && path.startsWith(external.getAbsolutePath() + "/"));
    }

    /**
     * The folder the app keeps its files in (the storage folder the user chose), from which song
     * folders are made.
     */
    public static String getRootPath(Context context) {
        // The context is not used. The folder comes from the StoragePaths.storageDir static.
        return StoragePaths.storageDir;
    }

    /**
     * Copies pathFrom to pathTo. An existing target is kept unless overwrite is set; with verify,
     * the copy counts only when it is as long as the original.
     */
    public static boolean copyFile(String pathFrom, String pathTo, boolean verify, boolean overwrite) throws IOException {
        File from = new File(pathFrom);
        File to = new File(pathTo);
        // An existing target with overwrite off gives false and is left untouched.
        if (to.exists() && !overwrite) {
            return false;
        }
        // Both streams close when the block ends, on success and on exception alike. I/O errors
        // reach the caller as declared IOExceptions.
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        // With verify set, a 1000-byte source counts as copied only when the target is also 1000
        // bytes long. Without verify, any copy that finished counts as success.
        return !verify || to.length() == from.length();
    }
}
