/*
 * Lists a Nextcloud folder through the NextcloudClient, turning each remote entry into a
 * NextcloudFile tied to that client. Results pass through filterAndSort. With no client set, every
 * listing returns null.
 */
package com.quabevel.mobilesheetspro.cloud.nextcloud;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.NextcloudClient;
import unnamed.NextcloudFile;
import unnamed.RemoteEntry;
import unnamed.BaseFileProvider;

/**
 * Lists the folders and files of the signed-in Nextcloud account.
 */
public final class NextcloudFileProvider extends BaseFileProvider {
    public NextcloudClient service;

    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        // The root is the client's current file when it has one, else the path "/".
        if (service != null && service.currentFile != null) {
            return service.currentFile;
        }
        return new NextcloudFile("/");
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    /**
     * The folder's children; null when the server cannot be reached.
     */
    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        if (service == null) {
            return null;
        }
        ArrayList entries = new ArrayList();
        try {
            // The folder's path is converted with toRemotePath before the client is asked for its
            // entries.
            for (Object entry : service.list(NextcloudFile.toRemotePath(directory.getAbsolutePath()))) {
                entries.add(new NextcloudFile((RemoteEntry) entry, service));
            }
        } catch (Exception e) {
            // Any failure from the client gives null rather than a partial list.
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
        return new NextcloudFile(path);
    }
}
