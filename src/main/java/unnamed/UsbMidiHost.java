/*
 * Shared host-mode state that the watcher and the attach and detach listeners read and change. The
 * listener lists hold raw objects, which are cast to the types named above when called.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * MIDI over USB host mode: the input and output endpoints of the attached USB MIDI devices, and
 * the listeners told about them.
 */
public final class UsbMidiHost {
    public final WeakReference contextRef;
    // UsbDeviceListener: input devices attached or detached
    public final ArrayList deviceListeners = new ArrayList();
    // UsbPortListener: output devices attached or detached
    public final ArrayList portListeners = new ArrayList();
    // UsbSessionListener: the messages the input devices receive
    public final ArrayList eventListeners = new ArrayList();
    public final HashSet inputDevices = new HashSet();
    public final HashSet outputDevices = new HashSet();
    public final List usbFilters;
    public UsbConnectionWatcher connectionWatcher;
    public boolean started = false;

    public UsbMidiHost(Context context) {
        // Only a weak reference is kept, so the host does not keep the context alive.
        this.contextRef = new WeakReference<>(context);
        // With no context, the filter list is empty.
        this.usbFilters = context != null ? MidiPortFinder.loadFilters(context) : new ArrayList();
    }
}
