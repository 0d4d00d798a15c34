/*
 * Drives the song editor's MIDI command list. setupViews wires the new-command button and row taps
 * to this fragment, and both open a MidiCommandDialog with this fragment as its CommandListener.
 * The dialog's save comes back through onCommandSaved, which updates the song's list and redraws
 * it. The activity is reached through editorData.activityRef, so every entry point first checks
 * that it still exists before touching the views or the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

/**
 * The song editor's MIDI tab: lists the MIDI commands the song sends, opens the command editor for
 * a new command or for the tapped one, and marks the editor changed when a command is saved.
 */
public final class MidiTabFragment extends BaseFragment implements CommandListener, View.OnClickListener, AdapterView.OnItemClickListener {
    public View newButton = null;
    public ListView commandList = null;

    @Override
    public final int getLayoutId() {
        return R.layout.song_editor_midi_fragment;
    }

    @Override
    public final void setupViews() {
        this.newButton = this.rootView.findViewById(R.id.btnNewCmd);
        this.commandList = (ListView) this.rootView.findViewById(R.id.midiCommandList);
        this.newButton.setOnClickListener(this);
        this.commandList.setOnItemClickListener(this);
        // Fills the list as soon as the views exist, so saved commands show without waiting for an
        // edit.
        refreshList();
    }

    public final void refreshList() {
        // If the referenced activity is gone there is nothing to format with, so the list is left
        // as it was.
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity == null) {
            return;
        }
        MidiCommandFormatter formatter = new MidiCommandFormatter(activity, false);
        ArrayList<String> rows = new ArrayList<>();
        // Rows are built in the order of song.midiCommands, so a row's position equals the
        // command's index; onItemClick relies on this.
        for (Object command : this.editorData.song.midiCommands) {
            rows.add(formatter.format((MidiCommand) command));
        }
        // A new adapter is set on every refresh instead of updating the old one, so the whole list
        // is rebuilt each time.
        this.commandList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
    }

    // The song's commands are edited with their "send on load" and "load on receive" switches.
    @Override
    public final void onClick(View view) {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity != null && view == this.newButton) {
            new MidiCommandDialog(activity, this, false, true, true, false, MidiSettings.usesLegacyManager(), activity.sheetsApp.midiDevice).showDialog();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        // The bound check skips a tap on a row that no longer has a command behind it.
        if (activity != null && position < this.editorData.song.midiCommands.size()) {
            MidiCommand command = (MidiCommand) this.editorData.song.midiCommands.get(position);
            new MidiCommandDialog(activity, command, this, false, true, true, false, MidiSettings.usesLegacyManager(), activity.sheetsApp.midiDevice).showDialog();
        }
    }

    /** A null original is a new command, added at the end; an edited one replaces its original. */
    @Override
    public final void onCommandSaved(MidiCommand command, MidiCommand original) {
        ArrayList commands = this.editorData.song.midiCommands;
        if (original != null) {
            // indexOf uses equals, so the first command equal to the original is replaced. If none
            // is found, the edit is dropped, yet the editor is still marked changed and the list
            // refreshed.
            int index = commands.indexOf(original);
            if (index >= 0) {
                commands.set(index, command);
            }
        } else {
            commands.add(command);
        }
        this.editorData.dirty = true;
        refreshList();
    }
}
