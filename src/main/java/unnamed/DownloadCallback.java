/*
 * Plain callbacks; the interface does not say which thread calls them or whether both can fire for
 * one download.
 */
package unnamed;

import java.util.List;

/**
 * Told the outcome of a cloud download: the local paths of the downloaded files, or an error
 * message per file that failed.
 */
public interface DownloadCallback {
    void onError(String message);

    void onFilesDownloaded(List files);
}
