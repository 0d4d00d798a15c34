// Stands in for the Dropbox SDK search error serializer (not served).
package unnamed;

public final class DropboxErrorSerializers {
    public static final Object SEARCH = new Object();
}
