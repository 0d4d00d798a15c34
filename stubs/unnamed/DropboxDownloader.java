// Stands in for the Dropbox SDK's DbxDownloader (not served): the body of one file download.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DropboxDownloader {
    public final InputStream body;

    public DropboxDownloader(InputStream body) {
        this.body = body;
    }

    public InputStream getInputStream() {
        return body;
    }

    /** Copies the whole body into out. */
    public void download(OutputStream out) throws IOException {
        // Leaves the body open; the SDK's download closes the downloader afterwards.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = body.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public void close() {
        try {
            body.close();
        } catch (IOException e) {
        }
    }
}
