/*
 * An immutable holder of one header column's field type, fixed at construction.
 */
package unnamed;

/**
 * One column of a CSV index header: the kind of field it holds (0 title, 18 pages, ...; -1 for a
 * column the import does not know).
 */
public final class ColumnInfo {
    public final int type;

    public ColumnInfo(int type) {
        this.type = type;
    }
}
