/*
 * Dialog that edits a MIDI command. One constructor clones an existing command for editing, the
 * other builds a new default command, and only that working copy changes until onConfirm hands it
 * and the original to the listener. bindViews looks up the views, fills the optional input and
 * output port spinners, trims the list of command types according to the constructor flags and the
 * MIDI input setting, and attaches listeners. Choosing a type runs onItemSelected, which shows the
 * matching group of fields and then calls updateFields to copy the command's values into them. The
 * numeric fields cannot be edited from the keyboard; showValueDialog opens a NumberInputDialog
 * whose result comes back through onNumberSet.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;

import android.widget.Switch;

public final class MidiCommandDialog extends BaseDialog implements AdapterView.OnItemSelectedListener, NumberSetListener {
    public EditText msbEdit;
    public EditText lsbEdit;
    public EditText programChangeEdit;
    public CheckBox msbCheck;
    public CheckBox lsbCheck;
    public CheckBox valueCheck;
    public View korgLayout;
    public EditText korgNumEdit;
    public View controlChangeLayout;
    public EditText midiNumEdit;
    public EditText ccValueEdit;
    public View ccLayout;
    public View sysExLayout;
    public EditText sysExEdit;
    public View pauseLayout;
    public EditText pauseEdit;
    public Switch sendOnLoadSwitch;
    public Switch loadOnRecvSwitch;
    public ImageButton editMidiButton;
    public Spinner commandTypeSpinner;
    public Spinner channelSpinner;
    public ClearableEditText labelEdit;
    public View patchSelectLayout;
    public Spinner inputPortSpinner;
    public ArrayList inputPortNames;
    public ArrayAdapter inputPortAdapter;
    public Spinner outputPortSpinner;
    public ArrayList outputPortNames;
    public ArrayAdapter outputPortAdapter;
    public View channelLayout;
    public Button testButton;
    /**
     * Indexed by command type 0 to 14 once bindViews has filled it; each type removed from the
     * spinner lowers the entries of all higher types by one.
     */
    public final BeatCounter positionMapping;
    /**
     * Read by spinner position in onItemSelected to get the command type that the position shows.
     */
    public final BeatCounter typeMapping;
    public final CommandListener listener;
    /**
     * In edit mode this is a clone of the passed command, and it is the object the listener
     * receives in onConfirm.
     */
    public final MidiCommand command;
    /**
     * Never assigned by the add constructor, so for a new command onCommandSaved receives null as
     * its second argument.
     */
    public MidiCommand originalCommand;
    /**
     * Chooses the title, and tells bindViews whether to restore the label, type and ports from the
     * command or to apply the defaults for a new one.
     */
    public boolean editMode;
    public final boolean hideSwitches;
    /**
     * Not assigned in this class, so it stays false unless set from outside; when true the test
     * button stays hidden whatever type is chosen.
     */
    public boolean hideTestButton;
    public final boolean showInputPorts;
    public final boolean showOutputPorts;
    public final MidiContext midiContext;
    public final boolean allowLastType;
    public final boolean allowCommandType8;

    public MidiCommandDialog(Context context, MidiCommand command, CommandListener listener, boolean hideSwitches, boolean allowCommandType8, boolean allowLastType, boolean showInputPorts, boolean showOutputPorts, MidiContext midiContext) {
        super(context, R.layout.midi_command_dialog);
        this.positionMapping = new BeatCounter();
        this.typeMapping = new BeatCounter();
        this.editMode = false;
        // The listener later receives both this original and the edited clone, so the caller can
        // find and replace the old entry.
        this.originalCommand = command;
        this.command = command.clone();
        this.editMode = true;
        this.listener = listener;
        this.hideSwitches = hideSwitches;
        this.allowCommandType8 = allowCommandType8;
        this.allowLastType = allowLastType;
        this.showInputPorts = showInputPorts;
        this.showOutputPorts = showOutputPorts;
        this.midiContext = midiContext;
    }

    public MidiCommandDialog(Context context, CommandListener listener, boolean hideSwitches, boolean allowCommandType8, boolean allowLastType, boolean showInputPorts, boolean showOutputPorts, MidiContext midiContext) {
        super(context, R.layout.midi_command_dialog);
        this.positionMapping = new BeatCounter();
        this.typeMapping = new BeatCounter();
        this.editMode = false;
        // The third argument is 4 when MIDI input is enabled and 0 otherwise, which matches the
        // type-4 selection bindViews makes for new commands in that case. The fifth argument is
        // the same receiveCount that bindViews preselects in the channel spinner.
        this.command = new MidiCommand("", -1, MidiSettings.isInputEnabled() ? 4 : 0, 0, MidiSettings.receiveCount, 0, 0, 0, 0, true, false, true, true, true, "", "");
        this.listener = listener;
        this.hideSwitches = hideSwitches;
        this.allowCommandType8 = allowCommandType8;
        this.allowLastType = allowLastType;
        this.showInputPorts = showInputPorts;
        this.showOutputPorts = showOutputPorts;
        this.midiContext = midiContext;
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onNumberSet(View view, int value) {
        EditText edit = (EditText) view;
        if (view == this.msbEdit) {
            this.command.msb = value;
        } else if (view == this.lsbEdit) {
            this.command.lsb = value;
        } else if (view == this.programChangeEdit) {
            this.command.value = value;
        } else if (view == this.midiNumEdit) {
            if (this.command.commandType == 1) {
                this.command.msb = value;
            } else {
                this.command.value = value;
            }
        } else if (view == this.ccValueEdit) {
            this.command.value = value;
        } else if (view == this.korgNumEdit) {
            this.command.customField = value;
        }

        edit.setText(String.valueOf(value));
    }

    @Override
    public final String getTitle() {
        // editMode picks the edit title over the add title.
        return this.context.getString(this.editMode ? R.string.editMidiTitle : R.string.addMidiTitle);
    }

    @Override
    public final void onItemSelected(AdapterView parent, View selectedView, int position, long id) {
        if (parent == this.commandTypeSpinner) {
            // Positions shift when types are removed in bindViews, so the type is looked up. For
            // example, with type 8 removed and the switches shown, position 8 is type 9.
            int type = this.typeMapping.values[position];
            // The MIDI edit button belongs only to type 7: every other type hides it here, and the
            // type-7 branch below shows it.
            if (type != 7) {
                this.editMidiButton.setVisibility(View.GONE);
            }

            if (!this.hideTestButton) {
                if (type != 8) {
                    this.testButton.setVisibility(0);
                } else {
                    this.testButton.setVisibility(View.GONE);
                }
            }

            // Only the branch for types 2, 5, 6 and 9 reads this; it becomes false for type 9
            // alone.
            boolean enable = true;
            if (type == 0) {
                this.controlChangeLayout.setVisibility(View.GONE);
                this.patchSelectLayout.setVisibility(0);
                this.sysExLayout.setVisibility(View.GONE);
                this.korgLayout.setVisibility(View.GONE);
                this.pauseLayout.setVisibility(View.GONE);
                this.loadOnRecvSwitch.setEnabled(true);
            } else if (type == 1) {
                this.patchSelectLayout.setVisibility(View.GONE);
                this.controlChangeLayout.setVisibility(0);
                this.ccLayout.setVisibility(0);
                this.sysExLayout.setVisibility(View.GONE);
                this.korgLayout.setVisibility(View.GONE);
                this.pauseLayout.setVisibility(View.GONE);
                this.loadOnRecvSwitch.setEnabled(true);
            } else if (type != 2 && type != 5 && type != 6 && type != 9) {
                if (type == 3) {
                    this.patchSelectLayout.setVisibility(View.GONE);
                    this.controlChangeLayout.setVisibility(View.GONE);
                    this.sysExLayout.setVisibility(0);
                    this.korgLayout.setVisibility(View.GONE);
                    this.pauseLayout.setVisibility(View.GONE);
                    this.loadOnRecvSwitch.setEnabled(true);
                } else if (type == 4) {
                    this.patchSelectLayout.setVisibility(View.GONE);
                    this.controlChangeLayout.setVisibility(View.GONE);
                    this.ccLayout.setVisibility(View.GONE);
                    this.sysExLayout.setVisibility(View.GONE);
                    this.korgLayout.setVisibility(0);
                    this.pauseLayout.setVisibility(View.GONE);
                    this.loadOnRecvSwitch.setEnabled(true);
                } else if (type == 7) {
                    this.patchSelectLayout.setVisibility(View.GONE);
                    this.controlChangeLayout.setVisibility(View.GONE);
                    this.ccLayout.setVisibility(View.GONE);
                    this.sysExLayout.setVisibility(View.GONE);
                    this.korgLayout.setVisibility(View.GONE);
                    this.pauseLayout.setVisibility(View.GONE);
                    this.editMidiButton.setVisibility(View.VISIBLE);
                    this.loadOnRecvSwitch.setEnabled(true);
                } else if (type == 8) {
                    this.patchSelectLayout.setVisibility(View.GONE);
                    this.controlChangeLayout.setVisibility(View.GONE);
                    this.ccLayout.setVisibility(View.GONE);
                    this.sysExLayout.setVisibility(View.GONE);
                    this.korgLayout.setVisibility(View.GONE);
                    this.pauseLayout.setVisibility(0);
                    // Types 8, 9 and 10 to 14 clear and disable load-on-receive; the other types
                    // re-enable it but leave its checked state alone.
                    this.loadOnRecvSwitch.setChecked(false);
                    this.loadOnRecvSwitch.setEnabled(false);
                } else if (type == 10 || type == 11 || type == 12 || type == 13 || type == 14) {
                    this.patchSelectLayout.setVisibility(View.GONE);
                    this.controlChangeLayout.setVisibility(View.GONE);
                    this.ccLayout.setVisibility(View.GONE);
                    this.sysExLayout.setVisibility(View.GONE);
                    this.korgLayout.setVisibility(View.GONE);
                    this.pauseLayout.setVisibility(View.GONE);
                    this.loadOnRecvSwitch.setChecked(false);
                    this.loadOnRecvSwitch.setEnabled(false);
                }
            } else {
                this.patchSelectLayout.setVisibility(View.GONE);
                this.controlChangeLayout.setVisibility(View.VISIBLE);
                this.ccLayout.setVisibility(View.GONE);
                this.sysExLayout.setVisibility(View.GONE);
                this.korgLayout.setVisibility(View.GONE);
                this.pauseLayout.setVisibility(View.GONE);
                Switch recvSwitch = this.loadOnRecvSwitch;
                if (type == 9) {
                    enable = false;
                }

                recvSwitch.setEnabled(enable);
                if (type == 9) {
                    this.loadOnRecvSwitch.setChecked(false);
                }
            }

            // The type must be stored before updateFields runs, because updateFields reads it to
            // choose which fields to fill.
            this.command.commandType = type;
            // A type-7 command gets an empty sub-command list if it has none, so later code can
            // add to it.
            if (type == 7 && this.command.commands == null) {
                this.command.commands = new ArrayList();
            }

            this.updateFields();
        } else if (parent == this.channelSpinner) {
            // The channel spinner position is the channel value itself; no mapping is applied,
            // unlike the type spinner.
            if (position != this.command.channel) {
                this.command.channel = position;
            }
        } else if (parent == this.inputPortSpinner) {
            // Position 0 is the leading entry added in bindViews and is stored as an empty string;
            // any other position stores that port's name.
            this.command.inputPort = position > 0 ? (String) this.inputPortNames.get(position) : "";
        } else if (parent == this.outputPortSpinner) {
            this.command.outputPort = position > 0 ? (String) this.outputPortNames.get(position) : "";
        }

    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onConfirm() {
        if (this.command.commandType == 3) {
            String text = this.sysExEdit.getText().toString();

            try {
                this.command.setSysexBytes(MidiCommandFormatter.parseSysEx(text));
            } catch (Exception ignored) {
            }
        } else if (this.command.commandType == 8) {
            this.setDelayFromString(this.pauseEdit.getText().toString());
        }

        this.listener.onCommandSaved(this.command, this.originalCommand);
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.channelLayout = view.findViewById(R.id.channelLayout);
        this.commandTypeSpinner = view.findViewById(R.id.spinnerCommandType);
        this.channelSpinner = view.findViewById(R.id.spinnerChannel);
        this.editMidiButton = view.findViewById(R.id.btnEditMidi);
        this.labelEdit = view.findViewById(R.id.editLabel);
        this.testButton = view.findViewById(R.id.btnTestMidi);
        boolean showInputs = this.showInputPorts;
        boolean showOutputs = this.showOutputPorts;
        Context context = this.context;
        ArrayList inputNames;
        // Port names are fetched only when at least one port spinner is shown. Without an Android
        // host both lists stay empty, so each spinner holds only its leading entry.
        if (showInputs || showOutputs) {
            ArrayList outputNames = new ArrayList();
            inputNames = new ArrayList();
            MidiPortManager host = this.midiContext.androidHost;
            if (host != null) {
                // The output list is passed first and the input list second.
                host.collectPortNames(outputNames, inputNames);
            }

            if (showInputs) {
                view.findViewById(R.id.inputPortLayout).setVisibility(View.VISIBLE);
                this.inputPortSpinner = view.findViewById(R.id.spinnerInputPorts);
                this.inputPortNames = new ArrayList();
                // The resource string takes position 0, so real ports start at position 1;
                // onItemSelected turns position 0 into an empty port.
                this.inputPortNames.add(context.getString(R.string.any));
                this.inputPortNames.addAll(inputNames);
                this.inputPortAdapter = new ArrayAdapter(context, R.layout.ms_spinner_item, this.inputPortNames);
                this.inputPortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.inputPortSpinner.setAdapter(this.inputPortAdapter);
            }

            if (showOutputs) {
                view.findViewById(R.id.outputPortLayout).setVisibility(View.VISIBLE);
                this.outputPortSpinner = view.findViewById(R.id.spinnerOutputPorts);
                this.outputPortNames = new ArrayList();
                this.outputPortNames.add(context.getString(R.string.all));
                this.outputPortNames.addAll(outputNames);
                this.outputPortAdapter = new ArrayAdapter(context, R.layout.ms_spinner_item, this.outputPortNames);
                this.outputPortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.outputPortSpinner.setAdapter(this.outputPortAdapter);
            }
        }

        // typeMapping maps a spinner position to a command type, positionMapping maps a command type to its position
        for (int i = 0; i <= 14; ++i) {
            this.positionMapping.add(i);
            this.typeMapping.add(i);
        }

        String[] names = context.getResources().getStringArray(R.array.fullCommandTypes);
        ArrayList<String> commandTypes = new ArrayList<>(Arrays.asList(names));
        // This drops only the last display name; both mappings are left as they are.
        if (!this.allowLastType) {
            commandTypes.remove(commandTypes.size() - 1);
        }

        // Removals run from the highest index down (8, then 7, then 4), so each index still names
        // its original type when it is removed. Each removal lowers positionMapping by one for
        // every higher type. For example, with types 8 and 7 both removed, type 9 moves from
        // position 9 to position 7.
        if (!this.allowCommandType8) {
            commandTypes.remove(8);
            this.typeMapping.remove(8);

            for (int i = 9; i <= 14; ++i) {
                this.positionMapping.values[i] = this.positionMapping.values[i] - 1;
            }
        }

        if (this.hideSwitches) {
            commandTypes.remove(7);
            this.typeMapping.remove(7);

            for (int i = 8; i <= 14; ++i) {
                this.positionMapping.values[i] = this.positionMapping.values[i] - 1;
            }
        }

        // Type 4 stays in the list while input is disabled if the command already uses it, so an
        // edited type-4 command can still be shown and selected.
        if (this.command.commandType != 4 && !MidiSettings.isInputEnabled()) {
            commandTypes.remove(4);
            this.typeMapping.remove(4);

            for (int i = 5; i <= 14; ++i) {
                this.positionMapping.values[i] = this.positionMapping.values[i] - 1;
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.ms_spinner_item, commandTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.commandTypeSpinner.setAdapter(adapter);
        this.patchSelectLayout = view.findViewById(R.id.patchSelectLayout);
        this.msbEdit = view.findViewById(R.id.editMsb);
        this.lsbEdit = view.findViewById(R.id.editLsb);
        this.programChangeEdit = view.findViewById(R.id.editProgramChange);
        this.msbCheck = view.findViewById(R.id.cbMsb);
        this.lsbCheck = view.findViewById(R.id.cbLsb);
        this.valueCheck = view.findViewById(R.id.cbValue);
        this.korgLayout = view.findViewById(R.id.korgNumberLayout);
        this.korgNumEdit = view.findViewById(R.id.editKorgNum);
        this.controlChangeLayout = view.findViewById(R.id.controlChangeLayout);
        this.midiNumEdit = view.findViewById(R.id.editMidiNum);
        this.ccValueEdit = view.findViewById(R.id.editCcValue);
        this.ccLayout = view.findViewById(R.id.ccVerticalLayout2);
        this.sysExLayout = view.findViewById(R.id.sysExLayout);
        this.sysExEdit = view.findViewById(R.id.editSysEx);
        this.pauseLayout = view.findViewById(R.id.pauseLayout);
        this.pauseEdit = view.findViewById(R.id.editPause);
        this.sendOnLoadSwitch = view.findViewById(R.id.sendOnLoadSwitch);
        this.loadOnRecvSwitch = view.findViewById(R.id.loadOnRecvSwitch);
        this.editMidiButton.setOnClickListener(new MidiCommandClickListener(this, 0));
        this.msbCheck.setOnCheckedChangeListener(new MidiCommandCheckListener(this, 0));
        this.lsbCheck.setOnCheckedChangeListener(new MidiCommandCheckListener(this, 1));
        this.valueCheck.setOnCheckedChangeListener(new MidiCommandCheckListener(this, 2));
        if (this.hideSwitches) {
            this.sendOnLoadSwitch.setVisibility(View.GONE);
            this.loadOnRecvSwitch.setVisibility(View.GONE);
        } else {
            this.sendOnLoadSwitch.setOnCheckedChangeListener(new MidiCommandCheckListener(this, 3));
            this.loadOnRecvSwitch.setOnCheckedChangeListener(new MidiCommandCheckListener(this, 4));
        }

        MidiValueTouchListener touchListener = new MidiValueTouchListener(this, 0);
        this.msbEdit.setOnTouchListener(touchListener);
        this.lsbEdit.setOnTouchListener(touchListener);
        this.programChangeEdit.setOnTouchListener(touchListener);
        this.midiNumEdit.setOnTouchListener(touchListener);
        this.ccValueEdit.setOnTouchListener(touchListener);
        this.korgNumEdit.setOnTouchListener(new MidiValueTouchListener(this, 1));
        // With key listeners removed the keyboard cannot edit these numbers; onNumberSet writes
        // their text instead.
        this.msbEdit.setKeyListener(null);
        this.lsbEdit.setKeyListener(null);
        this.programChangeEdit.setKeyListener(null);
        this.midiNumEdit.setKeyListener(null);
        this.ccValueEdit.setKeyListener(null);
        this.korgNumEdit.setKeyListener(null);
        this.sysExEdit.setOnFocusChangeListener(new EditTextFocusListener(this, 7));
        this.sysExEdit.addTextChangedListener(new TextChangeWatcher(this, 0));
        this.pauseEdit.addTextChangedListener(new TextChangeWatcher(this, 1));
        // These listeners are attached before the selections below, so selecting the command's
        // type runs onItemSelected, which shows the layout and calls updateFields.
        this.commandTypeSpinner.setOnItemSelectedListener(this);
        this.channelSpinner.setOnItemSelectedListener(this);
        if (this.editMode) {
            this.labelEdit.setText(this.command.label);
            int commandType = this.command.commandType;
            // Type 0 is already at position 0, the spinner's starting position, so its fields are
            // filled directly; other types are reached by moving the selection.
            if (commandType == 0) {
                this.updateFields();
            } else {
                this.commandTypeSpinner.setSelection(this.positionMapping.values[commandType], true);
            }

            if (showInputs) {
                // A saved port that is not among the current names is appended and selected, so
                // the command keeps its port even when that device is not listed.
                if (this.command.inputPort.length() > 0) {
                    int index = this.inputPortNames.indexOf(this.command.inputPort);
                    if (index >= 0) {
                        this.inputPortSpinner.setSelection(index, true);
                    } else {
                        this.inputPortNames.add(this.command.inputPort);
                        this.inputPortAdapter.notifyDataSetChanged();
                        this.inputPortSpinner.setSelection(this.inputPortNames.size() - 1, true);
                    }
                } else {
                    this.inputPortSpinner.setSelection(0, true);
                }
            }

            if (showOutputs) {
                if (this.command.outputPort.length() > 0) {
                    int index = this.outputPortNames.indexOf(this.command.outputPort);
                    if (index >= 0) {
                        this.outputPortSpinner.setSelection(index, true);
                    } else {
                        this.outputPortNames.add(this.command.outputPort);
                        this.outputPortAdapter.notifyDataSetChanged();
                        this.outputPortSpinner.setSelection(this.outputPortNames.size() - 1, true);
                    }
                } else {
                    this.outputPortSpinner.setSelection(0, true);
                }
            }
        } else {
            // A new command gets the channel that the constructor took from receiveCount. Removals
            // of types 7 and 8 do not move type 4, and it is never removed while input is enabled,
            // so position 4 selects type 4 here.
            this.channelSpinner.setSelection(MidiSettings.receiveCount, true);
            if (MidiSettings.isInputEnabled()) {
                this.commandTypeSpinner.setSelection(4, true);
            }
        }

        this.labelEdit.addTextChangedListener(new TextChangeWatcher(this));
        if (MidiSettings.autoConnect) {
            this.channelLayout.setVisibility(View.VISIBLE);
        }

        if (showInputs) {
            this.inputPortSpinner.setOnItemSelectedListener(this);
        }

        if (showOutputs) {
            this.outputPortSpinner.setOnItemSelectedListener(this);
        }

        if (this.hideTestButton) {
            this.testButton.setVisibility(View.GONE);
        } else {
            // When the test button is shown it gets a click listener; in the else case it is
            // hidden instead.
            this.testButton.setOnClickListener(new MidiCommandClickListener(this, 1));
        }

    }

    public final void showValueDialog(View view, int maxValue) {
        EditText edit = (EditText) view;
        // This dialog and the view are passed along, so onNumberSet later knows which field and
        // command value to update. The range runs from 0 to maxValue, and the starting number is
        // parsed from the field's text.
        NumberInputDialog dialog = new NumberInputDialog(this.context, this.context.getString(R.string.enterMidiValue), AppUtils.parseIntOr(0, edit.getText().toString()), 0, maxValue, this, view);
        dialog.showDialog();
    }

    public final void setDelayFromString(String text) {
        try {
            // Seconds become whole milliseconds, with any fraction dropped. For example, "1.25"
            // gives 1250, and "0.0004" gives 0.4, stored as 0.
            this.command.customField = (int) (Float.parseFloat(text) * 1000.0F);
        } catch (NumberFormatException e) {
            this.command.customField = 0;
            this.pauseEdit.setError(this.context.getString(R.string.invalid_time));
        }

    }

    public final void updateFields() {
        // Fills the field group for the current type, using the same type branches as
        // onItemSelected, then restores the channel and, unless the switches are hidden, both
        // switches.
        int commandType = this.command.commandType;
        if (commandType == 0) {
            this.msbEdit.setText(String.valueOf(this.command.msb));
            this.lsbEdit.setText(String.valueOf(this.command.lsb));
            this.programChangeEdit.setText(String.valueOf(this.command.value));
            this.msbCheck.setChecked(this.command.sendMsb);
            this.lsbCheck.setChecked(this.command.sendLsb);
            this.valueCheck.setChecked(this.command.sendValue);
        } else if (commandType == 1) {
            this.midiNumEdit.setText(String.valueOf(this.command.msb));
            this.ccValueEdit.setText(String.valueOf(this.command.value));
        } else if (commandType != 2 && commandType != 5 && commandType != 6 && commandType != 9) {
            if (commandType == 3) {
                // With no SysEx bytes the field shows an example string in light gray. If
                // formatting the bytes throws, the field is left empty.
                if (this.command.sysexBytes != null) {
                    String text = "";

                    try {
                        text = MidiCommandFormatter.formatSysEx(this.command.sysexBytes);
                    } catch (Exception e) {
                    }

                    this.sysExEdit.setText(text);
                    this.sysExEdit.setTextColor(-1);
                } else {
                    this.sysExEdit.setText(this.context.getString(R.string.sysExExample));
                    this.sysExEdit.setTextColor(this.context.getResources().getColor(R.color.lightGray));
                }
            } else if (commandType == 4) {
                this.korgNumEdit.setText(String.valueOf(this.command.customField));
            } else if (commandType == 8) {
                // Shown in seconds, the reverse of setDelayFromString; a stored 1500 appears as
                // "1.5".
                this.pauseEdit.setText(String.valueOf((float) this.command.customField / 1000.0F));
            }
        } else {
            this.midiNumEdit.setText(String.valueOf(this.command.value));
        }

        // This runs for every type, so the channel spinner always follows the command after a
        // change of type.
        this.channelSpinner.setSelection(this.command.channel, true);
        if (!this.hideSwitches) {
            this.sendOnLoadSwitch.setChecked(this.command.sendOnLoad);
            this.loadOnRecvSwitch.setChecked(this.command.loadOnReceive);
        }

    }
}
