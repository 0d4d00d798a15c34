/*
 * Holds one Drive account's name, email, ID, API client, root file and root path.
 */
package unnamed;

import com.google.api.services.drive.Drive;

public final class DriveService {

    public String accountName;
    public String accountEmail;
    public Drive drive;
    public DriveFile rootFile;
    public String accountId;
    public String rootPath;

}
