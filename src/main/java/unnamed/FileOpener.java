/*
 * Copies, moves, deletes and opens streams for files, trying plain java.io access first and
 * falling back to a tree of DriveConfig nodes reached through the Android ContentResolver when
 * that fails. A file path is mapped into the tree by cutting off a base path prefix and walking
 * the remaining name segments, either with findDocument or with findHandle. findHandle does the
 * same walk over StorageHandle objects and fills their childHandles maps, so later lookups can
 * skip findFile calls. Flags on both walks choose whether missing parent folders and the final
 * entry are created. Many helpers default to the shared StoragePaths.sdCardDocument and
 * sdCardRoot, and isUnderDocumentRoot lets the fallback run only when StoragePaths.useSdCardUri is
 * set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Every member is static, so no state lives in instances; the only shared state is in StoragePaths
 * fields and in the StorageHandle maps passed in by callers.
 */
public abstract class FileOpener {
    /**
     * Returns true only when the whole source reached dest. The source is opened directly, or else
     * looked up under srcBase relative to srcBaseStart without creating anything. Dest gets a
     * channel transfer when canWriteDirectly passes; otherwise it is looked up under destBase,
     * creating any missing folders and the file. Any exception gives false, and the finally block
     * closes all four resources, each in its own try.
     */
    @SuppressWarnings("resource")
    public static boolean copyFile(Context ctx, File src, DriveConfig srcBase, String srcBaseStart, File dest, DriveConfig destBase, String destBaseStart) {
        InputStream in = null;
        OutputStream out = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            try {
                in = new FileInputStream(src);
            } catch (Exception e) {
                // With all three flags false, the source must already exist in the tree; a missing
                // segment makes the lookup return null.
                DriveConfig xcSrc = findDocument(src, false, false, false, srcBase, srcBaseStart);
                if (xcSrc!= null){
                    in = (FileInputStream) ctx.getContentResolver().openInputStream(xcSrc.getUri());
                    if (in == null){
                        return false;
                    }
                } else {
                    // Each close sits in its own try, so closing a reference that is still null is
                    // swallowed and the method still returns false.
                    try {
                        in.close();
                    } catch(Exception e2){}
                    try {
                        out.close();
                    } catch(Exception e2){}
                    try {
                        inChannel.close();
                    } catch(Exception e2){}
                    try {
                        outChannel.close();
                    } catch(Exception e2){}
                    return false;
                }
            }
            // canWriteDirectly opens dest in append mode and deletes it again if it did not exist
            // before, so the FileOutputStream below starts from a file in its original state.
            if (canWriteDirectly(dest)){
                out = new FileOutputStream(dest);
                inChannel = ((FileInputStream)in).getChannel();
                outChannel = ((FileOutputStream)out).getChannel();
                // Hands the whole input channel, from byte 0 to its current size, to the output
                // channel.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } else {
                // The flags (intoNew and createNew true) make the walk create missing parent
                // folders and create the last segment as a file when it is absent.
                DriveConfig xcDest = findDocument(dest, false, true, true, destBase, destBaseStart);
                if (xcDest != null) {
                    out = ctx.getContentResolver().openOutputStream(xcDest.getUri());
                }

                if (out != null) {
                    // Each read returns the number of bytes filled, or -1 at the end; writing only
                    // len bytes means a final short read of, say, 1000 bytes writes just those
                    // 1000.
                    byte[] buf = new byte[4096];
                    int len;

                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } else {
                    try {
                        in.close();
                    } catch(Exception e2){}
                    try {
                        out.close();
                    } catch(Exception e2){}
                    try {
                        inChannel.close();
                    } catch(Exception e2){}
                    try {
                        outChannel.close();
                    } catch(Exception e2){}
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                in.close();
            } catch(Exception e){}
            try {
                out.close();
            } catch(Exception e){}
            try {
                inChannel.close();
            } catch(Exception e){}
            try {
                outChannel.close();
            } catch(Exception e){}
        }
    }

    /**
     * Both source and destination are resolved against the shared StoragePaths.sdCardDocument
     * node, with StoragePaths.sdCardRoot as the prefix that is cut off.
     */
    public static boolean copyFileInRoot(Context ctx, File src, File dest) {
        return copyFile(ctx, src, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot, dest, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
    }

    /**
     * The source must be readable directly, or the result is false. The destination always goes
     * through the document lookup, with missing folders and the file created, even when a direct
     * write would work.
     */
    public static boolean copyToDocument(Context ctx, File src, File dest, DriveConfig destBase, String destBaseStart) {
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                in = new FileInputStream(src);
            } catch (Exception e) {
                return false;
            }
            DriveConfig doc = findDocument(dest, false, true, true, destBase, destBaseStart);
            if (doc != null) {
                out = ctx.getContentResolver().openOutputStream(doc.getUri());
            }

            if (out != null) {
                byte[] buf = new byte[4096];
                int len;
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    // A read or write failure returns false; any bytes already written stay in the
                    // destination.
                    return false;
                }
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                in.close();
            } catch(Exception e){}
            try {
                out.close();
            } catch(Exception e){}
        }
    }

    /**
     * Tries File.delete first. On failure, f is looked up under base with intoNew true and
     * createNew false: missing parent folders on the way are created, but a missing last entry
     * gives null, so nothing is deleted and the result is false.
     */
    public static boolean deleteFile(File f, DriveConfig base, String baseStart){

        boolean deleted = f.delete();
        if (!deleted) {
            try {
                DriveConfig doc = findDocument(f, false, true, false, base, baseStart);
                if (doc != null && doc.isDirectory()) {
                    // Non-empty directories are not deleted
                    DriveConfig[] children = doc.listFiles();
                    // A null listing counts as empty, so the delete below is still tried.
                    if (children != null && children.length > 0) {
                        return false;
                    }
                }
                // A null lookup result gives false without calling delete.
                deleted = doc != null && doc.delete();
            } catch (Exception e) {
                // If the lookup throws, the result is simply whether f is now gone from the file
                // system.
                deleted = !f.exists();
            }
        }

        return deleted;
    }

    /**
     * With no handle, only the base equal to StoragePaths.sdCardRoot is handled, through the
     * uncached deleteFile; any other base gives false. With a handle, File.delete is tried first
     * and the cached handle walk is used as the fallback.
     */
    public static boolean deleteCachedFile(File f, StorageHandle h, String base){

        boolean deleted = true;
        if (h == null){
            if (base.equals(StoragePaths.sdCardRoot)) {
                deleted = deleteFile(f, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
            } else {
                deleted = false;
            }
        } else {
            deleted = f.delete();
            if (!deleted) {
                try {
                    StorageHandle sh = findHandle(f, false, true, false, h, base);
                    // A missing entry or a non-empty directory counts as not deleted; any
                    // exception in the lookup or listing falls to the catch below, which reports
                    // whether f is gone.
                    if (sh == null || (sh.isDirectory() && sh.listFiles().length > 0)) {
                        deleted = false;
                    } else {
                        deleted = sh.delete();
                    }
                } catch (Exception e) {
                    deleted = !f.exists();
                }
            }
        }

        return deleted;
    }

    /**
     * Cuts baseStart plus one separator off newFile's path, splits the rest on "/" and walks from
     * existingBase with findFile per segment. For example, baseStart "/base" and file
     * "/base/Music/a.pdf" give the segments "Music" and "a.pdf". A missing middle segment is
     * created as a folder only when intoNew is set. A missing last segment becomes a folder when
     * newIsLocal and createNew are both set, a file when only createNew is set, and null
     * otherwise. A null existingBase gives null.
     */
    public static DriveConfig findDocument(File newFile, boolean newIsLocal, boolean intoNew, boolean createNew, DriveConfig existingBase, String baseStart){
        // Note: newFile might not exist yet, anyway
        if (existingBase != null){
            String relative = "";
            try {
                // The +1 skips the separator after baseStart, so newFile must lie below baseStart.
                // The canonical path resolves ".." and links; if it cannot be computed, the
                // absolute path is used instead.
                relative = newFile.getCanonicalPath().substring(baseStart.length()+1);
            } catch (Exception ex){
                relative = newFile.getAbsolutePath().substring(baseStart.length()+1);
            }
            String[] sp = relative.split("/");
            DriveConfig doc = existingBase;
            for (int i=0; i < sp.length; i++){
                DriveConfig xcNext = doc.findFile(sp[i]);
                if (xcNext == null){
                    if (i < sp.length - 1){
                        if (!intoNew) {
                            return null;
                        }
                        // createDirectory may return null; the check after the branch then ends
                        // the walk with null.
                        xcNext = doc.createDirectory(sp[i]);
                    } else {
                        if (newIsLocal && createNew) {
                            xcNext = doc.createDirectory(sp[i]);
                        } else if (createNew){
                            xcNext = doc.createFile(sp[i]);
                        } else {
                            return null;
                        }
                    }
                }

                doc = xcNext;
                // Any null step, found or created, ends the walk, so the caller never gets a
                // partly resolved node.
                if (doc == null){
                    return null;
                }

            }

            return doc;
        }

        return null;
    }

    /**
     * Does the same segment walk as findDocument, but over StorageHandle objects, reading and
     * filling each handle's childHandles map. A handle whose cached flag is set has its children
     * listed once, and a name missing from its map counts as absent without asking findFile. An
     * unloaded handle calls findFile on each miss and stores the new handle. Entries created
     * during the walk get handles that take the parent's cached flag and are added to the parent's
     * map.
     */
    public static StorageHandle findHandle(File newFile, boolean newIsLocal, boolean intoNew, boolean createNew, StorageHandle existingBase, String baseStart){
        // Note: newFile might not exist yet, anyway
        if (existingBase != null){
            String relative = "";
            try {
                relative = newFile.getCanonicalPath().substring(baseStart.length()+1);
            } catch (Exception ex){
                relative = newFile.getAbsolutePath().substring(baseStart.length()+1);
            }
            String[] sp = relative.split("/");
            StorageHandle xh = existingBase;
            for (int i=0; i < sp.length; i++){
                DriveConfig xcBase = xh.document;
                boolean metaLoaded = xh.cached;
                // This is the same map object as xh.childHandles, not a copy, so entries added by
                // listFiles or by the puts below are seen through it.
                HashMap<String, StorageHandle> handlesCopy = xh.childHandles;

                if (xh.children == null && metaLoaded) {
                    // Load the children so the handle cache is filled
                    xh.listFiles();
                }

                StorageHandle xhNext = handlesCopy.get(sp[i]);
                if (xhNext == null) {
                    // Only unloaded handles ask findFile; a found child is stored with cached
                    // false, so its own children are looked up one by one too.
                    if (!metaLoaded) {
                        DriveConfig xcNext = xcBase.findFile(sp[i]);
                        if (xcNext != null){
                            StorageHandle hNext = new StorageHandle(xcNext, false);
                            xhNext = hNext;
                            xh.childHandles.put(sp[i], xhNext);
                        } else {
                            xhNext = null;
                        }
                    } else {
                        xhNext = null;
                    }
                }

                if (xhNext == null){
                    DriveConfig xcNext = null;
                    if (i < sp.length - 1){
                        if (!intoNew) {
                            return null;
                        }
                        xcNext = xcBase.createDirectory(sp[i]);
                        if (xcNext != null){
                            // A folder created under a loaded parent is marked loaded as well.
                            xhNext= new StorageHandle(xcNext, metaLoaded);
                            xh.childHandles.put(sp[i], xhNext);
                        }
                    } else {
                        if (newIsLocal && createNew) {
                            xcNext = xcBase.createDirectory(sp[i]);
                            if (xcNext != null) {
                                xhNext= new StorageHandle(xcNext, metaLoaded);
                                xh.childHandles.put(sp[i], xhNext);
                            }
                        } else if (createNew){
                            try {
                                xcNext = xcBase.createFile(sp[i]);
                                if (xcNext != null) {
                                    xhNext = new StorageHandle(xcNext, metaLoaded);
                                    xh.childHandles.put(sp[i], xhNext);
                                }
                            } catch (IllegalArgumentException ex){
                                // Retry once after a short pause
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ie){}

                                // If the second attempt also throws IllegalArgumentException, it
                                // is not caught here and reaches the caller.
                                xcNext = xcBase.createFile(sp[i]);
                                if (xcNext != null) {
                                    xhNext = new StorageHandle(xcNext, metaLoaded);
                                    xh.childHandles.put(sp[i], xhNext);
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                }

                xh = xhNext;
                if (xh == null){
                    return null;
                }

            }

            return xh;

        } else {
            // Without a cached base, only paths rooted at StoragePaths.sdCardRoot are resolved. They
            // go through the uncached document lookup, and the result is wrapped in a handle
            // marked as loaded.
            if (baseStart.equals(StoragePaths.sdCardRoot)) {
                DriveConfig doc = findDocument(newFile, newIsLocal, intoNew, createNew, StoragePaths.sdCardDocument, baseStart);
                if (doc != null){
                    return new StorageHandle(doc, true);
                }
            }
            return null;
        }
    }

    /**
     * Opens src directly. On FileNotFoundException, only paths under the document root fall back
     * to a read-only lookup that creates nothing. In every other failure case the original
     * exception is rethrown, so callers see a single error type.
     */
    public static InputStream openInputStream(Context ctx, File src) throws FileNotFoundException
    {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            if (isUnderDocumentRoot(src)) {
                DriveConfig doc = findDocument(src, false, false, false, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                if (doc != null){
                    in = ctx.getContentResolver().openInputStream(doc.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return in;
    }

    /**
     * A null base means there is no handle cache, and the uncached openInputStream is used
     * instead.
     */
    public static InputStream openCachedInputStream(Context ctx, File src, StorageHandle srcBase) throws FileNotFoundException
    {
        if (srcBase == null){
            return openInputStream(ctx, src);
        }

        InputStream in = null;
        try {
            in = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            if (isUnderDocumentRoot(src)) {
                // The handle lookup is always relative to StoragePaths.sdCardRoot, whatever base
                // srcBase belongs to.
                StorageHandle handle = findHandle(src, false, false, false, srcBase, StoragePaths.sdCardRoot);
                if (handle != null){
                    in = ctx.getContentResolver().openInputStream(handle.document.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return in;
    }

    /**
     * Works like openInputStream but takes a path string; the File object is built only when the
     * fallback is needed.
     */
    public static InputStream openInputStreamForPath(Context ctx, String src) throws FileNotFoundException {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
        } catch (FileNotFoundException e){
            File fSrc = new File(src);
            if (isUnderDocumentRoot(fSrc)) {
                DriveConfig doc = findDocument(fSrc, false, false, false, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                if (doc != null){
                    in = ctx.getContentResolver().openInputStream(doc.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return in;
    }

    /**
     * A direct open creates or truncates dest. The fallback lookup creates missing folders and the
     * file before opening its Uri for writing.
     */
    public static OutputStream openOutputStream(Context ctx, File dest) throws FileNotFoundException
    {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            if (isUnderDocumentRoot(dest)) {
                DriveConfig doc = findDocument(dest, false, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                if (doc != null) {
                    out = ctx.getContentResolver().openOutputStream(doc.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return out;
    }

    /**
     * Unlike openOutputStream, the document route is tried first whenever a config is given, and
     * the direct FileOutputStream is the fallback when the lookup gives null. No
     * isUnderDocumentRoot check is made here.
     */
    public static OutputStream openDocumentOutputStream(Context ctx, File dest, DriveConfig externalConfig, String externalConfigBase) throws FileNotFoundException
    {
        OutputStream out = null;
        if (externalConfig != null) {
            DriveConfig doc = findDocument(dest, false, true, true, externalConfig, externalConfigBase);
            if (doc != null) {
                out = ctx.getContentResolver().openOutputStream(doc.getUri());
            } else {
                out = new FileOutputStream(dest);
            }
        } else {
            out = new FileOutputStream(dest);
        }
        return out;
    }

    /**
     * A null base uses the uncached openOutputStream. Otherwise the handle walk is relative to
     * StoragePaths.sdCardRoot and creates missing folders and the file.
     */
    public static OutputStream openCachedOutputStream(Context ctx, File dest, StorageHandle destBase) throws FileNotFoundException
    {
        if (destBase == null){
            return openOutputStream(ctx, dest);
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            if (isUnderDocumentRoot(dest)) {
                StorageHandle xh = findHandle(dest, false, true, true, destBase, StoragePaths.sdCardRoot);
                if (xh != null) {
                    out = ctx.getContentResolver().openOutputStream(xh.document.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return out;
    }

    /**
     * Works like openOutputStream for a path string; the fallback creates missing folders and the
     * file under StoragePaths.sdCardDocument.
     */
    public static OutputStream openOutputStreamForPath(Context ctx, String dest) throws FileNotFoundException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
        } catch (FileNotFoundException e){
            File fDest = new File(dest);
            if (isUnderDocumentRoot(fDest)) {
                DriveConfig doc = findDocument(fDest, false, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                if (doc != null) {
                    out = ctx.getContentResolver().openOutputStream(doc.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return out;
    }

    /**
     * A null base uses openOutputStreamForPath. Otherwise a failed direct open goes through the
     * cached handle walk, which creates what is missing.
     */
    public static OutputStream openCachedOutputStreamForPath(Context ctx, String dest, StorageHandle destBase) throws FileNotFoundException
    {
        if (destBase == null) {
            return openOutputStreamForPath(ctx, dest);
        }

        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            File fDest = new File(dest);
            if (isUnderDocumentRoot(fDest)) {
                StorageHandle xh = findHandle(fDest, false, true, true, destBase, StoragePaths.sdCardRoot);
                if (xh != null) {
                    out = ctx.getContentResolver().openOutputStream(xh.document.getUri());
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        return out;
    }

    /**
     * All three conditions must hold: the flag is set, the shared node is not null, and the
     * absolute path string starts with StoragePaths.sdCardRoot.
     */
    public static boolean isUnderDocumentRoot(File f){
        return (StoragePaths.useSdCardUri && StoragePaths.sdCardDocument != null && f.getAbsolutePath().startsWith(StoragePaths.sdCardRoot));
    }

    /**
     * Same test as isUnderDocumentRoot, applied to the string exactly as given, without resolving
     * it to an absolute path.
     */
    public static boolean isPathUnderDocumentRoot(String filePath){
        return (StoragePaths.useSdCardUri && StoragePaths.sdCardDocument != null && filePath.startsWith(StoragePaths.sdCardRoot));
    }

    /**
     * Appending instead of truncating leaves existing content intact. A file that did not exist
     * before is deleted again after the check, so the probe leaves no empty file behind. A failed
     * open gives false without touching the file.
     */
    public static boolean canWriteDirectly(File f){
        boolean fileExists = f.exists();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f, true);
        } catch (FileNotFoundException e) {
            return false;
        }
        if(fos !=null){
            try {
                fos.close();
            } catch (IOException e) {}
        }

        // The file exists at this point, since the open above succeeded, so canWrite reports on
        // the real file rather than on a missing path.
        boolean check = f.canWrite();
        if(!fileExists){
            f.delete();
        }
        return check;
    }

    /**
     * newFileCreated is an optional one-element output flag; it is cleared first and set true only
     * when a probe was made through the document route. A regular file is replaced by its parent
     * folder, and a missing f or parent gives false.
     */
    public static boolean canWriteToDirectory(File f, boolean[] newFileCreated, DriveConfig dir, String dirStart){
        if (newFileCreated != null){
            newFileCreated[0] = false;
        }

        if (f != null && f.exists()) {
            if (!f.isDirectory()) {
                f = f.getParentFile();
                if (f == null || !f.isDirectory()) {
                    return false;
                }
            }
            int i = 0;
            File fProbe = null;
            // Picks the first unused probe name: if WriteProbeDummyFile1 and WriteProbeDummyFile2
            // exist, the probe becomes WriteProbeDummyFile3.
            do {
                i++;
                String probeName = "WriteProbeDummyFile" + i;
                fProbe = new File(f, probeName);
            } while (fProbe.exists());
            if (canWriteDirectly(fProbe)){
                // The probe file was already removed by the direct write check
                return true;
            }

            DriveConfig doc;
            try {
                // Parent folders are not created (intoNew is false); only the probe file itself is
                // created as a new document.
                doc = findDocument(fProbe, false, false, true, dir, dirStart);
                if (doc == null){
                    return false;
                }
            } catch (Exception e){
                return false;
            }
            // Both the document must report writable and the probe must be visible through
            // java.io, so a document that was created but does not show up at the file path gives
            // false.
            boolean res = (doc.canWrite() && fProbe.exists());
            // The result of delete is ignored; the returned value rests only on the check above.
            doc.delete(); // Delete fProbe
            if (newFileCreated != null){
                newFileCreated[0] = true;
            }
            return res;
        } else {
            return false;
        }
    }

    /**
     * Reports nothing back: any failure simply returns. The data is written to destDir's own Uri;
     * no child entry is looked up or created inside it.
     */
    @SuppressWarnings("resource")
    public static void copyToDocumentUri(final Activity context,File src, DriveConfig root, String rootPath, DriveConfig destDir){
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                in = new FileInputStream(src);
            } catch (Exception e) {
                DriveConfig xcSrc = findDocument(src, false, false, false, root, rootPath);
                if (xcSrc!= null){
                    in = (FileInputStream) context.getContentResolver().openInputStream(xcSrc.getUri());
                    if (in == null){
                        return;
                    }
                } else {
                    try {
                        in.close();
                    } catch(Exception e2){}
                    try {
                        out.close();
                    } catch(Exception e2){}
                    return;
                }
            }

            if (destDir != null) {
                out = context.getContentResolver().openOutputStream(destDir.getUri());
            }

            if (out != null) {
                byte[] buf = new byte[4096];
                int len;
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {}
            } else {
                try {
                    in.close();
                } catch(Exception e){}
                try {
                    out.close();
                } catch(Exception e){}
            }
        } catch (Exception e) {
            return;
        } finally {
            try {
                in.close();
            } catch(Exception e){}
            try {
                out.close();
            } catch(Exception e){}
        }
    }

    /**
     * Like copyFile, but both lookups use cached StorageHandle walks. The destination always goes
     * through the handle route, with missing folders and the file created, even when a direct
     * write would work.
     */
    @SuppressWarnings("resource")
    public static boolean copyCachedFile(StorageActivity context, File src, StorageHandle root, String rootPath, File dest, StorageHandle destDir, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            try {
                in = new FileInputStream(src);
            } catch (Exception e) {
                StorageHandle xcSrc = findHandle(src, false, false, false, root, rootPath);
                if (xcSrc!= null){
                    in = (FileInputStream) context.getContentResolver().openInputStream(xcSrc.document.getUri());
                    if (in == null){
                        return false;
                    }
                } else {
                    try {
                        in.close();
                    } catch(Exception e2){}
                    try {
                        out.close();
                    } catch(Exception e2){}
                    return false;
                }
            }

            // With a null destDir and a destPath equal to StoragePaths.sdCardRoot, findHandle
            // falls back to the uncached document lookup.
            StorageHandle xhDest = findHandle(dest, false, true, true, destDir, destPath);
            if (xhDest != null) {
                out = context.getContentResolver().openOutputStream(xhDest.document.getUri());
            }

            if (out != null) {
                byte[] buf = new byte[4096];
                int len;
                try {
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    return false;
                }
            } else {
                try {
                    in.close();
                } catch(Exception e){}
                try {
                    out.close();
                } catch(Exception e){}
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                in.close();
            } catch(Exception e){}
            try {
                out.close();
            } catch(Exception e){}
        }
    }

    /** Moves src to dest inside the granted document tree: a copy, then the source is deleted. */
    public static boolean moveFile(Context ctx, File src, File dest, DriveConfig base, String baseStart) {
        // The && means the source is deleted only after copyFile returns true; if that delete
        // fails, the result is false even though dest already holds the copy.
        return copyFile(ctx, src, base, baseStart, dest, base, baseStart) && deleteFile(src, base, baseStart);
    }
}
