// Stands in for the Nextcloud Android library's result callback (not served): receives the result of a Nextcloud request.
package unnamed;

public interface CompletionCallback {
    void accept(TaskResult result);
}
