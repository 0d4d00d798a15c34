// Stands in for the Dropbox SDK FileStatus (not served).
package unnamed;

public enum DropboxFileStatus {
    ACTIVE
}
