// Stands in for the Samsung S Pen Remote SDK's event listener (not served): it holds the session and activity the pen's button and air-motion events would go to.
package unnamed;

public final class RemoteEventListener {
    public final int kind;
    public final Object session;
    public final HostActivity activity;

    public RemoteEventListener(int kind, Object session, HostActivity activity) {
        this.kind = kind;
        this.session = session;
        this.activity = activity;
    }
}
