/*
 * Four task states in declaration order, Idle, QUEUING, QUEUED and RUNNING, with ordinals 0 to 3.
 */
package unnamed;

public enum TaskState {
    Idle,
    QUEUING,
    QUEUED,
    RUNNING
}
