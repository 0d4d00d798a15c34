/*
 * Applies a picked time in seconds to the smart button being edited, in both its data and its
 * visible field; kind is stored but never read.
 */
package unnamed;

/**
 * Takes the time picked for a smart button's audio start (kind 2): it becomes the button's value
 * and is shown in the start time field.
 */
public final class PageCallback {
    public final SmartButtonDialog dialog;
    public final int kind;

    public PageCallback(SmartButtonDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    public void onTimeSet(int seconds) {
        dialog.editedData.valueA = seconds;
        // The field shows the formatted duration, while valueA keeps the raw seconds.
        dialog.startTimeEdit.setText(Clock.formatDuration(seconds));
    }
}
