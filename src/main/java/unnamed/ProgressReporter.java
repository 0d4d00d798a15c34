/*
 * Callback through which a sync run passes counts, status text and the other device's options to
 * whatever displays them.
 */
package unnamed;

/**
 * Receives a sync run's progress: the item count so far, the total, status messages, and the
 * options the other device sent.
 */
public interface ProgressReporter {
    void reportProgress(int count);

    void reportTotal(int total);

    void setOptionsHolder(SyncOptionsHolder holder);

    void showMessage(String message);
}
