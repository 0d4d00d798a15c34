// Stands in for a Dropbox SDK JSON serializer (not served); nothing is serialized without a connection.
package unnamed;

public final class FileMetadataSerializer {
    public static final FileMetadataSerializer INSTANCE = new FileMetadataSerializer();
}
