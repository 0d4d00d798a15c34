/*
 * Every startHosting argument is copied into a final field at construction. When run executes
 * later, it therefore uses exactly the values of the original request, even if the settings
 * changed in the meantime.
 */
package unnamed;

// A startHosting call held back until Bluetooth permissions are granted, then replayed as made
public final class OptionsRunnable implements Runnable {
    public final AudioController controller;
    public final String hostName;
    public final boolean syncPages;
    public final boolean syncSongs;
    public final boolean syncSetlists;
    public final boolean syncPositions;
    public final boolean syncAnnotations;
    public final int annotationSelectMode;
    public final String annotationName;
    public final boolean followersSendAnnotations;
    public final boolean sendSetlistContents;
    public final boolean mirrorMode;
    public final boolean autoReconnect;
    public final int pageMode;

    /**
     * The parameters follow startHosting's order one for one, so a caller passes the same list it
     * would have passed to startHosting.
     */
    public OptionsRunnable(AudioController controller, String hostName, boolean syncPages, boolean syncSongs,
            boolean syncSetlists, boolean syncPositions, boolean syncAnnotations, int annotationSelectMode,
            String annotationName, boolean followersSendAnnotations, boolean sendSetlistContents, boolean mirrorMode,
            boolean autoReconnect, int pageMode) {
        this.controller = controller;
        this.hostName = hostName;
        this.syncPages = syncPages;
        this.syncSongs = syncSongs;
        this.syncSetlists = syncSetlists;
        this.syncPositions = syncPositions;
        this.syncAnnotations = syncAnnotations;
        this.annotationSelectMode = annotationSelectMode;
        this.annotationName = annotationName;
        this.followersSendAnnotations = followersSendAnnotations;
        this.sendSetlistContents = sendSetlistContents;
        this.mirrorMode = mirrorMode;
        this.autoReconnect = autoReconnect;
        this.pageMode = pageMode;
    }

    @Override
    public final void run() {
        // Arguments go out in field order. With nine booleans and two ints side by side, a swapped
        // pair would still compile, so any change to startHosting's signature must be mirrored
        // here field by field.
        controller.startHosting(hostName, syncPages, syncSongs, syncSetlists, syncPositions, syncAnnotations,
                annotationSelectMode, annotationName, followersSendAnnotations, sendSetlistContents, mirrorMode,
                autoReconnect, pageMode);
    }
}
