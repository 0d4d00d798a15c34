/*
 * Wraps a camera OutputConfiguration with a mutable generation counter, starting at 1. Two
 * wrappers are equal only when both their configurations and their generations match.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

public final class CameraOutputConfig {
    public final OutputConfiguration configuration;
    public long generation = 1;

    public CameraOutputConfig(OutputConfiguration outputConfiguration) {
        this.configuration = outputConfiguration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CameraOutputConfig)) {
            return false;
        }
        CameraOutputConfig outputConfig = (CameraOutputConfig) obj;
        return this.configuration.equals(outputConfig.configuration) && this.generation == outputConfig.generation;
    }

    @Override
    public final int hashCode() {
        int hash = this.configuration.hashCode() ^ 31;
        // (hash << 5) - hash is hash * 31, so the result mixes configuration and generation. It
        // uses the same two fields as equals, which keeps the two consistent.
        return Long.hashCode(this.generation) ^ ((hash << 5) - hash);
    }
}
