// Stands in for the callback interface of the native MIDI library (libMsMidi), which calls it with its device events.
package com.quabevel.mobilesheetspro.midi;

public interface MsMidiListener {
    void onMidiNoteOn(int deviceId, int channel, int note, int velocity);

    void onMidiNoteOff(int deviceId, int channel, int note, int velocity);

    void onMidiPitchWheel(int deviceId, int channel, int value);

    void onMidiControlChange(int deviceId, int channel, int controller, int value);

    void onMidiProgramChange(int deviceId, int channel, int program);

    void onMidiSongSelect(int deviceId, int song);

    void onMidiSystemExclusive(int deviceId, byte[] data, int length);

    void onMidiContinue(int deviceId);

    void onMidiStart(int deviceId);

    void onMidiStop(int deviceId);

    void onMidiSingleByte(int deviceId, int value);

    void onMidiDeviceConnected(int deviceId, String manufacturer, String product);

    void onMidiDeviceDisconnected(int deviceId);
}
