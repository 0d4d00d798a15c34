// A app role that no file constructs (share/export completion) moved out of CommandHistory, out of the build.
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
 * Finishes share and export requests. Its nested CommandHistory holds weak activity references,
 * the share handler, and the text or options that the steps produce.
 */
final class CommandHistoryShareRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * Kind 6 is the share form. The activity is held through a WeakReference so a pending share
    * does not keep a closed screen in memory. The handler supplies the request that onComplete
    * reads.
    */
   public CommandHistory(final Activity activity, final ShareHandler handler)
   {
      this.kind = 6;
      this.third = new WeakReference<>(activity);
      this.fourth = handler;
   }

   /**
    * data is a file path when it ends in ".pdf" and the text to write otherwise. absolutePath is
    * the destination named in messages and in the export callback.
    */
   public final void exportFile(final OutputStream out, final String absolutePath, final String data)
   {
      final Reference b = (WeakReference) this.first;
      Activity it;
      if(b != null)
      {
         it = (Activity) b.get();
      }
      else
      {
         it = null;
      }

      // With the activity gone nothing can be shown. The stream is closed, any close failure is
      // ignored, and the method returns without calling clearState.
      if(it == null)
      {
         try
         {
            out.close();
         }
         catch(IOException ex) { }

         return;
      }

      try
      {
         if(data.endsWith(".pdf"))
         {
            final ProviderType exportProvider = ((ProviderType) this.third);
            // Through SAF, the PDF is written into the given stream. A storage handle on the
            // export root is built only when export options are present in fifth.
            if(exportProvider == ProviderType.SAF)
            {
               StorageHandle storageHandle = null;
               if(((ExportOptions) this.fifth) != null)
               {
                  storageHandle = new StorageHandle(StoragePaths.exportRoot, true);
               }

               // try-with-resources closes the DataOutputStream, and with it out, even when
               // exportPdf throws.
               try(final DataOutputStream s = new DataOutputStream(out))
               {
                  ResourceIdResolver.exportPdf(it, new File(data), null, s, storageHandle);
               }
            }
            else
            {
               try
               {
                  // Other providers move the produced PDF file from the data path to absolutePath
                  // instead of writing to the stream.
                  FileHelper.moveFile(data, absolutePath);
               }
               catch(final Exception ignored)
               {
                  // moveFile may raise an IOException without declaring it; it goes on to the failure message below
                  throw ignored;
               }
            }
         }
         else
         {
            final OutputStreamWriter out2 = new OutputStreamWriter(out);
            out2.write(data);
            // The writer is closed before out so its buffered characters reach the stream first.
            out2.close();
            out.close();
         }
      }
      catch(Exception ex2)
      {
         // Any failure in the steps above shows the failed-file message with the destination path
         // and resets state. The success handling below is then skipped.
         StringUtils2.showMessage(it, it.getString(R.string.failed_create_file, absolutePath), null);
         clearState();
         return;
      }

      // For a non-external provider, the listener in second, if there is one, is told about the
      // new file. For an external provider, only a success message with the path is shown.
      if(!CloudFileManager.isExternal((ProviderType) this.third))
      {
         final File file = new File(absolutePath);
         final ExportListener importExportActivity = (ExportListener) this.second;
         if(importExportActivity != null)
         {
            importExportActivity.onFileExported(file);
         }
      }
      else
      {
         StringUtils2.showMessage(it, String.format(it.getString(R.string.export_file_success), absolutePath), null);
      }

      // clearState runs after both success and failure, but not on the early return for a missing
      // activity.
      clearState();
   }

   @Override
   public final void onComplete(final Intent intent)
   {
      // Here third is read as the weak activity reference that the constructor stored.
      final Reference activityRef = (WeakReference) this.third;
      final ShareRequest request = ((ShareHandler) this.fourth).request;
      final ArrayList c = (ArrayList) request.songs;
      final LibraryHolder holder = (LibraryHolder) request.libraryHolder;
      // beginBatch and endBatch bracket the saves. endBatch(true) follows whichever branch ran,
      // including when neither list has entries.
      holder.manager.beginBatch();
      final ArrayList songLists = (ArrayList) request.songLists;
      // Song lists take priority over single songs, and read-only songs are skipped in both
      // branches. The lists are copied into the exporter's first slot; single songs go into its
      // second.
      if(songLists != null && songLists.size() > 0)
      {
         final int size = songLists.size();
         for(int i = 0; i < size; i++)
         {
            final ArrayList songs = ((SortableSongList) songLists.get(i)).songs;
            final int songCount = songs.size();
            for(int j = 0; j < songCount; j++)
            {
               final Song song = (Song) songs.get(j);
               if(!song.readOnly)
               {
                  holder.manager.saveSong(song, true);
               }
            }
         }

         final CommandHistory exporter = (CommandHistory) request.exporter;
         final ArrayList list = new ArrayList();
         exporter.first = list;
         list.addAll(songLists);
      }
      else if(c != null && c.size() > 0)
      {
         final int size = c.size();
         for(int i = 0; i < size; i++)
         {
            final Song song = (Song) c.get(i);
            if(!song.readOnly)
            {
               holder.manager.saveSong(song, true);
            }
         }

         final CommandHistory exporter = (CommandHistory) request.exporter;
         final ArrayList list = new ArrayList();
         exporter.second = list;
         list.addAll(c);
      }

      holder.manager.endBatch(true);
      final Activity activity = (Activity) activityRef.get();
      if(activity != null)
      {
         final ArrayList selectedLists = (ArrayList) this.first;
         // Text is only built when this object holds lists in first or songs in second. Lists win
         // when both are present, and the result is kept in fifth.
         if(selectedLists != null || (ArrayList) this.second != null)
         {
            String text;
            if(selectedLists != null)
            {
               text = buildSongListsText(activity, selectedLists);
               this.fifth = text;
            }
            else
            {
               text = buildSongsText(activity, (ArrayList) this.second);
               this.fifth = text;
            }

            // Very long text is shared as a file instead of an extra
            if(text.length() >= 500000)
            {
               // At 500000 characters or more the text goes to a file, so 499999 characters would
               // still travel as EXTRA_TEXT.
               final String path = FileHelper.getTempPath(activity, true) + "/generated_song_list.txt";
               try
               {
                  final FileOutputStream stream = new FileOutputStream(path);
                  final OutputStreamWriter writer = new OutputStreamWriter(stream);
                  writer.write((String) this.fifth);
                  writer.close();
                  stream.close();
                  final File file = new File(path);
                  // The content URI comes from the FileProvider registered under the package name
                  // plus ".fileprovider". The grant lets the receiving app read the file, and
                  // request code 1234 is reported back to the activity.
                  final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                  intent.putExtra("android.intent.extra.STREAM", uri);
                  FileHelper.grantUriPermissions(activity, intent, uri);
                  activity.startActivityForResult(intent, 1234);
                  return;
               }
               catch(Exception e)
               {
                  // A write failure shows the exception text and returns without falling back to
                  // sending the text inline.
                  if(activityRef.get() != null)
                  {
                     StringUtils2.showMessage((Context) activityRef.get(), e.toString(), null);
                  }

                  return;
               }
            }

            intent.putExtra("android.intent.extra.TEXT", (String) this.fifth);
            try
            {
               // Shorter text is sent as EXTRA_TEXT. A failed start, such as no app handling the
               // intent, shows the exception text if the activity is still alive.
               activity.startActivity(intent);
            }
            catch(Exception e)
            {
               if(activityRef.get() != null)
               {
                  StringUtils2.showMessage((Context) activityRef.get(), e.toString(), null);
               }
            }
         }
      }
   }

}
}
