package unnamed;

/**
 * Runs a deferred action of the library group fragment, picked by type (the MIDI device screen
 * and page-jump kinds moved to DeferredActionMidiDevicesRole and DeferredActionPageJumpRole), or
 * type 1 of the page order screen.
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

    /**
     * Type 1: the page order screen's order field, made editable, gets the keyboard once its focus
     * has settled.
     */
    public DeferredAction(com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity activity, int type) {
        this.type = type;
        this.target = activity;
        this.owner = null;
        this.action = null;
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
            case 1: {
                com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity activity = (com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity) obj;
                android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(activity.titleEdit, 0);
                }
                return;
            }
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
