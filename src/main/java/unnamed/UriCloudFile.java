/*
 * Wraps a document URI as a CloudFile. Nearly every query goes through source, so a file built
 * from a URI alone, or read back from a parcel, reports itself unreadable, missing and empty until
 * source is set. The URI string is the file's identity: path, absolute path, sameness and the
 * stream form all use it, while displayPath only feeds getName. parent links files into a tree but
 * is never written out.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file or folder a document provider gave access to, as a CloudFile. Its path is the document's
 * URI; source, the document itself, is looked up when the chooser first opens it.
 */
public class UriCloudFile implements CloudFile {
    public final String uriString;
    public DocumentSource source;
    public String displayPath;
    public UriCloudFile parent;

    public UriCloudFile(String uriString) {
        this.uriString = uriString;
        // Without a document, the URI doubles as the display path.
        this.displayPath = uriString;
    }

    /**
     * Built from a looked-up document, so every query can answer from it at once.
     */
    public UriCloudFile(DriveConfig document, UriCloudFile parent) {
        this.uriString = document.getUri().toString();
        this.source = new DocumentSource(document);
        this.displayPath = this.source.getDisplayPath();
        this.parent = parent;
    }

    private DriveConfig document() {
        return source != null ? source.document : null;
    }

    @Override
    public String getPath() {
        return uriString;
    }

    @Override
    public CloudFile getParentFile() {
        return parent;
    }

    @Override
    public String getAbsolutePath() {
        return uriString;
    }

    @Override
    public String getName() {
        DriveConfig document = document();
        String name = document != null ? document.getName() : null;
        if (name != null) {
            return name;
        }
        // Falls back to the text after the last slash of displayPath, e.g. "Scores/Bach/air.pdf"
        // gives "air.pdf"; with no slash, lastIndexOf gives -1 and the whole path is kept.
        return displayPath.substring(displayPath.lastIndexOf('/') + 1);
    }

    @Override
    public String getParent() {
        return parent != null ? parent.uriString : null;
    }

    @Override
    public CloudFile clone() {
        // The copy shares source and parent with this file rather than copying them.
        UriCloudFile copy = new UriCloudFile(uriString);
        copy.source = source;
        copy.displayPath = displayPath;
        copy.parent = parent;
        return copy;
    }

    @Override
    public boolean isFile() {
        DriveConfig document = document();
        return document != null && !document.isDirectory();
    }

    @Override
    public boolean isDirectory() {
        DriveConfig document = document();
        return document != null && document.isDirectory();
    }

    @Override
    public boolean canRead() {
        return document() != null;
    }

    @Override
    public boolean canWrite() {
        DriveConfig document = document();
        return document != null && document.canWrite();
    }

    @Override
    public boolean exists() {
        DriveConfig document = document();
        return document != null && document.exists();
    }

    @Override
    public boolean isSameFile(CloudFile file) {
        // Two files are the same only when their URI strings match exactly.
        return file != null && uriString.equals(file.getAbsolutePath());
    }

    @Override
    public boolean mkdir() {
        // Folders cannot be made through this type; the call always reports failure.
        return false;
    }

    @Override
    public boolean delete() {
        DriveConfig document = document();
        return document != null && document.delete();
    }

    @Override
    public long length() {
        DriveConfig document = document();
        // 0 stands both for an empty file and for one whose document is not known yet.
        return document != null ? document.document.length() : 0L;
    }

    @Override
    public long lastModified() {
        DriveConfig document = document();
        return document != null ? document.document.lastModified() : 0L;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(uriString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the URI and display path travel in a parcel; source and parent are lost and must be
        // looked up again.
        dest.writeString(uriString);
        dest.writeString(displayPath);
    }

    public static final Parcelable.Creator<UriCloudFile> CREATOR = new Parcelable.Creator<UriCloudFile>() {
        @Override
        public UriCloudFile createFromParcel(Parcel in) {
            UriCloudFile file = new UriCloudFile(in.readString());
            file.displayPath = in.readString();
            return file;
        }

        @Override
        public UriCloudFile[] newArray(int size) {
            return new UriCloudFile[size];
        }
    };
}
