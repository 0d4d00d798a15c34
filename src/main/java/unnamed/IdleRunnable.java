/*
 * Runs one of two deferred jobs, chosen by kind, on the application object it was given.
 */
package unnamed;

/**
 * The application's deferred work. Kind 0 runs 10 s after idle mode was left while the audio
 * session was active: it stops the session, and setIdleMode(true) starts it again later. Kind 1
 * creates and starts the MIDI context on the UI thread.
 */
public final class IdleRunnable implements Runnable {
    public final SheetsApplication app;
    public final int kind;

    public IdleRunnable(SheetsApplication app, int kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SheetsApplication app = this.app;
        if (kind == 0) {
            // The pending flag is cleared before the stop, so the application no longer sees a
            // stop as waiting.
            app.callbackPending = false;
            SharedState.STATE.stop();
        } else if (app.midiDevice == null) {
            app.midiDevice = new MidiContext(app.activity);
            app.midiDevice.start();
        }
    }
}
