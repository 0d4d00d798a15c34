/*
 * Wraps a java.io.File and answers each CloudFile query from it. Only the path string is
 * serialized, both in a Parcel and through writeUTF, so a restored object rebuilds its File from
 * that path. Existence, size and permissions are read from the file system again on every call.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/** A file or folder of this device as a CloudFile, so the file chooser can browse it like a cloud folder. */
public class PathParcelable implements CloudFile {
    public final File file;

    public PathParcelable(String path) {
        this.file = new File(path);
    }

    public PathParcelable(File file) {
        this.file = file;
    }

    public static final Parcelable.Creator<PathParcelable> CREATOR = new Parcelable.Creator<PathParcelable>() {
        @Override
        public PathParcelable createFromParcel(Parcel in) {
            // Reads the single string written by writeToParcel; the two must stay in the same
            // format.
            return new PathParcelable(in.readString());
        }

        @Override
        public PathParcelable[] newArray(int size) {
            return new PathParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file.getPath());
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public CloudFile getParentFile() {
        File parent = file.getParentFile();
        // A path with no parent, such as the root, gives null, which ends an upward walk through
        // parent folders.
        return parent != null ? new PathParcelable(parent) : null;
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getParent() {
        return file.getParent();
    }

    @Override
    public CloudFile clone() {
        // Returns a new wrapper around a new File with the same path.
        return new PathParcelable(file.getPath());
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isSameFile(CloudFile other) {
        // Compares absolute path strings, so a relative and an absolute form of the same path
        // match. File.getAbsolutePath does not resolve ".." or symbolic links, so such differences
        // still compare unequal.
        return other != null && file.getAbsolutePath().equals(other.getAbsolutePath());
    }

    @Override
    public boolean mkdir() {
        // File.mkdir creates only the last folder and returns false if the folder already exists
        // or its parent is missing.
        return file.mkdir();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public long length() {
        // File.length returns 0 for a missing file, as lastModified does.
        return file.length();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // writeUTF throws UTFDataFormatException for a path that encodes to more than 65535 bytes.
        dos.writeUTF(file.getPath());
    }
}
