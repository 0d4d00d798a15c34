/*
 * A Guava Function that rewrites values through source.b. Kind 0 maps a table cell to an immutable
 * cell with the same row and column keys, and any other kind returns a Maps.transformValues view
 * of the given map.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.Map;

public final class TransformFunction implements Function {
    public final int kind;
    public final com.google.common.collect.t4 source;

    public TransformFunction(com.google.common.collect.t4 mapValues, int kind) {
        this.kind = kind;
        this.source = mapValues;
    }

    @Override
    public final Object apply(Object rowMap) {
        com.google.common.collect.t4 sourceMap = this.source;
        Object value = null;
        switch (this.kind) {
            case 0:
                Table.Cell cell = (Table.Cell) rowMap;
                value = Tables.immutableCell(cell.getRowKey(), cell.getColumnKey(), sourceMap.b.apply(cell.getValue()));
                break;
            case 1:
                // transformValues returns a lazy view, so source.b runs on each read rather than
                // once here.
                value = Maps.transformValues((Map) rowMap, sourceMap.b);
                break;
            default:
                value = Maps.transformValues((Map) rowMap, sourceMap.b);
        }
        return value;
    }
}
