package unnamed;

/**
 * The reader's "more" menu. Entries in the order the toolbar adds them: 0 crop, 1 rearrange pages
 * (only for PDF files; when left out, offset -1 shifts the later positions), 2 clock settings,
 * 3 rotate, 4 sharpen, 5 orientation lock, 6 show annotations, 7 night mode, 8 zoom settings.
 */
public final class IndexedCallback implements PieOptionListener {
    public final int offset;
    public final int kind;
    public final ReaderToolbar toolbar;

    public IndexedCallback(int offset, int kind, ReaderToolbar toolbar) {
        this.offset = offset;
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public void onOptionSelected(ActionMenu2 menu, int position, int id) {
        ReaderController rc = toolbar.controller;
        Song song = (Song) rc.viewState.currentSong;
        int entry = position > 0 ? position - offset : position;
        switch (entry) {
            case 3:
                // The entry's icon turns left: the shown page turns 90 degrees counter-clockwise.
                rc.rotateDocument(rc.viewState.pageInSong, -90);
                break;
            case 4:
                if (song != null) {
                    song.sharpen = !song.sharpen;
                    rc.refreshPageData(false);
                }
                break;
            case 5:
                if (song != null) {
                    song.orientationLock = song.orientationLock != 0 ? 0
                            : rc.getActivity().getResources().getConfiguration().orientation;
                }
                break;
            case 6:
                rc.showAnnotations = !rc.showAnnotations;
                rc.notifyRedraw();
                break;
            case 7:
                toolbar.toggleNightMode();
                break;
            default:
                break;
        }
        ReaderToolbar.applyFullscreen(rc.getActivity());
    }
}
