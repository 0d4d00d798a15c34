/*
 * Moves song files and preference backups between files and binary streams, and counts the pages
 * of song files of several kinds. The copy methods share one record shape: an 8-byte length
 * written by writeLong, followed by the raw bytes. readStreamToFile and readStreamToFileInternal
 * read up to that many bytes and, when an exception stops them, skip what is left. Paths under the
 * SD card root (when the SD card URI mode is on), or under the document root, are opened through
 * the content resolver, with plain java.io streams as the fallback. The two backup methods write a
 * count, then name and record pairs built on writeFileToStream, while getPageCount picks a PDF
 * library, a ChordPro layout or an image render from the file type code.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;

import com.radaee.docx.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static helpers and keeps no state of its own; it reads shared settings from
 * StoragePaths, AppFileTypes and AppSettings.
 */
public abstract class SongFileUtils {
    /**
     * Returns the page count for the file at path, or -1 when the type is not handled or counting
     * fails. Type 0 counts as one page, and types 1, 2, 3 and 11 each have their own branch below.
     */
    public static int getPageCount(Context context, String path, String title) {
        int type = FileEntry.getFileType(path);
        int pageCount = -1;
        if (type == 1) {
            PdfDocumentHandle doc = PdfDocumentHandle.findCached(path);
            int retVal;
            if (doc == null) {
                doc = new PdfDocumentHandle();
                // A fresh handle is opened here and is closed again below once it has been
                // counted.
                retVal = PdfDocumentHandle.open(context, doc, path, title, false, false);

                // A result of -2 triggers one retry after every open document of the active
                // library is closed. Errors from that close-all, including native link failures,
                // are ignored so that the retry still runs.
                if (retVal == -2) {
                    try {
                        if (LocaleSettings.canRenderPdf()) {
                            PdfRenderLibrary.closeAllDocuments();
                        } else {
                            PdfLibrary.closeAllDocuments();
                        }
                    } catch (Exception | ExceptionInInitializerError | UnsatisfiedLinkError exc) {
                        // do nothing here
                    }
                    retVal = PdfDocumentHandle.open(context, doc, path, title, false, false);
                }
            } else {
                // An already cached handle is counted directly and left open for its other users.
                return doc.getPageCount();
            }
            // Only a non-negative open result is counted. Otherwise pageCount stays -1, yet the
            // close below still runs on the handle.
            if (retVal >= 0) {
                pageCount = doc.getPageCount();
            }

            // The same canRenderPdf check as in the retry picks which library, and which handle
            // field, is used to close the document.
            if (LocaleSettings.canRenderPdf()) {
                PdfRenderLibrary.closeDocument(path, doc.renderHandle);
            } else {
                PdfLibrary.closeDocument(path, doc.libraryHandle);
            }
            return pageCount;
        } else if (type == 0) {
            return 1;
        } else if (type == 3 || type == 2) {
            // Text song files are laid out into pages. The state is built from the file size, the
            // modification time, the page count from FileHelper and the override page size from
            // AppFileTypes.
            File file = new File(path);
            PdfDocumentState state = new PdfDocumentState(path, 1,
                    type, "1-1", file.length(), file.lastModified(),
                    0, FileHelper.getDocumentPageCount(file),
                    AppFileTypes.overrideWidth, AppFileTypes.overrideHeight);

            DisplaySettings format = new DisplaySettings(-1);
            // A detected charset name is mapped to an encoding id. When detection returns null,
            // the format keeps the encoding set by DisplaySettings(-1).
            final String mime = FileEncodingDetector.detectFile(path);
            if (mime != null) {
                format.encoding = AppFileTypes.getEncodingId(mime);
            }
            // Right-to-left detection uses the encoding chosen just above, so it has to come after
            // that step.
            format.rtl = SongRenderer.isRtlFile(context, path, format.encoding);
            final float zoom = SheetsApplication.instance.getPageScale(null, state);
            SongRenderer renderer;
            // Type 2 builds its renderer from the file contents, while type 3 gets a renderer
            // created from the context and zoom only.
            if (type == 2) {
                renderer = ChordProRenderer.createFromFile(context, file, format.encoding, zoom);
            } else {
                renderer = new ChordProRenderer(context, zoom);
            }
            state.format = format;

            // A type 2 file handled by a ChordPro renderer is laid out as type 3 from here on.
            if (renderer instanceof ChordProRenderer && type == 2) {
                state.type = 3;
            }

            if (AppFileTypes.autoRender) {
                SongRenderer.render(context, state, zoom);
            }
            // The count is the size of the renderer's page list after layout. A failed layout
            // falls through to -1.
            if (SongRenderer.setupLayout(context, renderer, state, true, true)) {
                return renderer.pages.size();
            }

        } else if (type == 11) {
            File file = new File(path);
            String name = file.getName();
            try {
                String cloudCachePath = file.getAbsolutePath();
                String tmpDir = FileHelper.getCacheDirectoryPath(context, false);

                // Type 11 files are rendered into the cache directory at the preferred page size,
                // and the page count of the render result is returned.
                Point pageSize = getPreferredSize(context);
                float pageScale = 1;
                // Padding is scaled by the app page scale only when no full override size is set.
                // For example, padding 10 with page scale 1.5 gives 15 without an override, and
                // stays 10 when both override sides are positive.
                if (AppFileTypes.overrideWidth <= 0 || AppFileTypes.overrideHeight <= 0) {
                    pageScale = AppSettings.pageScale;
                }

                ImageRenderFactory renderFactory = ImageRenderFactory.getInstance();
                RenderResult result = renderFactory.render(context, tmpDir, cloudCachePath,
                        name, pageSize.x, pageSize.y,
                        AppFileTypes.paddingTop * pageScale, AppFileTypes.paddingRight * pageScale,
                        AppFileTypes.paddingBottom * pageScale, AppFileTypes.paddingLeft * pageScale,
                        AppFileTypes.paddingInner * pageScale,
                        true, null, null, 0);
                // A null result, or any exception or native load error, ends at -1.
                if (result != null) {
                    return result.pageCount;
                }
            } catch (Exception | ExceptionInInitializerError | UnsatisfiedLinkError exc) {

            }
        }

        return -1;
    }

    /**
     * Both override sides must be positive to be used. With only one set, for example width 800
     * and height 0, the display size is returned instead.
     */
    public static Point getPreferredSize(Context context) {
        if (AppFileTypes.overrideWidth > 0 && AppFileTypes.overrideHeight > 0) {
            return new Point(AppFileTypes.overrideWidth, AppFileTypes.overrideHeight);
        }
        return DisplayUtils.getDisplaySize(context, true);
    }

    /**
     * Returns whether the rename succeeded. In the document case newFile only supplies the new
     * name, so its directory is not used there.
     */
    public static boolean renameFile(File oldFile, File newFile) {
        // Files under the SD card document root are renamed through their document. The result comes from renameTo on the opened
        // entry.
        if (FileOpener.isUnderDocumentRoot(oldFile)) {
            DriveConfig f = FileOpener.findDocument(oldFile, false, false, false, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
            return f.renameTo(newFile.getName());
        } else {
            return oldFile.renameTo(newFile);
        }
    }

    /**
     * Consumes up to toRead bytes by reading into tmp, at most tmp.length per call, and stops
     * early at end of stream without an error. For example, tmp of 32768 and toRead 70000 take at
     * least three reads, the last asking for 4464 bytes. A zero or negative toRead reads nothing.
     */
    public static void skipFully(DataInputStream input, byte[] tmp, long toRead) throws IOException {
        if (toRead <= 0) {
            return;
        }
        int read;
        long bytesLeft = toRead;
        long byteCount = tmp.length;
        while (bytesLeft > 0) {
            read = input.read(tmp, 0, (int) Math.min(byteCount, bytesLeft));
            if (read < 0) {
                break;
            }
            bytesLeft -= read;
        }
    }

    /**
     * Writes file.length() as a long, then the file's bytes, matching the length-plus-bytes shape
     * that readStreamToFile consumes.
     */
    public static void writeFileLengthPrefixed(final Activity a, File file, byte[] tmpBuffer,
                                        DataOutputStream out, StorageHandle driveHandle)
            throws IOException {
        StorageHandle mFile = null;
        // Because && binds tighter than ||, a file under the document root takes the handle path
        // even when the SD card URI mode is off.
        if (StoragePaths.useSdCardUri &&
                FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                FileOpener.isUnderDocumentRoot(file)) {
            mFile = FileOpener.findHandle(file, false, false, false, driveHandle, StoragePaths.sdCardRoot);
        }
        InputStream inputStream;
        try {
            if (mFile != null) {
                // A document URI that cannot be opened falls back to a plain file stream on the
                // same path. A FileNotFoundException from that fallback reaches the caller.
                inputStream = a.getContentResolver().openInputStream(mFile.document.getUri());
            } else {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException exc) {
            inputStream = new FileInputStream(file);
        }

        // A null buffer is replaced by a 32768-byte one for this call only.
        if (tmpBuffer == null) {
            int bufLength = 32768;
            tmpBuffer = new byte[bufLength];
        }

        // The length is taken from the file before reading, so the copy loop never writes more
        // bytes than the prefix declares.
        final long toRead = file.length();
        final int bufferLen = tmpBuffer.length;
        out.writeLong(toRead);
        long loaded = 0;
        int read = 0;
        while (loaded < toRead) {
            int j = 0;
            // The buffer is filled completely, until end of stream, or until the declared length
            // is reached, before each write. An inner pass that reaches end of stream writes only
            // the j bytes it got.
            while (j < bufferLen && loaded < toRead) {
                if ((read = inputStream.read(tmpBuffer, j, (int) Math.min(bufferLen - j, toRead - loaded))) >= 0) {
                    j += read;
                    loaded += read;
                    continue;
                } else {
                    break;
                }
            }
            out.write(tmpBuffer, 0, j);
            if (read < 0) {
                break;
            }
        }
        inputStream.close();
    }

    /**
     * Uses the same copy loop as writeFileLengthPrefixed, but looks the file up through
     * findDocument and writes the length prefix only when nullCheck is true. With nullCheck false,
     * the bytes alone are written and the reader must know the size.
     */
    public static void writeFileToStream(Context a, File file, byte[] tmpBuffer,
                                   DataOutputStream out, boolean nullCheck) throws IOException {
        DriveConfig mFile = null;
        if (StoragePaths.useSdCardUri &&
                FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                FileOpener.isUnderDocumentRoot(file)) {
            mFile = FileOpener.findDocument(file, false, false, false, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
        }
        InputStream inputStream;
        try {
            if (mFile != null) {
                inputStream = a.getContentResolver().openInputStream(mFile.getUri());
            } else {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException exc) {
            inputStream = new FileInputStream(file);
        }
        final long toRead = file.length();
        // Without a caller buffer, files over 100 MiB (104857600 bytes) get a 10 MiB buffer and
        // smaller files get 32768 bytes. A 150 MiB file then goes out in 15 writes of 10 MiB when
        // every read fills the buffer.
        if (tmpBuffer == null) {
            int bufLength;
            if (toRead > 100 * 1024 * 1024) {
                bufLength = 10 * 1024 * 1024;
            } else {
                bufLength = 32768;
            }
            tmpBuffer = new byte[bufLength];
        }
        if (nullCheck) {
            out.writeLong(toRead);
        }
        final int bufferLen = tmpBuffer.length;
        long loaded = 0;
        int read = 0;

        // Each outer pass writes one filled buffer. A read returning -1 stops both loops after the
        // bytes that pass got have been written.
        while (loaded < toRead) {
            int j = 0;
            while (j < bufferLen && loaded < toRead) {
                if ((read = inputStream.read(tmpBuffer, j, (int) Math.min(bufferLen - j, toRead - loaded))) >= 0) {
                    j += read;
                    loaded += read;
                    continue;
                } else {
                    break;
                }
            }
            out.write(tmpBuffer, 0, j);
            if (read < 0) {
                break;
            }
        }

        inputStream.close();
    }

    /**
     * Reads toRead bytes from inputStream into file and returns true only when all of them arrive.
     * It returns false without touching the stream when c is null, and also returns false when the
     * stream ends early or an exception is caught; in the last case the remaining bytes are
     * skipped.
     */
    public static boolean readStreamToFile(Context c, byte[] tmpBuffer,
                              long toRead, File file,
                              DataInputStream inputStream) {
        if (c != null) {
            long read = 0;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    // Missing parent directories are created first. The result of mkdirs is not
                    // checked, so a failure shows up as an open error below.
                    parent.mkdirs();
                }

                DriveConfig toFile = null;
                OutputStream out;
                try {
                    if (StoragePaths.useSdCardUri &&
                            FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                            FileOpener.isUnderDocumentRoot(file)) {
                        // Document-backed paths are looked up through findDocument. Other paths
                        // are created empty beforehand, and errors from that creation are ignored.
                        toFile = FileOpener.findDocument(file, false, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                    } else {
                        try {
                            file.createNewFile();
                        } catch (IOException ignored) {
                        }
                    }
                    if (toFile != null) {
                        try {
                            out = c.getContentResolver().openOutputStream(toFile.getUri());
                        } catch (FileNotFoundException exc2) {
                            out = new FileOutputStream(file, false);
                        }
                    } else {
                        out = new FileOutputStream(file, false);
                    }
                } catch (FileNotFoundException exc) {
                    // Couldn't write to the path. Delete the file and try again
                    FileHelper.deleteFile(file);
                    // The retry runs the same lookup and open steps once more after the file is
                    // deleted. A second FileNotFoundException goes to the outer catch, which skips
                    // the rest of the record and returns false.
                    toFile = null;
                    if (StoragePaths.useSdCardUri &&
                            FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                            FileOpener.isUnderDocumentRoot(file)) {
                        toFile = FileOpener.findDocument(file, false, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                    } else {
                        try {
                            file.createNewFile();
                        } catch (IOException ignored) {
                        }
                    }
                    if (toFile != null) {
                        try {
                            out = c.getContentResolver().openOutputStream(toFile.getUri());
                        } catch (FileNotFoundException exc2) {
                            out = new FileOutputStream(file, false);
                        }
                    } else {
                        out = new FileOutputStream(file, false);
                    }
                }
                while (read < toRead) {
                    long toReadLeft = toRead - read;
                    boolean endOfStream = false;
                    // read into the buffer from the input stream
                    try {
                        int length;
                        // Each chunk is at most one buffer long. For example, toRead 50000 with a
                        // 32768-byte buffer gives chunks of 32768 and 17232.
                        if (toReadLeft > tmpBuffer.length) {
                            length = tmpBuffer.length;
                        } else {
                            length = (int) toReadLeft;
                        }

                        int bytesRead = 0;
                        int j = 0;
                        while (j < length) {
                            if ((bytesRead = inputStream.read(tmpBuffer, j, length - j)) >= 0) {
                                j += bytesRead;
                            } else {
                                break;
                            }
                        }
                        // End of stream counts as failure only when this chunk got no bytes. A
                        // short final chunk is written first; the next pass then reads -1 at once
                        // and returns false, so a stream that ends early never yields true.
                        if (bytesRead == -1 && j == 0) {
                            // no point in continuing if we already got an eof
                            endOfStream = true;
                        } else {
                            out.write(tmpBuffer, 0, j);
                            read += j;
                        }
                    } catch (Throwable t) {
                        // The output is closed before any error is rethrown. Exceptions reach the
                        // outer catch, while other Throwables leave the method.
                        out.close();
                        throw t;
                    }
                    if (endOfStream) {
                        out.close();
                        return false;
                    }
                }
                out.close();
                return true;
            } catch (Exception exc) {
                exc.printStackTrace();
                // read counts only the bytes already written, so the skip consumes toRead minus
                // that count.
                long toReadLeft = toRead - read;
                try {
                    skipFully(inputStream, tmpBuffer, toReadLeft);
                } catch (IOException exc2) {
                    exc2.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Does the same transfer as readStreamToFile, with two differences. With createSong, it writes
     * into the app's private files directory with MODE_PRIVATE under the file's name alone and
     * skips directory creation. Other paths are looked up through findHandle with the given
     * driveHandle.
     */
    public static boolean readStreamToFileInternal(Context c, byte[] tmpBuffer,
                                     long toRead, File file,
                                     DataInputStream inputStream,
                                     boolean createSong, StorageHandle driveHandle) {
        if (c != null) {

            long read = 0;
            try {
                if (!createSong) {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                }
                OutputStream out;
                try {
                    if (createSong) {
                        out = c.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                    } else {
                        StorageHandle mFile = null;
                        if (StoragePaths.useSdCardUri &&
                                FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                                FileOpener.isUnderDocumentRoot(file)) {
                            mFile = FileOpener.findHandle(file, false, true, true, driveHandle, StoragePaths.sdCardRoot);
                        } else {
                            try {
                                file.createNewFile();
                            } catch (IOException ignored) {
                            }
                        }
                        if (mFile != null) {
                            try {
                                out = c.getContentResolver().openOutputStream(mFile.document.getUri());
                            } catch (FileNotFoundException exc2) {
                                out = new FileOutputStream(file, false);
                            }
                        } else {
                            out = new FileOutputStream(file, false);
                        }
                    }
                } catch (FileNotFoundException exc) {
                    // Couldn't write to the path. Clean up the file and try again
                    String[] AUDIO_EXTENSIONS = FileHelper.AUDIO_EXTENSIONS;
                    // Before the single retry, the cached copy is cleaned up through a StorageFile
                    // tied to driveHandle, and then the same open steps run again.
                    FileHelper.cleanupCachedFile(new StorageFile(file, driveHandle));
                    if (createSong) {
                        out = c.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                    } else {
                        StorageHandle mFile = null;
                        if (StoragePaths.useSdCardUri &&
                                FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) ||
                                FileOpener.isUnderDocumentRoot(file)) {
                            mFile = FileOpener.findHandle(file, false, true, true, driveHandle, StoragePaths.sdCardRoot);
                        } else {
                            try {
                                file.createNewFile();
                            } catch (IOException ignored) {
                            }
                        }
                        if (mFile != null) {
                            try {
                                out = c.getContentResolver().openOutputStream(mFile.document.getUri());
                            } catch (FileNotFoundException exc2) {
                                out = new FileOutputStream(file, false);
                            }
                        } else {
                            out = new FileOutputStream(file, false);
                        }
                    }
                }
                while (read < toRead) {
                    long toReadLeft = toRead - read;
                    boolean endOfStream = false;
                    // read into the buffer from the input stream
                    try {
                        int length;
                        if (toReadLeft > tmpBuffer.length) {
                            length = tmpBuffer.length;
                        } else {
                            length = (int) toReadLeft;
                        }

                        int bytesRead = 0;
                        int j = 0;
                        while (j < length) {
                            if ((bytesRead = inputStream.read(tmpBuffer, j, length - j)) >= 0) {
                                j += bytesRead;
                            } else {
                                break;
                            }
                        }
                        // As in readStreamToFile, an empty chunk at end of stream returns false. A
                        // short chunk is written first, and the next pass then hits end of stream.
                        if (bytesRead == -1 && j == 0) {
                            // no point in continuing if we already got an eof
                            endOfStream = true;
                        } else {
                            out.write(tmpBuffer, 0, j);
                            read += j;
                        }
                    } catch (Throwable t) {
                        out.close();
                        throw t;
                    }
                    if (endOfStream) {
                        out.close();
                        return false;
                    }
                }
                out.close();
                return true;
            } catch (Exception exc) {
                exc.printStackTrace();
                long toReadLeft = toRead - read;
                try {
                    skipFully(inputStream, tmpBuffer, toReadLeft);
                } catch (IOException exc2) {
                    exc2.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The count covers the "default" entry plus the named preference files written by the
     * loop. Each entry is a UTF name followed by a length-prefixed file, and a length of 0 marks
     * an entry with no data.
     */
    public static boolean backupPreferences(HostActivity a, byte[] tmpBuffer, DataOutputStream out) {
        try {
            String[] prefsNames = OverrideCache.PREF_NAMES;
            // For example, with three names in PREF_NAMES the count written is 4. Any exception
            // returns false, and whatever was already written stays in out.
            out.writeInt(prefsNames.length + 1);
            String tmpPath = FileHelper.getCacheDirectoryPath(a, false);

            // standard
            File prefInputFile =
                    OverrideCache.resolveOverride(PreferencesProvider.getPreferences(a),
                            new File(tmpPath, "default_prefs.xml").getAbsolutePath());
            // resolveOverride yields a temporary XML file for the main preferences, or null. The
            // file is deleted once it has been copied into the stream.
            out.writeUTF("default");
            if (prefInputFile != null) {
                SongFileUtils.writeFileToStream(a, prefInputFile, tmpBuffer, out, true);
                prefInputFile.delete();
            } else {
                out.writeLong(0);
            }
            // others
            for (int i = 0; i < prefsNames.length; ++i) {
                // Each named preference set is dumped with getAll into a temporary XML file in the
                // cache directory, then copied as a length-prefixed record.
                out.writeUTF(prefsNames[i]);
                String outFilePath = (new File(tmpPath, prefsNames[i] + ".xml")).getAbsolutePath();
                prefInputFile = null;
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(outFilePath);
                    PrefsXmlWriter.writeMapXml(a.getSharedPreferences(prefsNames[i], 0).getAll(), output);
                    prefInputFile = new File(outFilePath);

                } catch (IOException | XmlPullParserException exc) {
                    // the preference file is skipped
                } finally {
                    if (output != null)
                        try {
                            output.close();
                        } catch (Exception exc2) {
                        }
                }
                // prefInputFile is set only after writeMapXml returns, so a failed dump writes the
                // name followed by a length of 0.
                if (prefInputFile != null) {
                    writeFileToStream(a, prefInputFile,
                            tmpBuffer, out, true);
                    prefInputFile.delete();
                } else {
                    out.writeLong(0);
                }
            }
        } catch (Exception exc) {
            return false;
        }
        return true;
    }

    /**
     * Writes the same count, name and record layout as backupPreferences, but with a single entry:
     * count 1, the name "not_included", then the record or a zero length.
     */
    public static boolean backupNotIncludedPrefs(HostActivity a, byte[] tmpBuffer, DataOutputStream out) {
        try {
            out.writeInt(1);
            String tmpPath = FileHelper.getCacheDirectoryPath(a, false);
            // not included in prefs list
            File prefInputFile =
                    OverrideCache.resolveOverride(PreferencesProvider.getPreferences(a),
                            new File(tmpPath, "not_included.xml").getAbsolutePath());
            out.writeUTF("not_included");
            if (prefInputFile != null) {
                SongFileUtils.writeFileToStream(a, prefInputFile, tmpBuffer, out, true);
                prefInputFile.delete();
            } else {
                out.writeLong(0);
            }
        } catch (Exception ignored) {
            // Any failure returns false, possibly after the count and name are already in out.
            return false;
        }
        return true;
    }
}
