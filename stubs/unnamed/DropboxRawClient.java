// Stands in for the Dropbox SDK raw HTTP client (DbxRawClientV2, not served): no Dropbox server is reached, so every call fails with a NetworkException.
package unnamed;

public final class DropboxRawClient {
    public UploadConnection openUpload(String path, Object arg, Object serializer) throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }

    public Object callRpc(String host, String path, Object arg, Object argSerializer, Object resultSerializer, Object errorSerializer)
            throws DropboxException {
        throw new NetworkException("No Dropbox connection");
    }
}
