/*
 * Wraps a RemoteEntry so a Nextcloud item can be used wherever a CloudFile is expected. Paths are
 * kept in server form with a leading slash, and the CloudFile path getters strip it, and any
 * trailing slash, through trimmedPath. The client is optional: load fetches fresh metadata through
 * it, and parents and clones carry it along, but a Parcel does not. Size, time and existence are
 * read straight from the entry, and existence is just its loaded flag.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file or folder on a Nextcloud server as a CloudFile. Its path is the path on the server
 * without the leading slash ("" is the root).
 */
public class NextcloudFile implements CloudFile {
    public RemoteEntry remote;
    public NextcloudClient service;

    /** The server path of an app path: with a leading slash, "/" for the root. */
    public static String toRemotePath(String path) {
        // Null or empty maps to the root, and a leading slash that is already there is kept, so
        // the call can be repeated safely: "a/b" and "/a/b" both give "/a/b".
        if (path == null || path.length() == 0) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    public NextcloudFile(String path) {
        // The entry holds only the path and there is no client, until load replaces the entry.
        this.remote = new RemoteEntry(toRemotePath(path));
    }

    public NextcloudFile(RemoteEntry remote) {
        this.remote = remote;
    }

    public NextcloudFile(RemoteEntry remote, NextcloudClient service) {
        this.remote = remote;
        this.service = service;
    }

    public final void bindService(NextcloudClient service) {
        this.service = service;
    }

    public final void load(NextcloudClient service) throws IOException {
        this.service = service;
        // The whole entry is replaced by the one the client returns for the same server path. If
        // getFile throws, the old entry stays but the new client is already bound.
        this.remote = service.getFile(this.remote.remotePath);
    }

    /** The name shown to the user: the path on the server. */
    public String getDisplayName() {
        // Unlike getPath, this keeps the server form, slashes included, e.g. "/Songs/a.pdf".
        return this.remote.remotePath;
    }

    /**
     * Strips one trailing and one leading slash: "/Songs/a.pdf/" gives "Songs/a.pdf", and "/"
     * gives "" for the root. Every CloudFile path getter below builds on this.
     */
    private String trimmedPath() {
        String path = this.remote.remotePath;
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public String getPath() {
        return getAbsolutePath();
    }

    @Override
    public CloudFile getParentFile() {
        String parent = getParent();
        // The parent path has no leading slash, so it is turned back into server form; the new
        // entry is built from the path alone and shares this file's client.
        return parent == null ? null : new NextcloudFile(new RemoteEntry(toRemotePath(parent)), this.service);
    }

    @Override
    public String getAbsolutePath() {
        return trimmedPath();
    }

    @Override
    public String getName() {
        // Takes the text after the last slash, or the whole path when there is none: "Songs/a.pdf"
        // gives "a.pdf", and the root gives "".
        String path = trimmedPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getParent() {
        String path = trimmedPath();
        // The root has no parent. A top-level item such as "a.pdf" has parent "" (the root), and
        // "Songs/a.pdf" has "Songs".
        if (path.length() == 0) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    @Override
    public CloudFile clone() {
        // Each entry field is copied into a new RemoteEntry, so changing the clone's entry does
        // not reach this one; the client is shared, not copied.
        RemoteEntry entry = new RemoteEntry(this.remote.remotePath);
        entry.size = this.remote.size;
        entry.modifiedTime = this.remote.modifiedTime;
        entry.mimeType = this.remote.mimeType;
        entry.loaded = this.remote.loaded;
        return new NextcloudFile(entry, this.service);
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        // The root counts as a folder whatever its entry says, and isFile is just the negation of
        // this.
        return trimmedPath().length() == 0 || this.remote.isFolder();
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public boolean exists() {
        return this.remote.loaded;
    }

    @Override
    public boolean isSameFile(CloudFile file) {
        // Only trimmed paths are compared, so "/a" and "a/" match; a CloudFile of any other class
        // never matches.
        return file instanceof NextcloudFile && getAbsolutePath().equals(file.getAbsolutePath());
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public long length() {
        return this.remote.size;
    }

    @Override
    public long lastModified() {
        return this.remote.modifiedTime;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Only the path is written; size, time, type and the loaded flag are not.
        dos.writeUTF(getAbsolutePath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match createFromParcel exactly; loaded travels as an int, 1 or
        // 0.
        dest.writeString(this.remote.remotePath);
        dest.writeLong(this.remote.size);
        dest.writeLong(this.remote.modifiedTime);
        dest.writeString(this.remote.mimeType);
        dest.writeInt(this.remote.loaded ? 1 : 0);
    }

    public static final Parcelable.Creator<NextcloudFile> CREATOR = new Parcelable.Creator<NextcloudFile>() {
        @Override
        public NextcloudFile createFromParcel(Parcel in) {
            RemoteEntry entry = new RemoteEntry(in.readString());
            entry.size = in.readLong();
            entry.modifiedTime = in.readLong();
            entry.mimeType = in.readString();
            entry.loaded = in.readInt() != 0;
            // The client is not parcelled, so a restored file has none until bindService or load
            // is called.
            return new NextcloudFile(entry);
        }

        @Override
        public NextcloudFile[] newArray(int size) {
            return new NextcloudFile[size];
        }
    };
}
