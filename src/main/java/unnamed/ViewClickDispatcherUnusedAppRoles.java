// App roles moved out of ViewClickDispatcher (onClick kinds 0-2, 4, 5, 7, 8, 10, 12-14, 17, 19-22, 24, 27) that no code in the tree creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.zalmerex.scanflow.EditFilterFragment;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.SelectMidiDevicesActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Each case casts target to the type its action expects, so pairing an action code with a target
 * of another type fails with ClassCastException when clicked.
 */
final class ViewClickDispatcherUnusedAppRoles {
    /**
     * Selects the switch case that onClick runs; each code belongs to one target type.
     */
    public final int action;
    public final Object target;

    // from onClick(View v), switch (this.action):
            case 0: {
                // Returns the whole filter panel to its unfiltered state: selection sets, modes,
                // choice groups, selectors, text inputs, bounds, queries and match lists are all
                // emptied before the filter button and listener are updated.
                FilterPanel panel = (FilterPanel) target;
                FilterState state = panel.filterState;
                state.firstSelections.clear();
                state.secondSelections.clear();
                state.thirdSelections.clear();
                state.fourthSelections.clear();
                state.fifthSelections.clear();
                state.sixthSelections.clear();
                // Only slots 2, 3, 7, 8, 9 and 10 of filterModes go back to 0; any other slot
                // keeps its current mode.
                int[] modes = state.filterModes;
                modes[8] = 0;
                modes[3] = 0;
                modes[2] = 0;
                modes[10] = 0;
                modes[9] = 0;
                modes[7] = 0;
                // This flag is set before the groups are reset and is never cleared here; the
                // deferred action posted at the end is what runs after the reset.
                panel.resetting = true;
                ChoiceGroup firstGroup = panel.firstGroup;
                // Detach listeners while the groups are reset
                firstGroup.listener = null;
                panel.secondGroup.listener = null;
                panel.thirdGroup.listener = null;
                panel.fourthGroup.listener = null;
                panel.fifthGroup.listener = null;
                panel.sixthGroup.listener = null;
                // Each reset runs while its group's listener is null, so the panel gets no
                // callback per group. Putting the panel back as listener afterwards lets later
                // user changes reach it again.
                firstGroup.reset();
                panel.secondGroup.reset();
                panel.thirdGroup.reset();
                panel.fourthGroup.reset();
                panel.fifthGroup.reset();
                panel.sixthGroup.reset();
                panel.firstGroup.listener = panel;
                panel.secondGroup.listener = panel;
                panel.thirdGroup.listener = panel;
                panel.fourthGroup.listener = panel;
                panel.fifthGroup.listener = panel;
                panel.sixthGroup.listener = panel;
                // Index zero of each selector is taken as the unfiltered choice, matching the
                // cleared state above.
                panel.firstSelector.select(0);
                panel.secondSelector.select(0);
                // The inputs are emptied on screen here and their stored queries further down, so
                // the views and the state agree once the case ends.
                panel.firstInput.setText("");
                panel.secondInput.setText("");
                panel.thirdInput.setText("");
                state.lowerBound = 0;
                state.upperBound = 0;
                state.firstQuery = "";
                state.secondQuery = "";
                state.thirdQuery = "";
                state.firstMatches.clear();
                state.secondMatches.clear();
                state.thirdMatches.clear();
                state.fourthMatches.clear();
                state.fifthMatches.clear();
                state.sixthMatches.clear();
                // The button colour and the listener callback follow the state change, so the
                // listener sees fully cleared state.
                state.filterApplied = false;
                state.filterButton.setColorFilterById(R.color.button_color);
                FilterListener listener = state.listener;
                if (listener != null) {
                    listener.onFiltersCleared();
                }
                // The follow-up is delayed by 350 ms rather than run at once.
                panel.rootView.postDelayed(new DeferredAction(panel, 2), 350L);
                return;
            }

            case 1: {
                // Looks up the item at the clicked holder's position through source.getItem and
                // passes it to the source's selection listener.
                IndexedItemAdapter adapter = (IndexedItemAdapter) target;
                Object tag = v.getTag();
                // A view without a holder tag is ignored, and so is a missing source or listener.
                if (tag != null) {
                    IndexedItemHolder holder = (IndexedItemHolder) tag;
                    ItemSource source = adapter.source;
                    if (source != null) {
                        int position = holder.position;
                        ItemSelectionListener listener = source.selectionListener;
                        if (listener != null) {
                            listener.onItemSelected(source.getItem(position));
                        }
                    }
                }
                return;
            }

            case 2: {
                // Removes the folder pair at the clicked holder's index from the dialog that owns
                // the removal handler, then has that dialog's pair adapter redraw.
                FolderPairAdapter adapter = (FolderPairAdapter) target;
                Object tag = v.getTag();
                if (tag != null) {
                    FolderPairHolder holder = (FolderPairHolder) tag;
                    PairRemovalHandler handler = adapter.removalHandler;
                    if (handler != null) {
                        // Both lists are read at the same holder index, so the source and target
                        // mapping lists must stay the same length and in the same order.
                        FolderMapping source = (FolderMapping) adapter.sourceMappings.get(holder.index);
                        FolderMapping destination = (FolderMapping) adapter.targetMappings.get(holder.index);
                        // handler.owner must be a BackupSettingsDialog. The pair is removed from
                        // the dialog's lists using the mapping objects taken from the adapter, so
                        // both sets of lists must hold the same objects.
                        BackupSettingsDialog dialog = (BackupSettingsDialog) handler.owner;
                        dialog.sourceMappings.remove(source);
                        dialog.targetMappings.remove(destination);
                        // Only the dialog's own lists lose the pair; the adapter is told to redraw
                        // afterwards.
                        dialog.pairAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }

            case 4: {
                // No null check is made here, so the row must have both an action handler and an
                // entry; the entry's current state is passed alongside it.
                TrackRow row = (TrackRow) target;
                TrackActionHandler handler = row.actionHandler;
                TrackEntry entry = row.entry;
                handler.onEntryClicked(entry, entry.state);
                return;
            }

            case 5: {
                ClearableSearchField field = (ClearableSearchField) target;
                EditText editText = field.editText;
                // A missing EditText makes the click a no-op, and refresh is skipped too.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    // refresh still runs when getText returned null, as long as the EditText
                    // itself exists.
                    field.refresh();
                }
                return;
            }

            case 7:
                ((ToggleController) target).toggle();
                return;

            case 8:
                EditFilterFragment.p((EditFilterFragment) target, v);
                return;

            case 10: {
                // Fills the number input with one more than the highest song number in the
                // library, or 1 when the library is empty or no number is 1 or more.
                SongNumberPanel panel = (SongNumberPanel) target;
                ArrayList songs = panel.owner.library.songs;
                int size = songs.size();
                // Suggest the number after the highest one in use
                int next = 1;
                // For numbers 3, 7 and 5, next becomes 4, then 8; 5 is below 8, so next stays 8
                // and the input shows 8.
                for (int index = 0; index < size; index++) {
                    int number = ((Song) songs.get(index)).number;
                    if (number >= next) {
                        next = number + 1;
                    }
                }
                panel.numberInput.setText(String.valueOf(next));
                return;
            }

            case 12:
                ((DisplaySettings) target).onApplyClicked();
                return;

            case 13: {
                // Removes the clicked mapping from the mapping dialog's items list, then redraws
                // the MappingAdapter kept in the dialog's payload field.
                MappingAdapter adapter = (MappingAdapter) target;
                Object tag = v.getTag();
                if (tag != null) {
                    MappingHolder holder = (MappingHolder) tag;
                    MappingRemovalHandler handler = adapter.removalHandler;
                    if (handler != null) {
                        // The mapping comes from the adapter's own list at the holder index but is
                        // removed from dialog.items by value, so both lists must hold the same
                        // objects.
                        FolderMapping mapping = (FolderMapping) adapter.mappings.get(holder.index);
                        MappingDialog dialog = (MappingDialog) handler.owner;
                        ((ArrayList) dialog.items).remove(mapping);
                        ((MappingAdapter) dialog.payload).notifyDataSetChanged();
                    }
                }
                return;
            }

            case 14: {
                MappingDialog dialog = (MappingDialog) target;
                // Like the folder-pair dialog, only one child dialog is opened at a time.
                if ((FolderMappingDialog) dialog.childDialog == null) {
                    // The child and this dialog are linked both ways before showing, and a
                    // ChildDialogListener of kind 1 receives the child's result. While childDialog
                    // stays set, clicks do nothing.
                    Context context = dialog.context;
                    FolderMappingDialog child = new FolderMappingDialog(context, R.layout.folder_mapping_dialog);
                    child.parentDialog = dialog;
                    dialog.childDialog = child;
                    child.resultListener = new ChildDialogListener(dialog, 1);
                    child.showDialog();
                }
                return;
            }

            case 17:
                ((PendingActionView) target).performAction();
                // Execution never continues past this action.
                throw null;

            case 19:
                ((MultiChoiceDialog) target).extraAction.perform();
                return;

            case 20: {
                // Opens a multi-choice dialog over the picker's options, each option checked when
                // its text is among the input box's selected values.
                MultiValuePicker picker = (MultiValuePicker) target;
                AutoCompleteMultiInputBox inputBox = picker.inputBox;
                // The options list is sorted in place, so the picker's own order changes with each
                // click.
                boolean customSort = SortSettings.useCustomSort;
                ArrayList options = picker.options;
                if (customSort) {
                    Collections.sort(options, SortSettings.comparator);
                } else {
                    Collections.sort(options);
                }
                int size = options.size();
                String[] labels = new String[size];
                boolean[] checked = new boolean[size];
                // Selected values are put into a map so each option is checked with one lookup.
                // Duplicate selections collapse to a single entry.
                HashMap<String, Boolean> selectedMap = new HashMap<>();
                ArrayList selected = inputBox.selectedValues;
                int selectedCount = selected.size();
                for (int index = 0; index < selectedCount; index++) {
                    selectedMap.put((String) selected.get(index), Boolean.TRUE);
                }
                // For options [b, a] and selected [a], the natural sort gives labels [a, b] and
                // checked [true, false]; an option missing from the map gets null and stays
                // unchecked.
                for (int index = 0; index < size; index++) {
                    labels[index] = (String) options.get(index);
                    Boolean value = selectedMap.get(labels[index]);
                    checked[index] = value != null && value;
                }
                Context context = inputBox.getContext();
                MultiChoiceDialog dialog = new MultiChoiceDialog(context, labels, checked, picker, picker);
                // Compact mode is used for 12 or fewer options, or when the picker is not
                // searchable.
                if (size <= 12 || !picker.searchable) {
                    dialog.compactMode = true;
                }
                if (picker.addHandler != null) {
                    // The add and clear actions, ChoiceAction kind 12 and ChoiceCallback kind 6,
                    // are attached only when the picker has the matching handler; otherwise those
                    // dialog fields are left as constructed.
                    dialog.extraAction = new ChoiceAction(12, picker, dialog);
                }
                if (picker.clearHandler != null) {
                    dialog.secondaryAction = new ChoiceCallback(picker, 6);
                }
                dialog.showDialog();
                return;
            }

            case 21:
                ((SimplePopup) target).dismiss();
                return;

            case 22: {
                // Reports the entry at the clicked holder's position to the adapter's click
                // listener; an untagged view or a missing listener makes the click a no-op.
                EntryAdapter adapter = (EntryAdapter) target;
                Object tag = v.getTag();
                if (tag != null) {
                    EntryHolder holder = (EntryHolder) tag;
                    EntryClickListener listener = adapter.clickListener;
                    if (listener != null) {
                        listener.onEntryClicked((ListEntry) adapter.entries.get(holder.position));
                    }
                }
                return;
            }

            case 24: {
                // Switches the field between masked and plain text, keeping the caret where it
                // was.
                PasswordField field = (PasswordField) target;
                EditText textView = field.textView;
                if (textView != null) {
                    // The caret position is saved because changing the transformation method
                    // resets the selection; a value of -1 means no selection and is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    EditText current = field.textView;
                    // Any transformation other than PasswordTransformationMethod, including none,
                    // counts as shown, so the click masks the text; a masked field turns to plain
                    // text.
                    boolean hidden = current != null
                            && current.getTransformationMethod() instanceof PasswordTransformationMethod;
                    EditText toUpdate = field.textView;
                    if (hidden) {
                        toUpdate.setTransformationMethod(null);
                    } else {
                        toUpdate.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // A selection end of 0, at the start of the text, is restored as well; only a
                    // negative value is skipped.
                    if (selectionEnd >= 0) {
                        field.textView.setSelection(selectionEnd);
                    }
                    // onVisibilityChanged runs after the new transformation and the caret are both
                    // in place.
                    field.onVisibilityChanged();
                }
                return;
            }

            case 27: {
                SelectMidiDevicesActivity activity = (SelectMidiDevicesActivity) target;
                int instanceCount = SelectMidiDevicesActivity.instanceCount;
                // Asks the activity's MIDI manager to scan for devices again, passing true.
                activity.midiManager.scanDevices(true);
                return;
            }

    // from onClick (kind 3: made only by MappingsFragment, which nothing in the tree creates):
            case 3: {
                // Opens the backup folder mapping dialog as an OptionsDialog whose sixth field
                // points back to this fragment, and keeps that dialog in pendingState.
                MappingsFragment dialog = (MappingsFragment) target;
                // Only one mapping dialog is open at a time; while one exists, further clicks do
                // nothing.
                if (dialog.pendingState == null) {
                    Context context = dialog.context;
                    OptionsDialog mappingDialog = new OptionsDialog(context, R.layout.backup_folder_mapping_dialog, 0);
                    mappingDialog.sixth = dialog;
                    dialog.pendingState = mappingDialog;
                    // The dialog is stored before it is shown, so a second click during showDialog
                    // cannot open a duplicate.
                    mappingDialog.dismissListener = new MappingDialogListener(dialog, 1);
                    // A MappingDialogListener of kind 1 is set as the dismiss listener before the
                    // dialog shows, so it is in place for the first dismissal.
                    mappingDialog.showDialog();
                }
                return;
            }
}
