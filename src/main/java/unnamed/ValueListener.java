/*
 * One boolean query that links an export to the cancel state of its task.
 */
package unnamed;

/**
 * Asked by a long export whether it should stop: true once the task behind it was cancelled.
 */
public interface ValueListener {
    boolean isEnabled();
}
