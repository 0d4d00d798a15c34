/*
 * Single-method interface, so a lambda can implement it.
 */
package unnamed;

/**
 * Told when a MIDI command dialog saves its command: the edited command and the one the dialog
 * was opened with.
 */
public interface CommandListener {
    void onCommandSaved(MidiCommand command, MidiCommand original);
}
