// Stands in for Dropbox SDK file requests (DbxUserFilesRequests, not served): no Dropbox server is reached, so every request fails with a NetworkException.
package unnamed;

import java.util.Date;

public final class DropboxFiles {
    public final DropboxRawClient rawClient = new DropboxRawClient();

    public DropboxMetadata getMetadata(String path) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public DropboxUploader startSession() throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public DropboxUploader appendSession(SessionCursor cursor) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public DropboxUploader finishSession(SessionCursor cursor, CommitInfo commit) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public DropboxSearchResult continueSearch(String cursor) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }
}
