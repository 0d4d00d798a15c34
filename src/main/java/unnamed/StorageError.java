package unnamed;

/**
 * Reasons a storage location cannot be used.
 */
public enum StorageError {
    INVALID_ROOT,
    NO_PERMISSION,
    OTHER
}
