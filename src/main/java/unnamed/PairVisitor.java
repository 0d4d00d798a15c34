/*
 * Callback that receives two MIDI commands in one call.
 */
package unnamed;

public interface PairVisitor {
    public void accept(MidiCommand first, MidiCommand second);
}
