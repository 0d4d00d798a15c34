/*
 * Holds the Graph client of the signed-in OneDrive account and runs item lookups and folder
 * listings through it. A path may carry a drive id in front; getItem and getDriveId split that off
 * with OneDriveFile's parsers and address that drive, or the user's own drive through me() when no
 * drive id is known. listChildren follows Graph paging until no next page is left, and findChild
 * and listFiles build on it.
 */
package unnamed;

import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.IDriveItemCollectionPage;
import com.microsoft.graph.requests.extensions.IDriveItemCollectionRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in OneDrive account: its Graph client and, once looked up, its root folder.
 */
public final class DriveHolder {
    public IGraphServiceClient graphClient;
    public OneDriveFile rootFile;
    public String rootId;
    public String rootPath;

    /** The item id of a path that may carry its drive id in front ("(#b#)drive|#|item"). */
    public static String trimDriveId(String path) {
        return OneDriveFile.parseItemId(path);
    }

    public DriveItem getItem(String driveId, String path) {
        String itemId = trimDriveId(path);
        String parsedDrive = OneDriveFile.parseDriveId(path);
        // A drive id carried in the path overrides the one passed in.
        if (parsedDrive != null) {
            driveId = parsedDrive;
        }
        if (driveId == null || driveId.length() == 0) {
            // The item id root is fetched through the root endpoint of the user's drive; any other
            // id is fetched by item id.
            return itemId.equals("root") ? graphClient.me().drive().root().buildRequest().get() : graphClient.me().drive().items(itemId).buildRequest().get();
        }
        return graphClient.drives(driveId).items(itemId).buildRequest().get();
    }

    /** All children of the folder, page after page. */
    public List<CloudFile> listChildren(OneDriveFile folder) {
        ArrayList<CloudFile> files = new ArrayList<>();
        // A null or empty driveId addresses the user's own drive.
        IDriveItemCollectionPage page = folder.driveId == null || folder.driveId.length() == 0
                ? graphClient.me().drive().items(folder.id).children().buildRequest().get()
                : graphClient.drives(folder.driveId).items(folder.id).children().buildRequest().get();
        while (page != null) {
            for (DriveItem item : page.getCurrentPage()) {
                // Each child inherits the folder's driveId and keeps the folder object as its
                // parentFolder.
                OneDriveFile file = new OneDriveFile(folder.driveId, item, this);
                file.parentFolder = folder;
                files.add(file);
            }
            IDriveItemCollectionRequestBuilder next = page.getNextPage();
            // getNextPage is null on the last page, which ends the loop; every further page costs
            // one more blocking request.
            page = next != null ? next.buildRequest().get() : null;
        }
        return files;
    }

    public List<CloudFile> listFiles(OneDriveFile folder) {
        return listChildren(folder);
    }

    /** The child of the folder with this name, or null. */
    public OneDriveFile findChild(String driveId, String parentId, String name) {
        // The whole folder is listed even when an early child matches. Matching is exact and
        // case-sensitive, and of duplicate names the first listed wins.
        OneDriveFile parent = new OneDriveFile(driveId, parentId, this);
        for (CloudFile file : listChildren(parent)) {
            if (file.getName().equals(name)) {
                return (OneDriveFile) file;
            }
        }
        return null;
    }

    /** The drive of a path: the one it carries in front, else the signed-in user's own drive. */
    public String getDriveId(String path) {
        String driveId = OneDriveFile.parseDriveId(path);
        // Without a drive id in the path this returns rootPath, not rootId.
        return driveId != null ? driveId : rootPath;
    }

    /**
     * The name (or path) with the characters OneDrive does not allow in names (" * : < > ? \ |)
     * turned into underscores; the path separators stay.
     */
    public static String escapeFileName(String name) {
        // The quote and backslash are escaped inside the character class; the slash is not in it,
        // so whole paths can be passed, e.g. a:b/c?.pdf becomes a_b/c_.pdf.
        return name.replaceAll("[\"*:<>?\\\\|]", "_");
    }
}
