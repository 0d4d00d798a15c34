/*
 * Kinds of path: a file, a folder, a file's ancestor, or anything else.
 */
package unnamed;

public enum PathKind {
    FILE, FOLDER, FILE_ANCESTOR, OTHER
}
