/*
 * Has a single method, so a lambda can serve as the callback.
 */
package unnamed;

import java.io.File;

/**
 * Told the file a pick, a write or an export produced.
 */
public interface FileCallback {
    void onFileChosen(File file);
}
