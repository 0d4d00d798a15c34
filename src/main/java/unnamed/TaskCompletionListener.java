/*
 * Callback that receives a Task through onComplete once that task has finished.
 */
package unnamed;

/**
 * Waits in a TypedHolder completion queue until the task is flushed.
 */
public interface TaskCompletionListener {
    void onComplete(Task task);
}
