// Stands in for the Dropbox SDK DbxHost (not served): the default API hosts.
package unnamed;

public final class DropboxHostInfo {
    /**
     * DbxHost's DEFAULT adds web and notify hosts.
     */
    public static final DropboxHostInfo DEFAULT = new DropboxHostInfo("api.dropboxapi.com", "content.dropboxapi.com");

    public final String api;
    public final String content;

    public DropboxHostInfo(String api, String content) {
        this.api = api;
        this.content = content;
    }
}
