/*
 * Carries one float to the follower's reader when run, with kind choosing what it sets.
 */
package unnamed;

// A follower's reader takes a value from the leader (id 118): kind 0 the vertical scroll offset
public final class FloatUpdate implements Runnable {
    public final AudioController controller;
    public final float value;
    public final int kind;

    public FloatUpdate(AudioController controller, float value, int kind) {
        this.controller = controller;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReaderController reader = controller.reader;
        // With no reader or page view open, or for any kind other than 0, the value is dropped.
        if (reader != null && kind == 0 && reader.pagesView != null) {
            reader.pagesView.adjustVerticalOffset(value);
        }
    }
}
