package unnamed;

/**
 * Factory that makes a Task from the fixed count and flag each time call is invoked.
 */
public final class TaskCallable implements CallableFactory {

    public final int count;
    public final boolean enabled;

    public TaskCallable(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final TaskResult call() {
        return new Task(this.count, this.enabled);
    }
}
