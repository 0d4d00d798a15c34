/*
 * Pairs a camera2 OutputConfiguration with a physical camera id and a stream use case so the three
 * can be compared as one value. Equality needs all three to match, with a null id equal only to
 * null, and hashCode mixes the same three fields.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

import java.util.Objects;

public final class OutputConfigKey {
    /**
     * Both extra fields are mutable and take part in equals and hashCode, so changing them after
     * the key is placed in a hashed collection makes it unfindable.
     */
    public String physicalCameraId;
    public long streamUseCase = 1;
    public final OutputConfiguration config;

    public OutputConfigKey(OutputConfiguration outputConfiguration) {
        this.config = outputConfiguration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof OutputConfigKey) {
            OutputConfigKey other = (OutputConfigKey)obj;
            return this.config.equals(other.config) && this.streamUseCase == other.streamUseCase && Objects.equals(this.physicalCameraId, other.physicalCameraId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = this.config.hashCode() ^ 0x1F;
        hash = (this.physicalCameraId == null ? 0 : this.physicalCameraId.hashCode()) ^ ((hash << 5) - hash);
        // (h << 5) - h equals h * 31.
        hash = (hash << 5) - hash;
        return Long.hashCode(this.streamUseCase) ^ hash;
    }
}
