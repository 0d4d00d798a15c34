/*
 * Holds only the progress sink and kind it is given; it has no methods of its own.
 */
package unnamed;

/**
 * Progress listener handed to the Nextcloud client for an upload; passes done and total bytes on.
 */
public final class TransferCallback {
    public final ValueSink progress;
    public final int kind;

    public TransferCallback(ValueSink progress, int kind) {
        this.progress = progress;
        this.kind = kind;
    }
}
