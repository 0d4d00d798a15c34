/*
 * Wraps a Microsoft Graph drive item as a CloudFile, keeping the item id, drive id and metadata in
 * plain fields. An instance starts either from a path string, which fills only the ids and leaves
 * exists() false, or from a DriveItem through set, which fills every field and marks the file
 * loaded. load binds a DriveHolder, fetches the item through it and applies set. getAbsolutePath
 * is the inverse of parseDriveId and parseItemId, and write emits that same string, so the two
 * marks must stay in step across all three.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.microsoft.graph.models.extensions.DriveItem;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A file or folder on OneDrive as a CloudFile. Its path is the item id; an item of another drive
 * (shared with the user) carries the drive id in front: "(#b#)" + driveId + "|#|" + itemId.
 */
public class OneDriveFile implements CloudFile {
    public static final String DRIVE_MARK = "(#b#)";
    public static final String ITEM_MARK = "|#|";
    public static String sharedWithMeName = "Shared with me";

    /**
     * Holds the plain item id; parseItemId strips the drive prefix before a path-built id is
     * stored.
     */
    public String id;
    /**
     * Null or empty means the item is addressed by its id alone, and getAbsolutePath then adds no
     * prefix.
     */
    public String driveId;
    public String name;
    public String parentId;
    public long size;
    public long modifiedTime;
    public boolean folder;
    /**
     * Becomes true when set runs, or is copied over by clone or the parcel creator; exists()
     * reports it.
     */
    public boolean loaded;
    /**
     * A cached parent that getParentFile returns before building a new instance; clone copies it,
     * but it is not written to the parcel.
     */
    public OneDriveFile parentFolder;
    /**
     * Needed by delete and load. A copy restored from a parcel has no service, so bindService must
     * be called before delete can succeed.
     */
    public DriveHolder service;

    /** The drive id a path carries in front, or null when it carries none. */
    public static String parseDriveId(String path) {
        if (path == null || !path.startsWith(DRIVE_MARK)) {
            return null;
        }
        // Example: "(#b#)d1|#|i9" gives "d1"; with no item mark, as in "(#b#)d1", everything after
        // the drive mark is returned.
        int end = path.indexOf(ITEM_MARK);
        return end < 0 ? path.substring(DRIVE_MARK.length()) : path.substring(DRIVE_MARK.length(), end);
    }

    /** The item id of a path, without the drive id in front. */
    public static String parseItemId(String path) {
        // Null and unmarked paths come back unchanged. A drive-marked path with no item mark
        // yields an empty item id, so "(#b#)d1" gives "".
        if (path == null || !path.startsWith(DRIVE_MARK)) {
            return path;
        }
        int end = path.indexOf(ITEM_MARK);
        return end < 0 ? "" : path.substring(end + ITEM_MARK.length());
    }

    public OneDriveFile(String driveId, String path) {
        // A drive id carried inside the path takes precedence; the argument is used only for paths
        // that are plain item ids.
        String parsed = parseDriveId(path);
        this.driveId = parsed != null ? parsed : driveId;
        this.id = parseItemId(path);
        // The name defaults to the id until set supplies the real one.
        this.name = this.id;
    }

    public OneDriveFile(String driveId, String path, DriveHolder service) {
        this(driveId, path);
        this.service = service;
    }

    public OneDriveFile(String driveId, DriveItem item, DriveHolder service) {
        this.driveId = driveId;
        this.service = service;
        set(item);
    }

    public final void set(DriveItem item) {
        this.id = item.id;
        this.name = item.name;
        // A missing size or timestamp becomes 0 instead of failing.
        this.size = item.size != null ? item.size : 0L;
        this.modifiedTime = item.lastModifiedDateTime != null ? item.lastModifiedDateTime.getTimeInMillis() : 0L;
        // Either a folder facet or a root facet marks the item as a directory.
        this.folder = item.folder != null || item.root != null;
        if (item.parentReference != null) {
            this.parentId = item.parentReference.id;
            // The parent reference's drive id replaces the one passed in, so later delete and load
            // calls address the drive the item actually lives on.
            if (item.parentReference.driveId != null) {
                this.driveId = item.parentReference.driveId;
            }
        }
        this.loaded = true;
    }

    public final void bindService(DriveHolder service) {
        this.service = service;
    }

    public final void load(DriveHolder service) {
        // The service is bound before the lookup, so the instance stays bound even if getItem
        // throws.
        this.service = service;
        set(service.getItem(this.driveId, this.id));
    }

    @Override
    public String getPath() {
        return getAbsolutePath();
    }

    @Override
    public CloudFile getParentFile() {
        if (this.parentFolder != null) {
            return this.parentFolder;
        }
        // Without a cached parent, an unloaded instance is built from parentId on the same drive.
        // The result is null when no parent reference was ever set, as for a file built from a
        // path.
        if (this.parentId == null) {
            return null;
        }
        return new OneDriveFile(this.driveId, this.parentId, this.service);
    }

    @Override
    public String getAbsolutePath() {
        // Example: driveId "d1" and id "i9" give "(#b#)d1|#|i9"; a null or "" driveId gives just
        // "i9".
        if (this.driveId == null || this.driveId.length() == 0) {
            return this.id;
        }
        return DRIVE_MARK + this.driveId + ITEM_MARK + this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getParent() {
        return this.parentId;
    }

    @Override
    public CloudFile clone() {
        // The plain id goes through the path constructor, so the driveId passed here is kept. The
        // copy shares the service and parentFolder references.
        OneDriveFile copy = new OneDriveFile(this.driveId, this.id, this.service);
        copy.name = this.name;
        copy.parentId = this.parentId;
        copy.size = this.size;
        copy.modifiedTime = this.modifiedTime;
        copy.folder = this.folder;
        copy.loaded = this.loaded;
        copy.parentFolder = this.parentFolder;
        return copy;
    }

    @Override
    public boolean isFile() {
        return !this.folder;
    }

    @Override
    public boolean isDirectory() {
        return this.folder;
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
        return this.loaded;
    }

    @Override
    public boolean isSameFile(CloudFile file) {
        // Compared by absolute path, so the same item seen with and without a drive id does not
        // match.
        return file instanceof OneDriveFile && getAbsolutePath().equals(file.getAbsolutePath());
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean delete() {
        // With no bound service, the null access is thrown and caught here, so the method returns
        // false; any Graph error also gives false.
        try {
            this.service.graphClient.drives(this.driveId).items(this.id).buildRequest().delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public long length() {
        return this.size;
    }

    @Override
    public long lastModified() {
        return this.modifiedTime;
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // Only the absolute path is written. The path constructor can rebuild driveId and id from
        // it, but the name, size and flags are not kept.
        dos.writeUTF(getAbsolutePath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly. parentFolder and service are not
        // written.
        dest.writeString(this.driveId);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.parentId);
        dest.writeLong(this.size);
        dest.writeLong(this.modifiedTime);
        dest.writeInt(this.folder ? 1 : 0);
        dest.writeInt(this.loaded ? 1 : 0);
    }

    public static final Parcelable.Creator<OneDriveFile> CREATOR = new Parcelable.Creator<OneDriveFile>() {
        @Override
        public OneDriveFile createFromParcel(Parcel in) {
            // The first two reads are driveId and the plain id. They go to the path constructor,
            // which keeps that driveId because the id carries no drive mark.
            OneDriveFile file = new OneDriveFile(in.readString(), in.readString());
            file.name = in.readString();
            file.parentId = in.readString();
            file.size = in.readLong();
            file.modifiedTime = in.readLong();
            file.folder = in.readInt() != 0;
            file.loaded = in.readInt() != 0;
            return file;
        }

        @Override
        public OneDriveFile[] newArray(int size) {
            return new OneDriveFile[size];
        }
    };
}
