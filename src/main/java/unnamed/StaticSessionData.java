/*
 * Immutable value grouping app, OS and device data, compared and hashed field by field.
 */
package unnamed;

public final class StaticSessionData {
    public final AppData appData;
    public final OsData osData;
    public final DeviceData deviceData;

    public StaticSessionData(AppData appData, OsData osData, DeviceData deviceData) {
        this.appData = appData;
        this.osData = osData;
        this.deviceData = deviceData;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof StaticSessionData) {
            StaticSessionData staticSessionData = (StaticSessionData) obj;
            // All three fields are dereferenced without null checks, so equals and hashCode expect
            // them to be non-null.
            return this.appData.equals(staticSessionData.appData) && this.osData.equals(staticSessionData.osData) && this.deviceData.equals(staticSessionData.deviceData);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the 1000003 multiply-and-XOR scheme: appData is XORed with 1000003 and multiplied,
        // osData is mixed in next, and deviceData is XORed last with no final multiply.
        return this.deviceData.hashCode() ^ ((((this.appData.hashCode() ^ 1000003) * 1000003) ^ this.osData.hashCode()) * 1000003);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "StaticSessionData{appData=" + this.appData + ", osData=" + this.osData + ", deviceData=" + this.deviceData + "}";
    }
}
