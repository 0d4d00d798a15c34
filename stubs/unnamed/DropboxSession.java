// Stands in for the signed-in Dropbox session (Dropbox SDK and OAuth, not served): it holds the request client; no account is ever signed in.
package unnamed;

import android.app.Activity;

public final class DropboxSession {
    public final DropboxClientV2 api;
    public Object client;

    public DropboxSession(DropboxClientV2 api) {
        this.api = api;
        this.client = api.files;
    }

    public static DropboxSession create(Activity activity, DropboxClientV2 api) {
        return new DropboxSession(api);
    }
}
