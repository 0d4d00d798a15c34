/*
 * Lists a cloud drive's folders for the file browser by going through the held DriveHolder
 * service, whose root file is the browser's root. Listed children pass through the base class's
 * filterAndSort, and accept applies the base class's filters to one file at a time. Until service
 * is set, getRoot and listChildren both return null.
 */
package com.quabevel.mobilesheetspro.cloud.onedrive;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.DriveHolder;
import unnamed.OneDriveFile;
import unnamed.BaseFileProvider;

/**
 * Lists the folders and files of the signed-in OneDrive account.
 */
public final class OneDriveFileProvider extends BaseFileProvider {
    public DriveHolder service;

    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        return service != null ? service.rootFile : null;
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    /**
     * The folder's children; null when OneDrive cannot be reached.
     */
    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        if (service == null) {
            return null;
        }
        // Any exception from the service's listing is caught and reported as null, the same result
        // as an unset service.
        try {
            return filterAndSort(service.listChildren((OneDriveFile) directory), flags);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List listEntries(CloudFile directory) {
        // Passes null flags to listChildren, so entries are filtered and sorted without caller
        // options.
        return listChildren(directory, null);
    }

    @Override
    public CloudFile resolve(String path) {
        return new OneDriveFile(service.getDriveId(path), DriveHolder.trimDriveId(path), service);
    }
}
