package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.SelectMidiDevicesActivity;

/**
 * Runs a deferred call on either a MIDI device screen or a page layout, picked by type.
 */
public final class DeferredAction implements Runnable {
    public final int type;
    public final Object target;
    public final int index;
    public final int extra;
    public final Comparable value;
    public final boolean flag;
    public final LibraryGroupFragment owner;
    public final SortableSongList action;

    public DeferredAction(SelectMidiDevicesActivity activity, int index, int extra, String text, boolean flag, int type) {
        this.type = type;
        this.target = activity;
        this.index = index;
        this.extra = extra;
        this.value = text;
        this.flag = flag;
        this.owner = null;
        this.action = null;
    }

    /**
     * Page layout actions always use type 2; flag chooses between retrying later and applying now.
     */
    public DeferredAction(PageLayoutManager layoutManager, boolean flag, Song song, int index, int extra) {
        this.type = 2;
        this.target = layoutManager;
        this.flag = flag;
        this.value = song;
        this.index = index;
        this.extra = extra;
        this.owner = null;
        this.action = null;
    }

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
        Comparable comparable = this.value;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
            case 0:
                SelectMidiDevicesActivity selectMidiDevicesActivity = (SelectMidiDevicesActivity) obj;
                String str = (String) comparable;
                int requestCode = SelectMidiDevicesActivity.requestCode;
                selectMidiDevicesActivity.handleDeviceChange(indexValue, str, z, extraValue);
                return;
            case 1:
                SelectMidiDevicesActivity midiDevicesActivity = (SelectMidiDevicesActivity) obj;
                String deviceText = (String) comparable;
                int currentRequestCode = SelectMidiDevicesActivity.requestCode;
                midiDevicesActivity.handleDeviceStatus(indexValue, deviceText, z, extraValue);
                return;
            default:
                PageLayoutManager layoutManager = (PageLayoutManager) obj;
                Song song = (Song) comparable;
                int pageIndex = this.index;
                int pageOffset = this.extra;
                if (z) {
                    // Retries after 250 ms and relayout, skipping the jump and teardown below for
                    // now.
                    layoutManager.pagesView.postDelayed(new DelayedPageAction(layoutManager, pageIndex, song, pageOffset, 2), 250L);
                    layoutManager.scheduleRelayout();
                    return;
                }
                // The layout is resumed and applied before the page is chosen so start pages are
                // current.
                layoutManager.layoutSuspended = false;
                layoutManager.applyLayout();
                Setlist setlist = (Setlist) layoutManager.viewState.currentGroup;
                if (setlist != null && song != null) {
                    int startPage = setlist.getFirstPage(pageIndex);
                    int pageCount = song.pageCount;
                    // Clamp the offset to the song's last page.
                    layoutManager.goToPage(startPage + (pageOffset >= pageCount ? pageCount - 1 : pageOffset), false);
                }
                layoutManager.onDestroyView();
                return;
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
                libraryGroupFragment.host.navigator.notifyChanged();
                return;
            default:
                libraryGroupFragment.updateSortAndShuffleItems(sortableSongList);
                libraryGroupFragment.refreshSelection(false);
                return;
        }
    }
}
