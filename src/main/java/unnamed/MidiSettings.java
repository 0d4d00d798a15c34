package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Global MIDI state held in static fields. Only some of the fields are saved.
 */
public abstract class MidiSettings {
    public static boolean enabled = true;
    
    // The MIDI device type ("midi_device_type"): 0 generic, 1 KORG, 2 Genos, 3 KORG and Genos.
    public static int mode = 0;
    
    public static int midiManagerType;
    
    public static int sendCount = 0;
    // The channel commands are sent on ("midi_send_channel", 0-based).
    public static int receiveCount = 0;
    
    public static final ArrayList<String> inputPorts = new ArrayList<String>();
    public static final ArrayList<String> outputPorts = new ArrayList<String>();
    
    public static boolean useDefaultPorts = true;
    
    public static boolean showOnlyMidi = false;
    
    // "support_multiple_midi_channels": each command is sent on its own channel.
    public static boolean autoConnect = false;
    
    public static boolean pendingReset = false;
    
    public static int midiSourceType = 0;

    public static boolean debugLogging = false;

    public static int bufferCapacity = 16;

    public static boolean usesLegacyManager() {
        return midiManagerType == 1;
    }

    /**
     * Genos commands apply for device type 2 (Genos) and 3 (KORG and Genos); KORG's song-position
     * command for 1 (KORG) and 3.
     */
    public static boolean isOutputEnabled() {
        return mode == 2 || mode == 3;
    }
    
    public static boolean isInputEnabled() {
        return mode == 1 || mode == 3;
    }
    
    public static void saveSettings(Context context) {
        SharedPreferences.Editor settings =
                context.getSharedPreferences("midi_settings", Context.MODE_PRIVATE).edit();

        // clear() removes port keys left over from an earlier, longer list. Without it, stale
        // input_port_N entries would remain.
        settings.clear();
        
        settings.putBoolean("show_only_midi", showOnlyMidi);
        settings.putInt("midi_manager_type", midiManagerType);
        settings.putInt("midi_source_type", midiSourceType);
        
        // Each list is stored as a count plus numbered keys, so a reader must use the count and
        // not probe for keys.
        settings.putInt("num_input_ports", inputPorts.size());
        for (int i = 0; i < inputPorts.size(); ++i) {
            String portString = inputPorts.get(i);
            settings.putString("input_port_" + i, portString);
        }
        
        settings.putInt("num_output_ports", outputPorts.size());
        for (int i = 0; i < outputPorts.size(); ++i) {
            String portString = outputPorts.get(i);
            settings.putString("output_port_" + i, portString);
        }
        // apply() writes to disk asynchronously, so the saved values may not be on disk yet when
        // this returns.
        settings.apply();
    }

    // Channels are kept 0-based; 16 stands for "Any" on the receive and pitch wheel channels.
    public static int channel;
    public static int pitchWheelChannel = 16;
    public static boolean disableMidi;
    public static boolean preventMidiLooping = true;
    public static boolean pitchWheelEnabled;
    public static boolean pitchWheelOneBased = true;
}
