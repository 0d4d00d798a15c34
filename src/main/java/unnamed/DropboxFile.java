/*
 * Adapts a Dropbox metadata entry to CloudFile. All path logic works on the display path, and a
 * null or empty path is treated as the root /. The entry's runtime type decides the kind: a
 * DropboxFileEntry is a file with size and modified time, any other entry is a folder. Several
 * answers are fixed (readable, writable, existing; mkdir and delete return false), so no member
 * here makes a network call. Parceling writes the name, both paths, the file flag, size and time,
 * then rebuilds the matching entry type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file or folder in Dropbox as a CloudFile. Its path is the Dropbox path ("/" is the root);
 * entry holds what Dropbox told about it.
 */
public class DropboxFile implements CloudFile {
    public DropboxMetadata entry;

    public DropboxFile(String path) {
        // The name is everything after the last slash, e.g. /Music/a.pdf gives a.pdf and / gives
        // an empty name; the lower path uses the default locale.
        String name = path.substring(path.lastIndexOf('/') + 1);
        this.entry = new DropboxMetadata(name, path.toLowerCase(), path);
    }

    public DropboxFile(DropboxMetadata entry) {
        this.entry = entry;
    }

    @Override
    public String getPath() {
        return getAbsolutePath();
    }

    @Override
    public CloudFile getParentFile() {
        String parent = getParent();
        // The root has no parent, so this returns null there; any other parent is built from its
        // path alone as a folder entry.
        return parent == null ? null : new DropboxFile(parent);
    }

    @Override
    public String getAbsolutePath() {
        String path = this.entry.getPathDisplay();
        return path == null || path.length() == 0 ? "/" : path;
    }

    @Override
    public String getName() {
        return this.entry.getName();
    }

    @Override
    public String getParent() {
        String path = getAbsolutePath();
        if (path.equals("/")) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // A last slash at index 0 means the parent is the root, e.g. /a gives / while /a/b gives
        // /a.
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    @Override
    public CloudFile clone() {
        // The copy shares the same entry object instead of duplicating it.
        return new DropboxFile(this.entry);
    }

    @Override
    public boolean isFile() {
        return this.entry instanceof DropboxFileEntry;
    }

    @Override
    public boolean isDirectory() {
        return !isFile();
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
        return true;
    }

    @Override
    public boolean isSameFile(CloudFile file) {
        // Paths are compared ignoring case, in line with Dropbox's case-insensitive paths.
        return file instanceof DropboxFile && getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath());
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
        // Folders report 0 for both size and modified time.
        return isFile() ? ((DropboxFileEntry) this.entry).size : 0L;
    }

    @Override
    public long lastModified() {
        return isFile() ? ((DropboxFileEntry) this.entry).modifiedTime : 0L;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(getAbsolutePath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entry.getName());
        dest.writeString(this.entry.getPathLower());
        dest.writeString(this.entry.getPathDisplay());
        // The flag tells createFromParcel which entry type to rebuild; for folders, size and time
        // go out as 0.
        dest.writeInt(isFile() ? 1 : 0);
        dest.writeLong(length());
        dest.writeLong(lastModified());
    }

    public static final Parcelable.Creator<DropboxFile> CREATOR = new Parcelable.Creator<DropboxFile>() {
        @Override
        public DropboxFile createFromParcel(Parcel in) {
            String name = in.readString();
            String lower = in.readString();
            String display = in.readString();
            boolean file = in.readInt() != 0;
            long size = in.readLong();
            long modified = in.readLong();
            return new DropboxFile(file ? new DropboxFileEntry(name, lower, display, size, modified) : new DropboxMetadata(name, lower, display));
        }

        @Override
        public DropboxFile[] newArray(int size) {
            return new DropboxFile[size];
        }
    };
}
