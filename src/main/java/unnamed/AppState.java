package unnamed;

/** The application's playback: stops what the reader is playing (its audio players and metronome). */
public class AppState {
    public final SheetsApplication application;

    public AppState(SheetsApplication application) {
        this.application = application;
    }

    public final void stopPlayback() {
        ReaderController reader = application.sheetView;
        if (reader == null) return;
        if (reader.audioManager != null) reader.audioManager.stopPlayers(false, null);
        if (reader.playerPanel != null) reader.playerPanel.stopPlayback();
    }
}
