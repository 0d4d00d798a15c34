// Stands in for CameraX's MutableOptionsBundle (androidx.camera.core.impl, not served): options by key.
package unnamed;

import java.util.HashMap;

public final class MutableOptions {
    public final HashMap values = new HashMap();

    public void insert(Object key, Object value) {
        values.put(key, value);
    }
}
