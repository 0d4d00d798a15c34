/*
 * Holds state only, with no methods; sourceNames starts empty and is never replaced, so only its
 * contents change.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Files an ImportHelper holds back while importing a run of files: consecutive files whose names
 * differ only in a trailing page number go into one song, which is saved once a file of another
 * name arrives or the run is flushed.
 */
public final class ScanSession {
    public String groupKey;
    public Song pendingSong;
    // Source type names given for the pending song.
    public final ArrayList sourceNames = new ArrayList();
}
