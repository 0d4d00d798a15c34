/*
 * Callback contract for incoming MIDI traffic in which every method is a default no-op, so an
 * implementation overrides only the messages it needs. Several names are overloaded with shorter
 * parameter lists: control change without a value, program change without a program, and note on
 * with only the source. An override must match the exact signature it wants, or it is never
 * called. Pitch wheel is the only channel message that carries no source.
 */
package unnamed;

/**
 * Receives MIDI messages coming in from any connected device. The last String is the port or
 * device the message came from ("" when unknown). Each method does nothing unless overridden, so
 * a listener handles only the messages it cares about.
 */
public interface MidiEventListener {
    default void onNoteOn(int channel, int note, String source) {}

    default void onNoteOff(int channel, int note, String source) {}

    default void onPitchWheel(int channel, int value) {}

    default void onControlChange(int channel, int controller, int value, String source) {}

    default void onProgramChange(int channel, int program, String source) {}

    default void onSongSelect(int song, String source) {}

    default void onSysex(String deviceName, byte[] data, int length, String source) {}

    default void onStart(String source) {}

    default void onStop(String source) {}

    default void onContinue(String source) {}

    default void onSingleByte() {}

    default void onStatusText(String text) {}

    default void onTextEvent(String text) {}

    default void onControlChange(int channel, int controller, String source) {}

    default void onProgramChange(int channel, String source) {}

    default void onNoteOn(String source) {}

    default void onDataReceived(String deviceName, byte[] data, int length, String source) {}
}
