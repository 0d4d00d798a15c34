/*
 * Immutable five-field value object whose equals, hashCode and toString accept a null in any
 * field. equals compares the fields one after another, and hashCode mixes them in the same order,
 * so equal objects always produce equal hashes.
 */
package unnamed;

public final class InstallationResponse {
    public final AuthToken authToken;
    public final String fid;
    public final String refreshToken;
    public final ResponseCode responseCode;
    public final String uri;

    public InstallationResponse(String uri, String fid, String refreshToken, AuthToken authToken, ResponseCode responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof InstallationResponse) {
            InstallationResponse installationResponse = (InstallationResponse) obj;
            String uri = this.uri;
            // Each field must match in turn, with two nulls counting as equal; the first mismatch
            // falls through to the final return false.
            if (uri != null ? uri.equals(installationResponse.uri) : installationResponse.uri == null) {
                String fid = this.fid;
                if (fid != null ? fid.equals(installationResponse.fid) : installationResponse.fid == null) {
                    String refreshToken = this.refreshToken;
                    if (refreshToken != null ? refreshToken.equals(installationResponse.refreshToken) : installationResponse.refreshToken == null) {
                        AuthToken authToken = this.authToken;
                        if (authToken != null ? authToken.equals(installationResponse.authToken) : installationResponse.authToken == null) {
                            ResponseCode responseCode = this.responseCode;
                            if (responseCode == null) {
                                if (installationResponse.responseCode == null) {
                                    return true;
                                }
                            } else if (responseCode.equals(installationResponse.responseCode)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        String uri = this.uri;
        int i = 0;
        // Each step XORs the running hash with one field's hash (0 for null) and multiplies by
        // 1000003, wrapping on int overflow; the first step XORs with 1000003 as a seed. Example:
        // a null uri gives 1000003 * 1000003 = 1000006000009, which wraps to -721379959.
        int withUri = ((uri == null ? 0 : uri.hashCode()) ^ 1000003) * 1000003;
        String fid = this.fid;
        int withFid = (withUri ^ (fid == null ? 0 : fid.hashCode())) * 1000003;
        String refreshToken = this.refreshToken;
        int withRefreshToken = (withFid ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 1000003;
        AuthToken authToken = this.authToken;
        int withAuthToken = (withRefreshToken ^ (authToken == null ? 0 : authToken.hashCode())) * 1000003;
        ResponseCode responseCode = this.responseCode;
        if (responseCode != null) {
            i = responseCode.hashCode();
        }
        // The response code is XORed in last, with no multiply after it.
        return withAuthToken ^ i;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "InstallationResponse{uri=" + this.uri + ", fid=" + this.fid + ", refreshToken=" + this.refreshToken + ", authToken=" + this.authToken + ", responseCode=" + this.responseCode + "}";
    }
}
