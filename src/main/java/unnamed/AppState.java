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

    public final void stopPlayback() {
        ReaderController reader = application.sheetView;
        if (reader == null) return;
        if (reader.audioManager != null) reader.audioManager.stopPlayers(false, null);
    }
}
