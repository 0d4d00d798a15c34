// Stands in for the Dropbox SDK SearchMatchV2 (not served).
package unnamed;

public final class DropboxSearchMatch {
    public final DropboxMatchMetadata metadata;

    public DropboxSearchMatch(DropboxMatchMetadata metadata) {
        this.metadata = metadata;
    }
}
