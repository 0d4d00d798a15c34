/*
 * Plain holder filled from received setlist data. items starts empty, and because the field is
 * final the list itself is never replaced.
 */
package unnamed;

import java.util.ArrayList;

// A setlist as the leader sends it (id 111): its name and its songs as PlaylistItems
public final class PlaylistGroup {
    public String name;
    public final ArrayList items = new ArrayList<>();
}
