/*
 * Carries one status message, fixed once by the constructor.
 */
package unnamed;

// A status of the library sync that the sync screen shows in its log
public final class SyncStatus {
    public final String message;

    public SyncStatus(String message) {
        this.message = message;
    }
}
