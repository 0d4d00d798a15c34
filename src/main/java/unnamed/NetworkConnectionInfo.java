/*
 * Immutable value pairing a network type with a mobile subtype. equals, hashCode and toString all
 * cover both fields, and either field may be null.
 */
package unnamed;

public final class NetworkConnectionInfo extends NetworkInfoBase {
    public final NetworkType networkType;
    public final MobileSubtype mobileSubtype;

    public NetworkConnectionInfo(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof NetworkInfoBase) {
            NetworkConnectionInfo that = (NetworkConnectionInfo) o;
            // A null field matches only a null field on the other side. Non-null fields are
            // compared with equals.
            if (networkType == null ? that.networkType == null : networkType.equals(that.networkType)) {
                if (mobileSubtype == null ? that.mobileSubtype == null : mobileSubtype.equals(that.mobileSubtype)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiplies and XORs with 1000003 in int arithmetic, which wraps on overflow. When both
        // fields are null, the result is 1000003 times 1000003, wrapped to an int.
        int h = ((networkType == null ? 0 : networkType.hashCode()) ^ 1000003) * 1000003;
        return h ^ (mobileSubtype != null ? mobileSubtype.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "NetworkConnectionInfo{networkType=" + networkType + ", mobileSubtype=" + mobileSubtype + "}";
    }
}
