/*
 * An immutable bundle of four table and column names, all fixed at construction. The class has no
 * logic, so callers combine the names into their own queries.
 */
package unnamed;

/**
 * Where a group kind is stored: its table and name column, and the join table and column that
 * link its rows to songs (for example Books/Title with BookSongs/BookId).
 */
public final class ColumnSpec {
    public final String tableName;
    public final String columnName;
    public final String joinTable;
    public final String joinColumn;

    public ColumnSpec(String tableName, String columnName, String joinTable, String joinColumn) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.joinTable = joinTable;
        this.joinColumn = joinColumn;
    }
}
