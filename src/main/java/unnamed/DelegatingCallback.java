/*
 * Acts as one adapter that implements many small callback interfaces and forwards calls to a
 * single target object, whose type depends on the kind chosen at construction. The caller must
 * pair the kind and target with the interface it will use, since the methods that touch target
 * cast it without checks and a mismatch throws ClassCastException. Besides forwarding, it holds a
 * few self-contained routines: lazily created shared instances, a recursive feature-group search
 * over camera candidates, a setlist count read from the song database, crash-handling task
 * queuing, and loading of a cached settings file.
 */
package unnamed;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.ImportSettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class DelegatingCallback implements CancellableTask, FailureCallback, ValueSupplier, PageChangeListener, ZoomRangeProvider, PlaneBuffer, CompletableObserver2, ConfigHolder, CaptureResultListener, FileListProvider, Consumer2, EventCallback, ConnectionStateListener, AccountListener, FileSelectedListener, DeleteConfirmListener {
   /**
    * Lazily created shared instance of kind 0, guarded by the class lock in getInstance.
    */
   public static DelegatingCallback instance;
   /**
    * Shared instance wrapping a background looper, created once under handlerLock by getHandler.
    */
   public static DelegatingCallback handlerInstance;
   public static final ViewState emptyState = new ViewState(0, 0, 0, false, false);
   /**
    * Monitor for creating handlerInstance, separate from the class lock that getInstance uses.
    */
   public static final Object handlerLock = new Object();
   // Selects which role this instance plays; the methods cast target accordingly.
   public final int kind;
   /**
    * Role-specific delegate; its runtime type must match what the methods used for the current
    * kind cast it to.
    */
   public Object target;

   /**
    * Only kinds 14 and 28 get a target here; every other kind leaves target null.
    */
   public DelegatingCallback(int i10) {
      this.kind = i10;
      switch (i10) {
         case 14:
            this.target = (SmallDisplaySizeQuirk)DeviceQuirkRegistry.QUIRKS.get(SmallDisplaySizeQuirk.class);
            break;
         case 28:
            this.target = new StateStore();
            new HashMap();
            break;
         default:
            break;
      }
   }

   /**
    * Kind 1: target is a TaskHandler bound to the given looper.
    */
   public DelegatingCallback(Looper looper) {
      this.kind = 1;
      this.target = new TaskHandler(looper, 2, false);
      Looper.getMainLooper();
   }

   /**
    * Kind 6: target is the settings cache file under the store's root directory, read later by
    * readCachedSettings.
    */
   public DelegatingCallback(FileStore fileStore) {
      this.kind = 6;
      this.target = new File((File)fileStore.rootDir, "com.crashlytics.settings.json");
   }

   public DelegatingCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public static DelegatingCallback getHandler() {
      synchronized (handlerLock)
      {
         // The thread is started before getLooper is called, because getLooper returns null for a
         // thread that is not yet running.
         if (handlerInstance == null) {
            HandlerThread hThread = new HandlerThread("MLHandler", 9);
            hThread.start();
            handlerInstance = new DelegatingCallback(hThread.getLooper());
         }

         return handlerInstance;
      }
   }

   public static DelegatingCallback getInstance() {
      synchronized (DelegatingCallback.class)
      {
         if (instance == null) {
            instance = new DelegatingCallback(0);
         }
         return instance;
      }
   }

   /**
    * Queues the callable on the shared executor and returns the sink's result object without
    * waiting for the callable to run.
    */
   public static JsonResult submit(Callable callable) {
      ResultSink future = new ResultSink();
      TaskExecutor.INSTANCE.execute(new DispatchTask(2, callable, future));
      return future.result;
   }

   @Override
   public void accept(Object argument) {
      // Kind 19 stores the incoming disposable into the target reference; any other kind treats
      // the argument as a Throwable and passes it on wrapped as a failure result, so a
      // non-Throwable argument throws ClassCastException.
      switch (this.kind) {
         case 19:
            DisposableHelper.set((DisposableReference)this.target, (Disposable)argument);
            break;
         default:
            Throwable throwable = (Throwable)argument;
            ((Consumer2)this.target).accept(FailureResult.of(throwable));
      }
   }

   /**
    * cancel(false) asks the future to cancel without interrupting a task that is already running.
    */
   @Override
   public void cancel() {
      ((Future)target).cancel(false);
   }

   @Override
   public Object get() {
      // Kind 15 reads the lazy holder's value on each call and returns a fresh wrapper around it;
      // any other kind returns target itself.
      switch (kind) {
         case 15:
            SourceProvider source = (SourceProvider)((LazyHolder)target).value;
            return new ProviderWrapper(source);
         default:
            return target;
      }
   }

   @Override
   public ByteBuffer getBuffer() {
      return ((Image.Plane)target).getBuffer();
   }

   @Override
   public ConfigData getConfig() {
      return (ConfigData)target;
   }

   @Override
   public int getRowStride2() {
      return ((Image.Plane)target).getRowStride();
   }

   @Override
   public int getPixelStride2() {
      return ((Image.Plane)target).getPixelStride();
   }

   @Override
   public boolean isCancelled() {
      return ((Future)target).isCancelled();
   }

   @Override
   public float getMinZoomRatio() {
      return 1.0F;
   }

   @Override
   public float getMaxZoomRatio() {
      Float maxZoom = (Float)((CharacteristicsWrapper)this.target).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
      // Clamps to at least 1.0, matching getMinZoomRatio: null or 0.5 gives 1.0, while 4.0 is
      // returned as is.
      return maxZoom == null || maxZoom < 1.0F ? 1.0F : maxZoom;
   }

   @Override
   public Rect getActiveArraySize() {
      Rect activeArray = (Rect)((CharacteristicsWrapper)this.target).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
      // getClass() turns a missing active array into an immediate NullPointerException instead of
      // returning null.
      activeArray.getClass();
      return activeArray;
   }

   @Override
   public void onCaptureResult(TotalCaptureResult totalCaptureResult) {
   }

   @Override
   public void onEvent(Object argument) {
      ActivityResultInfo result = (ActivityResultInfo)argument;
      FragmentManager fragmentManager = (FragmentManager)this.target;
      // Results are matched to requests in launch order: each result consumes the oldest pending
      // record, even when its fragment can no longer be found.
      LaunchedFragmentInfo pendingfragmentState = (LaunchedFragmentInfo)fragmentManager.mLaunchedFragments.pollFirst();
      if (pendingfragmentState == null) {
         Log.w("FragmentManager", "No IntentSenders were started for " + this);
      } else {
         String fState = pendingfragmentState.who;
         int rIndex = pendingfragmentState.requestCode;
         Fragment f = fragmentManager.mFragmentStore.findFragmentByWho(fState);
         if (f == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + fState);
         } else {
            f.onActivityResult(rIndex, result.resultCode, result.data);
         }
      }
   }

   /**
    * Recursively tries subsets of candidates from index onward, first with candidates[index] added
    * to selected, then without it, and returns the first ResolvedFeatures found, so earlier
    * candidates take precedence. For candidates [A, B] the tried selections are A and B, then A,
    * then B, then none; UnsupportedFeatures comes back only when even the empty selection fails.
    */
   public UseCaseFailure resolveFeatureGroup(NameTable featureTable, ArrayList candidates, int index, List selected) {
      if (index >= candidates.size()) {
         Set requiredFeatures = (Set)featureTable.featureSet;
         requiredFeatures.getClass();
         selected.getClass();
         int capacity = ImmutableMapUtil.capacity(requiredFeatures.size() + selected.size());
         // Insertion order puts the required features first, then the selected ones; a feature
         // appearing in both is kept once.
         LinkedHashSet features = new LinkedHashSet(capacity);
         features.addAll(requiredFeatures);
         IterableHelpers.addAllTo(selected, features);
         Logger3.debug("DefaultFeatureGroupResolver", "getFeatureListResolvedByPriority: features = " + features + ", useCases = " + featureTable.useCases);
         MultiTypeWrapper featureGroup = new MultiTypeWrapper(features, 0);
         Iterator iterator = features.iterator();
         // Every feature must be supported on its own before the group as a whole is validated;
         // the first unsupported one ends the attempt for this selection.
         while (iterator.hasNext()) {
            GroupableFeature feature = (GroupableFeature)iterator.next();
            if (!feature.isSupported((CameraInfoProvider)this.target, featureTable)) {
               Logger3.debug("CameraInfoInternal", feature + " is not supported.");
               return UnsupportedFeatures.INSTANCE;
            }
         }
         // Validation failures are reported as an unsupported group instead of being thrown, which
         // lets the recursion above fall back to a smaller selection.
         try {
            FeatureGroupValidator.validate((CameraInfoProvider)this.target, featureTable, featureGroup);
         } catch (IllegalArgumentException | CameraStateException exception) {
            Logger3.warn("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", exception);
            return UnsupportedFeatures.INSTANCE;
         }
         return new ResolvedFeatures(new MultiTypeWrapper(features, 0));
      } else {
         UseCaseFailure withCandidate = this.resolveFeatureGroup(featureTable, candidates, index + 1, ListUtils.plus(candidates.get(index), selected));
         return (UseCaseFailure)(withCandidate instanceof ResolvedFeatures ? withCandidate : this.resolveFeatureGroup(featureTable, candidates, index + 1, selected));
      }
   }

   @Override
   public void onSessionChanged(ContextHolder contextHolder) {
   }


   @Override
   public void onModeChanged(int mode) {
   }

   @Override
   public void markImportRequested(ActivityDelegate activityDelegate) {
      ((ImportSettingsActivity)target).importRequested = true;
   }

   @Override
   public void setImportReady(boolean importReady) {
      ((ImportSettingsActivity)target).importReady = true;
   }

   @Override
   public String buildSetlistsMessage(Object songObjects) {
      ArrayList<Song> songs = (ArrayList<Song>)songObjects;
      BaseSongListFragment songListFragment = (BaseSongListFragment)this.target;
      // With no database open, or when no song belongs to any setlist, the method returns an empty
      // string.
      if (songListFragment.screenState.database != null) {
         int uniqueSetlistCount = 0;
         // Marks setlist ids already counted, so a setlist shared by several songs counts once:
         // songs in setlists {3, 5} and {5} give a count of 2.
         SparseBooleanArray uniqueSetlistIds = new SparseBooleanArray();
         Iterator iterator = songs.iterator();

         while(iterator.hasNext()) {
            Song song = (Song)iterator.next();
            Cursor cursor = songListFragment.screenState.database.database.query("SetlistSong", new String[]{"SetlistId"}, "SongId = ?", new Object[]{(long)song.id}, null, null, null);

            // The cursor is closed on both the normal and exception paths; a failure while closing
            // after an error is attached as suppressed to the first error.
            try {
               if (cursor.moveToFirst()) {
                  do {
                     // A row that cannot be read is skipped and the scan goes on with the next
                     // row.
                     try {
                        int setlistId = cursor.getInt(0);
                        if (!uniqueSetlistIds.get(setlistId)) {
                           ++uniqueSetlistCount;
                           uniqueSetlistIds.put(setlistId, true);
                        }
                     } catch (Exception e) {
                        e.toString();
                     }
                  } while(cursor.moveToNext());
               }
            } catch (Throwable throwable1) {
               try {
                  cursor.close();
               } catch (Throwable throwable2) {
                  throwable1.addSuppressed(throwable2);
               }

               throw throwable1;
            }

            cursor.close();
         }

         if (uniqueSetlistCount > 0) {
            // The count both picks the plural form and fills the message's format argument.
            return songListFragment.activity.getResources().getQuantityString(com.quabevel.mobilesheetsfree.R.plurals.confirm_setlists_msg, uniqueSetlistCount, new Object[] {uniqueSetlistCount});
         }
      }

      return "";
   }

   @Override
   public ArrayAdapter createAdapter(ArrayList listItem) {
      // The adapter shows only each item's title, in the list's order.
      ArrayList values = new ArrayList<>();
      Iterator iterator = listItem.iterator();

      while(iterator.hasNext()) {
         LibraryListItem item = (LibraryListItem)iterator.next();
         values.add(item.title);
      }

      return new ArrayAdapter<>(((ChordProSettingsActivity)this.target), android.R.layout.simple_list_item_1, values);
   }

   /**
    * The item's tag must be a FileEntry; its absolute path goes into the font field, then the
    * preview is refreshed.
    */
   @Override
   public void showSelectedPath(LibraryListItem item) {
      ((ChordProSettingsActivity)this.target).editFont.setText(((FileEntry) item.tag).file.getAbsolutePath());
      ((ChordProSettingsActivity)this.target).refreshPreview(true);
   }

   @Override
   public void onDismissed() {

   }

   @Override
   public void onSubscribe(Disposable disposable) {
      ((CompletableObserver2)this.target).onSubscribe(disposable);
   }

   // Errors are passed on to the delegate as a normal completion.
   @Override
   public void onError(Throwable throwable) {
      ((CompletableObserver2)this.target).onComplete();
   }

   @Override
   public void onComplete() {
      ((CompletableObserver2)this.target).onComplete();
   }

   @Override
   public void onFailure(Throwable t) {
      // Closes the frame when the upstream work fails; a throwable from close is rethrown
      // unchecked through sneakyThrow.
      try {
         ((ImageFrame)target).close();
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   @Override
   public void onSuccess(Object result) {
      Void argument = (Void)result;
   }

   @Override
   public void onStateUpdate(ConnectionOutcome mVar) {
      boolean isOver = mVar.isSuccess();
      GmsClient mHandler = (GmsClient)this.target;
      // On success the client requests its remote service with its stored scopes; on failure the
      // registered listener, if any, receives the same outcome.
      if (isOver) {
         mHandler.getRemoteService(null, mHandler.scopes);
      } else {
         FailedListenerAdapter mSnapChangeCallback = mHandler.failedListenerAdapter;
         if (mSnapChangeCallback != null) {
            ((ConnectionFailedListener)mSnapChangeCallback.listener).onConnectionFailed(mVar);
         }
      }
   }

   @Override
   public void onIndexChanged(int position) {

   }

   @Override
   public void onFileSelected(File file) {
      ((PathReceiver)target).setPath(file.getAbsolutePath());
   }


   @Override
   public void deleteFiles(Object selection, boolean firstChoice, boolean secondChoice) {
      ArrayList items = (ArrayList)selection;
      BaseSongListFragment fragment = (BaseSongListFragment)this.target;
      // The dialog is indeterminate and cannot be cancelled by the user; it is handed to the task
      // that runs the deletion on a new thread, so this method returns without waiting.
      ProgressDialog progressDialog = ProgressDialog.show(
              fragment.activity,
              fragment.activity.getString(R.string.deleting_files_title),
              fragment.activity.getString(R.string.deleting_files_message),
              true,
              false
      );
      (new Thread(new ScrollTask(this, items, firstChoice, secondChoice, progressDialog))).start();
   }

   @Override
   public void onZoomChanged(int index, float offset) {

   }

   @Override
   public void onReset() {

   }

   /**
    * Generic erasure lets this throw any Throwable, checked ones included, without declaring it;
    * the return type only lets callers write throw at the call site.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T)t;
   }

   public void handleUncaughtException(BluetoothSessionController token, Thread thread, Throwable e) {
      CrashController controller = (CrashController)this.target;
      // Locking the controller makes concurrent uncaught exceptions be handled one at a time.
      synchronized(controller) {
         String logString = "Handling uncaught exception \"" + e + "\" from thread " + thread.getName();

         if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", logString, null);
         }

         ThreadChecks.check();

         long time = System.currentTimeMillis();
         SerialExecutor3 controllerExecutor = (SerialExecutor3)controller.executors.common;
         UncaughtExceptionTask eTask = new UncaughtExceptionTask(controller, time, e, thread, token);

         JsonResult f;
         // Chaining onto tailFuture and storing the new future, both under the executor's lock,
         // keeps queued tasks in submission order.
         synchronized(controllerExecutor.lock) {
            f = controllerExecutor.tailFuture.continueWith(controllerExecutor.executor, new EraserValueListener(eTask, 2));
            controllerExecutor.tailFuture = f;
         }

         try {
            // Blocks the crashing thread until the queued task finishes or the wait times out;
            // either kind of failure is only logged.
            TaskAwaiter.await(f);
         } catch (TimeoutException exception) {
            Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
         } catch (Exception exception) {
            Log.e("FirebaseCrashlytics", "Error handling uncaught exception", exception);
         }
      }
   }

   /**
    * Returns the parsed settings from the cache file, or null when the file is missing, unreadable
    * or not valid JSON; the stream is closed in the finally block on every path.
    */
   public JSONObject readCachedSettings() {
      if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
         Log.d("FirebaseCrashlytics", "Checking for cached settings...", (Throwable)null);
      }

      FileInputStream fileInputStream = null;

      try {
         File cacheFile = (File)this.target;
         if (!cacheFile.exists()) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
               Log.v("FirebaseCrashlytics", "Settings file does not exist.", (Throwable)null);
            }

            return null;
         }

         fileInputStream = new FileInputStream(cacheFile);
         String jsonString = StreamUtils.readToString(fileInputStream);
         return new JSONObject(jsonString);
      } catch (Exception exception) {
         Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception);
      } finally {
         StreamUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.");
      }

      return null;
   }

}
