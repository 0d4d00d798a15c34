// Stands in for the Dropbox SDK UploadSessionOffsetError (not served): the offset the server expects.
package unnamed;

public final class OffsetInfo {
    public final long correctOffset;

    public OffsetInfo(long correctOffset) {
        this.correctOffset = correctOffset;
    }
}
