package unnamed;

/**
 * Runs a deferred action of the library group fragment, picked by type (the MIDI device screen
 * and page-jump kinds moved to DeferredActionMidiDevicesRole and DeferredActionPageJumpRole).
 */
public final class DeferredAction implements Runnable {
    public final int type;
    public final Object target;
    public final int index;
    public final int extra;
    public final Object value;
    public final boolean flag;
    public final LibraryGroupFragment owner;
    public final SortableSongList action;

    public DeferredAction(LibraryGroupFragment libraryGroupFragment, SortableSongList sortableSongList, int type) {
        this.type = type;
        this.owner = libraryGroupFragment;
        this.action = sortableSongList;
        this.target = libraryGroupFragment;
        this.value = null;
        this.index = 0;
        this.extra = 0;
        this.flag = false;
    }

    @Override
    public final void run() {
        // The group fragment's actions number their types on their own.
        if (this.owner != null) {
            runGroupAction();
            return;
        }
        int i = this.type;
        int extraValue = this.extra;
        int indexValue = this.index;
        Object comparable = this.value;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
        }
    }

    public final void runGroupAction() {
        int type = this.type;
        SortableSongList sortableSongList = this.action;
        LibraryGroupFragment libraryGroupFragment = this.owner;
        // Type 0 selects the group and then notifies the navigator; any other type refreshes the
        // sort and shuffle items and the selection.
        switch (type) {
            case 0:
                libraryGroupFragment.onGroupSelected(sortableSongList);
                libraryGroupFragment.navigator.updateTabTitles();
                return;
            default:
                libraryGroupFragment.updateSortAndShuffleItems(sortableSongList);
                libraryGroupFragment.refreshSelection(false);
                return;
        }
    }
}
