/*
 * Callback adapter that implements several interfaces at once; each method casts target to the
 * type it needs, and kind matters only in execute and get. onChoice applies a page settings
 * dialog's display settings to the current file, to the dialog's songs, or to the whole library.
 * execute either clears dropped log events and stamps the metrics upload time in one transaction,
 * or schedules queried items on a writer. The other methods forward to a progress sink, a latch, a
 * message receiver, a progress task, a tag matcher or an image buffer.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.quabevel.mobilesheetsfree.R;

import java.io.IOException;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class TaskAdapter implements ProgressCallback, ChoiceCallback, CriticalSection, TaskContinuation, ValueSink, MessageCallback, Source, LibraryFilter, ImageAvailableListener {
   public final int kind;
   public final Object target;

   public TaskAdapter(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onProgress(long bytesRead, long contentLength, boolean done) {
      ValueSink sink = (ValueSink)target;
      // -1 means the content length is unknown, so nothing is published. For example, 512 of 2048
      // bytes publishes 0.25. done is not used.
      if(contentLength != -1L) {
         sink.publish((double)bytesRead / (double)contentLength);
      }
   }

   @Override
   public void onChoice(boolean[] checked, int which) {
      SimplePageEditDialog dialog = ((PageSettingsPrompt)this.target).dialog;
      // checked[0] is passed as the second argument of every applySettings call below.
      boolean overwrite = checked[0];
      ArrayList songs = dialog.songs;
      Song song = dialog.song;
      DisplaySettings settings = dialog.settingsPanel.settings;
      SongLibrary library = dialog.library;
      PdfDocumentState documentState = dialog.documentState;
      // Without a current file state nothing is applied and no toast is shown.
      if(documentState == null) {
         return;
      }
      // which 0 stores a clone of the settings as the current file's format, so the file does not
      // share the panel's settings object.
      if(which == 0) {
         documentState.format = settings.clone();
         library.updateFile(song.id, documentState, true);
         library.updateSong(song);
      } else if(which == 1) {
         // which 1 applies the settings to every file of each song in the dialog's list, loading
         // unloaded songs first. Without a list it applies them only to the current song's files.
         if(songs != null) {
            // beginBatch and endBatch(true) bracket the loop, and updateSongs runs only after the
            // batch ends.
            library.beginBatch();
            int songCount = songs.size();

            for(int i = 0; i < songCount; ++i) {
               Song current = (Song)songs.get(i);
               if(!current.loaded) {
                  library.loadSong(current, true);
               }

               ArrayList files = current.files;
               int fileCount = files.size();

               for(int j = 0; j < fileCount; ++j) {
                  PdfDocumentState file = (PdfDocumentState)files.get(j);
                  // Only files that support settings or already have custom ones are changed.
                  if(file.supportsSettings() || file.hasCustomSettings()) {
                     file.applySettings(settings, overwrite);
                  }
               }
            }

            library.endBatch(true);
            library.updateSongs(songs);
         } else {
            ArrayList files = song.files;
            int fileCount = files.size();

            for(int j = 0; j < fileCount; ++j) {
               PdfDocumentState file = (PdfDocumentState)files.get(j);
               if(file.supportsSettings() || file.hasCustomSettings()) {
                  file.applySettings(settings, overwrite);
               }
            }

            library.updateFile(song.id, documentState, true);
            library.updateSong(song);
         }
      } else if(which == 2) {
         // which 2 applies the settings to every song in the library and then calls applyToAll.
         // Any other which applies nothing but still shows the toast.
         ArrayList allSongs = library.songs;
         int songCount = allSongs.size();

         for(int i = 0; i < songCount; ++i) {
            ArrayList files = ((Song)allSongs.get(i)).files;
            int fileCount = files.size();

            for(int j = 0; j < fileCount; ++j) {
               PdfDocumentState file = (PdfDocumentState)files.get(j);
               if(file.supportsSettings() || file.hasCustomSettings()) {
                  file.applySettings(settings, overwrite);
               }
            }
         }

         library.applyToAll(settings);
      }

      AppUtils.showToastRes(dialog.context, dialog.dialog.getWindow().getDecorView(), R.string.text_settings_applied, 0);
   }

   @Override
   public Object execute() {
      int kind = this.kind;
      Object target = this.target;
      switch(kind) {
      case 8: {
         // Case 8: the delete and the update share one transaction and are committed only if both
         // succeed. endTransaction in finally rolls back when an exception skips
         // setTransactionSuccessful.
         SqlDatabase store = (SqlDatabase)((StoreHolder)target).store;
         SQLiteDatabase database = store.getDatabase();
         database.beginTransaction();

         try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            StringBuilder sql = new StringBuilder();
            // The clock's current time is appended directly into the SQL text.
            sql.append("UPDATE global_log_event_state SET last_metrics_upload_ms=");
            sql.append(store.clock.getTime());
            database.compileStatement(sql.toString()).execute();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }

         return null;
      }
      default: {
         // Any other kind runs the ErrorUtil(9) query and schedules each returned item on the
         // writer with 1 and false.
         StaffImage owner = (StaffImage)target;
         for(BufferPool item : (Iterable<BufferPool>)((SqlDatabase)owner.database).query(new ErrorUtil(9))) {
            ((PageWriter)owner.writer).schedule(item, 1, false);
         }

         return null;
      }
      }
   }

   /**
    * Counts the latch down once per completed event, so waiters are released after the latch's
    * count of events.
    */
   @Override
   public Object onComplete(Event event) {
      ((CountDownLatch)this.target).countDown();
      return null;
   }

   @Override
   public void onMessage(Message message) {
      ((MessageReceiver)this.target).receive(message);
   }

   @Override
   public FileAttribute get() throws IOException {
      int kind = this.kind;
      Object target = this.target;
      // Kind 0 returns target as the attribute; any other kind uses target as the IOException
      // cause and throws.
      switch(kind) {
      case 0:
         return (UserAttribute)target;
      default:
         throw new IOException("Could not find user", (IOException)target);
      }
   }

   @Override
   public void publish(Double[] values) {
      ((ProgressTask)this.target).publishValues(values);
   }

   @Override
   public boolean matches(SongLibrary library, SortableSongList list) {
      // The list is cast to YearTag before matching, so a list of another type throws
      // ClassCastException. library is not used.
      return ((TagFilterCallback)this.target).owner.controller.matchesTag((YearTag)list);
   }

   @Override
   public void onImageAvailable(ImageReaderProxy reader) {
      ZslController controller = (ZslController)this.target;
      // A null image is skipped, and an IllegalStateException is logged instead of propagated, so
      // one failed acquire drops only that frame.
      try {
         ImageFrame image = reader.acquireNextImage();
         if(image != null) {
            controller.imageBuffer.enqueue(image);
         }
      } catch (IllegalStateException e) {
         StringBuilder message = new StringBuilder("Failed to acquire latest image IllegalStateException = ");
         message.append(e.getMessage());
         Logger3.error("ZslControlImpl", message.toString());
      }
   }
}
