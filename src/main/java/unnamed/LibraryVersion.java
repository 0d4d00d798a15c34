/*
 * Immutable pair of a library name and a non-null version string, with equals, hashCode and
 * toString based on both fields.
 */
package unnamed;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName2, String version2) {
        this.libraryName = libraryName2;
        if (version2 != null) {
            this.version = version2;
        } else {
            // A null version is reported through Http2Errors.reportNull; if that returns, throw
            // null raises a NullPointerException, so no instance is created.
            Http2Errors.reportNull("Null version");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) o;
            if (!this.libraryName.equals(libraryVersion.libraryName) || !this.version.equals(libraryVersion.version)) {
                equal = false;
            }
            return equal;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as (nameHash ^ 1000003) * 1000003, then XORed with the version's hash;
        // instances that are equal give equal values.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        return TextUtil.appendAndBuild(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
    }
}
