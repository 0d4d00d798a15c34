/*
 * Key that treats two instances as equal when their OutputConfiguration, flag, generation and tag
 * all match; hashCode mixes the same four fields, so equal keys hash alike.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

import java.util.Objects;

public final class OutputConfigKey2 {
    public final OutputConfiguration outputConfiguration;
    public boolean flag;
    public long generation = 1;
    public String tag;

    public OutputConfigKey2(OutputConfiguration outputConfiguration) {
        this.outputConfiguration = outputConfiguration;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof OutputConfigKey2) {
            OutputConfigKey2 other = (OutputConfigKey2) o;
            return outputConfiguration.equals(other.outputConfiguration)
                    && flag == other.flag
                    && generation == other.generation
                    && Objects.equals(tag, other.tag);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: a configuration hashing to 0, flag false, a null tag and generation 1 give 31,
        // then 961, then 29791, then 923521 ^ 1 = 923520.
        int h = outputConfiguration.hashCode() ^ 31;
        h = (flag ? 1 : 0) ^ 31 * h;
        h = Objects.hashCode(tag) ^ 31 * h;
        return Long.hashCode(generation) ^ 31 * h;
    }
}
