// Stands in for the Dropbox SDK UploadSessionStartResult (not served).
package unnamed;

public final class SessionStartResult {
    public final String sessionId;

    public SessionStartResult(String sessionId) {
        // No null check here; the Dropbox SDK throws IllegalArgumentException for a null
        // sessionId.
        this.sessionId = sessionId;
    }
}
