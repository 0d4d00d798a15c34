/*
 * Routes a dialog button or list-item click to one of many actions, picked by the integer kind
 * given at construction. The target is the object acted on and the argument is the extra input.
 * Each is cast to the type that its kind expects. One class serves many dialogs this way, so a
 * kind paired with the wrong target or argument type fails with a ClassCastException only when the
 * user clicks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case, such as 3, 6, 7 or 10, runs
     * the default branch.
     */
    public final int kind;

    /**
     * Receiver of the action; its required type depends on kind, for example BookmarkSongFragment
     * for kinds 1 and 2 and an Activity for the default branch.
     */
    public final Object target;

    public final Object argument;

    /**
     * No types are checked here, so a mismatched kind, target or argument only shows up as a
     * failed cast inside onClick.
     */
    public ClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index i matters only for kind 11 and the default branch; every other kind
        // ignores which button or item was pressed.
        switch (this.kind) {
            case 1:
                ((BookmarkSongFragment) this.target).openBookmarkDirect((Bookmark) this.argument);
                return;
            case 2:
                ((BookmarkSongFragment) this.target).pickRandomBookmark((ArrayList) this.argument);
                return;
            case 4: {
                PageLayoutManager pageLayoutManager = (PageLayoutManager) this.target;
                Context context2 = (Context) this.argument;
                Activity currentActivity = pageLayoutManager.activityHost.activity;
                // Finishes only when the host's current activity is the same object as the context
                // the dialog was built with, so a dialog left over from an earlier activity does
                // not close a later one.
                if (currentActivity != null && currentActivity == context2) {
                    currentActivity.finish();
                    return;
                }
                return;
            }
            case 5: {
                FileChooserActivity fileChooserActivity = (FileChooserActivity) this.target;
                StorageVolume storageVolume = (StorageVolume) this.argument;
                String tag = FileChooserActivity.TAG;
                fileChooserActivity.openStorageVolume(storageVolume);
                return;
            }
            case 8: {
                GroupEditorListener groupEditorListener = (GroupEditorListener) this.target;
                Activity activity2 = (Activity) this.argument;
                // Clears the dirty flag first, then reports RESULT_CANCELED (0) to the caller and
                // closes the activity.
                groupEditorListener.dirty = false;
                activity2.setResult(0);
                activity2.finish();
                return;
            }
            case 9: {
                boolean[] stopped = (boolean[]) this.target;
                SpeechRecognizer speechRecognizer = (SpeechRecognizer) this.argument;
                // The one-element array is shared with whoever created this listener, letting that
                // code see the user stopped listening; the flag is set before stopListening is
                // called.
                stopped[0] = true;
                speechRecognizer.stopListening();
                return;
            }
            case 11: {
                BeatCounter beatCounter = (BeatCounter) this.target;
                ((DialogInterface.OnClickListener) this.argument).onClick(dialogInterface, beatCounter.get(i));
                return;
            }
            case 12: {
                SongActivityController songActivityController = (SongActivityController) this.target;
                HostActivity2 hostActivity = (HostActivity2) this.argument;
                AudioController audioController = songActivityController.appState.audioPlayer;
                new ConnectDevicesDialog(hostActivity, audioController).showDialog();
                return;
            }
            case 13:
                ((BaseSongListFragment) this.target).openSong((Song) this.argument);
                return;
            case 14:
                ((BaseSongListFragment) this.target).pickRandomSong((ArrayList) this.argument);
                return;
            case 15:
                ((LibraryGroupFragment) this.target).openGroup((SortableSongList) this.argument);
                return;
            case 16:
                ((LibraryGroupFragment) this.target).showRandomSelection((ArrayList) this.argument);
                return;
            case 17: {
                OneDriveAuth oneDriveAuth = (OneDriveAuth) this.target;
                AccountListener accountListener = (AccountListener) this.argument;
                // Resets busy whether or not anyone is listening, then reports failure (false) to
                // the listener; a null listener just skips the report.
                oneDriveAuth.busy = false;
                if (accountListener != null) {
                    accountListener.onComplete(false);
                    return;
                }
                return;
            }
            default: {
                Activity activity3 = (Activity) this.target;
                String path = (String) this.argument;
                // Index 0 opens the app's own chooser for directories and files, starting at path,
                // with request code 999. Any other index opens the picker with 998, so results
                // from the two can be told apart.
                if (i == 0) {
                    FileHelper.startFileChooser(activity3, 999, path, null, FileChooserMode.DirectoriesAndViewFiles, false, null, false, ExportTarget.Local, false, false, 0);
                } else {
                    FilePicker.openPicker(activity3, 998);
                }
                return;
            }
        }
    }
}
