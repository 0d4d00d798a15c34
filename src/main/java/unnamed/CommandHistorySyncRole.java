// A app role that no file constructs (device sync progress) moved out of CommandHistory, out of the build.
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
 * Holds the nested CommandHistory variant that passes sync progress callbacks on to the status
 * line of the sync screen's session.
 */
final class CommandHistorySyncRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Only five of the views are kept; root, toggle and footer are not stored.
    */
   public CommandHistory(final NestedScrollView root, final RecyclerView firstList, final MaterialTextView firstTitle, final RecyclerView secondList, final MaterialTextView secondTitle, final LinearProgressIndicator progress, final SwitchMaterial toggle, final MaterialTextView footer)
   {
      // kind 5 selects this role among the variants that share these slots. The methods below read
      // first, second, fourth and fifth back through casts, so the objects stored here decide
      // whether those casts succeed.
      this.kind = 5;
      this.first = firstList;
      this.second = firstTitle;
      this.third = secondList;
      this.fourth = secondTitle;
      // fifth is the holder that every callback below goes through to reach the session's status
      // line.
      this.fifth = progress;
   }

   /**
    * Nothing is done on finish; the end of a sync is handled in onSyncEnded.
    */
   @Override
   public final void onFinished()
   {
   }

   /**
    * Messages go straight to the status line, the same path that onStatus uses.
    */
   @Override
   public final void onMessage(final String message)
   {
      ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.setStatus(message);
   }

   /**
    * index is 1-based: index 3 reads the song at position 2. The status is the format in fourth
    * filled with index and total, then " - " and the title. For example, "%d/%d" with index 3 of
    * 10 gives "3/10 - title".
    */
   @Override
   public final void onSongProgress(final int index)
   {
      // The 1-based index is shifted to a list position, so an index of 0 has no song.
      final String title = ((Song) ((LibraryHolder) this.first).manager.songs.get(index - 1)).title;
      // The total comes from the progress object in second, not from the size of the song list, so
      // the count shown is whatever that object reports.
      final String progress = String.format((String) this.fourth, Integer.valueOf(index), Integer.valueOf(((SyncProgress) this.second).total));
      final SyncListenerHolder holder = (SyncListenerHolder) this.fifth;
      final String status = Strings.concat(progress, " - ", title);
      ((SyncSession) holder.session).ui.setStatus(status);
   }

   /**
    * Nothing is done on start; the status line changes only through the message, status and
    * progress callbacks.
    */
   @Override
   public final void onStarted()
   {
   }

   @Override
   public final void onStatus(final String status)
   {
      ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.setStatus(status);
   }

   /**
    * runOnUiThread runs the cancel task on the activity's UI thread. It runs at once when this
    * callback is already on that thread and is queued otherwise.
    */
   @Override
   public final void onSyncEnded()
   {
      final SyncActivity activity = (SyncActivity) ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.activity;
      activity.runOnUiThread(new SyncCancelTask(activity, 0));
   }

}
}
