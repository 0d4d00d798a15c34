/*
 * Enum of four states, in ordinal order READY, NOT_READY, DONE and FAILED.
 */
package unnamed;

public enum crescendoSettings {
    READY,
    NOT_READY,
    DONE,
    FAILED
}
