/*
 * Serves two dialog buttons, chosen by kind, and as a PairVisitor it receives the batch editor's
 * result.
 */
package unnamed;

import android.view.View;

/**
 * Buttons of the MIDI command dialog: kind 0 opens the editor for the commands of a command group
 * and takes its list back on save; kind 1 sends the command as it stands, to test it.
 */
public final class MidiCommandClickListener implements View.OnClickListener, PairVisitor {
    public final MidiCommandDialog dialog;
    public final int kind;

    public MidiCommandClickListener(MidiCommandDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MidiCommandDialog dialog = this.dialog;
        if (kind == 0) {
            // Passes itself as the visitor, so the editor's save comes back through accept.
            new BatchMidiCommandDialog(dialog.context, dialog.command, this, dialog.midiContext).showDialog();
        } else if (kind == 1 && dialog.midiContext != null) {
            dialog.midiContext.sendCommand(dialog.command, dialog.command.outputPort);
        }
    }

    @Override
    public final void accept(MidiCommand edited, MidiCommand original) {
        // Only the edited list is taken. The original argument and the edited command's other
        // fields are ignored.
        dialog.command.commands = edited.commands;
    }
}
