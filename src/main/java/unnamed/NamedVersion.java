/*
 * Holds a name and a version for transfer in a Parcel, where a version of -1 means the int
 * legacyVersion applies instead. getVersion makes that choice, and equals, hashCode, toString and
 * the version written to the Parcel all use its result.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class NamedVersion extends BaseParcelable {

    public static final Parcelable.Creator<NamedVersion> CREATOR = new VersionCreator(7);

    public final String name;
    public final long version;
    public final int legacyVersion;

    /**
     * legacyVersion is set to -1, so getVersion returns the given version.
     */
    public NamedVersion(long version, String name) {
        this.name = name;
        this.version = version;
        this.legacyVersion = -1;
    }

    public NamedVersion(String name, int legacyVersion, long version) {
        this.name = name;
        this.legacyVersion = legacyVersion;
        this.version = version;
    }

    /**
     * @return The current version value.
     */
    public final long getVersion() {
        // Example: NamedVersion("a", 3, -1L) yields 3, while NamedVersion(5L, "a") yields 5.
        return this.version == -1L ? (long) this.legacyVersion : this.version;
    }

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof NamedVersion)) {
            return false;
        } else {
            NamedVersion that = (NamedVersion)other;
            // Names must be equal or both null, and then the resolved versions decide, so version
            // -1 with legacy 3 equals version 3 under the same name.
            return this.name != null && this.name.equals(that.name) || this.name == null && that.name == null?this.getVersion() == that.getVersion():false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same name and resolved version that equals compares, so equal objects hash
        // alike.
        Object[] values = new Object[]{this.name, this.getVersion()};
        return Arrays.hashCode(values);
    }

    @Override
    public final String toString() {
        ToStringHelper p = new ToStringHelper(this);
        p.a("name", this.name);
        p.a("version", this.getVersion());
        return p.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes a header-framed record: field 1 holds the name, field 2 the raw legacyVersion,
        // field 3 the resolved version rather than the raw one; finishHeader closes the header
        // opened here.
        int headerPosition = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.legacyVersion);
        long currentVersion = this.getVersion();
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(currentVersion);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
