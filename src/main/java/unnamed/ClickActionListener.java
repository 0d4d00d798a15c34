/*
 * Routes clicks from the smart button editor to one of seven behaviours, picked by the action code
 * given at construction. Each branch works on the owner dialog's state: its edited element data,
 * text fields, command list and host application. Sub-dialogs for MIDI devices and songs report
 * back through EditorCallback objects tagged with a number. The save branch hands the original and
 * edited data to the owner's save callback. The registration branch sends a request over the MIDI
 * device and schedules the owner's dialogTask to run two seconds later.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Codes 0 to 5 each have their own branch; any other value edits the command selected in the
     * list.
     */
    public final int action;
    public final SmartButtonDialog owner;

    public ClickActionListener(SmartButtonDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        SmartButtonDialog owner = this.owner;
        switch (this.action) {
            case 0:
                // The device chosen in this dialog returns to the owner through EditorCallback
                // code 1.
                new MidiDeviceDialog(owner.context, owner.dialogHost.midiDevice, new EditorCallback(owner, 1), true, true).show();
                return;
            case 1:
                // The label is read from the text field only at save time, so typed text reaches
                // editedData just before the callback receives it alongside originalData.
                owner.dialog.dismiss();
                ElementData editedData = owner.editedData;
                editedData.label = owner.labelEdit.getText().toString();
                owner.saveCallback.onSaved(owner.originalData, editedData);
                return;
            case 2:
                ElementData buttonData = owner.editedData;
                SheetsApplication app = owner.dialogHost;
                // The flag is set before anything else, so while it stays true, further taps
                // return without sending another request.
                if (!app.registrationStarted) {
                    app.registrationStarted = true;
                    // An existing progress dialog is reused rather than stacked; cancelling it
                    // goes to DialogCancelListener2 with code 0.
                    if (owner.progressDialog == null) {
                        Context context = owner.context;
                        owner.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.waiting_for_registration_message), true, true, new DialogCancelListener2(owner, 0));
                    }
                    ArrayList children = buttonData.children;
                    // Previous commands are cleared and the list is refreshed before the request
                    // is sent.
                    if (children != null && children.size() > 0) {
                        buttonData.children.clear();
                        owner.refreshCommandList(true);
                    }
                    // Both flags are raised before sendCommand, so they are already set if the
                    // reply arrives at once.
                    owner.awaitingSysex = true;
                    owner.awaitingSysexTail = true;
                    app.midiDevice.sendCommand(MidiCommand.REGISTRATION_REQUEST, "");
                    // Schedules dialogTask on the command list two seconds later.
                    owner.commandList.postDelayed(owner.dialogTask, 2000L);
                    return;
                }
                return;
            case 3:
                // Integer division by 1000 truncates, e.g. a position of 65432 stores 65, which
                // the field then shows through Clock.formatDuration.
                int position = owner.dialogHost.sheetView.audioManager.activePlayer.getPosition();
                owner.editedData.valueA = position / 1000;
                owner.startTimeEdit.setText(Clock.formatDuration(owner.editedData.valueA));
                return;
            case 4:
                Context context = owner.context;
                SheetsApplication host = owner.dialogHost;
                SongPickerDialog songPicker = new SongPickerDialog(context, host, context.getString(R.string.songs), new EditorCallback(owner, 3));
                HostActivity activityRef = host.activity;
                if (activityRef != null) {
                    // The picker is registered only when an activity is attached, but it is shown
                    // either way; its choice returns through EditorCallback code 3.
                    activityRef.registerDialog(songPicker);
                }
                songPicker.show();
                return;
            case 5:
                // Opens the command editor with no existing command passed in.
                new MidiCommandDialog(owner.context, owner, true, true, true, false, MidiSettings.usesLegacyManager(), owner.dialogHost.midiDevice).showDialog();
                return;
            default:
                // A negative selectedIndex means no row is selected and the click does nothing;
                // otherwise that child of editedData is opened for editing.
                int selectedIndex = owner.commandListAdapter.selectedIndex;
                if (selectedIndex >= 0) {
                    new MidiCommandDialog(owner.context, (MidiCommand) owner.editedData.children.get(selectedIndex), owner, true, true, true, false, MidiSettings.usesLegacyManager(), owner.dialogHost.midiDevice).showDialog();
                    return;
                }
                return;
        }
    }
}
