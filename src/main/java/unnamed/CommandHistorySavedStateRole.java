// A library role (saved-state handle) moved out of CommandHistory, out of the build.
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
 * Keeps keyed state in four maps. first holds the values, third and fourth hold per-key holders
 * that set updates, and second starts empty.
 */
final class CommandHistorySavedStateRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Copies the initial state, so later set calls do not write into the caller's map.
    */
   public CommandHistory(final Map initialInstanceState)
   {
      this.kind = 16;
      // LinkedHashMap keeps keys in the given map's iteration order; a null map makes the copy
      // constructor throw NullPointerException.
      this.first = new LinkedHashMap(initialInstanceState);
      this.second = new LinkedHashMap();
      this.third = new LinkedHashMap();
      this.fourth = new LinkedHashMap();
      // fifth is created last, after all four maps exist.
      this.fifth = new StateProvider(this, 4);
   }

   /**
    * Stores the value, then pushes it to the flow and state holders registered under the key, if
    * any.
    */
   public final void set(final Object value, final String key)
   {
      ((LinkedHashMap) this.first).put(key, value);
      // The value is stored before either holder is told, so a holder that reads first back sees
      // the new value.
      final ValueSink flow = (ValueSink) ((LinkedHashMap) this.third).get(key);
      // A key with no flow holder is not an error. For example, set(5, "count") with only a state
      // holder stores 5 in first and passes 5 to that holder alone.
      if(flow != null)
      {
         ((StateValue) flow).setValue(value);
      }

      // When a key has both holders, both get the same value, the flow holder first.
      final ValueSink state = (ValueSink) ((LinkedHashMap) this.fourth).get(key);
      if(state != null)
      {
         ((StateValue) state).setValue(value);
      }
   }

}
}
