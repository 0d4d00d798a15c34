package unnamed;

/** Kept by TabPagerController while its tabs live, and dropped when they are torn down. */
public final class FragmentHolder {
}
