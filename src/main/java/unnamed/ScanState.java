/*
 * Plain mutable holder for a count and three flags, with no logic of its own.
 */
package unnamed;

public final class ScanState {
    public int count;
    public boolean hasEmptyRoot;
    public boolean hasFiles;
    public boolean hasNonEmptyRoot;
}
