/*
 * Provides one method for each way the licence dialog can close: positive, negative or cancelled.
 */
package unnamed;

/**
 * How the licence dialog was closed.
 */
public interface LicenseDialogListener {
    void onPositive();

    void onNegative();

    void onCancelled();
}
