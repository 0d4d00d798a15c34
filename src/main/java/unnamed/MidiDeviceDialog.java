/*
 * A recording dialog. bindViews builds the list and registers the dialog as a MIDI listener.
 * record turns each incoming event into a MidiCommand, and onDismissed unregisters the dialog.
 * commands and the adapter's rows are kept in parallel and always changed together on the list's
 * thread.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Listens to the MIDI device while open: each message received (control change, program change,
 * note on/off, song select, start/stop/continue) is listed as a command; OK hands the commands to
 * callback. With multiple false only the last message is kept; with includeNotes false notes are
 * not recorded.
 */
public final class MidiDeviceDialog extends BaseDialog implements MidiEventListener {
    public final MidiContext midiContext;
    public final EditorCallback callback;
    public final boolean multiple;
    public final boolean includeNotes;
    /**
     * Parallel to the adapter: entry i in both is the same command.
     */
    public final ArrayList<MidiCommand> commands = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public ListView listView;
    public MidiCommandFormatter formatter;

    public MidiDeviceDialog(Context context, MidiContext midiContext, EditorCallback callback, boolean multiple, boolean includeNotes) {
        super(context, R.layout.midi_listen_dialog);
        this.midiContext = midiContext;
        this.callback = callback;
        this.multiple = multiple;
        this.includeNotes = includeNotes;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.midi_listen_title);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        formatter = new MidiCommandFormatter(context, false);
        listView = (ListView) view.findViewById(R.id.midiListenList);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        if (midiContext != null) {
            // Registered only after the list and adapter exist, so any event that reaches record
            // can post straight to the list.
            midiContext.addListeners(null, null, this);
        }
    }

    public void show() {
        showDialog();
    }

    @Override
    public void onConfirm() {
        // Nothing is handed on when no message arrived. The callback gets a copy of the list.
        if (!commands.isEmpty()) {
            callback.onCommandsReceived(new ArrayList<>(commands));
        }
    }

    @Override
    public void onDismissed() {
        if (midiContext != null) {
            // Unregistering here stops events from reaching a closed dialog.
            midiContext.removeListeners(null, null, this);
        }
    }

    /** Called on the MIDI thread: the command is added on the list's thread. */
    private void record(int type, int channel, int msb, int value) {
        // Recorded commands get sendOnLoad and sendValue set, id -1, no label and no ports. For
        // control changes, msb carries the controller number.
        MidiCommand command = new MidiCommand("", -1, type, 0, channel, msb, 0, value, 0, true, false,
                false, false, true, "", "");
        // Events that arrive before bindViews are dropped.
        if (listView == null) {
            return;
        }
        listView.post(() -> {
            // With multiple false, each message replaces the one before, so a control change
            // followed by a program change leaves only the program change.
            if (!multiple) {
                commands.clear();
                adapter.clear();
            }
            commands.add(command);
            adapter.add(formatter.format(command));
        });
    }

    @Override
    public void onControlChange(int channel, int controller, int value, String source) {
        record(1, channel, controller, value);
    }

    @Override
    public void onProgramChange(int channel, int program, String source) {
        // A program change puts the program number in value and leaves msb at 0.
        record(2, channel, 0, program);
    }

    @Override
    public void onNoteOn(int channel, int note, String source) {
        if (includeNotes) {
            record(6, channel, 0, note);
        }
    }

    @Override
    public void onNoteOff(int channel, int note, String source) {
        if (includeNotes) {
            record(5, channel, 0, note);
        }
    }

    @Override
    public void onSongSelect(int song, String source) {
        // Song select has no channel here; the song number is the value.
        record(9, 0, 0, song);
    }

    @Override
    public void onStart(String source) {
        // Transport messages carry -1 as their value, so the formatter shows only their type name.
        record(10, 0, 0, -1);
    }

    @Override
    public void onContinue(String source) {
        record(11, 0, 0, -1);
    }

    @Override
    public void onStop(String source) {
        record(12, 0, 0, -1);
    }
}
