/*
 * Forwards every progress update to the owner as a BackupTask, whatever the kind. The values array
 * is passed on as received.
 */
package unnamed;

/**
 * Passes transfer progress on to a task. Kind 10: a backup's upload progress to its BackupTask.
 */
public final class TaskCallback implements ValueSink {
    public final Object owner;
    public final int kind;

    public TaskCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValuesChanged(Double... values) {
        switch (kind) {
            case 10:
            default:
                ((BackupTask) owner).reportProgress(values);
        }
    }
}
