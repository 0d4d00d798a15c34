/*
 * Holds a sync's folder mappings in one final list that callers fill in place.
 */
package unnamed;

import java.util.ArrayList;

// What a library sync covers: the folder mappings (StringPair name -> path) kept under sync_devices_settings
public final class SyncOptions {
    public final ArrayList folderMappings = new ArrayList();
}
