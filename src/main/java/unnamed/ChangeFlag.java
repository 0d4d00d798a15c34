package unnamed;

/**
 * The sort option a renderer ordering is made for. SortKeyComparator takes it but does not read
 * it, so it carries nothing.
 */
public final class ChangeFlag {
}
