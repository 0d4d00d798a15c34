/*
 * Lists device folders with java.io.File and wraps each child in a PathParcelable, then passes
 * them through filterAndSort. Every method here works on the spot, without any connection.
 */
package com.quabevel.mobilesheetspro.cloud.local;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.PathParcelable;
import unnamed.BaseFileProvider;

/**
 * Lists folders and files of the device storage for the file chooser.
 */
public final class LocalFileProvider extends BaseFileProvider {
    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        // The root is the primary external storage directory.
        return new PathParcelable(Environment.getExternalStorageDirectory());
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        // listFiles gives null for a path that is not a readable folder; the result is then an
        // empty list, never null.
        File[] files = new File(directory.getAbsolutePath()).listFiles();
        ArrayList entries = new ArrayList();
        if (files != null) {
            for (File f : files) {
                entries.add(new PathParcelable(f));
            }
        }
        // Filtering and sorting are left to the base class, as in every provider here.
        return filterAndSort(entries, flags);
    }

    @Override
    public List listEntries(CloudFile directory) {
        return listChildren(directory, null);
    }

    @Override
    public CloudFile resolve(String path) {
        return new PathParcelable(path);
    }
}
