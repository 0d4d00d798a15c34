// App roles moved out of MultiListener (connection state, text/file name entry, event fan-out, MIDI editor commands, item handle and scan settings options, item click host refresh) that no code in the tree creates; they need classes the tree lacks. Out of the build.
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
 * The types of owner and arg depend on kind; methods with a switch pick their role by kind, and
 * the others assume a single role.
 */
final class MultiListenerUnusedAppRoles implements ActionListener, CommandListener {
   public final int kind;
   public final Object owner;
   public final Object arg;

   /**
    * The client's connected flag is set before the observer gets the state, so the observer
    * already sees the updated flag; both branches forward the same object.
    */
   @Override public void onStateChanged(ConnectionState cs) {
      NextcloudClient a = (NextcloudClient)this.owner;
      StateObserver b = (StateObserver)this.arg;
      if (cs.isConnected()) {
         a.connected = true;
         b.onStateChanged(cs);
      } else {
         a.connected = false;
         b.onStateChanged(cs);
      }

   }

   /**
    * Kind 4 saves the file under the canonical form of the entered name and does nothing for an
    * empty name; every other kind loads the URI into the song editor with the name, even when it
    * is empty.
    */
   @Override public void onTextConfirmed(String name) {
      switch(kind) {
         case 4: {
            SongFileActivity activity = (SongFileActivity) owner;
            PdfDocumentState file = (PdfDocumentState) arg;
            if (name.length() > 0) {
               name = FileUtils2.canonicalPathOf(name);
               activity.host.saveSong(file, name);
            }
            break;
         }
         default: {
            SongEditorActivity a = (SongEditorActivity)this.owner;
            Uri uri = (Uri)this.arg;
            a.loadFromUri(uri, name);
            break;
         }
      }

   }

   /**
    * Every event goes to two observers, owner first and then arg.
    */
   @Override public void onEvent(EventData e) {
      EventObserver o = (EventObserver)this.owner;
      EventObserver a = (EventObserver)this.arg;
      o.onEvent(e);
      a.onEvent(e);
   }

   /**
    * The list must hold at least one command, since both branches read cmds.get(0). Two or more
    * become one new MidiCommand holding the whole list, with its channel taken from the first
    * command; a single command is added as it is.
    */
   @Override public void onCommandsAdded(ArrayList cmds) {
      MidiEditor e = (MidiEditor)this.owner;
      SongEditorActivity a = (SongEditorActivity)this.arg;

      if (cmds.size() > 1) {
         MidiCommand comp = new MidiCommand(
           "", -1, ((MidiCommand)cmds.get(0)).channel, MidiSettings.receiveCount, cmds, false, true, "", "");
         e.items.add(comp);
         String msg = a.getString(R.string.added_midi_command, e.describer.describe(comp));
         StringUtils.showSnackbarMessage((Context)a, e.anchorView.getRootView(), msg, 1);
      } else {
         e.items.add((MidiCommand)cmds.get(0));
         StringUtils.showSnackbarMessage((Context)a, e.anchorView.getRootView(), a.getString(R.string.added_midi_command, new Object[]{e.describer.describe((MidiCommand)cmds.get(0))}), 1);
      }

      // After the add the new entry is the last item, so if there were 4 items before, there are
      // now 5 and index 4 is selected; the editor state is then marked dirty.
      e.refreshList(true);
      int newIndex = e.items.size() - 1;
      e.selectItem(newIndex);
      e.state.dirty = true;
   }

   /**
    * Only kind 7 reacts: it stores selectedItemPosition in the event settings and moves the
    * spinner to position with animation.
    */
   @Override public void onSpinnerSelected(int position, int selectedItemPosition) {
      switch(kind) {
         case 7: {
            MidiEditorHost h = (MidiEditorHost)this.owner;
            AbsSpinner spinner = (Spinner)this.arg;
            MidiEventSettings settings = h.settings;
            settings.value = selectedItemPosition;
            spinner.setSelection(position, true);
            break;
         }
      }

   }

    // from onOptionSelected:
         case 11: {
            // Kind 11 passes the stored Integer to the handle's callback, and does nothing when no
            // callback is set.
            ItemHandle ih = (ItemHandle) owner;
            Integer item = (Integer) arg;
            ItemCallback cb = ih.callback;
            if (cb != null) cb.onValue(ih, item);
            break;
         }
         case 14: {
            ScanSettingsFragment c = (ScanSettingsFragment) owner;
            Context ctx = (Context) arg;
            // Position 0 opens a single-choice filter dialog with the current filter preselected,
            // or nothing selected (-1) when no filter is set; positions 1 and 2 open a slider for
            // brightness or contrast, and other positions do nothing.
            if (position == 0) {
               ScanConfiguration.Filter filter = c.scanSettings.filter;
               ScanSettingsFragment.FilterOption current = filter == null ? null : ScanSettingsFragment.FilterOption.fromType(filter);
               new AlertDialog.Builder(c.getActivity()).setTitle(R.string.ms_filter_instructions)
                  .setSingleChoiceItems(ScanSettingsFragment.FilterOption.getLabels(c.requireContext()),
                     current == null ? -1 : current.ordinal(), new SaveOrderListener(c, 19))
                  .setOnDismissListener(new ActionCallback(c, 23))
                  .show();
            } else {
               if (position == 1) {
                  // The working value is taken from the scan settings before the slider opens, so
                  // the popup starts at the saved brightness.
                  c.brightnessValue = c.scanSettings.brightness;
                  SliderPopup p = new SliderPopup(ctx,
                     new SliderChangeHandler(c, 1), c.brightnessValue);
                  p.window.setOnDismissListener(new SliderDismissHandler(c, 0));
                  p.showAnchoredTo(c.anchorView);
               } else if (position == 2) {
                  c.contrastValue = c.scanSettings.contrast;
                  SliderPopup p = new SliderPopup(ctx,
                     new SliderChangeHandler(c, 2), c.contrastValue);
                  p.window.setOnDismissListener(new SliderDismissHandler(c, 1));
                  p.showAnchoredTo(c.anchorView);
               }
            }
            break;
         }

    // from onRefresh:

   @Override public void onFileNameEntered(String fileName_or_data) {
      // Kind 5 writes the text held in arg to a cache file and opens that file in the song editor;
      // any other kind exports the owner's items to a .mss file.
      switch (kind) {
         case 5: {
            ActivityComponent a = (SongFileActivity)this.owner;
            String data = (String)this.arg;
            try {
               // A name with no extension gets .txt, so "notes" becomes "notes.txt", while
               // "notes.md" is kept.
               if (FileUtils2.getFileExtension(fileName_or_data).length() == 0) {
                  fileName_or_data += ".txt";
               }
               String cacheDir = FileUtils2.getCacheDirectoryPath(a, false);
               String newFilePath = cacheDir + "/" + fileName_or_data;
               // An exception from writing the file or from starting the editor lands in the empty
               // catch below, so no editor opens and no message is shown.
               FileOutputStream fileOutputStream = new FileOutputStream(newFilePath);
               // This writer uses the platform's default charset.
               OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
               outputStreamWriter.write(data);
               outputStreamWriter.close();
               fileOutputStream.close();
               Intent intent = new Intent(a, SongEditorActivity.class);
               intent.putExtra("com.quabevel.mobilesheetspro.InitialUri", newFilePath);
               // Request code 100 marks the editor's result, and the extra carries a plain file
               // path rather than a URI string.
               a.startActivityForResult(intent, 100);
            } catch (Exception ignored) {
            }
            break;
         }
         default: {
            StampPage sp = (StampPage)this.owner;
            Activity a2 = (Activity)this.arg;
            // .mss is added only when missing.
            if (!fileName_or_data.endsWith(".mss")) {
               fileName_or_data += ".mss";
            }
            ExportTask exportTask = new ExportTask(a2, sp);
            File zip = FileUtils2.getCacheDirectory(a2, true);
            String target = zip.getAbsolutePath() + "/" + fileName_or_data;
            // A share intent aimed at a package whose name contains "bluetooth" gets a further
            // .xml, so set.mss becomes set.mss.xml.
            if (((Intent)sp.shareIntent).getComponent() != null && ((Intent)sp.shareIntent).getComponent().getPackageName().contains("bluetooth")) {
               target = target + ".xml";
            }
            // An existing file at the target path is removed before the export writes it.
            File file = new File(target);
            if (file.exists()) {
               file.delete();
            }
            exportTask.export(target, (ArrayList)sp.items);
            break;
         }
      }
   }

    // from onCommandSaved (CommandListener; kind 8, created by MidiActionsClickListener, which stays out of the build with the missing MidiActionsActivity):
   @Override public void onCommandSaved(MidiCommand cmd, MidiCommand c) {
      // Puts cmd in place of c in the action's command list and saves the action; if c is not in
      // the list, nothing changes.
      MidiActionsActivity a = (MidiActionsActivity)this.owner;
      MidiAction act = (MidiAction)this.arg;

      ArrayList commands = act.commands;
      // indexOf compares with equals, so the first equal entry is the one replaced.
      int index = commands.indexOf(c);

      if (index < 0)
         return;

      // Removing and then inserting at the same index keeps the other commands in their order.
      commands.remove(index);
      commands.add(index, cmd);

      // On a failed save the new command stays in the in-memory list, and a snackbar reports the
      // failure.
      if (a.dataSource.database.saveMidiAction(act)) {
         a.adapter.notifyDataSetChanged();
      } else {
         View view = a.contentView.getRootView();
         String message = a.getString(R.string.db_update_failed);
         AppUtils.showSnackbarMessage(a, view, message, 1);
      }
   }

    // from onRefresh, switch (kind) (the default branch; kind 13 is the MultiSpinner case kept in MultiListener):
         default: {
            // This branch forwards the refresh request, together with the handle, to the spinner's
            // listener.
            MultiSpinner a2 = (MultiSpinner)this.owner;
            a2.listener.onRefreshRequested(a2, handle);
            break;
         }

    // from onOptionSelected, switch (kind): kinds 17 (NudgePopup) and 18 (ZoomController), which no
    // code creates:
         case 18: {
            // Kind 18 updates the nudge speed only when the chosen position differs from the
            // current one: it saves it under "nudge_speed" and swaps the speed icon. Picking the
            // current speed does nothing.
            ZoomController zc = (ZoomController) owner;
            Context ctx = (Context) arg;
            if (position != Settings.nudgeSpeed) {
               Settings.nudgeSpeed = position;
               Settings.persist(ctx, "nudge_speed", position);
               zc.speedIcon.setImageDrawable(ctx.getDrawable(Settings2.getNudgeSpeedIcon()));
            }
            break;
         }
}
