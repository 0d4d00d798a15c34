// Stands in for the Nextcloud server connection (the Nextcloud client library, not served): no server is reached, so every request fails with an IOException.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class NextcloudClient {
    public NextcloudFile currentFile;
    public boolean connected;

    private static IOException noServer() {
        return new IOException("No Nextcloud server connection");
    }

    public RemoteEntry getFile(String remotePath) throws IOException {
        throw noServer();
    }

    public List list(String remotePath) throws IOException {
        throw noServer();
    }

    public InputStream open(NextcloudFile file) throws IOException {
        throw noServer();
    }

    public boolean download(OutputStream os, NextcloudFile file, Object listener) throws IOException {
        throw noServer();
    }

    public ArrayList<CloudFile> findFiles(String remoteFolder, String baseName, String[] extensions) throws IOException {
        throw noServer();
    }

    public boolean upload(String remoteFolder, java.io.File file, String name, Object listener) throws IOException {
        throw noServer();
    }
}
