/*
 * BiConsumer that folds one element into a Guava Table, deriving the row, column and value with
 * the three mappers. Mode 0 merges into a Table directly, and any other mode hands the same triple
 * and merge function to TableAccumulator.merge.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Table;

import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;

public final class TableMerger implements BiConsumer {
    public final int mode;
    public final Function keyMapper;
    public final Function columnMapper;
    public final Function valueMapper;
    public final BinaryOperator mergeFunction;

    public TableMerger(Function keyMapper, Function columnMapper, Function valueMapper, BinaryOperator mergeFunction, int mode) {
        this.mode = mode;
        this.keyMapper = keyMapper;
        this.columnMapper = columnMapper;
        this.valueMapper = valueMapper;
        this.mergeFunction = mergeFunction;
    }

    @Override
    public final void accept(Object container, Object element) {
        switch (this.mode) {
            default: {
                ((TableAccumulator) container).merge(this.keyMapper.apply(element), this.columnMapper.apply(element), this.valueMapper.apply(element), this.mergeFunction);
                return;
            }
            case 0:
        }
        Table table = (Table) container;
        Object row = this.keyMapper.apply(element);
        Object column = this.columnMapper.apply(element);
        Object value = this.valueMapper.apply(element);
        // A null mapped value throws NullPointerException before the table is touched.
        Preconditions.checkNotNull(value);
        Object oldValue = table.get(row, column);
        // An empty cell takes the value as is, and an occupied one takes the merge result: with
        // Integer::sum, a cell holding 3 and a new value of 4 becomes 7.
        if (oldValue == null) {
            table.put(row, column, value);
        } else {
            // A null merge result removes the cell.
            Object merged = this.mergeFunction.apply(oldValue, value);
            if (merged == null) {
                table.remove(row, column);
            } else {
                table.put(row, column, merged);
            }
        }
    }
}
