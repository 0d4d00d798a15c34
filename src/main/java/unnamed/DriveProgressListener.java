/*
 * Forwards every progress callback of the Drive media downloader to the owning download task,
 * together with the local target path and the Drive file being read; kind is stored but not read
 * in this class.
 */
package unnamed;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

/**
 * Passes the progress of a Google Drive download on to the download task, with the file it is
 * writing and the Drive file it comes from.
 */
public final class DriveProgressListener implements MediaHttpDownloaderProgressListener {
    public final CloudDownloadTask task;
    public final String filePath;
    public final DriveFile file;
    public final int kind;

    public DriveProgressListener(CloudDownloadTask task, String filePath, DriveFile file, int kind) {
        this.task = task;
        this.filePath = filePath;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void progressChanged(MediaHttpDownloader downloader) {
        // Runs on each downloader callback; the downloader itself is passed on so the task can
        // read its state.
        task.handleDownloadState(filePath, file, downloader);
    }
}
