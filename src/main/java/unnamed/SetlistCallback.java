/*
 * Passes a row position chosen in the setlist list on to SetlistLibraryFragment.selectPosition.
 */
package unnamed;

/**
 * The setlist list's callback to its fragment: a row chosen in the adapter is selected in the
 * fragment as a tap would.
 */
public final class SetlistCallback {
    public final SetlistLibraryFragment fragment;

    public SetlistCallback(SetlistLibraryFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemSelected(int position) {
        this.fragment.selectPosition(position);
    }
}
