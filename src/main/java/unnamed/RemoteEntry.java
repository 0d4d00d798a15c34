/*
 * A plain mutable record whose fields are filled as the details arrive. isFolder treats an entry
 * as a folder when its type is "DIR" or its path ends in a slash, so a path such as "a/b/" is
 * enough before the details load.
 */
package unnamed;

/**
 * What the Nextcloud server tells about one file or folder: its path on the server, size, time of
 * change and type. loaded is set once the details were read from the server.
 */
public final class RemoteEntry {
    public String remotePath;
    public long size;
    public long modifiedTime;
    public String mimeType;
    public boolean loaded;

    public RemoteEntry(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean isFolder() {
        return "DIR".equals(this.mimeType) || this.remotePath.endsWith("/");
    }
}
