/*
 * Runs one of several deferred jobs, chosen by the integer type, with target cast to the class
 * that job needs. Code 28 deletes a song library's files and database for the clear-library screen
 * and reloads the application. Code 13 drives a heartbeat loop. Codes 12, 11 and 9 shut down
 * Bluetooth links after sending command 999. Code 5 resets a page view, and code 4 triggers an
 * overlay redraw. The task keeps no state beyond its two fields, so whoever creates it must pair
 * each code with a matching target.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.common.io.CharSource;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public final class DeferredTask
        implements Runnable {
    /**
     * Cast in run to the class matching type. A mismatched target throws ClassCastException on
     * that thread.
     */
    public final Object target;
    /**
     * Only 28, 13, 12, 11, 9, 5 and 4 have branches. Any other value makes run return without
     * doing anything.
     */
    public final int type;

    public DeferredTask(Object object, int n) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void run() {
        int n = this.type;
        switch (n) {
            case 28: {
                // Removes the library's files and its database, then reloads the application
                ClearLibraryActivity activity = (ClearLibraryActivity) this.target;
                // shouldClear gates only the file and song deletion. The preference and database
                // reset after this block always runs.
                if (activity.shouldClear) {
                    String storageDirectory = FileHelper.getRootPath(activity);
                    // The storage tree is deleted only when recentFiles holds exactly one entry
                    // and the root path is non-empty. The stamps and images folders under
                    // storageDir are passed as exclusions.
                    if (LocaleSettings.recentFiles.size() == 1 && storageDirectory.length() > 0) {
                        File directory = new File(storageDirectory);
                        if (directory.exists()) {
                            ArrayList excluded = new ArrayList<>();
                            excluded.add(StoragePaths.storageDir + "/stamps");
                            excluded.add(StoragePaths.storageDir + "/images");
                            FileHelper.deleteFilesRecursive(directory, false, excluded);
                        }
                    }
                    // Loads the database first if needed, so the songs can be walked to find their
                    // files.
                    if (activity.sheetsApplication.database == null) {
                        activity.sheetsApplication.reload(true);
                    }
                    if (activity.sheetsApplication.database != null) {
                        HashMap failures = new HashMap<>();
                        // The result maps each file path to the number of references counted.
                        // Problems are collected in failures and shown after the loop.
                        HashMap referenceCounts = AppUtils.countFileReferences(activity, activity.sheetsApplication.database.songs.size(), null, LocaleSettings.exportPath, failures);
                        // Files on the SD card are deleted through its granted document folder.
                        StorageHandle storageHandle = StoragePaths.sdCardDocument != null ? new StorageHandle(StoragePaths.sdCardDocument, true) : null;
                        // Holds the database's monitor while walking its songs, so code that also
                        // synchronises on it cannot change the list mid-iteration.
                        synchronized (activity.sheetsApplication.database) {
                            // rootPath matters only in trial mode. Outside trial, the conditions
                            // below short-circuit before startsWith is reached.
                            String rootPath = LocaleSettings.isTrial ? FileHelper.getRootPath(activity) : "";
                            ArrayList songs = activity.sheetsApplication.database.songs;
                            for (Object songObject : songs) {
                                Song song = (Song) songObject;
                                try {
                                    for (Object fileObject : song.files) {
                                        FileEntry entry = (PdfDocumentState) fileObject;
                                        // Hidden and read-only document files are never deleted or
                                        // counted down.
                                        if (!entry.isHidden() && !entry.isReadOnly()) {
                                            Integer count = (Integer) referenceCounts.get(entry.path);
                                            // A shared document is kept, and its count is lowered,
                                            // while more than one reference remains and it is not
                                            // a trial file under rootPath. For a path counted 3,
                                            // the first two visits leave 2 and then 1, and the
                                            // third visit deletes it. A path missing from the map
                                            // is deleted at once.
                                            if (count != null
                                                    && (count.intValue() > 1 && (!LocaleSettings.isTrial || !entry.path.startsWith(rootPath)))) {
                                                Integer remaining = count.intValue() - 1;
                                                referenceCounts.put(entry.path, remaining);
                                            } else {
                                                StorageFile fileTask = new StorageFile(entry.getFile(), storageHandle);
                                                FileHelper.cleanupCachedFile(fileTask);
                                                StorageFile parentTask = fileTask.copy();
                                                // The copied task is also cleaned up, unless it is
                                                // the storage root itself or isEmptyDirectory
                                                // reports it not empty.
                                                if (!((File) parentTask.target).getAbsolutePath().equalsIgnoreCase(storageDirectory)
                                                        && FileHelper.isEmptyDirectory(parentTask)) {
                                                    FileHelper.cleanupCachedFile(parentTask);
                                                }
                                            }
                                        }
                                    }
                                    // Audio cleanup needs a non-empty storageDir, and it touches
                                    // only audio whose parent path contains it.
                                    if (StoragePaths.storageDir.length() > 0) {
                                        for (Object fileObject : song.audioFiles) {
                                            FileEntry entry = (AudioFile) fileObject;
                                            if (FileHelper.getParentPath(entry.path).contains(StoragePaths.storageDir)) {
                                                Integer count = (Integer) referenceCounts.get(entry.path);
                                                // This test differs from the document one. Outside
                                                // trial mode, any counted audio path is only counted
                                                // down, never deleted. Deletion happens when the
                                                // path is uncounted, or in trial mode when the count
                                                // is at most 1 and the path starts with rootPath.
                                                if (count != null && (count.intValue() > 1 || !LocaleSettings.isTrial
                                                        || !entry.path.startsWith(rootPath))) {
                                                    Integer remaining = count.intValue() - 1;
                                                    referenceCounts.put(entry.path, remaining);
                                                    continue;
                                                }
                                                StorageFile fileTask = new StorageFile(entry.getFile(), storageHandle);
                                                FileHelper.cleanupCachedFile(fileTask);
                                                StorageFile parentTask = fileTask.copy();
                                                if (!((File) parentTask.target).getAbsolutePath().equalsIgnoreCase(storageDirectory)
                                                        && FileHelper.isEmptyDirectory(parentTask)) {
                                                    FileHelper.cleanupCachedFile(parentTask);
                                                }
                                            }
                                        }
                                    }
                                }
                                catch (Exception exception) {
                                    // A failure skips the rest of that song's files, but the loop
                                    // continues with the next song.
                                    exception.printStackTrace();
                                }
                            }
                        }
                        ClearLibraryActivity.showFailures(failures);
                    }
                }
                LocaleSettings.markContentDirty();
                SharedPreferences preferences = PreferencesProvider.getPreferences(activity);
                // The default database uses a plain flag key, while any other database's flag key
                // carries its path as a suffix. Only the current database's flag is removed.
                if (LocaleSettings.databaseName.equals("mobilesheets.db")) {
                    if (preferences.contains("created_database_defaults")) {
                        preferences.edit().remove("created_database_defaults").apply();
                    }
                } else if (preferences.contains("created_database_defaults_" + LocaleSettings.databasePath)) {
                    preferences.edit().remove("created_database_defaults_" + LocaleSettings.databasePath).apply();
                }
                // The database is closed before its file is deleted below.
                SongRepository database = activity.sheetsApplication.database;
                if (database != null) {
                    database.closeDatabase();
                }
                File databaseFile = AppUtils.getDatabaseFile(activity, LocaleSettings.databaseName);
                if (databaseFile != null) {
                    try {
                        // Any failure to delete is ignored. The remaining files listed for the
                        // same database name are then deleted one by one, and their results are
                        // not checked.
                        SQLiteDatabase.deleteDatabase(databaseFile);
                    }
                    catch (Exception exception) {
                    }
                }
                File[] databaseFiles = SongRepository.listDatabaseFiles(activity, LocaleSettings.databaseName);
                if (databaseFiles != null) {
                    for (File file : databaseFiles) {
                        file.delete();
                    }
                }
                // Reloads with a fresh database, then posts message 0 to tell the activity's
                // handler the clear has finished.
                activity.sheetsApplication.reload(true);
                activity.handler.sendEmptyMessage(0);
                break;
            }
            case 13: {
                // Waits 500 ms, then posts message 100 every 100 ms while running stays true; for
                // example, running for one second after the first wait sends about ten messages.
                // An exception from either sleep ends the task. Clearing running stops the loop on
                // its next pass.
                HeartbeatThread heartbeat = (HeartbeatThread) this.target;
                try {
                    Thread.sleep(500L);
                }
                catch (Exception exception) {
                    break;
                }
                while (heartbeat.running) {
                    heartbeat.handler.sendEmptyMessage(100);
                    try {
                        Thread.sleep(100L);
                    }
                    catch (Exception exception) {
                        break;
                    }
                }
                break;
            }
            case 12: {
                // Sends command 999 before closing the socket. Only an IOException is swallowed
                // here, so writer must be non-null. The connect thread and the writer are cleared
                // so the controller holds no stale link.
                BluetoothServerController controller = (BluetoothServerController) this.target;
                try {
                    ((BluetoothWriter) controller.writer).writeCommand(999);
                }
                catch (IOException iOException) {
                }
                BluetoothConnectThread connectThread = (BluetoothConnectThread) controller.connectThread;
                if (connectThread != null) {
                    try {
                        BluetoothSocket socket = connectThread.socket;
                        if (socket != null) {
                            socket.close();
                        }
                    }
                    catch (Exception exception) {
                    }
                    controller.connectThread = null;
                }
                controller.writer = null;
                break;
            }
            case 11: {
                // Same shutdown as code 12 for a session controller, except that a failure closing
                // the socket is logged rather than ignored.
                BluetoothSessionController controller = (BluetoothSessionController) this.target;
                try {
                    ((BluetoothOutput) controller.output).writeCommand(999);
                }
                catch (IOException iOException) {
                }
                BluetoothConnectThread connectThread = (BluetoothConnectThread) controller.connectThread;
                if (connectThread != null) {
                    try {
                        BluetoothSocket socket = connectThread.socket;
                        if (socket != null) {
                            socket.close();
                        }
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                    controller.connectThread = null;
                }
                controller.output = null;
                break;
            }
            case 9: {
                BluetoothSyncConnection connection = (BluetoothSyncConnection) this.target;
                // A client sends 999 while holding the handler's lock, ignoring any failure. A
                // server host instead broadcasts 999 to its connections. Both paths then
                // disconnect.
                if (connection.isClient) {
                    try {
                        Handler lock = (Handler) connection.connectionManager.handler;
                        synchronized (lock) {
                            ((BluetoothWriter) connection.connectionManager.writer).writeCommand(999);
                        }
                    }
                    catch (Exception exception) {}
                } else {
                    BluetoothSyncServer serverHost = connection.serverHost;
                    if (serverHost != null) {
                        serverHost.notifyConnections(999);
                    }
                }
                connection.disconnect();
                break;
            }
            case 5: {
                ((PageView) this.target).resetView();
                break;
            }
            case 4: {
                DrawingOverlayView overlayView = (DrawingOverlayView) this.target;
                // The pending flag is cleared before invalidate, so it no longer reports a queued
                // redraw once the view is asked to draw again.
                overlayView.redrawPending = false;
                overlayView.invalidate();
                break;
            }
        }
    }
}
