// Stands in for a Dropbox SDK JSON serializer (not served); nothing is serialized without a connection.
package unnamed;

public final class UploadArgSerializer {
    public static final UploadArgSerializer INSTANCE = new UploadArgSerializer();
}
