/*
 * Reacts to each finished text edit in several dialogs by checking the target's runtime type and,
 * for the MIDI command dialog, the kind. Most branches copy the new text into the dialog's working
 * object, or enable a button when the trimmed text is not blank. The before-change and on-change
 * callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher of several dialogs, chosen by kind and target: the MIDI command dialog's SysEx
 * (0), pause (1) and label fields, the command group dialog's label field, the licence key field (4) and the snippet name field (1).
 */
public final class TextChangeWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public TextChangeWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The MIDI command dialog's label field. */
    public TextChangeWatcher(Object target) {
        // Kind -1 matches neither 0 nor 1, so edits fall into the label branch.
        this(target, -1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (target instanceof MidiCommandDialog) {
            MidiCommandDialog dialog = (MidiCommandDialog) target;
            // For the MIDI command dialog, kind 0 is the SysEx field, 1 the pause field and any
            // other kind the label field.
            if (kind == 0) {
                // typed SysEx replaces the gray example text
                dialog.sysExEdit.setTextColor(-1);
            } else if (kind == 1) {
                // Any error shown on the pause field is cleared as soon as the field is edited.
                dialog.pauseEdit.setError(null);
            } else {
                // The label is stored untrimmed, exactly as typed.
                dialog.command.label = text;
            }
        } else if (target instanceof BatchMidiCommandDialog) {
            ((BatchMidiCommandDialog) target).working.label = text;
        } else if (target instanceof LicenseDialog) {
            ((LicenseDialog) target).verifyButton.setEnabled(text.trim().length() > 0);
        } else if (target instanceof SnippetDialog) {
            ((SnippetDialog) target).runButton.setEnabled(text.trim().length() > 0);
        }
    }
}
