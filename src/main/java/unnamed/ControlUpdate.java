/*
 * Hands a page and a flag to the reader when run. Any kind but 2, or a missing reader, makes it do
 * nothing.
 */
package unnamed;

/**
 * A follower's reader follows the leader's page turn (kind 2). The page comes 1-based; the flag
 * says whether the turn loads the page anew.
 */
public final class ControlUpdate implements Runnable {
    public final int value;
    public final int kind;
    public final AudioController controller;
    public final boolean flag;

    public ControlUpdate(int value, int kind, AudioController controller, boolean flag) {
        this.value = value;
        this.kind = kind;
        this.controller = controller;
        this.flag = flag;
    }

    @Override
    public final void run() {
        ReaderController reader = controller.reader;
        if (reader != null && kind == 2) {
            // Example: a value of 5 moves the reader to page index 4.
            reader.goToPage(value - 1, flag);
        }
    }
}
