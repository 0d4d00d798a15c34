// Stands in for the Dropbox SDK UploadSessionCursor (not served): where an upload session goes on.
package unnamed;

public final class SessionCursor {
    public final long offset;
    public final String sessionId;

    public SessionCursor(long offset, String sessionId) {
        // No null check here; the Dropbox SDK throws IllegalArgumentException for a null
        // sessionId.
        this.offset = offset;
        this.sessionId = sessionId;
    }
}
