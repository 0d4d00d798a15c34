/*
 * Immutable value pairing a map of stream specs with a maximum supported frame rate, compared,
 * hashed and printed by both fields.
 */
package unnamed;

import java.util.Objects;

import java.util.Map;

public final class BindingResult {
    public final Map streamSpecs;
    public final int maxSupportedFrameRate;

    public BindingResult(Map streamSpecs, int maxSupportedFrameRate) {
        // Dereferences the map so a null argument fails here with a NullPointerException rather
        // than later in hashCode or equals.
        streamSpecs.getClass();
        this.streamSpecs = streamSpecs;
        this.maxSupportedFrameRate = maxSupportedFrameRate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BindingResult)) {
            return false;
        }
        BindingResult other = (BindingResult) obj;
        if (!Objects.equals(this.streamSpecs, other.streamSpecs)) {
            return false;
        }
        if (this.maxSupportedFrameRate == other.maxSupportedFrameRate) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 times the map's hash plus the rate; for example, map hash 2 and rate 30
        // give 2*31+30 = 92, and objects that are equal give equal values.
        return Integer.hashCode(this.maxSupportedFrameRate) + (this.streamSpecs.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StreamSpecQueryResult(streamSpecs=" + this.streamSpecs + ", maxSupportedFrameRate=" + this.maxSupportedFrameRate + ")";
    }
}
