/*
 * Sets out how an import dialog fits its height and is given the callback it reports to.
 */
package unnamed;

/**
 * A dialog that imports songs from an index: it can fit its height to the screen and be given the
 * callback that hears of the import.
 */
public interface SongImportListener {
    void adjustHeight(boolean isLandscape);

    void setCallback(SongImportCallback callback);
}
