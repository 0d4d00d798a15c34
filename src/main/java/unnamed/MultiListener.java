/*
 * Bundles several unrelated callbacks into one listener whose owner and arg fields are cast to
 * whatever the called callback expects, so each instance must be built with the owner and arg pair
 * matching the callback it will receive. Spinner picks fill one of six pedal action slots. Option
 * menus drive toolbar sub-buttons, nudge speed or the reader's song menu, and song updates drop
 * cached render data and redraw. Other callbacks add a bearer header to matching request URLs,
 * save metronome speaker balance, insert placeholder songs into a setlist and prompt for a new
 * group name. Only onSpinnerSelected, onOptionSelected and onRefresh look at kind.
 */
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

import com.google.firebase.FirebaseCommonRegistrar;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.http.IHttpRequest;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.PedalActionActivity;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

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

public final class MultiListener implements PieOptionListener, IAuthenticationProvider, ItemListener, SongUpdateNotifier, ActionListener {
   // kind selects which behaviour the shared callbacks perform
   public final int kind;
   public final Object owner;
   public final Object arg;

   public MultiListener(int kind, Object owner, Object arg) {
      this.kind = kind;
      this.owner = owner;
      this.arg = arg;
   }

   /**
    * Every kind takes the default branch, so owner must be a PedalActionActivity and arg one of
    * its spinners. The spinner is matched by identity to pick the action slot: the third spinner
    * writes actions[2]. A spinner that is not one of the six changes no slot but still triggers
    * onActionsChanged and the setSelection call.
    */
   @Override public void onSpinnerSelected(int position, int selectedItemPosition) {
      switch(kind) {
         default: {
            PedalActionActivity r = (PedalActionActivity) this.owner;
            AbsSpinner spinner = (Spinner) this.arg;
            if (spinner == r.firstSpinner) {
               r.actions[0].selection = selectedItemPosition;
            } else if (spinner == r.secondSpinner) {
               r.actions[1].selection = selectedItemPosition;
            } else if (spinner == r.thirdSpinner) {
               r.actions[2].selection = selectedItemPosition;
            } else if (spinner == r.fourthSpinner) {
               r.actions[3].selection = selectedItemPosition;
            } else if (spinner == r.fifthSpinner) {
               r.actions[4].selection = selectedItemPosition;
            } else if (spinner == r.sixthSpinner) {
               r.actions[5].selection = selectedItemPosition;
            }
            r.onActionsChanged();
            spinner.setSelection(position, true);
            break;
         }
      }

   }
   /**
    * Ignores kind: owner is the ReaderToolbar and arg is the Song whose file changed. The file's
    * cached rendering and the song's page data are removed before the redraw is requested, so
    * neither store still holds entries for them at that point.
    */
   public void onSongUpdated(PdfDocumentState file) {
      ReaderToolbar rt = (ReaderToolbar)this.owner;
      Song song = (Song)this.arg;
      ImageRenderFactory.getInstance().removeCached(file);
      ReaderController controller = rt.controller;
      controller.pageDataStore.remove(song);
      controller.notifyRedraw();
   }
   /**
    * Ignores kind: owner is a list of URL fragments and arg is the token text. The header is added
    * at most once, for the first fragment found in the request URL. Requests matching no fragment,
    * or any request when the list is empty, are left unchanged.
    */
   @Override public void authenticateRequest(IHttpRequest req) {
      ArrayList<String> pts = (ArrayList<String>)this.owner;
      String prefix = (String)this.arg;
      String url = req.getRequestUrl().toString();
      for (String pt : pts) {
         if (!url.contains(pt)) continue;
         req.addHeader("Authorization", "Bearer " + prefix);
         break;
      }
   }

   @Override public void onOptionSelected(PopupListMenu anchor, int position, int anchorView) {
      switch(kind) {
         // Position indexes the int[] in arg to get a sub-button index: map {2,0} with position 0
         // clicks subButtons[2]. An index at or past the sub-button count does nothing.
         case 0: {
            ToolbarButton tb = (ToolbarButton) owner;
            int[] map = (int[]) arg;
            int id = map[position];
            if (id < tb.subButtons.size()) {
               ToolbarButton btn = (ToolbarButton) tb.subButtons.get(id);
               btn.onClick(null);
            }
            break;
         }
         case 17: {
            NudgePopup np = (NudgePopup) owner;
            Context ctx = (Context) arg;
            // The setting is saved and the icon swapped only when the chosen speed differs, so
            // picking the current speed again has no effect.
            if (position != Settings.nudgeSpeed) {
               Settings.nudgeSpeed = position;
               Settings.persist(ctx, "nudge_speed", position);
               np.speedButton.setImageDrawable(ctx.getDrawable(Settings2.getNudgeSpeedIcon()));
            }
            break;
         }
         // Any other kind is the reader's menu with positions 0 to 5; any other position only
         // reaches the fullscreen call below.
         default: {
            ReaderToolbar rt = (ReaderToolbar) owner;
            HostActivity ref = (HostActivity) arg;
            ReaderController controller = rt.controller;
            PlaybackState playbackState = controller.viewState;
            if (position == 0) {
               rt.showSongMenu();
            } else if (position == 1) {
               OptionDialog od = new OptionDialog(ref,
                  new ToolbarCallback(rt, 4), false);
               od.dismissCallback = new DialogDismissHandler(rt, 6);
               od.showDialog();
            } else if (position == 2) {
               Song song = playbackState.currentSong;
               Intent intent = new Intent(ref, TextEditorActivity.class);
               if (song != null) {
                  intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
                  intent.putExtra("com.quabevel.mobilesheetspro.FilePath", ((PdfDocumentState) song.files.get(0)).path);
                  // Resources are released before the editor is launched with request code 126;
                  // with no current song nothing is released or launched.
                  controller.releaseResources2();
                  ref.startActivityForResult(intent, 126);
               }
            } else if (position == 3) {
               Song song = playbackState.currentSong;
               if (song != null) rt.showPageSizeDialog(song, (PdfDocumentState) song.files.get(0));
            } else if (position == 4) {
               rt.openChordSettings();
            } else if (position == 5) {
               // The shown flag is set in memory and in preferences before the overlay is drawn,
               // and it is set even when there is no info panel.
               AppFileTypes.chordOverlayShown = true;
               PreferencesProvider.getPreferences(ref).edit().putBoolean("chord_overlay_shown", true).apply();
               NotePanel np = rt.infoPanel;
               if (np != null) {
                  HostActivity activity = controller.getActivity();
                  Song song = playbackState.currentSong;
                  np.showOverlay(activity, controller, song, rt.rootLayout);
               }
            }
            // Runs after every position, including those that opened a dialog or started an
            // activity.
            ReaderToolbar.applyFullscreen(rt.host.activity);
            break;
         }
      }
   }
   public void onBalanceChanged(int progress, boolean fromUser, boolean persist) {
      MetronomeOverlay ov = (MetronomeOverlay)this.owner;
      Activity ctx = (Activity)this.arg;

      // Progress is read as a percentage: 50 gives a divider of 0.5. The volume is applied on
      // every change, but only changes made by the user are saved under speaker_balance.
      float balance = (float)progress / 100.0F;
      ov._volumeDividerPos = balance;
      ov.applyVolume();

      if (fromUser) {
         SharedPreferences prefs = ctx.getSharedPreferences("metronome_settings", 0);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putFloat("speaker_balance", ov._volumeDividerPos);
         editor.apply();
      }
   }


   /**
    * Ignores kind. A placeholder song titled with the user's text gets one file with an empty path
    * and is inserted into the database first; the returned song is the one linked to the setlist.
    * A pos at or past the end appends it as a new song item (pos 3 in a 3-song setlist); otherwise
    * it is inserted in memory and the whole group order is saved. The adapter is refreshed in both
    * cases.
    */
   @Override public void onItemAdded(int pos, String userInput) {
      SetlistLibraryFragment fragment = (SetlistLibraryFragment)this.owner;
      Setlist setlist = (Setlist)this.arg;

      Song song = new Song();
      song.title = userInput;
      song.addFile(new PdfDocumentState("", -1, 5, "1-1", 0L, 0L, 1, 0, -1, -1), false);
      song.isPlaceholder = true;

      song = fragment.screenState.database.insertSong(song);
      if (pos >= setlist.songs.size()) {
         fragment.screenState.database.insertSongItem(setlist, song, true);
      } else {
         setlist.insertSong(pos, song);
         fragment.screenState.database.saveGroupSongs(setlist, false);
      }

      fragment.setlistAdapter.notifyDataSetChanged();
   }



   public void onRefresh() {
      // arg is cast before the switch, so for any kind it must be a MultiSelectionDialog or null,
      // even though only kind 13 uses it.
      MultiSelectionDialog handle = (MultiSelectionDialog)this.arg;
      switch (kind) {
         case 13: {
            // Kind 13 is made by a MultiSpinner that has an ItemAdapter; the dialog's "create new"
            // button asks for the new group's name.
            MultiSpinner multiSpinner = (MultiSpinner)this.owner;
            ItemAdapter adp = multiSpinner.adapter;
            Context ctx = (Context)((WeakReference)adp.contextRef).get();
            // The context is held weakly and may already be gone, in which case no prompt appears.
            if (ctx != null) {
               String itemName = adp.buildName(adp.currentItem);
               NameInputDialog nameDialog = new NameInputDialog(ctx, "", itemName, false, false);
               nameDialog.listener = new UndoStack(adp, ctx, itemName, multiSpinner, handle, 0xC);
               nameDialog.showDialog();
            }
            break;
         }
      }
   }





}
