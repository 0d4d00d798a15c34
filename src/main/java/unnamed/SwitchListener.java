/*
 * Routes UI events to one filter of the owner, chosen by kind. A dispatch re-applies that filter
 * with its own current selection and then tells the filter panel of the change. A spinner value
 * change stores an audio or metronome filter level in the panel, refreshes its callback and
 * switches the owner's active state.
 */
package unnamed;

public final class SwitchListener implements ValueChangedListener, DispatchAction {
    public final ScrollFlag owner;
    public final int kind;

    public SwitchListener(ScrollFlag owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void dispatch() {
        int kind = this.kind;
        ScrollFlag owner = this.owner;
        // Kind 0 uses the selection filter, 1 the band, 2 the category, 3 the server sets and 4
        // the setlist filter. Any other kind, 5 for example, falls to the playlist filter.
        switch (kind) {
            default: {
                SelectionFilter playlistFilter = owner.playlistFilter;
                // The filter's own current selection is re-applied, so the result reflects
                // whatever was last chosen in it.
                owner.applyFilter(playlistFilter, playlistFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
            case 1: {
                SelectionFilter bandFilter = owner.bandFilter;
                owner.applyFilter(bandFilter, bandFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
            case 2: {
                SelectionFilter categoryFilter = owner.categoryFilter;
                owner.applyFilter(categoryFilter, categoryFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
            case 3: {
                SelectionFilter serverSetsFilter = owner.serverSetsFilter;
                owner.applyFilter(serverSetsFilter, serverSetsFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
            case 4: {
                SelectionFilter setlistFilter = owner.setlistFilter;
                owner.applyFilter(setlistFilter, setlistFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
            case 0: {
                SelectionFilter selectionFilter = owner.selectionFilter;
                owner.applyFilter(selectionFilter, selectionFilter.getSelection());
                owner.filterPanel.notifyFilterChanged(false);
                break;
            }
        }
    }

    @Override
    public void onValueChanged(SpinnerHelper spinnerHelper, int newValue) {
        int kind = this.kind;
        ScrollFlag owner = this.owner;
        // Here only kind 6 targets the metronome filter, and every other kind, including 0 to 4,
        // writes the audio filter.
        switch (kind) {
            default: {
                FilterPanel filterPanel = owner.filterPanel;
                // The level is stored before the refresh, so the callback already sees the new
                // value.
                filterPanel.audioFilter = newValue;
                FilterCallback callback = filterPanel.filterCallback;
                if (callback != null) {
                    callback.refresh();
                }
                // Any positive level counts as active. For example, newValue 2 calls
                // onFilterActive, while 0 or a negative value calls onFilterInactive.
                if (filterPanel.audioFilter > 0) {
                    owner.onFilterActive();
                } else {
                    owner.onFilterInactive();
                }
                break;
            }
            case 6: {
                FilterPanel filterPanel = owner.filterPanel;
                filterPanel.metronomeFilter = newValue;
                FilterCallback callback = filterPanel.filterCallback;
                if (callback != null) {
                    callback.refresh();
                }
                if (filterPanel.metronomeFilter > 0) {
                    owner.onFilterActive();
                } else {
                    owner.onFilterInactive();
                }
                break;
            }
        }
    }
}
