// Stands in for the Nextcloud Android library's request result (not served): whether the request succeeded, and what it returned.
package unnamed;

public final class TaskResult {
    public final boolean successful;
    public final Object result;

    public TaskResult(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Object getResult() {
        return result;
    }
}
