/*
 * A plain MidiAction row. commands holds the MIDI commands that trigger the action and starts
 * empty.
 */
package unnamed;

import java.util.ArrayList;

/**
 * An app action run on MIDI input (a MidiAction row): which action, and the MIDI commands
 * (BatchMidiAction rows) that trigger it. The id is -1 before it is stored.
 */
public final class MidiAction {
    public int id = -1;
    public int actionType;
    public ArrayList commands = new ArrayList();

    public MidiAction() {
    }

    /**
     * Keeps the given list itself, so later changes to that list show up in the action.
     */
    public MidiAction(ArrayList commands, int id, int actionType) {
        this.commands = commands;
        this.id = id;
        this.actionType = actionType;
    }
}
