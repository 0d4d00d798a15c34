// Stands in for the Java side of the native MIDI library (libMsMidi), which isn't here: it opens no device, so it has no device handles and sends nothing.
package com.quabevel.mobilesheetspro.midi;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.IntList;

public final class MsMidiManager {
    // Handles of the devices the native library opened.
    public IntList deviceHandles;
    public WeakReference contextRef;
    // USB device filters the native library matches devices against.
    public List deviceList;

    public void startListening(MsMidiListener listener, Object deviceListener, Object portListener) {
    }

    public void resume() {
    }

    public void close() {
        deviceHandles.size = 0;
    }

    public void sendMidiNoteOn(int handle, int channel, int note, int velocity) {
    }

    public void sendMidiNoteOff(int handle, int channel, int note, int velocity) {
    }

    public void sendMidiControlChange(int handle, int channel, int controller, int value) {
    }

    public void sendMidiProgramChange(int handle, int channel, int program) {
    }

    public void sendMidiSongSelect(int handle, int song) {
    }

    public void sendMidiSystemExclusive(int handle, byte[] data, int length) {
    }

    public void sendMidiStart(int handle) {
    }

    public void sendMidiStop(int handle) {
    }

    public void sendMidiContinue(int handle) {
    }

    public void sendMidiTimingClock(int handle) {
    }
}
