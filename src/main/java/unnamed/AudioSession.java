/*
 * Keeps its flags in AtomicBooleans so they can be read and set from several threads; prepare,
 * start and stop change only those flags and leave the sets, map and store untouched.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process-wide audio session state held by SharedState. The application starts it when idle
 * mode is entered and audio is off, and stops it 10 s after idle mode was left while it was active.
 */
public final class AudioSession {
    public AtomicBoolean paused;
    public AtomicBoolean stopped;
    public AtomicBoolean active;
    public HashSet listeners;
    public HashSet pending;
    public HashSet dirty;
    public HashMap entries;
    public SessionStore store;

    // Readies the session to run: a resumed session is no longer paused or stopped.
    public AudioSession prepare(boolean resume) {
        // prepare(false) leaves the session paused; returning this lets a call be chained.
        paused.set(!resume);
        stopped.set(false);
        return this;
    }

    public void start() {
        active.set(true);
    }

    public void stop() {
        stopped.set(true);
        active.set(false);
    }
}
