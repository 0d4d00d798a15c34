// Stands in for the Dropbox SDK UploadSessionLookupError of an append (not served).
package unnamed;

public final class ErrorDetail {
    public final ErrorCode tag;
    public final OffsetInfo incorrectOffset;

    public ErrorDetail(ErrorCode tag, OffsetInfo incorrectOffset) {
        this.tag = tag;
        this.incorrectOffset = incorrectOffset;
    }

    public OffsetInfo getIncorrectOffset() {
        return incorrectOffset;
    }
}
