/*
 * Holds the application object so playback can be stopped through its reader, and finds a library
 * database's backup files beside it by name pattern.
 */
package unnamed;

/**
 * The application's playback: stops the reader's audio players when another song loads. The
 * metronome is not stopped here: it follows the song itself (auto-start, keep-on-switch).
 */
public class AppState {
    public final SheetsApplication application;

    public AppState(SheetsApplication application) {
        this.application = application;
    }

    /**
     * The copies SongRepository keeps of a library's database before an upgrade (NAME_backup_DATE.db
     * beside it); a restored database replaces what they hold.
     */
    public static java.io.File[] getDatabaseFiles(android.content.Context context, String databaseName) {
        java.io.File database = context.getDatabasePath(databaseName);
        java.io.File folder = database.getParentFile();
        if (folder == null) {
            return null;
        }
        // For "songs.db" the prefix is "songs_backup_", so "songs_backup_1.db" matches. The filter
        // keeps only names with both that prefix and the ".db" ending.
        String prefix = databaseName.replace(".db", "_backup_");
        return folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".db"));
    }

    public final void stopPlayback() {
        ReaderController reader = application.sheetView;
        // With no reader open there is nothing playing to stop.
        if (reader == null) return;
        if (reader.audioManager != null) reader.audioManager.stopPlayers(false, null);
    }
}
