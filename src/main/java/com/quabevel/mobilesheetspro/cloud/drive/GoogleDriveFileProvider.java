/*
 * Lists a Drive folder through the API client of the DriveService given to this provider, wrapping
 * each item in a DriveFile. The result passes through the base class's filterAndSort, as every
 * listing here does. The first element of flags, when true, stops paging after the current page.
 */
package com.quabevel.mobilesheetspro.cloud.drive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.DriveFile;
import unnamed.DriveService;
import unnamed.BaseFileProvider;

/**
 * Lists the folders and files of the signed-in Google Drive account.
 */
public final class GoogleDriveFileProvider extends BaseFileProvider {
    public DriveService service;

    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        // The root comes from the service's root file when it has one, else a DriveFile for the
        // "root" alias, which the Drive API takes as the root folder id.
        if (service != null && service.rootFile != null) {
            return service.rootFile;
        }
        return new DriveFile("root", service);
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    /**
     * All pages of the folder's children that are not in the bin; null when Drive cannot be
     * reached.
     */
    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        if (service == null || service.drive == null) {
            return null;
        }
        // The directory must be a DriveFile; its fileId is the folder id used in the query.
        String folderId = ((DriveFile) directory).fileId;
        ArrayList entries = new ArrayList();
        try {
            // The folder id is escaped for the query, backslashes first and then quotes, so an id
            // holding a quote cannot end the literal. Shared-drive items are included, up to 1000
            // per page, and only the listed fields are fetched.
            Drive.Files.List request = service.drive.files().list().setIncludeItemsFromAllDrives(Boolean.TRUE)
                    .setSupportsAllDrives(Boolean.TRUE).setQ("'" + folderId.replace("\\", "\\\\").replace("'", "\\'") + "' in parents and trashed=false")
                    .setFields("nextPageToken, files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                    .setPageSize(1000);
            String token;
            do {
                FileList list = request.execute();
                if (list == null) {
                    break;
                }
                for (File file : list.getFiles()) {
                    entries.add(new DriveFile(file, service));
                }
                token = list.getNextPageToken();
                // The next request carries this page's token; paging stops on a missing or empty
                // token or when flags[0] is true.
                request.setPageToken(token);
            } while (token != null && token.length() > 0 && !(flags != null && flags.length > 0 && flags[0]));
        } catch (Exception e) {
            // Any API or network failure throws away the pages already read.
            return null;
        }
        return filterAndSort(entries, flags);
    }

    @Override
    public List listEntries(CloudFile directory) {
        return listChildren(directory, null);
    }

    @Override
    public CloudFile resolve(String path) {
        return new DriveFile(path, service);
    }
}
