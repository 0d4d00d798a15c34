/*
 * Opens the archive with ZipFile, skips directory entries and copies each file entry through one
 * 64 KiB buffer into the cache directory, adding the written file's absolute path to the result in
 * entry order.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The files inside a zip archive: each file entry is taken out into the cache directory and its
 * path listed. An archive that can't be read gives an empty list.
 */
public final class ArchiveEntries {
    private ArchiveEntries() {
    }

    public static ArrayList listEntries(Context context, String archivePath) {
        ArrayList paths = new ArrayList();
        File dir = new File(FileHelper.getCacheDirectoryPath(context, false));
        // try-with-resources closes the archive on every exit; an IOException at any entry stops
        // the loop, and the paths gathered before it are still returned.
        try (ZipFile zip = new ZipFile(archivePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[65536];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the entry's own name is used, so no entry can write outside the folder.
                File target = new File(dir, new File(entry.getName()).getName());
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                paths.add(target.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }
}
