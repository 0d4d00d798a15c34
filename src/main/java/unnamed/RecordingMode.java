/*
 * Recording modes, with RECORD_EVENTS as the only value.
 */
package unnamed;

public enum RecordingMode {
    RECORD_EVENTS
};
