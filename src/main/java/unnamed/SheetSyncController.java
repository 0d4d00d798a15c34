/*
 * Relays connection status reports for one API key to the matching client connection. onReport
 * posts the work to the host's handler rather than handling it on the calling thread, and
 * dispatchResult later finds the client registered under channel and passes it the failure.
 */
package unnamed;

import java.util.Set;

public final class SheetSyncController implements ConnectionProgressCallback {
    public final ApiManager host;
    public final ApiClient scope;
    public final ApiKeyRef channel;
    public Set subscriptions;
    public boolean active;
    public AccountAccessor pending;

    public SheetSyncController(ApiManager host, ApiClient scope, ApiKeyRef channel) {
        this.host = host;
        pending = null;
        subscriptions = null;
        active = false;
        this.scope = scope;
        this.channel = channel;
    }

    @Override
    public final void onReport(ConnectionStatus result) {
        host.handler.post(new PostedTask(this, result, false, 27));
    }

    public final void dispatchResult(ConnectionStatus result) {
        ApiConnection connection = (ApiConnection) this.host.clientsByKey.get(this.channel);
        if (connection != null) {
            // A channel with no registered client drops the result silently.
            connection.handleFailure(result);
        }
    }
}
