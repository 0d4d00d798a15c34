// Stands in for the Dropbox SDK CommitInfo (not served): the path and write options that finish an upload session.
package unnamed;

import java.util.Date;

public final class CommitInfo {
    public final String path;
    public final UploadMode mode;
    public final boolean autorename;
    public final Date clientModified;
    public final boolean mute;

    public CommitInfo(String path, UploadMode mode, boolean autorename, Date clientModified, boolean mute, Object propertyGroups,
            boolean strictConflict) {
        // Drops propertyGroups and strictConflict; the SDK's CommitInfo keeps both.
        this.path = path;
        this.mode = mode;
        this.autorename = autorename;
        this.clientModified = clientModified;
        this.mute = mute;
    }
}
