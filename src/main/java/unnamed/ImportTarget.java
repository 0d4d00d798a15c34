/*
 * Pairs two untyped references for an index import; both are fixed at construction.
 */
package unnamed;

/**
 * Where songs chosen in an index dialog are imported: the song list controller (owner) and its
 * activity (arg).
 */
public final class ImportTarget {
    public final Object owner;
    public final Object arg;

    public ImportTarget(Object owner, Object arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
