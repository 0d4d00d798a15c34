/*
 * Holds the two objects a stylus remote connection reports to, the requesting editor and the host
 * activity, both set once in the constructor.
 */
package unnamed;

/**
 * What an S Pen remote connection reports to: the annotation editor that asked for it and the
 * activity it was made from.
 */
public final class SpenSession {
    public final AnnotationEditor settingsActivity;
    public final HostActivity activityRef;

    public SpenSession(AnnotationEditor settingsActivity, HostActivity activityRef) {
        this.settingsActivity = settingsActivity;
        this.activityRef = activityRef;
    }
}
