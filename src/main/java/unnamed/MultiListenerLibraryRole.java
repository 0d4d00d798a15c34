// Library roles moved out of MultiListener (transport event-store batch read, Firebase platform-info probes, camera scan result and image-proxy forwarding); no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import com.zalmerex.camera.ScanFragmentX;
import com.zalmerex.scanflow.ScanConfiguration;
import com.google.firebase.FirebaseCommonRegistrar;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.http.IHttpRequest;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.MidiActionsActivity;
import com.quabevel.mobilesheetspro.ui.activities.PedalActionActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.editor.camera.ScanSettingsFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Holds a kind tag and two untyped references whose real types depend on which method is called.
 * Each method casts owner and arg to the types it needs, so reaching a method with another kind's
 * objects throws ClassCastException.
 */
final class MultiListenerLibraryRole {
   public final int kind;
   public final Object owner;
   public final Object arg;

   MultiListenerLibraryRole(int kind, Object owner, Object arg) {
      this.kind = kind;
      this.owner = owner;
      this.arg = arg;
   }

   /**
    * Reads a batch of stored events for an upload request and attaches each event's metadata rows.
    * owner must be the store, arg the request, and builder an open SQLiteDatabase.
    */
   public Object apply(Object builder) {
      SqlDatabase store = (SqlDatabase)this.owner;
      UploadRequest rec = (UploadRequest)this.arg;
      SQLiteDatabase db = (SQLiteDatabase)builder;
      QueryLimits limits = store.limits;
      // Events of the request's own priority are loaded first, then other priorities fill the
      // remaining space up to limits.limit; for example, limit 100 with 70 found leaves 30 for the
      // next priority.
      ArrayList<EventRecord> list = store.queryEvents(db, rec, limits.limit);
      // Priorities are walked in declaration order, so the space left over goes to the
      // earlier-declared priorities first.
      for (Priority p : Priority.values()) {
         if (p != rec.priority) {
            int amt = limits.limit - list.size();
            // Stops once the limit is reached so no further queries run.
            if (amt <= 0) {
               break;
            }
            // amt caps each query, so the combined list never grows past limits.limit.
            list.addAll(store.queryEvents(db, rec.withPriority(p), amt));
         }
      }

      // Metadata is grouped by event id, so each event's pairs can be looked up once in the loop
      // below.
      HashMap<Long, Set<MetadataEntry>> metadata = new HashMap<>();
      // Builds an IN list of ids, e.g. "event_id IN (3,7,9)"; with an empty list this becomes
      // "event_id IN ()".
      StringBuilder qb = new StringBuilder("event_id IN (");
      for (int i = 0; i < list.size(); i++) {
         qb.append(((EventRecord)list.get(i)).eventId);
         if (i < list.size() - 1) {
            qb.append(',');
         }
      }

      StringBuilder query = qb.append(')');
      // One query fetches metadata for all collected events at once instead of one query per
      // event.
      Cursor table = db.query("event_metadata", new String[]{"event_id", "name", "value"}, query.toString(), (String[])null, (String)null, (String)null, (String)null);

      try {
         while(table.moveToNext()) {
            long r = table.getLong(0);
            Set<MetadataEntry> li = metadata.get(r);
            if (li == null) {
               li = new HashSet<>();
               metadata.put(r, li);
            }

            li.add(new MetadataEntry(table.getString(1), table.getString(2)));
         }
      } finally {
         // The cursor is closed in finally so a failure while reading rows does not leak it.
         table.close();
      }

      ListIterator<EventRecord> iterator = list.listIterator();

      while(iterator.hasNext()) {
         EventRecord record = iterator.next();
         long eventId = record.eventId;
         // Events without metadata keep their original record unchanged.
         if (!metadata.containsKey(eventId)) {
            continue;
         }
         // A fresh data builder from the record's state receives every metadata pair. The rebuilt
         // record keeps the same id and request.
         SharedStateData data = record.state.newData();
         for (MetadataEntry e : metadata.get(eventId)) {
            data.put(e.key, e.value);
         }

         EventRecord newRecord = new EventRecord(eventId, record.request, data.build());
         // Replaces the element in place through the iterator, which keeps the order and avoids a
         // concurrent modification error.
         iterator.set(newRecord);
      }

      // The list comes back in load order: the request's own priority first, then the others.
      return list;
   }

   /**
    * owner must be the ScanFragmentX and arg its TaskContext, and the result is cast to List
    * unchecked before all three are handed to ScanFragmentX.y.
    */
   public void onSuccess(Object result) {
      ScanFragmentX.y((ScanFragmentX)this.owner, (TaskContext)this.arg, (List)result);
   }

   /**
    * Answers a platform-info request. The extractor's type picks which fact about the app or
    * device to report, and the answer is paired with the key held in owner.
    */
   public Object provide(AuthProvider authProvider) {
      ValueExtractor extractor = (ValueExtractor)this.arg;
      Context context = (Context)authProvider.get(Context.class);
      String value;
      // Types 20 and 21 read the app's target and minimum SDK, 22 classifies the device, and any
      // other type reports the installer package.
      switch (extractor.type) {
         case 20: {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Returns an empty string when no application info is available.
            value = applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
            break;
         }
         case 21: {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            value = applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
            break;
         }
         case 22: {
            // Try to determine device type based on package manager feature checks
            if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
               value = "tv";
            } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
               value = "watch";
            } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
               value = "auto";
            } else if (Build.VERSION.SDK_INT >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
               value = "embedded";
            } else {
               value = "";
            }
            break;
         }
         default: {
            // A null installer name, when the installer is unknown, leaves the value empty;
            // otherwise the name is passed through FirebaseCommonRegistrar.a.
            String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            value = "";
            if (installerPackage != null) {
               value = FirebaseCommonRegistrar.a(installerPackage);
            }
            break;
         }
      }
      // The result pairs the key held in owner with the value found, which may be empty.
      return new ProbeResult((String)this.owner, value);
   }

   public void forward(ImageReaderProxy ip) {
      // Passes owner on to the target held in arg. Kind 16 treats owner as a CreateGroupListener
      // and every other kind treats it as a ForwardItem.
      switch (this.kind) {
         case 16: {
            CreateGroupListener cgl = (CreateGroupListener)this.owner;
            ForwardTarget next = (ForwardTarget)this.arg;
            next.forward(cgl);
            break;
         }
         default: {
            ForwardItem fi = (ForwardItem)this.owner;
            ForwardTarget next = (ForwardTarget)this.arg;
            next.forward(fi);
            break;
         }
      }

   }

}
