// A app role that no file constructs (text import progress and song creation) moved out of CommandHistory, out of the build.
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
 * Reports text-import progress to a dialog and turns each imported song into a library song. Its
 * nested CommandHistory keeps the progress dialog in first, the step and progress formats in
 * second and third, and the SongActivityController in fifth.
 */
final class CommandHistoryImportRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;
   /**
    * Detaches the running import from the controller read from fourth by clearing that
    * controller's import listener and task. It then drops both fourth and the dialog in first.
    */
   public final void clearState()
   {
      final SongActivityController songActivityController = (SongActivityController) this.fourth;
      songActivityController.importListener = null;
      songActivityController.importTask = null;
      this.fourth = null;
      this.first = null;
   }

   @Override
   public final Song createSong(final Song song, final LineSource source, final TextImportInfo importInfo, final IActionMenuPresenter1 groups, final IActionMenuPresenter1 extraGroups)
   {
      // The controller in fifth supplies the library and activity that every later step uses.
      final SongActivityController controller = (SongActivityController) this.fifth;
      // Groups are merged in a fixed order: the stored groups from fourth, then groups, then
      // extraGroups. A null argument is skipped.
      final IActionMenuPresenter1 allGroups = new IActionMenuPresenter1();
      allGroups.merge((IActionMenuPresenter1) this.fourth);
      if(groups != null)
      {
         allGroups.merge(groups);
      }

      if(extraGroups != null)
      {
         allGroups.merge(extraGroups);
      }

      final boolean chordPro = song.isChordPro();
      final ArrayList files = song.files;
      // The ChordPro path requires metadata parsing to be on and the first file not yet converted.
      // files must hold at least one entry, since index 0 is read. A ChordPro song that fails this
      // test falls through to the text-file tests below.
      if(chordPro && StringUtils.parseMetadata && !((SongFile) files.get(0)).isConverted())
      {
         final SongFile file = (SongFile) files.get(0);
         ChordProSource chordProSource;
         if(source instanceof ChordProSource)
         {
            chordProSource = (ChordProSource) source;
         }
         else
         {
            chordProSource = null;
         }

         // Metadata is applied from the raw text first. For a ChordProSource, the document's own
         // values below then overwrite what this call set.
         ChordProSource.applyMetadata(source.text, controller.songActivity.library, song, allGroups, file);
         if(chordProSource != null)
         {
            final ChordProDocument document = chordProSource.document;
            if(document.titles.size() > 0)
            {
               // The first non-empty title becomes the song title
               final ArrayList titles = document.titles;
               final int size = titles.size();
               for(int i = 0; i < size; i++)
               {
                  final TextSpan span = (TextSpan) titles.get(i);
                  // Empty titles are skipped: with titles "" and "Blues" the song is titled
                  // "Blues". If every title is empty, the song keeps its old title.
                  if(span.length() > 0)
                  {
                     song.title = span.text();
                     break;
                  }
               }
            }

            final DisplaySettings fileSettings = file.settings;
            final String fontFamily = document.fontFamily;
            if(fontFamily != null)
            {
               fileSettings.fontFamily = fontFamily;
            }

            final int fontSize = document.fontSize;
            // A negative size means the document gave none. Zero and above set the size and reset
            // the style to the default.
            if(fontSize >= 0)
            {
               fileSettings.fontSize = fontSize;
               fileSettings.fontStyle = StringUtils.defaultFontStyle;
            }

            final IntList keys = document.keys;
            if(keys.size > 0)
            {
               final IntList songKeys = song.keys;
               // Setting size to 0 empties the key list in place, so the document's keys replace
               // the song's keys instead of being appended.
               songKeys.size = 0;
               songKeys.addAll(keys);
            }

            final int tempo = document.tempo;
            // Any tempo of 0 or more overwrites the song's tempo, including 0; a negative value
            // leaves it unchanged.
            if(tempo >= 0)
            {
               song.tempo = tempo;
            }
         }
      }
      else if(song.isTextFile() && StringUtils.parseMetadata)
      {
         final SongFile file = (SongFile) files.get(0);
         // A non-empty import title is set before TextImporter.apply runs.
         final String title = importInfo.title;
         if(title != null && title.length() > 0)
         {
            song.title = importInfo.title;
         }

         TextImporter.apply(importInfo, controller.songActivity.library, song, allGroups, file);
      }
      else if(song.isTextFile())
      {
         final TextLayout layout = ((SongFile) files.get(0)).textLayout;
         // Without metadata parsing, only the text encoding is carried over, and only when both
         // the layout and the import info exist.
         if(layout != null && importInfo != null)
         {
            layout.encoding = importInfo.encoding;
         }
      }

      final SongLibrary library = controller.songActivity.library;
      // addSong receives every merged group list along with the song's files, audio files and
      // links. A null result skips all the follow-up steps and is returned as is.
      final Song created = library.addSong(allGroups.artists, allGroups.albums, allGroups.genres, allGroups.composers, allGroups.keys, allGroups.labels, files, song.audioFiles, song.links, allGroups.sources, allGroups.customGroups, allGroups.collections, allGroups.signatures, song);
      if(created != null)
      {
         final int tempo = created.tempo;
         if(tempo > 0)
         {
            final MetronomeInfo metronome = created.metronome;
            // Only a metronome still at 0 bpm takes the tempo. Tempo 120 with bpm 0 gives bpm 120
            // and a saved update, while bpm 90 is left alone. A tempo of 0 changes nothing.
            if(metronome != null && metronome.bpm == 0)
            {
               metronome.bpm = tempo;
               controller.songActivity.library.updateSong(created);
            }
         }

         controller.songActivity.library.notifyChange(new SongEvent(-1, created));
         final ArrayList setlists = allGroups.setlists;
         final int size = setlists.size();
         // Each setlist among the merged groups gets the new song, after the change notice has
         // gone out.
         for(int i = 0; i < size; i++)
         {
            controller.songActivity.library.addToSetlist((Setlist) setlists.get(i), created, true);
         }

         if(AppConfig.notifyOnSongAdded)
         {
            SongNotifier.notifyAdded(controller.getActivity(), controller.songActivity, created);
         }

         // The new song is remembered only when the controller's trackLastSong flag is set.
         if(controller.trackLastSong)
         {
            controller.lastAddedSong = created;
         }
      }

      return created;
   }

   @Override
   public final IActionMenuPresenter1 getGroups()
   {
      return (IActionMenuPresenter1) this.fourth;
   }

   @Override
   public final void setMessage(final String message)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      // Dialog changes go through runOnUiThread because Android views may only be changed on the
      // UI thread. This lets these methods be called from any thread.
      activity.runOnUiThread(new DialogMessageTask(7, dialog, message));
   }

   @Override
   public final void updateProgress(final int value, final String text)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      final String format = (String) this.third;
      // Progress uses the format in third with mode 0, while updateStep uses the format in second
      // with mode 1. Otherwise both post the same kind of task.
      activity.runOnUiThread(new ProgressUpdateTask(dialog, format, value, text, 0));
   }

   @Override
   public final void updateStep(final int value, final String text)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      final String format = (String) this.second;
      activity.runOnUiThread(new ProgressUpdateTask(dialog, format, value, text, 1));
   }

}
}
