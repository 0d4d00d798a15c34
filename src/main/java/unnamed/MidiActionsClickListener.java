/*
 * Click handler for the MIDI actions activity in which clickType picks the behavior. A value of 0
 * opens a dialog to create a blank action. Any other value opens an editor for the action or
 * command that the activity's adapter has selected. Each path reads the action list and MIDI
 * context from the activity's midiData and gives the dialog a listener that points back to the
 * same activity.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.MidiActionsActivity;

import java.util.ArrayList;

public final class MidiActionsClickListener implements View.OnClickListener {
    /**
     * 0 means create a new action; every other value means edit the current selection.
     */
    public final int clickType;
    public final MidiActionsActivity activity;

    public MidiActionsClickListener(MidiActionsActivity midiActionsActivity, int clickType) {
        this.clickType = clickType;
        this.activity = midiActionsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.clickType) {
            case 0: {
                int requestCode = MidiActionsActivity.requestCode;
                MidiActionsActivity midiActionsActivity = this.activity;
                MidiContext midiContext = midiActionsActivity.midiData.midiContext;
                // The listener mode is 1 on this create path and 0 on the edit path below.
                MidiActionListener listener = new MidiActionListener(midiActionsActivity, 1);
                MidiActionDialog dialog = new MidiActionDialog(midiActionsActivity, R.layout.midi_action_dialog);
                dialog.dialogMode = new DialogMode(2);
                // The blank action starts with id -1, actionType 0 and an empty command list.
                MidiAction midiAction = new MidiAction();
                midiAction.id = -1;
                midiAction.actionType = 0;
                midiAction.commands = new ArrayList();
                dialog.action = midiAction;
                dialog.deviceHelper = new MidiDeviceHelper(midiActionsActivity, false);
                dialog.listener = listener;
                dialog.midiContext = midiContext;
                dialog.show();
                return;
            }
            default: {
                int requestCode = MidiActionsActivity.requestCode;
                MidiActionsActivity midiActionsActivity = this.activity;
                MidiActionsAdapter adapter = midiActionsActivity.adapter;
                int selectedGroup = adapter.selectedGroup;
                int selectedChild = adapter.selectedChild;
                // A negative group index means nothing is selected, and the click does nothing.
                if (selectedGroup >= 0) {
                    // A selection past the end of the list triggers refreshList and falls back to
                    // the last action. Example: with 3 actions and selectedGroup 5 it becomes 2;
                    // with an empty list it becomes -1 and the method returns.
                    if (selectedGroup >= midiActionsActivity.midiData.config.actions.size()) {
                        midiActionsActivity.refreshList();
                        selectedGroup = midiActionsActivity.midiData.config.actions.size() - 1;
                        if (selectedGroup < 0) {
                            return;
                        }
                    }
                    MidiAction midiAction = (MidiAction) midiActionsActivity.midiData.config.actions.get(selectedGroup);
                    // A negative child index means the group row itself is selected, so the whole
                    // action is edited.
                    if (selectedChild < 0) {
                        MidiContext midiContext = midiActionsActivity.midiData.midiContext;
                        MidiActionListener listener = new MidiActionListener(midiActionsActivity, 0);
                        MidiActionDialog dialog = new MidiActionDialog(midiActionsActivity, R.layout.midi_action_dialog);
                        dialog.dialogMode = new DialogMode(2);
                        dialog.deviceHelper = new MidiDeviceHelper(midiActionsActivity, false);
                        dialog.originalAction = midiAction;
                        int triggerType = midiAction.id;
                        int triggerValue = midiAction.actionType;
                        ArrayList commands = midiAction.commands;
                        // The dialog edits a new MidiAction built over a new ArrayList holding the
                        // same command objects, while originalAction keeps the stored instance;
                        // adding or removing commands in the copy leaves the stored action's list
                        // unchanged.
                        ArrayList commandsCopy = new ArrayList(commands);
                        dialog.action = new MidiAction(commandsCopy, triggerType, triggerValue);
                        dialog.editing = true;
                        dialog.listener = listener;
                        dialog.midiContext = midiContext;
                        dialog.show();
                    } else if (selectedChild < midiAction.commands.size()) {
                        MidiCommand midiCommand = (MidiCommand) midiAction.commands.get(selectedChild);
                        // MultiListener is given the parent action so the command edit can be tied
                        // back to it.
                        MultiListener multiListener = new MultiListener(8, midiActionsActivity, midiAction);
                        boolean usesLegacyManager = MidiSettings.usesLegacyManager();
                        MidiContext midiContext = midiActionsActivity.midiData.midiContext;
                        MidiCommandDialog midiCommandDialog = new MidiCommandDialog(midiActionsActivity, midiCommand, multiListener, true, false, false, usesLegacyManager, false, midiContext);
                        midiCommandDialog.hideTestButton = true;
                        midiCommandDialog.show();
                    }
                }
                return;
            }
        }
    }
}
