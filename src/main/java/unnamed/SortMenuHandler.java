/*
 * Forwards a picked list item to its SongActionHost as a song action, with kind selecting the
 * action code. It also runs a song list through a SongLibrary and, when processing succeeds,
 * reports every song in that list to the host's library database. The kind-to-action mapping is a
 * fixed switch in onItemSelected; kinds without their own case, such as 5 and 6, fall through to
 * action 8.
 */
package unnamed;

import java.util.ArrayList;

public final class SortMenuHandler implements ItemSelectedListener, SongListHandler {
    public final SongActionHost owner;
    public final int kind;

    public SortMenuHandler(SongActionHost owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public void onItemSelected(ItemPicker itemPicker, ItemList itemList, int i) {
        // For example, kind 0 maps to action 9 and kind 11 to action 4; the item at position i and
        // its list are passed along unchanged.
        switch (this.kind) {
            case 0:
                this.owner.handleSongAction(9, itemList.getItem(i), itemList);
                return;
            case 1:
                this.owner.handleSongAction(0, itemList.getItem(i), itemList);
                return;
            case 2:
                this.owner.handleSongAction(1, itemList.getItem(i), itemList);
                return;
            case 3:
                this.owner.handleSongAction(7, itemList.getItem(i), itemList);
                return;
            case 4:
                this.owner.handleSongAction(10, itemList.getItem(i), itemList);
                return;
            case 7:
                this.owner.handleSongAction(6, itemList.getItem(i), itemList);
                return;
            case 8:
                this.owner.handleSongAction(5, itemList.getItem(i), itemList);
                return;
            case 9:
                this.owner.handleSongAction(2, itemList.getItem(i), itemList);
                return;
            case 10:
                this.owner.handleSongAction(3, itemList.getItem(i), itemList);
                return;
            case 11:
                this.owner.handleSongAction(4, itemList.getItem(i), itemList);
                return;
            default:
                this.owner.handleSongAction(8, itemList.getItem(i), itemList);
                return;
        }
    }

    @Override
    public boolean handleList(SongLibrary songLibrary, SortableSongList sortableSongList) {
        boolean handled = true;
        // Kind 5 and every other kind take the same steps: return processList's result and, when
        // it is true, notify the database once for each song.
        switch (this.kind) {
            case 5:
                if (songLibrary.processList(sortableSongList)) {
                    ArrayList songs = sortableSongList.songs;
                    int size = songs.size();
                    for (int i = 0; i < size; i++) {
                        // Each song is reported together with the list it belongs to, reaching the
                        // database through owner.libraryView.
                        this.owner.libraryView.database.notifySongInList(sortableSongList, (Song) songs.get(i));
                    }
                    return true;
                }
                return false;
            default:
                if (songLibrary.processList(sortableSongList)) {
                    ArrayList songs = sortableSongList.songs;
                    int size = songs.size();
                    for (int i = 0; i < size; i++) {
                        this.owner.libraryView.database.notifySongInList(sortableSongList, (Song) songs.get(i));
                    }
                } else {
                    handled = false;
                }
                return handled;
        }
    }
}
