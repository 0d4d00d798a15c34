// Stands in for the Dropbox SDK UploadArg (not served): the path and write options of a one-request upload.
package unnamed;

import java.util.Date;

public final class UploadArg {
    public final String path;
    public final UploadMode mode;
    public final boolean autorename;
    public final Date clientModified;
    public final boolean mute;

    public UploadArg(String path, UploadMode mode, boolean autorename, Date clientModified, boolean mute, Object propertyGroups,
            boolean strictConflict, Object contentHash) {
        // Drops propertyGroups, strictConflict and contentHash and checks no path, unlike the
        // Dropbox SDK.
        this.path = path;
        this.mode = mode;
        this.autorename = autorename;
        this.clientModified = clientModified;
        this.mute = mute;
    }
}
