/*
 * Holds one mutable SyncOptions reference, which is null until a caller sets it.
 */
package unnamed;

// The options the other device sent for the running sync, kept by the sync screen
public final class SyncOptionsHolder {
    public SyncOptions options;
}
