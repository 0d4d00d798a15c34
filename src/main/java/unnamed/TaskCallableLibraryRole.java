// Library copy moved out whole (TaskCallable: a factory of the task library's Task, for its CallableFactory interface, which the tree lacks); no app code creates it. Out of the build.
package unnamed;

/**
 * Factory that makes a Task from the fixed count and flag each time call is invoked.
 */
final class TaskCallableLibraryRole implements CallableFactory {

    public final int count;
    public final boolean enabled;

    TaskCallableLibraryRole(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final TaskResult call() {
        // Returns a new Task on every call, typed as TaskResult, so callers never share an
        // instance between calls.
        return new Task(this.count, this.enabled);
    }
}
