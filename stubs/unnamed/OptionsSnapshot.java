// Stands in for CameraX's OptionsBundle (androidx.camera.core.impl, not served): a copy of the options.
package unnamed;

import java.util.HashMap;

public final class OptionsSnapshot {
    public final HashMap values;

    public OptionsSnapshot(HashMap values) {
        this.values = values;
    }

    public static OptionsSnapshot from(MutableOptions options) {
        return new OptionsSnapshot(new HashMap(options.values));
    }
}
