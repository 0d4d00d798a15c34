// Stands in for the Dropbox SDK uploader (DbxUploader, not served): with no connection its uploads fail with a NetworkException.
package unnamed;

import java.io.InputStream;

public final class DropboxUploader implements AutoCloseable {
    public final UploadConnection connection;

    public DropboxUploader(UploadConnection connection, Object resultSerializer, Object errorSerializer, String userId, int kind) {
        this.connection = connection;
    }

    public Object uploadAll(InputStream stream) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public Object upload(InputStream stream, long length) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    /**
     * Does nothing here; DbxUploader.close releases the HTTP connection.
     */
    @Override
    public void close() {
    }
}
