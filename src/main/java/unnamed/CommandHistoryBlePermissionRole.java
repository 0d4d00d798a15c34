// A library role (RxAndroidBle permission check) moved out of CommandHistory, out of the build.
package unnamed;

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
 * Holds the Bluetooth permission step that runs before a BLE start. Its nested CommandHistory
 * keeps the pending permission result in fifth, so repeated calls share one request.
 */
final class CommandHistoryBlePermissionRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Stays null until the first call that finds a permission missing. From then on it holds the
    * PermissionResult that every later call waits on, so the system permission request is sent
    * only once per object.
    */
   public Object fifth;
   /**
    * Returns a task chain: first the permission step, then the BLE start. When the client reports
    * both scan and connect runtime permissions granted, the permission step is the
    * already-completed task and the start follows at once. Otherwise the step waits on the shared
    * pending result, which a PermissionCheck examines.
    */
   public final ChainedTask ensureBlePermissions(final BleManager bleManager, final Activity activity, final BleConnectCallback callback)
   {
      final RxBleClient rxBleClient = bleManager.client;
      final CompletableTask permissionTask;
      if(rxBleClient.isScanRuntimePermissionGranted() && rxBleClient.isConnectRuntimePermissionGranted())
      {
         permissionTask = CompletedTask.INSTANCE;
      }
      else
      {
         final String[] recommendedScanRuntimePermissions = rxBleClient.getRecommendedScanRuntimePermissions();
         final String[] copy = rxBleClient.getRecommendedConnectRuntimePermissions();
         // Scan permissions come first and connect permissions after them. With two scan entries
         // and one connect entry, destination has length 3: the scan names sit at 0 and 1 and the
         // connect name at 2.
         final String[] destination = Arrays.copyOf(recommendedScanRuntimePermissions, recommendedScanRuntimePermissions.length + copy.length);
         System.arraycopy(copy, 0, destination, recommendedScanRuntimePermissions.length, copy.length);
         if((PermissionResult) this.fifth == null)
         {
            this.fifth = new PermissionResult();
            // The activity's permission-result callback receives request code 6 for this request.
            // The request is only sent when none is already pending in fifth.
            activity.requestPermissions(destination, 6);
         }

         final PermissionResult pending = (PermissionResult) this.fifth;
         final PermissionCheck check = new PermissionCheck(this, 2);
         permissionTask = new DeferredCompletable(1, pending, check);
      }

      // andThen runs the deferred BleStartTask only after the permission step completes, so the
      // start never runs ahead of the grant check.
      return permissionTask.andThen(DeferredSource.defer(new BleStartTask(this, bleManager, activity, callback, 0)));
   }

}
}
