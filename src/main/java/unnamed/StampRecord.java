/*
 * A plain mutable holder: public fields and no behaviour of its own.
 */
package unnamed;

/**
 * One row of the old StampAnnotations table, held while the upgrade recreates the table.
 */
public final class StampRecord {
    public int baseId;
    public int symbolIndex;
    public int size;
}
