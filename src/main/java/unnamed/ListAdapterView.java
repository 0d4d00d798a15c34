/*
 * A single callback for the outcome of writing a share file, where null means the write failed.
 */
package unnamed;

import java.io.File;

/**
 * Told when a share file has been written: the file, or null when writing failed.
 */
public interface ListAdapterView {
    void onFileChosen(File file);
}
