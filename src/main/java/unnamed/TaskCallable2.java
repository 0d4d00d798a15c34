/*
 * Deferred call whose kind chooses among unrelated jobs, with the three constructor arguments
 * reused as differently typed inputs. Kind 0 computes a cache key from display size and file name.
 * Kind 1 reloads a cache entry and waits for it. Kind 2 submits work to an executor. Kind 3 finds
 * a Drive file by name in a folder, and kind 4 fetches a OneDrive item by name. Any other kind
 * forwards to SimpleTimeLimiter.
 */
package unnamed;

import android.util.DisplayMetrics;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.cache.CacheLoader;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.microsoft.graph.models.extensions.DriveItem;
import com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskCallable2 implements Callable {
    private final Object arg1;
    private final int kind;
    private final Object arg2;
    private final Object arg0;

    @Override
    public final Object call() throws Exception {
        // arg0 is the target, arg1 the first input and arg2 the second, as set by the constructor.
        int kind = this.kind;
        Object knownA = this.arg2;
        Object knownB = this.arg1;
        Object first = this.arg0;
        switch (kind) {
            case 0: {
                LruCache5 cache5 = (LruCache5) first;
                String fileName = (String) knownB;
                DisplayMetrics metrics = (DisplayMetrics) knownA;
                // Throws NullPointerException when the cache is null, even though computeKey is
                // called statically.
                cache5.getClass();
                return LruCache5.computeKey(metrics.widthPixels, metrics.heightPixels, fileName);
            }
            case 1: {
                CacheLoader loader = (CacheLoader) first;
                // reload returns a future, and get blocks this call until it completes or throws.
                return loader.reload(knownB, knownA).get();
            }
            case 2: {
                ExecutorHolder holder = (ExecutorHolder) first;
                Callable callable = (Callable) knownB;
                ObjectHolder action = (ObjectHolder) knownA;

                // Returns what the executor's submit returns, without waiting for the runnable.
                return holder.executor.submit(new ActionRunnable(13, callable, action));
            }
            case 3: {
                GoogleDriveFileProvider gdrive = (GoogleDriveFileProvider) first;
                String folderId = (String) knownB;
                String fileName = (String) knownA;
                FileList fileList = null;
                try {
                    // Two special folder ids switch to the shared-with-me and starred queries. Any
                    // other value is used as a parent folder id.
                    if (folderId.equals(DriveFile.SHARED_WITH_ME_ID)) {
                        fileList = gdrive.service.drive.files().list()
                                .setSupportsAllDrives(true)
                                .setIncludeItemsFromAllDrives(true)
                                .setQ("sharedWithMe and trashed=false and name='" + escapeQueryValue(fileName) + "'")
                                .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                                .execute();
                        if (fileList != null) {
                            List<File> files = fileList.getFiles();


                            if (files != null && files.size() > 0) {
                                // fromFiles receives every file that matched the name, not only
                                // the first.
                                DriveFile sharedDriveFile = DriveFile.fromFiles(files, gdrive.service);
                                sharedDriveFile.sourceType = DriveFile.SHARED_WITH_ME_ID;
                                sharedDriveFile.sharedFlag = true;
                                return sharedDriveFile;
                            }
                        }
                    } else if (folderId.equals(DriveFile.STARRED_ID)) {
                        fileList = gdrive.service.drive.files().list()
                                .setSupportsAllDrives(true)
                                .setIncludeItemsFromAllDrives(true)
                                .setQ("starred and trashed=false and name='" + escapeQueryValue(fileName) + "'")
                                .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                                .execute();
                        if (fileList != null) {
                            List<File> files = fileList.getFiles();
                            if (files != null && files.size() > 0) {
                                DriveFile starredDriveFile = DriveFile.fromFiles(files, gdrive.service);
                                starredDriveFile.sourceType = DriveFile.STARRED_ID;
                                starredDriveFile.starredFlag = true;
                                return starredDriveFile;
                            }
                        }
                    } else {
                        fileList = gdrive.service.drive.files().list()
                                .setSupportsAllDrives(true)
                                .setIncludeItemsFromAllDrives(true)
                                .setQ("'" + escapeQueryValue(folderId) + "' in parents and trashed=false and name='" + escapeQueryValue(fileName) + "'")
                                .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                                .execute();
                        if (fileList != null) {
                            List<File> files = fileList.getFiles();
                            if (files != null && files.size() > 0) {
                                DriveFile df = DriveFile.fromFiles(files, gdrive.service);
                                df.sourceType = folderId;
                                return df;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Not found or lookup failed: return a placeholder for the requested name
                DriveFile placeholder = new DriveFile(fileName);
                // No match, a null file list or any exception from the query ends here. The result
                // is a DriveFile for the requested name marked with the same folder id.
                placeholder.sourceType = folderId;
                return placeholder;
            }
            case 4: {
                OneDriveFile oneDrive = (OneDriveFile) first;
                String folderId = (String) knownB;
                String fileName = (String) knownA;
                DriveItem item = null;
                try {
                    // Any exception is swallowed, so callers get null for both a missing item and
                    // a failed fetch.
                    item = ((DriveHolder) oneDrive.driveHolderSupplier.get()).fetchItem(folderId, fileName);
                } catch (Exception e) {
                }
                return item;
            }
            default:
                return SimpleTimeLimiter.b((Method) first, knownB, (Object[]) knownA);
        }
    }

    // Escapes a literal for use inside single quotes in a Drive query
    private static String escapeQueryValue(String value) {
        // Null passes through, and string concatenation then inserts the text "null" into the
        // query.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so added escapes are not doubled
        // again: O'Brien\x becomes O\'Brien\\x.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public TaskCallable2(Object target, Object second, Object third, int kind) {
        this.kind = kind;
        this.arg0 = target;
        this.arg1 = second;
        this.arg2 = third;
    }
}
