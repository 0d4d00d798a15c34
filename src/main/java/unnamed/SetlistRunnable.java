/*
 * Holds a connection, a setlist and two ints, and when run passes them to one of two
 * BaseSyncConnection calls chosen by kind. Any kind other than 0 takes the second path, with the
 * setlist's id and name.
 */
package unnamed;

// Sends a setlist off the UI thread: 0 with its songs, 1 only its id and name
public final class SetlistRunnable implements Runnable {
    public final BaseSyncConnection connection;
    public final Setlist setlist;
    public final int first;
    public final int second;
    public final int kind;

    public SetlistRunnable(BaseSyncConnection connection, Setlist setlist, int first, int second, int kind) {
        this.connection = connection;
        this.setlist = setlist;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            connection.sendMediaGroup(setlist, first, second);
        } else {
            connection.sendStatusText(setlist.id, first, second, setlist.name);
        }
    }
}
