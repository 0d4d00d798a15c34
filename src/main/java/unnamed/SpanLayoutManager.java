/*
 * Page controller whose row and column spans are read from two public mutable fields, which stay 0
 * until assigned. It always reports auto-measure as enabled.
 */
package unnamed;

import android.content.Context;

public final class SpanLayoutManager extends PageController {
    public int rowSpan;
    public int columnSpan;

    public SpanLayoutManager(SheetsApplication activity, Context context) {
        super(activity, context);
    }

    @Override
    public final int getRowSpan() {
        return rowSpan;
    }

    @Override
    public final int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public final boolean isAutoMeasureEnabled() {
        return true;
    }
}
