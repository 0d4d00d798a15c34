// A library role (Joda-Time converter manager) moved out of CommandHistory, out of the build.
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
 * Builds a debug string for a CommandHistory of kind 2. In that kind, each of the five slots holds
 * a CallbackHolder whose values field is a TypeConverter array. The string gives the length of
 * each array, labelled in slot order as instant, partial, duration, period and interval. Every
 * other kind falls back to the superclass text, so only kind 2 depends on that slot layout.
 */
final class CommandHistoryConverterRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * For kind 2, reports how many converters each of the five slots holds.
    */
   @Override
   public final String toString()
   {
      // The kind chosen at construction decides the output. Only kind 2 is known to have
      // CallbackHolder slots, so the casts are reached only there.
      switch(this.kind)
      {
         case 2:
            // Each slot is cast twice, first to CallbackHolder and then its values to
            // TypeConverter[]. A null slot throws NullPointerException, and a slot of another type
            // throws ClassCastException. The fifth count and the closing text go to
            // StringBuilders.finish instead of being appended here. For example, arrays of lengths
            // 3, 2, 0, 1 and 1 read as 3 instant, 2 partial, 0 duration, 1 period and 1 interval.
            return StringBuilders.finish(new StringBuilder("ConverterManager[").append(((TypeConverter[]) ((CallbackHolder) this.first).values).length)
                  .append(" instant,").append(((TypeConverter[]) ((CallbackHolder) this.second).values).length).append(" partial,")
                  .append(((TypeConverter[]) ((CallbackHolder) this.third).values).length).append(" duration,").append(((TypeConverter[]) ((CallbackHolder) this.fourth).values).length)
                  .append(" period,"), ((TypeConverter[]) ((CallbackHolder) this.fifth).values).length, " interval]");
         default:
            // Kinds other than 2 hold unrelated data in the slots, so they are never read as
            // converter holders.
            return super.toString();
      }
   }

}
}
