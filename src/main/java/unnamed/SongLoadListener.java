/*
 * Reports that a scan result's file was written and the song was updated.
 */
package unnamed;

/**
 * Told when ScanResult has written its file: the result and the song as it now is, with the
 * written file in place of the files it was made from.
 */
public interface SongLoadListener {
    void onSongLoaded(ScanResult result, Song song);
}
