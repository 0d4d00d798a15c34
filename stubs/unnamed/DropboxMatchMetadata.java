// Stands in for the Dropbox SDK MetadataV2 (not served).
package unnamed;

public final class DropboxMatchMetadata {
    public final DropboxMatchTag tag;
    public final DropboxMetadata value;

    public DropboxMatchMetadata(DropboxMatchTag tag, DropboxMetadata value) {
        this.tag = tag;
        this.value = value;
    }
}
