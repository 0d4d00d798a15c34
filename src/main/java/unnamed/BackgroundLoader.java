/*
 * A plain holder: future is null until assigned.
 */
package unnamed;

import java.util.concurrent.Future;

/**
 * A load the host activity runs in the background (HostActivity2.loader); future is its pending
 * work, which the reader cancels when a song is loaded.
 */
public final class BackgroundLoader {
    public Future future;
}
