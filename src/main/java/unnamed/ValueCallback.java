/*
 * Reports values to an ExportTask as a single progress number, and reports the task's cancelled
 * flag through isEnabled. The mode field does not change behaviour, since every mode takes the
 * same branch.
 */
package unnamed;

public final class ValueCallback implements ValueListener, ValueSink {
    public final int mode;
    public final ExportTask owner;

    public ValueCallback(ExportTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return owner.cancelled;
    }

    @Override
    public void onValuesChanged(Double[] values) {
        switch (this.mode) {
            case 1:
            default:
                Double[] point;
                // A pair is published as a ratio, e.g. [3.0, 4.0] gives 0.75. An array of any
                // other length publishes its first value, and an empty array throws
                // ArrayIndexOutOfBoundsException.
                if (values.length == 2) {
                    point = new Double[1];
                    point[0] = values[0] / values[1];
                    owner.publishProgress(point);
                } else {
                    point = new Double[1];
                    point[0] = values[0];
                    owner.publishProgress(point);
                }

                return;
        }
    }
}
