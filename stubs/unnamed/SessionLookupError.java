// Stands in for the Dropbox SDK UploadSessionLookupError inside a finish error (not served).
package unnamed;

public final class SessionLookupError {
    public final OffsetError tag;
    public final OffsetInfo incorrectOffset;

    public SessionLookupError(OffsetError tag, OffsetInfo incorrectOffset) {
        this.tag = tag;
        this.incorrectOffset = incorrectOffset;
    }

    public OffsetInfo getIncorrectOffset() {
        // Ignores the tag; the Dropbox SDK getter throws IllegalStateException unless the tag is
        // INCORRECT_OFFSET.
        return incorrectOffset;
    }
}
