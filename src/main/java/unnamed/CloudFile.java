/*
 * Describes a file-like entry with java.io.File-style path, query and mutation methods, which can
 * be passed as an Android Parcelable and written to a DataOutputStream.
 */
package unnamed;

import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;

public interface CloudFile extends Parcelable {
    String getPath();

    CloudFile getParentFile();

    String getAbsolutePath();

    String getName();

    String getParent();

    CloudFile clone();

    boolean isFile();

    boolean isDirectory();

    boolean canRead();

    boolean canWrite();

    boolean exists();

    boolean isSameFile(CloudFile file);

    boolean mkdir();

    boolean delete();

    long length();

    long lastModified();

    void write(DataOutputStream dos) throws IOException;
}
