package unnamed;

public final class DeferredAction implements Runnable {
    public final int type;
    public final LibraryGroupFragment owner;
    public final SortableSongList action;

    public DeferredAction(LibraryGroupFragment libraryGroupFragment, SortableSongList sortableSongList, int type) {
        this.type = type;
        this.owner = libraryGroupFragment;
        this.action = sortableSongList;
    }

    @Override
    public final void run() {
        int type = this.type;
        SortableSongList sortableSongList = this.action;
        LibraryGroupFragment libraryGroupFragment = this.owner;
        // Type 0 selects the group and then notifies the navigator; any other type refreshes the
        // sort and shuffle items and the selection.
        switch (type) {
            case 0:
                libraryGroupFragment.onGroupSelected(sortableSongList);
                libraryGroupFragment.host.navigator.notifyChanged();
                return;
            default:
                libraryGroupFragment.updateSortAndShuffleItems(sortableSongList);
                libraryGroupFragment.refreshSelection(false);
                return;
        }
    }
}
