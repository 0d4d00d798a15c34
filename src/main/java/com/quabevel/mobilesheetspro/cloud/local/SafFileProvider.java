/*
 * Lists documents through DriveConfig document objects and wraps each one in a UriCloudFile that
 * keeps its parent. Results pass through filterAndSort. storageRoot must be set before getRoot is
 * called, as it is parsed as a URI there.
 */
package com.quabevel.mobilesheetspro.cloud.local;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.DriveConfig;
import unnamed.BaseFileProvider;
import unnamed.UriCloudFile;

/**
 * Lists the documents under a storage folder the user granted through the system document
 * picker (storageRoot is the tree URI).
 */
public final class SafFileProvider extends BaseFileProvider {
    public String storageRoot;

    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        // When the tree cannot be resolved, the root is built from the URI string alone.
        DriveConfig root = DriveConfig.resolveDocumentFile(this, Uri.parse(storageRoot));
        return root != null ? new UriCloudFile(root, null) : new UriCloudFile(storageRoot);
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        UriCloudFile folder = (UriCloudFile) directory;
        // A folder built from a document reuses it, while one built from a string is looked up
        // again by URI.
        DriveConfig document = folder.source != null ? folder.source.document
                : DriveConfig.getDocument(this, Uri.parse(folder.uriString));
        ArrayList entries = new ArrayList();
        // A folder that cannot be found lists as empty, not null.
        if (document != null) {
            for (DriveConfig child : document.listFiles()) {
                // Each child keeps this folder as its parent.
                entries.add(new UriCloudFile(child, folder));
            }
        }
        return filterAndSort(entries, flags);
    }

    @Override
    public List listEntries(CloudFile directory) {
        return listChildren(directory, null);
    }

    @Override
    public CloudFile resolve(String path) {
        return new UriCloudFile(path);
    }
}
