/*
 * Holds the fragment it was created with and nothing else; a row action reaches the tab through
 * it.
 */
package unnamed;

/**
 * Ties the song editor's file list to its files tab: the tab a row's menu acts on.
 */
public final class FileActionListener {
    public final SongEditorFilesFragment fragment;

    public FileActionListener(SongEditorFilesFragment fragment) {
        this.fragment = fragment;
    }
}
