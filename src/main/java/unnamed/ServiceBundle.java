/*
 * Copies six services out of a holder into typed final fields. A held object of the wrong type
 * fails here with ClassCastException, while null values pass through.
 */
package unnamed;

public final class ServiceBundle {
    public final ComponentBundle prefs;
    public final SyncService sync;
    public final StorageService storage;
    public final ServiceClient client;
    public final LogService logger;
    public final AuthService auth;

    public ServiceBundle(WeakReferenceHolder holder) {
        this.client = (ServiceClient) holder.client;
        this.auth = (AuthService) holder.auth;
        this.storage = (StorageService) holder.storage;
        this.sync = (SyncService) holder.sync;
        this.prefs = (ComponentBundle) holder.prefs;
        this.logger = (LogService) holder.logger;
    }
}
