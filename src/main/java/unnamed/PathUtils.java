/*
 * Helpers that build file-system style paths from pieces and add a trailing separator to a folder
 * path.
 */
package unnamed;

/** Joins path pieces (BackupArchiveRestorer's folders). */
public final class PathUtils {
    private PathUtils() {
    }

    /** Appends both pieces to the builder and returns the whole. */
    public static String joinPath(StringBuilder builder, String first, String second) {
        // Whatever the builder already holds stays in front, so a builder holding "x" with "a" and
        // "b" gives "xab".
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** The path with the separator at its end, added once. */
    public static String ensureTrailingSlash(String path, String separator) {
        // For example, "a/b" with "/" gives "a/b/", and "a/b/" comes back unchanged.
        return path.endsWith(separator) ? path : path.concat(separator);
    }
}
