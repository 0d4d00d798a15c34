/*
 * Bridges the Drive media uploader's progress callback to a ValueSink and also serves as the
 * cancellation hook, since the chain's cancelled flag is checked on every callback before anything
 * is reported.
 */
package unnamed;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the progress of a Google Drive upload on as a fraction. Once the upload is cancelled it
 * closes the file streams, which ends the upload at its next read.
 */
public final class DriveUploadListener implements MediaHttpUploaderProgressListener {
    public final ChainState chain;
    public final ValueSink progress;
    public final InputStream buffered;
    public final InputStream stream;

    public DriveUploadListener(ChainState chain, ValueSink progress, InputStream buffered, InputStream stream) {
        this.chain = chain;
        this.progress = progress;
        this.buffered = buffered;
        this.stream = stream;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        if (chain.cancelled) {
            // Both the buffered wrapper and the underlying stream are closed, so the uploader's
            // next read from them fails with an IOException and the upload stops.
            buffered.close();
            stream.close();
            return;
        }
        // Initiation states are skipped, so nothing is reported until media bytes are moving;
        // getProgress gives the fraction sent.
        if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS
                || uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_COMPLETE) {
            progress.onValuesChanged(uploader.getProgress());
        }
    }
}
