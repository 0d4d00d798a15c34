// Stands in for the Dropbox SDK WriteMode (not served).
package unnamed;

public enum UploadMode {
    DEFAULT,
    OVERWRITE
}
