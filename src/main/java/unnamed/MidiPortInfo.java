/*
 * Plain holder for one MIDI device: its name, receivers, ports keyed by id and by number, and
 * input and output port lists.
 */
package unnamed;

import android.media.midi.MidiDevice;
import android.util.SparseArray;

import java.util.ArrayList;

public final class MidiPortInfo {
    public String name;
    public MidiDevice device;
    public ArrayList receivers;
    public SparseArray portsById;
    public SparseArray portsByNumber;
    public ArrayList inputPorts;
    public ArrayList outputPorts;
}
