/*
 * Represents a Drive item in the CloudFile model and gets its fields in one of three ways: from a
 * bare id (unloaded), from a Drive API File through set, or from a Parcel. load requests metadata
 * only while loaded is false, and the user's permission id only while accountId is null, so
 * repeated calls make no further requests. The two pseudo folder ids get a fixed name, the folder
 * type and root as parent, and count as loaded without any request. delete goes through the bound
 * DriveService, so a service must be bound first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.drive.model.File;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A file or folder on Google Drive as a CloudFile. Its path is the Drive file id; the folders
 * "shared with me" and "starred" have ids of their own that no Drive file has.
 */
public class DriveFile implements CloudFile {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * Partial-response field list for files().get; set reads id, name, mimeType, parents, size,
     * modifiedTime and capabilities from it, so a field dropped here reads back as null there.
     */
    public static final String FIELDS = "capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails";
    public static String sharedWithMeId = "sharedWithMe";
    public static String starredId = "starred";
    public static String sharedWithMeLabel = "Shared with me";
    public static String starredLabel = "Starred";

    public String fileId;
    public String name;
    public String mimeType;
    public String parentId;
    public String accountId;
    public long size;
    public long modifiedTime;
    /**
     * Starts true and stays true when Drive sends no edit capability, so a file with unknown
     * rights is reported as writable.
     */
    public boolean canEdit = true;
    /**
     * exists returns this flag, so a file built from a bare id reports not existing until load or
     * set runs.
     */
    public boolean loaded;
    public DriveService service;

    public DriveFile(String fileId) {
        this.fileId = fileId;
        // Until details are loaded, the id doubles as the display name.
        this.name = fileId;
        if (fileId.equals(sharedWithMeId) || fileId.equals(starredId)) {
            this.name = fileId.equals(sharedWithMeId) ? sharedWithMeLabel : starredLabel;
            this.mimeType = FOLDER_MIME_TYPE;
            this.parentId = "root";
            this.loaded = true;
        }
    }

    public DriveFile(String fileId, DriveService service) {
        this(fileId);
        this.service = service;
    }

    public DriveFile(File file, DriveService service) {
        this.service = service;
        set(file);
    }

    /**
     * Of several files that answer one name, the one changed last.
     */
    public static DriveFile fromFiles(List<File> files, DriveService service) {
        // The list must hold at least one file, or get(0) throws. The comparison is strict, so
        // ties keep the earlier file; a missing time counts as 0, e.g. times [0, 500, 500] pick
        // the second file.
        File newest = files.get(0);
        for (File file : files) {
            if (modifiedOf(file) > modifiedOf(newest)) {
                newest = file;
            }
        }
        return new DriveFile(newest, service);
    }

    private static long modifiedOf(File file) {
        return file.getModifiedTime() != null ? file.getModifiedTime().getValue() : 0L;
    }

    public final void set(File file) {
        this.fileId = file.getId();
        this.name = file.getName();
        this.mimeType = file.getMimeType();
        List<String> parents = file.getParents();
        // Only the first parent is kept; when Drive lists none, parentId keeps whatever value it
        // had.
        if (parents != null && parents.size() > 0) {
            this.parentId = parents.get(0);
        }
        // A missing size is stored as 0.
        this.size = file.getSize() != null ? file.getSize() : 0L;
        this.modifiedTime = modifiedOf(file);
        if (file.getCapabilities() != null && file.getCapabilities().getCanEdit() != null) {
            this.canEdit = file.getCapabilities().getCanEdit();
        }
        this.loaded = true;
    }

    public final void bindService(DriveService service) {
        this.service = service;
    }

    /**
     * Reads the file's details from Drive; the account id is the id of the signed-in user.
     */
    public final void load(DriveService service) throws IOException {
        this.service = service;
        // Only an unloaded file is fetched; setSupportsAllDrives lets items on shared drives be
        // found as well.
        if (!this.loaded) {
            set(service.drive.files().get(this.fileId).setSupportsAllDrives(Boolean.TRUE).setFields(FIELDS).execute());
        }
        // The account id is looked up once and then kept, even if load is called again with
        // another service.
        if (this.accountId == null) {
            this.accountId = service.drive.about().get().setFields("user").execute().getUser().getPermissionId();
        }
    }

    @Override
    public String getPath() {
        return this.fileId;
    }

    @Override
    public CloudFile getParentFile() {
        if (this.parentId == null) {
            return null;
        }
        // The parent comes back unloaded; its name and type hold only the id and nothing else
        // until load is called on it.
        return new DriveFile(this.parentId, this.service);
    }

    @Override
    public String getAbsolutePath() {
        return this.fileId;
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
        // The id constructor first applies the pseudo folder defaults, then every field is
        // overwritten, so the copy matches; the service object is shared, not copied.
        DriveFile copy = new DriveFile(this.fileId, this.service);
        copy.name = this.name;
        copy.mimeType = this.mimeType;
        copy.parentId = this.parentId;
        copy.accountId = this.accountId;
        copy.size = this.size;
        copy.modifiedTime = this.modifiedTime;
        copy.canEdit = this.canEdit;
        copy.loaded = this.loaded;
        return copy;
    }

    @Override
    public boolean isFile() {
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        // The literal id root counts as a folder even before its mime type is loaded.
        return FOLDER_MIME_TYPE.equals(this.mimeType) || "root".equals(this.fileId);
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return this.canEdit;
    }

    @Override
    public boolean exists() {
        return this.loaded;
    }

    @Override
    public boolean isSameFile(CloudFile file) {
        return file instanceof DriveFile && this.fileId.equals(((DriveFile) file).fileId);
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean delete() {
        // Any failure, including a null service, is caught and reported as false instead of
        // thrown.
        try {
            this.service.drive.files().delete(this.fileId).setSupportsAllDrives(Boolean.TRUE).execute();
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
        // Only the id goes into the stream; name, type and size are not written.
        dos.writeUTF(this.fileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel. accountId, canEdit and service are not
        // written, so an unparcelled file has canEdit true and no service until bindService or
        // load sets one.
        dest.writeString(this.fileId);
        dest.writeString(this.name);
        dest.writeString(this.mimeType);
        dest.writeString(this.parentId);
        dest.writeLong(this.size);
        dest.writeLong(this.modifiedTime);
        dest.writeInt(this.loaded ? 1 : 0);
    }

    public static final Parcelable.Creator<DriveFile> CREATOR = new Parcelable.Creator<DriveFile>() {
        @Override
        public DriveFile createFromParcel(Parcel in) {
            DriveFile file = new DriveFile(in.readString());
            file.name = in.readString();
            file.mimeType = in.readString();
            file.parentId = in.readString();
            file.size = in.readLong();
            file.modifiedTime = in.readLong();
            file.loaded = in.readInt() != 0;
            return file;
        }

        @Override
        public DriveFile[] newArray(int size) {
            return new DriveFile[size];
        }
    };
}
