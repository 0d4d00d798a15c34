/*
 * Lets a host screen manage a dialog: give it a callback, size it, and ask whether it stays open.
 */
package unnamed;

/**
 * A dialog that a host screen keeps track of: the host hands it a callback, resizes it when the
 * screen or keyboard changes, and asks whether it must stay open.
 */
public interface HostedDialog {
    void setCallback(DialogHost callback);

    void applyDialogHeight(boolean fullscreen);

    void hideKeyboardAndResize();

    boolean shouldKeepOpen();
}
