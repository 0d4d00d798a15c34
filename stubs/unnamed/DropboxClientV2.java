// Stands in for the Dropbox SDK's DbxClientV2 file requests (not served): no Dropbox server is reached, so every request fails with an IOException.
package unnamed;

import java.io.IOException;

public final class DropboxClientV2 {
    public final int kind;
    public final DropboxFiles files = new DropboxFiles();

    public DropboxClientV2(int kind) {
        this.kind = kind;
    }

    private static IOException noServer() {
        return new IOException("No Dropbox connection");
    }

    public DropboxMetadata getMetadata(String path) throws IOException {
        throw noServer();
    }

    public FolderPage listFolder(String path) throws IOException {
        throw noServer();
    }

    public FolderPage listFolderContinue(String cursor) throws IOException {
        throw noServer();
    }

    public DropboxDownloader download(String path) throws IOException {
        throw noServer();
    }
}
