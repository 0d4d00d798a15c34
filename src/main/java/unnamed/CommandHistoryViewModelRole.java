// A library role (lazy androidx ViewModel lookup) moved out of CommandHistory, out of the build.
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
 * Holds the nested CommandHistory variant of kind 20, which resolves a view model lazily from a
 * class reference and three suppliers.
 */
final class CommandHistoryViewModelRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   public CommandHistory(final ModelClassRef kClass, final ReadableCodeScanActivity$special$$inlined$viewModels$default$2 function0, final ReadableCodeScanActivity$special$$inlined$viewModels$default$1 function1, final ReadableCodeScanActivity$special$$inlined$viewModels$default$3 function2)
   {
      // second supplies the store, third the factory and fourth the creation extras. fifth stays
      // null until getValue caches the created instance.
      this.kind = 20;
      this.first = kClass;
      this.second = function0;
      this.third = function1;
      this.fourth = function2;
   }

   /**
    * Creates the view model on the first call and caches it in fifth. Local and anonymous classes
    * have no qualified name and are rejected.
    */
   @Override
   public final Object getValue()
   {
      // A non-null fifth means the instance already exists, so later calls return it without
      // invoking any supplier again.
      final ViewModelInstance viewModel = (ViewModelInstance) this.fifth;
      if(viewModel == null)
      {
         // The three suppliers are invoked only while fifth is still null, and always in this
         // order: store, then factory, then extras.
         final ModelStore viewModelStore = (ModelStore) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$2) this.second).invoke();
         final ModelFactory viewModelProvider$Factory = (ModelFactory) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$1) this.third).invoke();
         final ModelExtras extras = (ModelExtras) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$3) this.fourth).invoke();
         final StampPage viewModelProvider = new StampPage(viewModelStore, viewModelProvider$Factory, extras);
         final ModelClassRef kClass = (ModelClassRef) this.first;
         // getQualifiedName gives null for local and anonymous classes, which leads to the failure
         // branch below.
         final String jvmName = ClassNames.getQualifiedName(kClass);
         if(jvmName != null)
         {
            // Uses the default androidx key prefix plus the class's qualified name. Any other
            // default lookup of the same class in the same store therefore gets the same instance.
            final String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(jvmName);
            final Object created = viewModelProvider.get(kClass, key);
            // Storing the result here is what lets later calls skip the suppliers and the
            // provider.
            this.fifth = created;
            return created;
         }

         // fifth is left null on this path, so a later call goes through the whole lookup again.
         Log2.failArgument("Local and anonymous classes can not be ViewModels");
         return null;
      }

      return viewModel;
   }

}
}
