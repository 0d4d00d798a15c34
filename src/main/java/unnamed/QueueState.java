/*
 * Four states, whose ordinals follow declaration order from IDLE (0) to RUNNING (3).
 */
package unnamed;

public enum QueueState {
    IDLE,
    QUEUING,
    QUEUED,
    RUNNING
}
