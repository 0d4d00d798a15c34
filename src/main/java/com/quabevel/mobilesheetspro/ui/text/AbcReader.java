/*
 * Turns an ABC notation file into SVG page files through a native library and caches the resulting
 * page sets. loadPages has the native generateFiles write the pages, then reads the page count and
 * paths back with abcGetNumPages and abcGetPages; these take no arguments, so they must follow
 * generateFiles. Each result is stored twice, by numeric id in pageSets and by a string key in
 * pageSetsByKey, so removePageSet and clear update both. A single shared instance is created
 * lazily by getInstance.
 */
package com.quabevel.mobilesheetspro.ui.text;

import android.util.SparseArray;

import java.io.File;
import java.util.HashMap;

import shared.PagePosition;

public class AbcReader {
    static AbcReader instance = null;
    private static int pageCounter = 0;

    static {
        try {
            // A load failure is swallowed here; later native calls then throw
            // UnsatisfiedLinkError, which loadPages catches and turns into null.
            System.loadLibrary("abcreader");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new AbcReader();
        }
    }

    public static AbcReader getInstance() {
        if (instance == null)
            createInstance();

        return instance;
    }

    public static class PageSet {
        public String sourcePath;
        public int id = -1;
        public int pageCount = 0;
        public String[] pagePaths;
        public PagePosition position = new PagePosition(-1, 0, false);
        public float offsetX, offsetY, scale;
        public String title, author, subject, keywords, creator, producer, date;
        public int lastPage = -1;
        public int mode;
        public int layout;
        public String key;
        public float orientation;
    }

    SparseArray pageSets = new SparseArray();
    HashMap pageSetsByKey = new HashMap();

    /**
     * Deletes each generated page file, ignoring failures, then drops the set from both maps using
     * its id and key.
     */
    public void removePageSet(PageSet pageSet) {
        for (String path : pageSet.pagePaths) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception ignored) {
            }
        }
        pageSets.remove(pageSet.id);
        pageSetsByKey.remove(pageSet.key);
    }

    public void clear() {
        pageSets.clear();
        pageSetsByKey.clear();
    }

    private static native int abcGetNumPages();

    private static native void abcGetPages(String[] paths);

    public PageSet getPageSet(String key) {
        return (PageSet) pageSetsByKey.get(key);
    }

    public synchronized PageSet loadPages(String directory, String path, String baseName, int mode,
                                          int widthReduction, int rotate, float headerHeight) {
        // Values are joined without separators, so path "a.abc" with mode 1, widthReduction 0,
        // rotate 90 and with mode 10, widthReduction 9, rotate 0 both give "a.abc1090"; the field
        // check below tells such sets apart and regenerates.
        String key = path + mode + widthReduction + rotate;
        PageSet ret = getPageSet(key);
        if (ret != null && ret.mode == mode && ret.layout == widthReduction && ret.orientation == rotate)
            return ret;
        try {
            // Create a unique name
            String baseFileName = baseName.replace(".abc", ".svg");
            // With pageCounter 3 and baseName "song.abc" this gives directory + "/3_song.svg".
            String newPath = directory + "/" + pageCounter + "_" + baseFileName;

            // Generate the SVGs
            int res = generateFiles(path, newPath, mode, widthReduction, rotate, headerHeight);
            // A nonzero native result means generation failed; nothing is cached.
            if (res != 0)
                return null;

            // Get the page paths
            int numPages = abcGetNumPages();
            String[] paths = new String[numPages];
            abcGetPages(paths);
            if (numPages <= 0)
                return null;

            // Save the page paths
            ret = new PageSet();
            ret.mode = mode;
            ret.layout = widthReduction;
            ret.orientation = rotate;
            ret.key = key;
            ret.pageCount = numPages;
            ret.pagePaths = paths;
            ret.id = pageCounter;
            // The id equals the counter used in the file name, so removePageSet can find the entry
            // by id.
            pageSets.append(pageCounter, ret);
            pageSetsByKey.put(key, ret);
        } catch (UnsatisfiedLinkError e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after every attempt past the cache check, failed or not, so the next attempt
            // gets a fresh file prefix.
            pageCounter++;
        }
        return ret;
    }

    private static native int generateFiles(String path, String newFilePath, int mode,
                                            int widthReduction, int rotate, float headerHeight);
}
