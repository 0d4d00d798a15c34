// Stands in for a Dropbox SDK JSON serializer (not served); nothing is serialized without a connection.
package unnamed;

public final class UploadErrorSerializer {
    public static final UploadErrorSerializer INSTANCE = new UploadErrorSerializer();
}
