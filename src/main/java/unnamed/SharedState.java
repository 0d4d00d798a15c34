/*
 * Holds one process-wide AudioSession, built when the class loads with its three atomic flags
 * false and its sets, map and store freshly created, so any reader of STATE finds initialized
 * collections.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedState {

    public static final AudioSession STATE;

    static {
        STATE = new AudioSession();
        STATE.paused = new AtomicBoolean(false);
        STATE.stopped = new AtomicBoolean(false);
        STATE.listeners = new HashSet<>();
        STATE.pending = new HashSet<>();
        STATE.active = new AtomicBoolean(false);
        STATE.dirty = new HashSet<>();
        STATE.entries = new HashMap<>();
        STATE.store = new SessionStore();
    }
}
