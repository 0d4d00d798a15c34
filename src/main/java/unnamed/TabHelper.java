package unnamed;

/** Per-controller helper of the song editor's tab strip; the controller holds one for its tabs. */
public final class TabHelper {
}
