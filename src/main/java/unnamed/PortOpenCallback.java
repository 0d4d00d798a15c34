/*
 * Callback that learns whether opening a MIDI port succeeded or failed; neither method carries any
 * details.
 */
package unnamed;

/**
 * Result of opening one MIDI port.
 */
public interface PortOpenCallback {
    void onSuccess();

    void onFailure();
}
