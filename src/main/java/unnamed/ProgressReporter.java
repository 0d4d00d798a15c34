package unnamed;

/**
 * Receives a sync run's progress: the item count so far, the total, status messages, and the
 * options the other device sent.
 */
public interface ProgressReporter {
    void reportProgress(int n);

    void reportTotal(int n);

    void setOptionsHolder(SyncOptionsHolder holder);

    void showMessage(String s);
}
