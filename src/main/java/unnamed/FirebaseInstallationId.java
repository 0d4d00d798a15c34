/*
 * An immutable pair of an installation id and its auth token, with field-wise equality, a matching
 * hash code and a readable string form.
 */
package unnamed;

public final class FirebaseInstallationId {
    public final String fid;
    public final String authToken;

    public FirebaseInstallationId(String fid, String authToken) {
        this.fid = fid;
        this.authToken = authToken;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FirebaseInstallationId))
            return false;
        FirebaseInstallationId other = (FirebaseInstallationId) obj;
        if (!ByteUtil.equal(this.fid, other.fid))
            return false;
        if (!ByteUtil.equal(this.authToken, other.authToken))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null field adds 0, so a null fid and an authToken hash of h give 31 * 0 + h = h.
        int result = this.fid == null ? 0 : this.fid.hashCode();
        result *= 31;
        return result + (this.authToken == null ? 0 : this.authToken.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder().append("FirebaseInstallationId(fid=").append(this.fid).append(", authToken=").append(this.authToken).append(')').toString();
    }

}
