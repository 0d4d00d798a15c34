// Stands in for the AirTurn SDK's registry of setting ids by pedal feature (the SDK is not served); without the SDK no id is registered.
package unnamed;

import java.util.HashMap;

public final class KeyRegistry {
    public static final HashMap<Integer, SheetKey> keys = new HashMap<>();
}
