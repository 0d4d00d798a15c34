/*
 * A Runnable carrying the leader's song index, page and list. run either rebuilds a Setlist or
 * looks one up by name, then hands it to ReaderController.loadSong.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * A follower loads the setlist the leader opened, at the leader's song and page. Kind 0 brings
 * the whole setlist (a PlaylistGroup, each song matched in this library; songs it lacks are left
 * out); kind 1 only its name, and this library's setlist of that name is loaded.
 */
public final class ListUpdate implements Runnable {
    public final AudioController controller;
    public final int songIndex;
    public final Object list;
    public final int page;
    public final int kind;

    public ListUpdate(AudioController controller, int songIndex, Object list, int page, int kind) {
        this.controller = controller;
        this.songIndex = songIndex;
        this.list = list;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReaderController reader = controller.reader;
        SongLibrary database = controller.app.database;
        // Nothing happens without a reader or a loaded database.
        if (reader == null || database == null) {
            return;
        }
        Setlist setlist = null;
        int index = songIndex;
        if (kind == 0) {
            PlaylistGroup group = (PlaylistGroup) list;
            setlist = new Setlist(group.name);
            int pos = 0;
            for (Object o : group.items) {
                PlaylistItem item = (PlaylistItem) o;
                // Candidates are found by id and text fields, then one is chosen by id, title and
                // the file name without its folder.
                ArrayList songs = controller.findMatchingSongs(item.id, item.title, item.subtitle, item.notes, item.keywords);
                Song song = controller.findBestMatch(item.id, item.title, new File(item.filePath).getName(), songs);
                if (song != null) {
                    setlist.songs.add(song);
                } else if (pos < songIndex) {
                    index--;
                }
                pos++;
            }
        } else {
            for (Setlist s : database.setlists) {
                // The first setlist with exactly this name wins; list is compared with equals, so
                // it must be the name as a String.
                if (s.name.equals(list)) {
                    setlist = s;
                    break;
                }
            }
        }
        // An empty or unknown setlist loads nothing.
        if (setlist != null && setlist.songs.size() > 0) {
            reader.loadSong(setlist, index, page);
        }
    }
}
