/*
 * A Graph upload callback that forwards each progress report to a ValueSink as doubles, and closes
 * the source stream whether the upload succeeds or fails.
 */
package unnamed;

import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.models.extensions.DriveItem;

import java.io.InputStream;

/**
 * Passes the progress of a OneDrive chunked upload on as done and total bytes; when the upload
 * ends either way the file stream is closed.
 */
public final class OneDriveProgress implements IProgressCallback<DriveItem> {
    public final ValueSink progress;
    public final InputStream stream;
    public final int kind;

    public OneDriveProgress(ValueSink progress, InputStream stream, int kind) {
        this.progress = progress;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void progress(long current, long max) {
        progress.onValuesChanged((double) current, (double) max);
    }

    @Override
    public void success(DriveItem result) {
        close();
    }

    @Override
    public void failure(ClientException ex) {
        close();
    }

    public final void close() {
        // Exceptions from closing are ignored, so a failed close never propagates out of success
        // or failure.
        try {
            stream.close();
        } catch (Exception e) {
        }
    }
}
