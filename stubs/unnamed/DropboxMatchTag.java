// Stands in for the Dropbox SDK MetadataV2 tag (not served).
package unnamed;

public enum DropboxMatchTag {
    METADATA,
    OTHER
}
