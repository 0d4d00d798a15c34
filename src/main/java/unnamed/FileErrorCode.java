/*
 * Six error codes for path and file failures; OTHER covers the rest.
 */
package unnamed;

public enum FileErrorCode {
    MALFORMED_PATH,
    NOT_FOUND,
    NOT_FILE,
    NOT_FOLDER,
    RESTRICTED_CONTENT,
    OTHER
}
