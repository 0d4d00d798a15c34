// A library role (dependency-injection providers: transport scheduler, storage registry, scan processor) moved out of CommandHistory, out of the build.
package unnamed;
// CommandHistory was declared "implements InstanceSource, NameInputListener, ProgressListener, ImportListener, LazyValue, ValueSource, ShareListener" for the roles now in CommandHistory*Role files.

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$1;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$2;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$3;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import io.nrbtech.rxandroidble.RxBleClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Wraps the nested class whose get() builds one of three objects, chosen by kind, from the
 * providers held in its five slots.
 */
final class CommandHistoryProviderRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Selects what get() builds. 14 builds a StorageRegistry, 3 builds an EventScheduler, and any
    * other value, 0 included, builds a ScanProcessor.
    */
   public int kind;
   /**
    * Read as an InstanceSource when kind is 14 or 3, but as a ValueHolder for every other kind, so
    * what is stored here must match kind or the cast fails.
    */
   public Object first;
   public Object second;
   /**
    * A ScopedSource when kind is 3, and an InstanceSource for the other two layouts.
    */
   public Object third;
   /**
    * A ValueSource only in the default layout, and an InstanceSource when kind is 14 or 3.
    */
   public Object fourth;
   /**
    * A ValueSource when kind is 14, and an InstanceSource for kind 3 and the default layout.
    */
   public Object fifth;
   /**
    * Each call builds a new object from the providers in the five slots. Kinds 14 and 3 have their
    * own layouts; every other kind uses the default one.
    */
   @Override
   public final Object get()
   {
      // Each branch returns straight away, so there is no fall-through between layouts, and
      // unknown kinds land in default instead of failing.
      switch(this.kind)
      {
         case 14:
         {
            // Each slot is read once per call, in order from first to fifth, and the results go to
            // the constructor in that same order.
            final AppStorage appStorage = (AppStorage) ((InstanceSource) this.first).get();
            final LibraryLoader loadLibraryProvider = (LibraryLoader) ((InstanceSource) this.second).get();
            final AppInfo appInfo = (AppInfo) ((InstanceSource) this.third).get();
            final PwaStorage pwaStorage = (PwaStorage) ((InstanceSource) this.fourth).get();
            // fifth comes through a ValueSource here rather than an InstanceSource, so a slot of
            // the other type throws ClassCastException when get() runs.
            final NotificationStore notificationStorage = (NotificationStore) ((ValueSource) this.fifth).get();
            return new StorageRegistry(appStorage, loadLibraryProvider, appInfo, pwaStorage, notificationStorage);
         }
         case 3:
         {
            final Executor executor = (Executor) ((InstanceSource) this.first).get();
            final BackendLookup backendLookup = (BackendLookup) ((InstanceSource) this.second).get();
            // third is fetched through a ScopedSource in this layout only.
            final WorkPlanner workPlanner = (WorkPlanner) ((ScopedSource) this.third).get();
            final EventStorage eventStorage = (EventStorage) ((InstanceSource) this.fourth).get();
            // fourth and fifth both yield EventStorage and are passed as two separate arguments in
            // slot order, so swapping the slots swaps the constructor's parameters.
            final EventStorage eventStorage2 = (EventStorage) ((InstanceSource) this.fifth).get();
            return new EventScheduler(executor, backendLookup, workPlanner, eventStorage, eventStorage2);
         }
         default:
         {
            // first is not called as a provider. Its value field is passed as it stands, so a null
            // there reaches ScanProcessor unchanged.
            final FaceDetector faceDetection = (FaceDetector) ((ValueHolder) this.first).value;
            final LibraryLoader loadLibraryProvider = (LibraryLoader) ((InstanceSource) this.second).get();
            final SchedulerProvider rxSchedulers = (SchedulerProvider) ((InstanceSource) this.third).get();
            // fourth is fetched through a ValueSource in this layout, unlike kinds 14 and 3.
            final PrivilegeChecker privileged = (PrivilegeChecker) ((ValueSource) this.fourth).get();
            final PdfGeneratorService pdfGeneratorService = (PdfGeneratorService) ((InstanceSource) this.fifth).get();
            return new ScanProcessor(faceDetection, loadLibraryProvider, rxSchedulers, privileged, pdfGeneratorService);
         }
      }
   }

}
}
