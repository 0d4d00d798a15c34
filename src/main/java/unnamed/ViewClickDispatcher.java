/*
 * Handles clicks for many screens through one listener. The action code, fixed at construction,
 * picks a branch, and target is cast to the type that branch expects. The branches open the song
 * file menu, throttle and start license checks, confirm deletion of a missing song, and open the
 * page range, scroll and SmartButtonDialog dialogs. Others clear pedal keys, or forward the click
 * to a drag list holder or a CommandBar. Any action not listed falls to default and is handled
 * like 9, so an action paired with the wrong target type fails with a ClassCastException at click
 * time.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ViewClickDispatcher(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        Object target = this.target;
        switch (this.action) {
            case 6:
                ((DragItemAdapter.ViewHolder) target).onItemClicked(v);
                return;
            case 9: {
                // The target must be a CommandBar (a popup whose close button this is).
                CommandBar guarded = (CommandBar) target;
                // ignoreNextClick swallows exactly one click and then resets, so the following
                // click reaches onGuardedClick.
                if (guarded.ignoreNextClick) {
                    guarded.ignoreNextClick = false;
                } else {
                    guarded.onGuardedClick();
                }
                return;
            }
            case 11: {
                SongFilesAdapter adapter = (SongFilesAdapter) target;
                // The tag holds a WeakReference to the row holder. If that reference has been
                // cleared, the click does nothing.
                SongFileHolder holder = (SongFileHolder) ((WeakReference) v.getTag()).get();
                if (holder != null) {
                    FileActionListener listener = adapter.actionListener;
                    int position = holder.position;
                    SongEditorFilesFragment fragment = listener.fragment;
                    SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
                    // A position at or past the current file count shows no menu.
                    if (activity != null && position < fragment.editorData.song.files.size()) {
                        PopupListMenu menu = new PopupListMenu(activity, false);
                        FileEntry file = (FileEntry) fragment.editorData.song.files.get(position);
                        // Item ids are assigned as follows: 0 rearrange for type 1, 1 image
                        // correction for non-text files when enabled, 2 rename always, 3 combine
                        // when the song has more than one file, and 4 extract metadata for type 1,
                        // else 5 convert to PDF. For example, a lone type 1 file with correction
                        // off lists 0, 2 and 4.
                        if (file.type == 1) {
                            menu.addItem(new MenuItemEntry(activity, 0, R.string.rearrange_pages, R.drawable.reorder_pages));
                        }
                        if (!file.isText()) {
                            // DisplaySettings.load runs before the static imageCorrectionEnabled
                            // flag is read.
                            DisplaySettings.load(activity);
                            if (DisplaySettings.imageCorrectionEnabled) {
                                menu.addItem(new MenuItemEntry(activity, 1, R.string.apply_image_correction,
                                        R.drawable.display_settings_large_button));
                            }
                        }
                        String string = activity.getString(R.string.rename_file);
                        Drawable drawable = activity.getDrawable(R.drawable.ab_rename);
                        menu.addItem(new MenuItemEntry(2, string, drawable));
                        if (fragment.editorData.song.files.size() > 1) {
                            menu.addItem(new MenuItemEntry(activity, 3, R.string.combine_files, R.drawable.combine_files));
                        }
                        if (file.type == 1) {
                            MenuItemEntry item = new MenuItemEntry(activity, 4, R.string.title_extract_pdf_metadata,
                                    R.drawable.extract_pdf_metadata);
                            // Only the exact text Metadata in the resolved title is lowercased;
                            // all other text is kept.
                            item.title = item.title.replace("Metadata", "metadata");
                            menu.addItem(item);
                        } else {
                            menu.addItem(new MenuItemEntry(activity, 5, R.string.convert_to_pdf, R.drawable.convert_to_pdf));
                        }
                        // The listener receives the same position and file that were used to build
                        // the menu.
                        menu.listener = new FileMenuListener(position, activity, fragment, file);
                        menu.show(v, v);
                    }
                }
                return;
            }

            // Hides the panel directly, without the one-click swallow used by 9 and default.
            case 15:
                ((CommandBar) target).hidePanel();
                return;
            case 16: {
                LicenseDialog dialog = (LicenseDialog) target;
                Context context = dialog.context;
                // Throttle repeated verification attempts with a growing wait time
                if (++LicenseDialog.attemptCount > 1) {
                    if (LicenseDialog.waitMillis == 0) {
                        LicenseDialog.waitMillis = 20000;
                        LicenseDialog.waitStart = System.currentTimeMillis();
                    } else {
                        long elapsed = System.currentTimeMillis() - LicenseDialog.waitStart;
                        int wait = LicenseDialog.waitMillis;
                        long waitLong = wait;
                        if (elapsed < waitLong) {
                            dialog.statusText.setText(context.getString(R.string.please_wait,
                                    Long.valueOf((waitLong - elapsed) / 1000L)));
                            return;
                        }
                        LicenseDialog.waitMillis = wait * 3;
                        LicenseDialog.waitStart = System.currentTimeMillis();
                    }
                }
                LicenseDialog.attemptCount++;
                // The network callback is registered only once per dialog.
                if (dialog.networkCallback == null) {
                    dialog.networkCallback = NetworkMonitor.register(context, dialog.networkListener);
                }
                boolean connected = NetworkMonitor.isConnected();
                TextView status = dialog.statusText;
                // When offline, only a message is shown and the inputs stay enabled. When online,
                // the button and both inputs are disabled, then LicenseVerifier runs on a new
                // thread away from the click handler.
                if (!connected) {
                    status.setText(context.getString(R.string.license_no_internet));
                } else {
                    status.setText(context.getString(R.string.verifying_license_key));
                    dialog.verifyButton.setEnabled(false);
                    dialog.keyInput.setEnabled(false);
                    dialog.nameInput.setEnabled(false);
                    LicenseVerifier verifier = new LicenseVerifier(dialog, 0);
                    new Thread(verifier).start();
                }
                return;
            }
            case 18: {
                MissingFilesAdapter adapter = (MissingFilesAdapter) target;
                // Here the tag is the holder itself, not a WeakReference as in action 11.
                MissingFileHolder holder = (MissingFileHolder) v.getTag();
                if (holder != null) {
                    int position = holder.position;
                    FindMissingFilesActivity activity = adapter.activity;
                    if (activity != null) {
                        // The song is taken from missingSongs by the holder's position; a null
                        // activity shows nothing.
                        Song song = (Song) activity.missingSongs.get(position);
                        activity.selectedSong = song;
                        String message = activity.getString(R.string.confirm_deletion_message, song.title);
                        SongLibrary database = activity.core.database;
                        DialogBuilder callback = new DialogBuilder(position, 5, activity);
                        new DeleteConfirmDialog(activity, song, true, message, callback).showDialog();
                    }
                }
                return;
            }
            case 23: {
                PageOrderActivity activity = (PageOrderActivity) target;
                // The title is read from the edit field at click time, so unsaved edits are passed
                // to the dialog.
                String name = activity.titleEdit.getText().toString();
                Song song = activity.song;
                PdfDocumentState file = activity.document;
                PageOrderCallback callback = new PageOrderCallback(activity);
                // The page range dialog edits the order shown; it measures no pages here.
                PageRangeHost dialog = new PageRangeHost(activity, name, song, file, null, -1, callback);
                dialog.showDialog();
                return;
            }

            case 25: {
                PedalKeyDialog input = (PedalKeyDialog) target;
                // Setting size to 0 empties the key collection, and the text is cleared to match.
                input.keys.size = 0;
                input.editKeys.setText("");
                return;
            }
            case 26: {
                ScrollOptionsPanel panel = (ScrollOptionsPanel) target;
                // applyChoice and the checked item both start at -1, so no option is preselected.
                // Listener variants 0, 1 and 2 serve the list, the OK button and the Cancel
                // button.
                panel.applyChoice = -1;
                Context context = panel.context;
                DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
                builder.setSingleChoiceItems(context.getResources().getStringArray(R.array.applyToScroll), -1,
                        new ApplyScrollListener(panel, 0));
                builder.setPositiveButtonText(context.getString(R.string.okText), new ApplyScrollListener(panel, 1));
                builder.setNegativeButtonText(context.getString(R.string.cancelText), new ApplyScrollListener(panel, 2));
                builder.show();
                return;
            }
            case 28: {
                LinkController songAction = (LinkController) target;
                ReaderController manager = songAction.editor;
                Song song = manager.viewState.currentSong;
                // With no current song the click is ignored.
                if (song != null) {
                    HostActivity activity = manager.getActivity();
                    SheetsApplication library = manager.activityHost;
                    SongDialogCallback callback = new SongDialogCallback(songAction, 5);
                    new SmartButtonDialog(activity, library, song, callback).showDialog();
                }
                return;
            }
            default: {
                // Same one-click swallow as action 9, for another popup's close button.
                CommandBar guarded = (CommandBar) target;
                if (guarded.ignoreNextClick) {
                    guarded.ignoreNextClick = false;
                } else {
                    guarded.onGuardedClick();
                }
                return;
            }
        }
    }
}
