/*
 * Immutable value holding a list of files and an optional organisation id, with equality and
 * hashing over both fields so equal payloads match as map keys or set members.
 */
package unnamed;

import java.util.List;

public final class FilesPayload extends Report {
    public final List files;
    public final String orgId;

    public FilesPayload(List files, String orgId) {
        this.files = files;
        this.orgId = orgId;
    }

    @Override
    public final boolean equals(Object obj) {
        List other;
        String orgId;
        if (obj == this) {
            return true;
        }
        // The check is against FilesPayload, matching the cast, so a different Report
        // subclass is not equal.
        if (obj instanceof FilesPayload) {
            FilesPayload other2 = (FilesPayload) ((Report) obj);
            other = other2.files;
            // The files list must be non-null; orgId may be null and then matches only another
            // null.
            if (this.files.equals(other) && ((orgId = this.orgId) == null ? other2.orgId == null : orgId.equals(other2.orgId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the list hash with the prime 1000003 before XORing in the orgId hash, which counts
        // as 0 when null, so equal payloads hash alike.
        int hash = (this.files.hashCode() ^ 1000003) * 1000003;
        String str = this.orgId;
        return (str == null ? 0 : str.hashCode()) ^ hash;
    }

    public final String toString() {
        return "FilesPayload{files=" + this.files + ", orgId=" + this.orgId + "}";
    }
}
