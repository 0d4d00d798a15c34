/*
 * Both lists start empty and, being final, are filled in place rather than replaced.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What one pass over changed files found: the songs and files whose contents changed.
 */
public final class ReloadResult {
    public final ArrayList<Song> songs = new ArrayList<>();
    public final ArrayList<PdfDocumentState> files = new ArrayList<>();
}
