/*
 * Accepts range, item-change and item-removal callbacks, ignores every one of them, and keeps no
 * state.
 */
package unnamed;

public final class NoOpListener extends CaptureCallbackBase {
    @Override
    public final void onRangeChanged(int index, CaptureResultData mapping) {
    }

    @Override
    public final void onItemChanged(int index, CameraFocusState focusState) {
    }

    @Override
    public final void onItemRemoved(int index) {
    }
}
