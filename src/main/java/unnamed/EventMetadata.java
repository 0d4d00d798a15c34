/*
 * Immutable value pairing a session id and a timestamp with a map of custom keys; equals, hashCode
 * and toString all use those three fields.
 */
package unnamed;

import java.util.Objects;

import java.util.Map;

public final class EventMetadata {
    public final Map additionalCustomKeys;
    public final String sessionId;
    public final long timestamp;

    public EventMetadata(String sessionId, long timestamp, Map additionalCustomKeys) {
        // getClass on the map acts as a null check, so a null map fails here with
        // NullPointerException; sessionId is not checked, but equals and hashCode need it
        // non-null.
        additionalCustomKeys.getClass();
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.additionalCustomKeys = additionalCustomKeys;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventMetadata)) {
            return false;
        }
        EventMetadata eventMetadata = (EventMetadata) obj;
        if (this.sessionId.equals(eventMetadata.sessionId) && this.timestamp == eventMetadata.timestamp && Objects.equals(this.additionalCustomKeys, eventMetadata.additionalCustomKeys)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equals 31 × (31 × sessionId hash + timestamp hash) + map hash, built from the same
        // fields equals compares.
        return this.additionalCustomKeys.hashCode() + ((Long.hashCode(this.timestamp) + (this.sessionId.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "EventMetadata(sessionId=" + this.sessionId + ", timestamp=" + this.timestamp + ", additionalCustomKeys=" + this.additionalCustomKeys + ")";
    }
}
