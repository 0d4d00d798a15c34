package unnamed;

/**
 * Hears of an import started from an index dialog.
 */
public interface SongImportCallback {
}
