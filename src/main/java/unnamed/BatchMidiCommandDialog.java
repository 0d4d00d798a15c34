/*
 * Edits a clone of a MidiCommand group, so the command passed in is left alone until the user
 * confirms. bindViews wires the list, buttons, switches, label field and, under the legacy MIDI
 * manager, the port spinners, all reporting back to this object. Each change writes straight into
 * working or its commands list. Sub-commands come back from MidiCommandDialog through
 * onCommandSaved, and drops reorder the list; both then call refreshCommandList, which rebuilds
 * the adapter from commands. OK hands working and original to the callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

import java.util.ArrayList;

import android.widget.Switch;

/**
 * Dialog for editing a batch MIDI command: sub-commands, port choices, two switches and a label.
 * All edits go to working. onSave passes working and original to the callback.
 */
public final class BatchMidiCommandDialog extends BaseDialog implements View.OnClickListener, CommandListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, DragSortListView.DropListener {
    /**
     * Kept as passed in; only the clone is edited, and the callback receives this as its second
     * argument.
     */
    public final MidiCommand original;
    public final MidiCommand working;
    public final PairVisitor callback;
    /**
     * Shared with working, so the list view, drop handling and saved commands all act on the group
     * that onConfirm hands back.
     */
    public final ArrayList commands;
    /**
     * Turns each command into the text of its row in the list.
     */
    public final MidiCommandFormatter formatter;
    public final MidiContext commandSource;

    /**
     * Null until a row is tapped; the edit button stays disabled until then.
     */
    public MidiCommand editedCommand;
    /**
     * Replaced on every refresh; selectedIndex is copied to the new adapter, so the checked row
     * survives a rebuild.
     */
    public CheckableAdapter adapter;
    public TextView inputPortLabel, outputPortLabel;
    public ImageButton addButton, editButton;
    public ArrayAdapter inputAdapter, outputAdapter;
    public DragSortListView commandList;
    public Switch sendOnLoadSwitch, loadOnRecvSwitch;
    public Spinner inputPortSpinner, outputPortSpinner;
    public ClearableEditText labelEditor;
    public Button testButton;
    /**
     * Index 0 of each list is the any or all entry, and the remaining entries match spinner
     * positions one to one, which onItemSelected relies on.
     */
    public ArrayList<String> outputPortNames, inputPortNames;

    public BatchMidiCommandDialog(Context context, MidiCommand command, PairVisitor callback, MidiContext commandSource) {
        super(context, R.layout.batch_midi_dialog);

        original = command;
        // commands is the same list object as working.subCommands, so adding, removing or
        // reordering entries here changes working directly.
        working = command.clone();
        commands = working.commands;
        this.callback = callback;

        formatter = new MidiCommandFormatter(context, false);
        this.commandSource = commandSource;
    }

    @Override
    public final void onCommandSaved(MidiCommand command, MidiCommand trigger) {
        // A non-null trigger is an existing entry that was edited. It is replaced at the same
        // index so the order is kept. If trigger is no longer in the list, the update is dropped.
        // A null trigger means a new command, which is appended.
        if (trigger != null) {
            int index = commands.indexOf(trigger);
            if (index >= 0) {
                commands.remove(index);
                commands.add(index, command);
                refreshCommandList(true);
                // editedCommand now points at the replacement, so the next edit passes an object
                // that indexOf can still find.
                editedCommand = command;
            }
        } else {
            commands.add(command);
            refreshCommandList(true);
        }
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.editMidiTitle);
    }

    @Override
    public final void onClick(View v) {
        if (v == addButton) {
            // This dialog is passed in as the CommandListener, so a saved command comes back
            // through onCommandSaved; the add variant passes no existing command.
            new MidiCommandDialog(context, this, true, true, true, false, false, commandSource).showDialog();
        } else if (v == editButton) {
            new MidiCommandDialog(context, editedCommand, this, true, true, true, false, false, commandSource).showDialog();
        } else if (v == testButton && commandSource != null) {
            // Sends the group as it stands, to test it.
            commandSource.sendCommand(working, working.outputPort);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == inputPortSpinner) {
            // Position 0 is the "any" or "all" entry and is stored as an empty string. Any other
            // position stores that port's name.
            working.inputPort = position > 0 ? inputPortNames.get(position) : "";
        } else if (parent == outputPortSpinner) {
            working.outputPort = position > 0 ? outputPortNames.get(position) : "";
        }
    }

    /** A tapped command becomes the one the edit button opens. */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built from commands in the same order, so the list position is the index into
        // commands.
        editedCommand = (MidiCommand) commands.get(position);
        adapter.setSelectedIndex(position);
        editButton.setEnabled(true);
    }

    /** The switches write their flag into the group being edited. */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == sendOnLoadSwitch) {
            working.sendOnLoad = checked;
        } else if (button == loadOnRecvSwitch) {
            working.loadOnReceive = checked;
        }
    }

    /** A dragged command moves to where it is dropped; the selection follows it. */
    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }
        // Example: with A, B, C, D and B selected at 1, dragging 0 to 2 gives B, C, A, D; 1 lies
        // in (0, 2], so the selection moves to 0 and stays on B.
        Object moved = commands.remove(from);
        commands.add(to, moved);
        // The index is read before the list is rebuilt; a selection of -1 matches no branch below
        // and stays cleared.
        int selected = adapter != null ? adapter.selectedIndex : -1;
        refreshCommandList(true);
        if (selected == from) {
            adapter.setSelectedIndex(to);
        } else if (selected > from && selected <= to) {
            adapter.setSelectedIndex(selected - 1);
        } else if (selected < from && selected >= to) {
            adapter.setSelectedIndex(selected + 1);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onConfirm() {
        // Nothing is copied back into original here; what to do with the two commands is left to
        // the callback.
        callback.accept(working, original);
    }

    @Override
    public final void bindViews(View view, final DialogBuilder builder) {
        ArrayList<String> outputNames;

        commandList = (DragSortListView) view.findViewById(R.id.midiCommandList);
        addButton = (ImageButton) view.findViewById(R.id.btnNewCommand);
        editButton = (ImageButton) view.findViewById(R.id.btnEditMidi);
        sendOnLoadSwitch = (Switch) view.findViewById(R.id.sendOnLoadSwitch);
        loadOnRecvSwitch = (Switch) view.findViewById(R.id.loadOnRecvSwitch);
        inputPortLabel = (TextView) view.findViewById(R.id.inputPortLabel);
        outputPortLabel = (TextView) view.findViewById(R.id.outputPortLabel);
        inputPortSpinner = (Spinner) view.findViewById(R.id.spinnerInputPorts);
        outputPortSpinner = (Spinner) view.findViewById(R.id.spinnerOutputPorts);
        labelEditor = (ClearableEditText) view.findViewById(R.id.editLabel);
        testButton = (Button) view.findViewById(R.id.btnTestMidi);

        // Port spinners are filled only for the legacy manager. Otherwise they are hidden, and the
        // port names on working stay as they were.
        if (MidiSettings.usesLegacyManager()) {
            outputNames = new ArrayList<>();
            ArrayList<String> inputNames = new ArrayList<>();

            // Without a command source or host, the spinners list only the any and all entries.
            MidiPortManager m = commandSource != null ? commandSource.androidHost : null;
            if (m != null) {
                m.collectPortNames(outputNames, inputNames);
            }

            inputPortSpinner = (Spinner) view.findViewById(R.id.spinnerInputPorts);
            inputPortNames = new ArrayList<>();
            inputPortNames.add(context.getString(R.string.any));
            inputPortNames.addAll(inputNames);
            inputAdapter = new ArrayAdapter(context, R.layout.ms_spinner_item, inputPortNames);
            inputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            inputPortSpinner.setAdapter(inputAdapter);

            outputPortSpinner = (Spinner) view.findViewById(R.id.spinnerOutputPorts);
            outputPortNames = new ArrayList<>();
            outputPortNames.add(context.getString(R.string.all));
            outputPortNames.addAll(outputNames);
            outputAdapter = new ArrayAdapter(context, R.layout.ms_spinner_item, outputPortNames);
            outputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            outputPortSpinner.setAdapter(outputAdapter);

            if (original != null) {
                // set up the port selections
                if (working.inputPort.length() > 0) {
                    int index = inputPortNames.indexOf(working.inputPort);
                    if (index >= 0) {
                        inputPortSpinner.setSelection(index, true);
                    } else {
                        // A stored port that is not listed now is appended and selected, so it is
                        // kept rather than replaced by the first entry. Example: a stored "PortZ"
                        // with entries Any and PortA gives Any, PortA, PortZ, and position 2 is
                        // selected.
                        inputPortNames.add(working.inputPort);
                        inputAdapter.notifyDataSetChanged();
                        inputPortSpinner.setSelection(inputPortNames.size() - 1, true);
                    }
                } else {
                    inputPortSpinner.setSelection(0, true);
                }

                if (working.outputPort.length() > 0) {
                    int index = outputPortNames.indexOf(working.outputPort);
                    if (index >= 0) {
                        outputPortSpinner.setSelection(index, true);
                    } else {
                        outputPortNames.add(working.outputPort);
                        outputAdapter.notifyDataSetChanged();
                        outputPortSpinner.setSelection(outputPortNames.size() - 1, true);
                    }
                } else {
                    outputPortSpinner.setSelection(0, true);
                }
            }

            // Any selection callback for these initial positions writes back the same name,
            // because appended entries hold the stored value.
            inputPortSpinner.setOnItemSelectedListener(this);
            outputPortSpinner.setOnItemSelectedListener(this);
        } else {
            // we don't list the port options
            inputPortLabel.setVisibility(View.GONE);
            outputPortLabel.setVisibility(View.GONE);
            inputPortSpinner.setVisibility(View.GONE);
            outputPortSpinner.setVisibility(View.GONE);
        }

        commandList.setDropListener(this);
        commandList.setRemoveListener(new RemovalListener(this, 0));
        commandList.setOnItemClickListener(this);

        // The switch states are set before their listeners are attached, so the initial values do
        // not fire a write back into working.
        sendOnLoadSwitch.setChecked(working.sendOnLoad);
        loadOnRecvSwitch.setChecked(working.loadOnReceive);
        sendOnLoadSwitch.setOnCheckedChangeListener(this);
        loadOnRecvSwitch.setOnCheckedChangeListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Disabled at first because editedCommand is still null at this point.
        editButton.setEnabled(false);
        // The text is set before the watcher is added, so loading the label does not count as an
        // edit.
        labelEditor.setText(working.label);
        labelEditor.addTextChangedListener(new TextChangeWatcher(this));
        testButton.setOnClickListener(this);

        // The first build has no adapter yet, so no row is checked and no scroll position is
        // restored.
        refreshCommandList(false);
    }

    /**
     * Rebuilds the adapter from commands while keeping the checked position. When retainPosition
     * is set, it also restores the first visible row.
     */
    public final void refreshCommandList(boolean retainPosition) {
        // -1 means there is no scroll position to restore.
        int firstVisible = retainPosition ? commandList.getFirstVisiblePosition() : -1;
        // Read from the old adapter before it is replaced, so the checked row carries over even
        // when rows move or change text.
        int savedSelection = adapter != null ? adapter.selectedIndex : -1;
        String[] labels = new String[commands.size()];
        int i = 0;
        for (Object o : commands) {
            MidiCommand command = (MidiCommand) o;
            // Row i always shows commands[i], which keeps the positions used by onItemClick and
            // drop in step with the list.
            labels[i++] = formatter.format(command);
        }

        adapter = new CheckableAdapter(context, labels, true);
        if (savedSelection >= 0) {
            adapter.selectedIndex = savedSelection;
        }
        commandList.setAdapter(adapter);
        if (retainPosition && firstVisible >= 0 && commandList != null) {
            // Restores the first visible row at offset 0, so the list lands on that row's top edge
            // rather than on a partial scroll.
            commandList.setSelectionFromTop(firstVisible, 0);
        }
    }
}
