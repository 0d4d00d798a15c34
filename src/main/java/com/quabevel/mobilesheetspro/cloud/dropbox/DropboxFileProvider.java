/*
 * Lists a Dropbox folder page by page through the session's API, wrapping each entry in a
 * DropboxFile. The result passes through filterAndSort. The session is set through setSession, and
 * until then every listing returns null.
 */
package com.quabevel.mobilesheetspro.cloud.dropbox;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnnotationAction;
import unnamed.CloudFile;
import unnamed.DropboxFile;
import unnamed.DropboxMetadata;
import unnamed.DropboxSession;
import unnamed.FolderPage;
import unnamed.BaseFileProvider;

/**
 * Lists the folders and files of the signed-in Dropbox account.
 */
public final class DropboxFileProvider extends BaseFileProvider {
    public DropboxSession session;

    public final void setSession(DropboxSession session) {
        this.session = session;
    }

    @Override
    public boolean accept(CloudFile file) {
        return passesFilters(file);
    }

    @Override
    public CloudFile getRoot() {
        // The root is the path "/", which listChildren turns into the empty path Dropbox uses for
        // it.
        return new DropboxFile("/");
    }

    // Nothing in this build asks a provider to scan; folders are read through listChildren.
    @Override
    public void scan(CloudFile file, AnnotationAction action) {
    }

    /**
     * All pages of the folder; null when the account cannot be reached.
     */
    @Override
    public ArrayList listChildren(CloudFile directory, boolean[] flags) {
        if (session == null) {
            return null;
        }
        // The root is listed with an empty folder path.
        String path = directory.getAbsolutePath().equals("/") ? "" : directory.getAbsolutePath();
        ArrayList entries = new ArrayList();
        try {
            FolderPage page = session.api.listFolder(path);
            while (true) {
                for (Object entry : page.entries) {
                    entries.add(new DropboxFile((DropboxMetadata) entry));
                }
                // Stops when the server reports no more pages, or early when flags[0] is true;
                // further pages are fetched with the last page's cursor.
                if (!page.hasMore || (flags != null && flags.length > 0 && flags[0])) {
                    break;
                }
                page = session.api.listFolderContinue(page.cursor);
            }
        } catch (Exception e) {
            // A failure on any page throws away the entries already read.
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
        return new DropboxFile(path);
    }
}
