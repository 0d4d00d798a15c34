// Stands in for the Dropbox SDK's FileMetadata (com.dropbox.core.v2.files.FileMetadata, not served): an entry that is a file.
package unnamed;

public class DropboxFileEntry extends DropboxMetadata {
    public final long size;
    public final long modifiedTime;

    public DropboxFileEntry(String name, String pathLower, String pathDisplay, long size, long modifiedTime) {
        super(name, pathLower, pathDisplay);
        this.size = size;
        this.modifiedTime = modifiedTime;
    }
}
