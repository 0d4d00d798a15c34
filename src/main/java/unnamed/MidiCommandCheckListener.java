/*
 * One listener class serves five switches, told apart by kind. Each change is written at once into
 * the command object the dialog currently holds.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * A check box or switch of the MIDI command dialog writes its flag into the command being edited:
 * kind 0 send bank MSB, 1 send bank LSB, 2 send the program value, 3 send when the song loads,
 * 4 load the song when the command is received.
 */
public final class MidiCommandCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MidiCommandDialog dialog;
    public final int kind;

    public MidiCommandCheckListener(MidiCommandDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Read on every change, so a command swapped into the dialog later still receives the
        // flag.
        MidiCommand command = dialog.command;
        switch (kind) {
            case 0:
                command.sendMsb = checked;
                return;
            case 1:
                command.sendLsb = checked;
                return;
            case 2:
                command.sendValue = checked;
                return;
            case 3:
                command.sendOnLoad = checked;
                return;
            case 4:
                command.loadOnReceive = checked;
                return;
            // Any other kind ignores the change.
            default:
        }
    }
}
