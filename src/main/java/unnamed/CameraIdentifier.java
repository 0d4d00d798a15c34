/*
 * Value object that names a camera by a non-empty list of ID strings plus an optional
 * compatibility ID. equals and hashCode use both parts, and compatId may be null. getInternalId
 * works only when the list holds exactly one ID.
 */
package unnamed;

import java.util.ArrayList;

public final class CameraIdentifier {
    public final ArrayList<String> cameraIds;
    public final CameraCompatId compatId;

    public CameraIdentifier(ArrayList<String> arrayList, CameraCompatId compat) {
        this.cameraIds = arrayList;
        this.compatId = compat;
        // The caller's list is kept as given, not copied. An empty list makes the constructor
        // throw, so no instance is returned.
        Checks.checkArgument(!arrayList.isEmpty(), "Camera ID set cannot be empty.");
    }

    public final String getInternalId() {
        // For ["0"] this returns "0"; for ["0", "1"] the state check fails.
        Checks.checkState(this.cameraIds.size() == 1, "getInternalId() is only available for single-camera identifiers.");
        return (String) CollectionUtils.single(this.cameraIds);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraIdentifier)) {
            return false;
        }
        CameraIdentifier cameraIdentifier = (CameraIdentifier) obj;
        return this.cameraIds.equals(cameraIdentifier.cameraIds) && ByteUtil.areEqual(this.compatId, cameraIdentifier.compatId);
    }

    public final int hashCode() {
        // Combines the list hash with a multiplier of 31; a null compatId adds 0.
        int hash = this.cameraIds.hashCode() * 31;
        CameraCompatId compat = this.compatId;
        return hash + (compat != null ? compat.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("CameraIdentifier{cameraIds=")
                .append(CollectionUtils.joinToString(this.cameraIds, ",", null, null, null, 62));
        CameraCompatId compat = this.compatId;
        // The compatId part is printed only when compatId is non-null.
        return StringBuilders.finish(builder, compat != null ? ", compatId=" + compat : "", '}');
    }
}
