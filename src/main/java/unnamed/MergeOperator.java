/*
 * Combines two partial results into the first one and returns it, with the mode picking the type.
 * Mode 0 merges Guava Tables, and every other mode merges TableAccumulators. In both cases the
 * supplied operator settles cells that are present on both sides.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Table;

import java.util.Iterator;
import java.util.Set;
import java.util.function.BinaryOperator;

public final class MergeOperator implements BinaryOperator {
    public final int mode;
    public final BinaryOperator operator;

    public MergeOperator(BinaryOperator binaryOperator, int mode) {
        this.mode = mode;
        this.operator = binaryOperator;
    }

    @Override
    public final Object apply(Object table1, Object table2) {
        switch (mode) {
            case 0: {
                // Cells of the second table are folded into the first, which must be mutable; a
                // null cell value fails checkNotNull with NullPointerException. Example with a
                // summing operator: an existing 2 and an incoming 3 store 5. A cell present only
                // in the second table is copied as is, and a null result from the operator deletes
                // the cell.
                Table mutableTable = (Table) table1;
                for (Table.Cell cell : (Set<Table.Cell>) ((Table) table2).cellSet()) {
                    Object row = cell.getRowKey();
                    Object column = cell.getColumnKey();
                    Object value = cell.getValue();
                    Preconditions.checkNotNull(value);
                    Object existing = mutableTable.get(row, column);
                    if (existing == null) {
                        mutableTable.put(row, column, value);
                    } else {
                        Object merged = operator.apply(existing, value);
                        if (merged == null) {
                            mutableTable.remove(row, column);
                        } else {
                            mutableTable.put(row, column, merged);
                        }
                    }
                }
                return mutableTable;
            }
            default: {
                TableAccumulator accumulator = (TableAccumulator) table1;
                TableAccumulator other = (TableAccumulator) table2;
                // Each cell of other is handed to accumulator.merge together with the same
                // operator, so the rules for a conflict are applied inside TableAccumulator.
                Iterator it = other.cells.iterator();
                while (it.hasNext()) {
                    CellEntry cell = (CellEntry) it.next();
                    accumulator.merge(cell.row, cell.column, cell.value, operator);
                }
                return accumulator;
            }
        }
    }
}
