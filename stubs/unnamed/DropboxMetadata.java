// Stands in for the Dropbox SDK's Metadata (com.dropbox.core.v2.files.Metadata, not served): name and paths of one entry.
package unnamed;

public class DropboxMetadata {
    public final String name;
    public final String pathLower;
    public final String pathDisplay;

    public DropboxMetadata(String name, String pathLower, String pathDisplay) {
        this.name = name;
        this.pathLower = pathLower;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }

    /** The path requests use: the lower-case path. */
    public String getRemotePath() {
        return pathLower;
    }
}
