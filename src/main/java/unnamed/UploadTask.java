package unnamed;

import java.io.File;

/**
 * One upload through a ChainState to a set name and destination (a folder id, or for Dropbox a
 * full path).
 */
public final class UploadTask {
    public final ChainState chain;
    public String name;
    public String path;

    public UploadTask(ChainState chain) {
        this.chain = chain;
    }

    /**
     * "success", an error text to show, or null when the upload was cancelled or could not start.
     */
    public final String upload(File file, ValueSink progress) {
        return chain.upload(file, name, path, progress);
    }
}
