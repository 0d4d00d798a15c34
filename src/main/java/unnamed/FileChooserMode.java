/*
 * Four modes with no fields; ordinal() runs from 0 to 3 in the order declared.
 */
package unnamed;

/** What the file chooser lists and lets the user pick. */
public enum FileChooserMode {
    FilesOnly, FilesAndDirectories, DirectoriesAndViewFiles, DirectoriesOnly
}
