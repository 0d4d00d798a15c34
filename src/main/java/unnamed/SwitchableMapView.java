/*
 * Presents a dense table's rows or columns as an immutable map from each key to a slice of the
 * table, with kind choosing both the key index and the slice direction.
 */
package unnamed;

import com.google.common.collect.DenseImmutableTable;
import com.google.common.collect.ImmutableMap;

public final class SwitchableMapView extends IndexedImmutableMap {
  public final int kind;
  public final DenseImmutableTable table;

  // kind 0 views the rows of the table, kind 1 its columns
  public SwitchableMapView(DenseImmutableTable table, int kind) {
    // The size is the number of columns for kind 1 and of rows otherwise, so a 3-row, 5-column
    // table under kind 1 gives 5.
    super(kind == 1 ? table.columnCounts.length : table.rowCounts.length);
    this.kind = kind;
    this.table = table;
  }

  @Override
  public final Object getValue(int index) {
    switch (kind) {
      case 0:
        return new TableSliceMap(table, index, 0);
      default:
        return new TableSliceMap(table, index, 1);
    }
  }

  @Override
  public final ImmutableMap keyToIndex() {
    switch (kind) {
      case 0:
        return table.rowKeyToIndex;
      default:
        return table.columnKeyToIndex;
    }
  }

  @Override
  public final boolean isPartialView() {
    switch (kind) {
      case 0:
        return false;
      default:
        return false;
    }
  }
}
