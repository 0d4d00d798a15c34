package unnamed;

/**
 * A song list shown inside another list's screen rather than as a tab of its own; such lists
 * offer no quick import.
 */
public abstract class SecondaryListFragment extends BaseSongListFragment {
}
