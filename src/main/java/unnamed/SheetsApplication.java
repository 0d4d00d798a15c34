/*
 * Keeps process-wide state for the app in a single Application object, published through the
 * static instance field in onCreate: the song library database, the reader, audio, MIDI and camera
 * helpers, and the title and caption formatters. openDocument and openDocumentAt record the host
 * activity, build a fresh SongLibrary and then call loadDatabase, either on a background thread or
 * directly. loadDatabase runs migration, restores from numbered backup files when the database is
 * dirty or fails its checks, and re-enters openDocumentAt with the next backup index.
 * releaseResources tears these objects down and resets the fields, so a later open starts over.
 * onTrimMemory shrinks how many pages the reader renders ahead and behind, and setIdleMode uses
 * the handler created in onCreate to schedule a delayed runnable while audio is active.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.security.ProviderInstaller;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;
import com.quabevel.mobilesheetspro.ui.audio.MsAudioPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract public class SheetsApplication extends Application  {
    /**
     * True when the static initializer loaded the native audio library and ran its license init
     * without an UnsatisfiedLinkError.
     */
    public static final boolean nativeLoaded;

    /**
     * Set only when StoragePaths.exposeDatabase is true; loadDatabase then calls runMigration on
     * it, so it has to exist before loading in that mode.
     */
    public DatabaseLoader renderer = null;
    /**
     * Posted with a ten-second delay by setIdleMode(false) and removed again by setIdleMode(true).
     */
    public final IdleRunnable idleRunnable = new IdleRunnable(this, 0);

    public static SheetsApplication instance;
    /**
     * scheduled is set when setIdleMode(false) posts the idle callback, and it is what lets
     * setIdleMode(true) restart the audio session; callbackPending marks a post that has not yet
     * been removed.
     */
    public boolean scheduled = false;
    public boolean callbackPending = false;

    public ReaderController sheetView;
    public SongLibrary database;
    public HostActivity activity;
    /**
     * Weak companion to activity, refreshed on every openDocumentAt.
     */
    public WeakReference<HostActivity> activityRef;
    public AudioController audioPlayer;
    public CameraStateHandler imageCache = null;
    /**
     * Null until loadDatabase builds it from the two formatters; releaseResources nulls it, so the
     * next load parses the formats again.
     */
    public FilterPanel loader = null;
    public TemplateFormatter titleFormatter = new TemplateFormatter();
    public TemplateFormatter captionFormatter = new TemplateFormatter();
    public PedalKeyHandler sessionState = null;
    public MidiContext midiDevice = null;
    public FaceGestureController callbacks = null;
    public SettingsStore settingsStore = null;
    public Song pageInfo = null;
    public Song pendingPageInfo = null;
    public int currentIndex = -1;
    public boolean startupComplete = false;
    public AppController appController = null;
    public SyncManager syncManager = null;
    public ElementData renderTask = null;
    public ElementData backgroundTask = null;
    public int lastPosition = -1;
    public boolean restoring = false;
    public boolean importing = false;
    public final HashSet<SheetChangeListener> listeners = new HashSet<>();
    /**
     * Monitor held while notifyListeners walks the listener set.
     */
    public final Object lock = new Object();
    public boolean pendingReload = false;
    public boolean suspended = false;
    public boolean lowMemory = false;
    public boolean firstLaunch = false;
    public boolean permissionsRequested = false;
    public int lastSongId = -1;
    public int lastSetlistId = -1;
    public int lastCollectionId = -1;
    public int lastPageIndex = -1;
    public int lastGroupIndex = -1;
    public final ArrayList pendingCallbacks = new ArrayList<>();
    public boolean closing = false;
    public boolean ready = false;
    public boolean migrating = false;
    public boolean initialized = false;
    /**
     * Created in onCreate; setIdleMode posts and removes idleRunnable through it, so setIdleMode
     * cannot run before onCreate.
     */
    public MainHandler handler = null;

    /**
     * With mode true, cancels a queued idle callback and, if one had been scheduled and the audio
     * session is inactive, prepares and starts the session, dropping any exception. With mode
     * false while audio is active, queues idleRunnable; the callbackPending check keeps repeated
     * calls from posting it twice.
     */
    public final void setIdleMode(boolean mode) {
        AudioSession state = SharedState.STATE;
        IdleRunnable runnable = idleRunnable;
        if (mode) {
            if (callbackPending) {
                callbackPending = false;
                handler.removeCallbacks(runnable);
            }
            // If audio is off, we can safely start the audio session
            if (scheduled && !state.active.get()) {
                try {
                    state.prepare(true).start();
                }
                catch (Exception ignored) {}
            }
        } else {
            if (state.active.get() && !callbackPending) {
                scheduled = true;
                callbackPending = true;
                handler.postDelayed(runnable, 10_000);
            }
        }
    }

    public final void releaseResources() {
        SongRepository repository = this.database;
        if (repository != null) {
            try { repository.database.execSQL("PRAGMA optimize;"); }
            catch (Exception ignored) {}
            repository.closeDatabase();
        }
        this.listeners.clear();
        MidiContext midi = this.midiDevice;
        if (midi != null) midi.stop();
        AudioController audio = this.audioPlayer;
        if (audio != null) audio.stop();
        ReaderController reader = this.sheetView;
        if (reader != null) {
            if (reader.pagesView != null) {
                // Pending renders and cache tasks are cancelled before the page views are cleared,
                // so queued work no longer targets the views being dropped.
                reader.renderScheduler.cancelAll();
                reader.cacheTaskQueue.clearTasks();
                reader.pageDataStore.clear();
                PagedSheetView view = reader.pagesView;
                SparseArray pageViews = view.pageViews;
                for(int i = 0, length = pageViews.size(); i < length; ++i) {
                    ((PageView) pageViews.valueAt(i)).clearViews();
                }
                pageViews.clear();
                view.recycledViews.clear();
                // The pager is detached from its container and loses its adapter only when it
                // exists; the panel references below are nulled in either case.
                reader.container.removeView(reader.pagesView);
                reader.pagesView.setAdapter(null);
            }
            reader.mainView = null;
            reader.quickController = null;
            reader.popupWindow = null;
            reader.pendingView = null;
            reader.overlay = null;
            reader.setlistPanel = null;
            reader.playerPanel = null;
            reader.linksPanel = null;
            reader.buttonsPanel = null;
            reader.bookmarksPanel = null;
            reader.navigationState = null;
            reader.pageSeekPanel = null;
            reader.audioManager = null;
            reader.autoScroll = null;
        }
        FaceGestureController host = this.callbacks;
        if (host != null) {
            // The pending object is cast to FaceTracker, and tracking is stopped before the
            // controller reference is dropped.
            FaceTracker dialog = (FaceTracker) host.pending;
            if (dialog != null) dialog.stopTracking();
        }
        this.callbacks = null;
        this.audioPlayer = null;
        this.midiDevice = null;
        this.sheetView = null;
        this.database = null;
        activity = null;
        this.imageCache = null;
        // Static singletons are cleared too; openDocumentAt and loadDatabase call
        // SymbolLibrary.loadFonts and ClosureTask.init again on the next load.
        ClosureTask.instance = null;
        SymbolLibrary.instance = null;
        this.loader = null;
        // Fresh formatters replace the old ones rather than leaving them null, since loadDatabase
        // parses their templates without a null check.
        this.titleFormatter = new TemplateFormatter();
        this.captionFormatter = new TemplateFormatter();
        this.sessionState = null;
        this.settingsStore = null;
        this.pageInfo = null;
        this.lastPosition = -1;
        this.renderer = null;
        this.renderTask = null;
    }

    /**
     * Delegates to the reader's computeZoom when a reader exists; before one is attached, or after
     * releaseResources, the global default scale is returned.
     */
    public final float getPageScale(Song page, PdfDocumentState document) {
        PageLayoutManager view = sheetView;
        return view != null ? view.computeZoom(page, document) : AppSettings.defaultScale;
    }

    /**
     * Reports only when the activity is a HostActivity2; otherwise the error is dropped with no
     * message. runOnUiThread moves the work to the UI thread, so the caller may be on any thread.
     */
    public final void reportError(Exception error) {
        HostActivity current = activity;
        if (current instanceof HostActivity2) {
            Activity host = (HostActivity2) current;
            host.runOnUiThread(new DeleteSongsListener(16, host, error));
        }
    }

    /**
     * Does nothing unless both the library and the host activity are set. Restore attempts advance
     * through the backup files by index: a successful restore of backups[targetIndex] calls
     * openDocumentAt with targetIndex + 1, which builds a new SongLibrary and reloads it. For
     * example, with two backups and targetIndex 0, backup 0 is restored and the reload runs with
     * index 1; if it fails its checks again, backup 1 is tried, and at index 2 the bounds check
     * shows the load error instead.
     */
    public final void loadDatabase(Context ctx, LoadListener listener, File[] backups, int targetIndex, boolean restore) {
        HostActivity hostActivity = activity;
        SongLibrary library = database;
        if (library != null &&  hostActivity != null) {
            library.listener = listener;
            boolean migrating = false;
            try {
                if (StoragePaths.exposeDatabase) renderer.runMigration();
                else {
                    new MigrationTask(ctx, library, new DbErrorHandler(1));
                }
                // Reached only when the migration call threw no SQLException; below, this flag
                // gates the integrity check.
                migrating = true;
            }
            catch (SQLException ignored) {}

            boolean failed = false;
            // A dirty library is closed and replaced from a backup before anything else reads it;
            // when no backup can be restored, failed is set and loading continues on the current
            // file.
            if (library.dirty) {
                library.dirty = false;
                library.closeDatabase();
                // The backup list is fetched once and then passed along, so later attempts index
                // into the same array.
                if (backups == null) backups = SongRepository.listDatabaseFiles(ctx , LocaleSettings.databaseName);
                if (backups == null || targetIndex >= backups.length || !SongLibrary.restoreDatabase(library, ctx, LocaleSettings.databaseName, backups[targetIndex])) {
                    AppUtils.showMessageOnUiThread(hostActivity, getString(R.string.db_load_error));
                    failed = true;
                } else {
                    openDocumentAt(hostActivity, listener, backups, targetIndex + 1);
                    return;
                }
            }

            // Needed here as well because reopenDatabase reaches loadDatabase without passing
            // through openDocumentAt.
            SymbolLibrary.loadFonts(ctx);
            ClosureTask.init(ctx);

            try {
                // Restoring runs only when restore is true and either migration threw, or it
                // succeeded and checkIntegrity returns false; the short-circuit skips the
                // integrity check when migration failed.
                if ((backups == null || targetIndex <= backups.length)
                    && (!migrating || !library.checkIntegrity())
                    && restore) {
                    if (backups == null) backups = SongRepository.listDatabaseFiles(ctx, LocaleSettings.databaseName);
                    if (backups == null || targetIndex >= backups.length || !SongLibrary.restoreDatabase(library, ctx, LocaleSettings.databaseName, backups[targetIndex])) {
                        AppUtils.showMessageOnUiThread(hostActivity, ctx.getString(R.string.db_load_error));
                        database.closeDatabase();
                        // When no backup can be restored, the database file is deleted and opening
                        // restarts through openDocumentAt with a null backup list and the next
                        // index; if deletion fails, the load-failed message is shown and
                        // loadLibrary runs on the current file.
                        if (SongLibrary.deleteLibraryDatabase(hostActivity, LocaleSettings.databaseName)) {
                            openDocumentAt(hostActivity, listener, null, targetIndex + 1);
                            return;
                        } else {
                            AppUtils.showMessageOnUiThread(hostActivity, ctx.getString(R.string.db_load_failed));
                        }
                    } else {
                        openDocumentAt(hostActivity, listener, backups, targetIndex + 1);
                        return;
                    }
                }
                // The library's songs, groups, setlists and recents are read from the open file.
                library.loadLibrary();
            } catch (SQLiteDatabaseLockedException e) {
                // A locked database gets one retry: a fresh SongLibrary, plus a DatabaseLoader
                // when exposed, is built and loadDatabase re-enters with restore false, so a
                // second lock falls through to the load-failed message.
                if (restore) {
                    if (this.database != null) {
                        this.database.closeDatabase();
                    }

                    this.database = new SongLibrary(this.activity, listener);
                    this.database.inLibraryDir = LocaleSettings.isTrial;
                    this.database.fileName = LocaleSettings.importPath;
                    if (StoragePaths.exposeDatabase) {
                        this.renderer = new DatabaseLoader(this.activity, this.database, Looper.myLooper() == Looper.getMainLooper(), LocaleSettings.importPath, LocaleSettings.isTrial);
                    }

                    this.loadDatabase(ctx, listener, backups, targetIndex, false);
                    return;
                }
                AppUtils.showMessageOnUiThread(hostActivity, ctx.getString(R.string.db_load_failed));
                failed = true;
            }

            // The formats are parsed once per build of the filter panel, so a changed format is
            // picked up after releaseResources clears loader.
            if (loader == null) {
                titleFormatter.parse(AppFlags.songTitleFormat);
                captionFormatter.parse(AppFlags.songCaptionFormat);
                loader = new FilterPanel(this, hostActivity, titleFormatter, captionFormatter);
            }

            // The listener hears onLoaded even when failed is true, so the call does not by itself
            // mean success.
            if (listener != null) listener.onLoaded();
            // The backup-loaded notice appears only for a load that was given a backup list, has a
            // reader attached and did not fail.
            if (backups != null && sheetView != null && !failed) {
                AppUtils.showMessageOnUiThread(hostActivity, ctx.getString(R.string.db_backup_loaded));
            }
        }
    }

    /**
     * For each changed key, scans the whole KeyRegistry map for entries whose value equals it.
     * Inside the lock, listeners receive onSheetChanged only for the id that comes last in the
     * HashSet's iteration order; a key with no registered id notifies nobody.
     */
    public final void notifyListeners(HashSet<SheetKey> updates) {
        for (SheetKey update : updates) {
            HashMap keys = KeyRegistry.keys;
            HashSet<Integer> ids = new HashSet<>();
            // Collect every id registered for this key
            for (Map.Entry entry : (Set<Map.Entry>) keys.entrySet()) {
                if (((SheetKey) entry.getValue()).equals(update)) {
                    ids.add((Integer) entry.getKey());
                }
            }

            synchronized (this.lock) {
                int index = 0;
                for (Integer id : ids) {
                    if (index == ids.size() - 1) {
                        for (SheetChangeListener listener : this.listeners) {
                            listener.onSheetChanged(id);
                        }
                    }

                    ++index;
                }
            }
        }
    }

    public final boolean isAudioPlaying() {
        AudioController player = audioPlayer;
        // Playing here means an audio controller exists and reports connected.
        return player != null && player.connected;
    }

    public final void reload(boolean restore) {
        // Reopens against the current activity; reopenDatabase closes the old library first.
        reopenDatabase(this.activity, restore);
    }

    /**
     * Loads synchronously on the calling thread with no listener and no backup list, starting at
     * backup index 0; any exception is printed and swallowed.
     */
    public final void reopenDatabase(Context ctx, boolean restore) {
        try {
            if (this.database != null) {
                this.database.closeDatabase();
            }

            this.database = new SongLibrary(ctx, null);
            this.database.inLibraryDir = LocaleSettings.isTrial;
            this.database.fileName = LocaleSettings.importPath;
            if (StoragePaths.exposeDatabase) {
                // The DatabaseLoader flag records whether this call is running on the main thread.
                this.renderer = new DatabaseLoader(ctx, this.database, Looper.myLooper() == Looper.getMainLooper(), LocaleSettings.importPath, LocaleSettings.isTrial);
            }

            this.loadDatabase(ctx, null, null, 0, restore);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void openDocument(HostActivity hostActivity, LoadListener listener) {
        // Starts a fresh open with no backup list at index 0.
        this.openDocumentAt(hostActivity, listener, null, 0);
    }

    /**
     * Needs a non-null activity, since its package manager and runOnUiThread are used. The new
     * SongLibrary gets the listener only on a first open (files null); on backup retries the
     * listener goes to loadDatabase instead.
     */
    public final void openDocumentAt(HostActivity hostActivity, final LoadListener listener, File[] files, final int targetIndex) {
        activity = hostActivity;
        this.activityRef = new WeakReference<>(hostActivity);
        // The metronome flag is only ORed here, so a true from the device-name check in onCreate
        // is kept.
        LocaleSettings.isMetronomeOn |= hostActivity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");

        SymbolLibrary.loadFonts(hostActivity);
        ClosureTask.init(hostActivity);
        if (this.midiDevice == null) {
            // MidiContext is built and started directly on the main thread; from any other thread
            // an IdleRunnable built with argument 1 is posted to the UI thread instead.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.midiDevice = new MidiContext(this.activity);
                this.midiDevice.start();
            } else {
                hostActivity.runOnUiThread(new IdleRunnable(this, 1));
            }
        }

        if (this.imageCache == null) {
            this.imageCache = new CameraStateHandler(this.activity);
        }

        if (this.database != null) {
            this.database.closeDatabase();
        }

        this.database = new SongLibrary(this.activity, files == null ? listener : null);
        this.database.inLibraryDir = LocaleSettings.isTrial;
        this.database.fileName = LocaleSettings.importPath;
        if (StoragePaths.exposeDatabase) {
            this.renderer = new DatabaseLoader(this.activity, this.database, files == null, LocaleSettings.importPath, LocaleSettings.isTrial);
        }

        // A first open with a listener loads on a background thread at priority 8, above the
        // default of 5; backup retries and opens without a listener load synchronously with
        // restore enabled.
        if (files == null && listener != null) {
            Thread thread = new Thread(new DocumentThread(this, listener, files, targetIndex, 1));
            thread.setPriority(8);
            thread.start();
        } else {
            this.loadDatabase(hostActivity, listener, files, targetIndex, true);
        }

    }

    @Override
    public final void onTrimMemory(int level) {
        // Levels are the ComponentCallbacks2 constants: 10, 15 and 80 (running low, running
        // critical, complete) halve the render window and empty the image cache; 20, 40 and 60 (UI
        // hidden, background, moderate) recycle out-of-range pages; 5 (running moderate) caps the
        // window at 6 ahead and 3 behind.
        if (level != 10 && level != 15 && level != 80) {
            if (level != 40 && level != 60 && level != 20) {
                if (level == 5) {
                    if (this.sheetView != null) {
                        PageLayoutManager view = this.sheetView;
                        if (view.renderAhead > 6) {
                            view.renderAhead = 6;
                        }

                        if (view.renderBehind > 3) {
                            view.renderBehind = 3;
                        }
                    }
                }
            } else if (this.sheetView != null) {
                this.sheetView.recycleOutOfRange();
                this.sheetView.pageDataStore.trim();
            }
        } else {
            if (this.imageCache != null) {
                this.imageCache.active = false;
                this.imageCache.entries.clear();
            }

            if (this.sheetView != null) {
                // Example at level 10: renderAhead 10 and renderBehind 3 become max(5, 3) = 5 and
                // max(1, 2) = 2; at levels 15 and 80 the floors are 2 and 1, and out-of-range
                // pages are also recycled.
                int minNext = level == 10 ? 3 : 2;
                int minPrev = level == 10 ? 2 : 1;
                this.sheetView.renderAhead = Math.max(this.sheetView.renderAhead / 2, minNext);
                this.sheetView.renderBehind = Math.max(this.sheetView.renderBehind / 2, minPrev);
                if (level != 10) {
                    this.sheetView.recycleOutOfRange();
                }

                this.sheetView.pageDataStore.trim();
            }

            // System.gc is only a hint, requested after the caches and pages have been released.
            System.gc();
        }

        super.onTrimMemory(level);
    }

    @Override
    public final void onLowMemory() {
        // Handled as the most severe trim level, TRIM_MEMORY_COMPLETE.
        this.onTrimMemory(80);
        super.onLowMemory();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The main handler is created first because setIdleMode posts through it.
        MainHandler mainHandler = new MainHandler(8);
        mainHandler.owner = this;
        this.handler = mainHandler;
        boolean appStoreBuild = true;

        try {
            // Probes the PDF native libraries; a missing or failing library throws an Error that
            // is swallowed, so startup continues.
            PdfLibrary.checkUtilsExistance();
            PdfRenderLibrary.checkPdfExistance();
        } catch (ExceptionInInitializerError ignored) {}
        catch (UnsatisfiedLinkError ignored) {}

        // hasStorageAccess ends up true only when the manufacturer or the brand equals the checked
        // name, ignoring case; a null value counts as no match.
        if (Build.MANUFACTURER == null || !Build.MANUFACTURER.equalsIgnoreCase("Onyx")) {
            if (Build.BRAND == null || !Build.BRAND.equalsIgnoreCase("Onyx")) {
                appStoreBuild = false;
            }
        }

        LocaleSettings.hasStorageAccess = appStoreBuild;

        // Matched against the device name with a prefix-or-suffix pattern; openDocumentAt can
        // later only add to this flag.
        LocaleSettings.isMetronomeOn = Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");

        // Set here and not cleared by releaseResources.
        instance = this;

        StartupTask task = new StartupTask(10);
        GoogleApiAvailabilityLight mainThread = GoogleApiAvailabilityLight.getInstance();
        // Startup must run on the main thread; a call from any other thread fails the library's
        // main-thread check (IllegalStateException) and skips startup.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // installIfNeededAsync updates the security provider and reports to task; System.out
            // is then wrapped in a LoggingPrintStream.
            ProviderInstaller.installIfNeededAsync(this, task);
            System.setOut(new LoggingPrintStream(System.out));
        } else {
            Preconditions.checkMainThread("Must be called on the UI thread");
        }
    }

    static {
        // Runs once when the class loads; only UnsatisfiedLinkError is caught, and it alone
        // decides the value of nativeLoaded.
        boolean success;
        try {
            System.loadLibrary("MsAudioPlayer");
            MsAudioPlayer.licenseInit();
            success = true;
        } catch (UnsatisfiedLinkError e) {
            success = false;
        }

        nativeLoaded = success;
    }

    // Set while a smart button's MIDI registration request waits for the device's reply
    public boolean registrationStarted;

    // The e-ink display holder, set on Boox devices only.
    public DeviceHolder deviceHolder;

    /** Stops the reader's playback. */
    public final AppState app = new AppState(this);

    /** True while the reader has no song loaded. */
    public final boolean isEmpty() {
        // Also true when no reader exists, as before the first open or after releaseResources.
        return sheetView == null || sheetView.viewState.currentSong == null;
    }
}
