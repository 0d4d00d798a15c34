/*
 * UploadOperation implements this and turns both forms into one fraction for its progress dialog.
 */
package unnamed;

/**
 * Receives progress of a transfer: one value (a fraction from 0 to 1), or two values (done and
 * total).
 */
public interface ValueSink {
    void onValuesChanged(Double... values);
}
