// Stands in for the Dropbox SDK UploadSessionFinishError (not served).
package unnamed;

public final class LookupError {
    public final RemoteErrorType tag;
    public final SessionLookupError lookupFailed;

    public LookupError(RemoteErrorType tag, SessionLookupError lookupFailed) {
        this.tag = tag;
        this.lookupFailed = lookupFailed;
    }

    public SessionLookupError getLookupFailed() {
        // Ignores the tag; the Dropbox SDK getter throws IllegalStateException unless the tag is
        // lookup-failed.
        return lookupFailed;
    }
}
