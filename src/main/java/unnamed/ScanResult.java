/*
 * save builds the whole output in one PDDocument before anything is written. Each chosen index is
 * read from song.files: PDF files contribute the pages their page list names, and images are
 * decoded and drawn at full size onto a page of their own size. The new Song is built and the
 * listener called only after the file is saved, so a failure returns false without touching the
 * listener or path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the chosen files of a song (PDF pages in their page order, images one page each) into
 * one new PDF beside the first of them, through pdfbox-android (one chosen image is so converted
 * to a PDF). Once written, the listener gets
 * the song with the new file in place of the first chosen file and without the others.
 */
public final class ScanResult {
    public final Context context;
    public final Song song;
    public final BeatCounter indices;
    public final boolean keepSources;
    public final SongLoadListener listener;
    // The written file's path, once save has run.
    public String path;
    public boolean imported;

    public ScanResult(Context context, Song song, BeatCounter indices, boolean keepSources, SongLoadListener listener) {
        this.context = context;
        this.song = song;
        this.indices = indices;
        this.keepSources = keepSources;
        this.listener = listener;
    }

    public final void setImported(boolean imported) {
        this.imported = imported;
    }

    /** Writes the file and tells the listener; false when a file could not be read or written. */
    public final boolean save() {
        // No chosen files means there is nothing to write.
        if (this.indices.size == 0) {
            return false;
        }
        PdfDocumentState first = (PdfDocumentState) this.song.files.get(this.indices.get(0));
        File folder = first.getFile().getParentFile();
        // One file written on its own (a conversion) keeps its name; combined files are marked so.
        String base = FileHelper.getFileNameFromPath(first.path).replaceFirst("\\.[^.]*$", "") + (this.indices.size > 1 ? "_combined" : "");
        File target = new File(folder, base + ".pdf");
        // An existing file is never overwritten: if "song_combined.pdf" exists, the next tries are
        // "song_combined_2.pdf", then "_3", and so on.
        for (int n = 2; target.exists(); n++) {
            target = new File(folder, base + "_" + n + ".pdf");
        }
        int pageCount = 0;
        PDFBoxResourceLoader.init(this.context);
        ArrayList<PDDocument> sources = new ArrayList<>();
        try (PDDocument out = new PDDocument()) {
            for (int i = 0; i < this.indices.size; i++) {
                PdfDocumentState file = (PdfDocumentState) this.song.files.get(this.indices.get(i));
                if (file.isPdf()) {
                    // Each source stays open until after out.save, because pages imported from it
                    // still read its content; the finally block closes them.
                    PDDocument source = PDDocument.load(file.getFile());
                    sources.add(source);
                    for (int p = 0; p < file.getTextLength(); p++) {
                        int page = file.textBuffer.getPage(p);
                        // A listed page outside the source's page count is skipped, so pageCount
                        // counts only the pages actually copied.
                        if (page >= 0 && page < source.getNumberOfPages()) {
                            out.importPage(source.getPage(page));
                            pageCount++;
                        }
                    }
                } else if (file.isImage()) {
                    Bitmap bitmap = AppUtils.decodeBitmapOriented(file.path, null);
                    if (bitmap == null) {
                        return false;
                    }
                    // The page is sized to the bitmap in PDF units, so the image is drawn unscaled
                    // from the corner.
                    PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                    out.addPage(page);
                    PDImageXObject image = LosslessFactory.createFromImage(out, bitmap);
                    try (PDPageContentStream stream = new PDPageContentStream(out, page)) {
                        stream.drawImage(image, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                    pageCount++;
                } else {
                    // A file that is neither a PDF nor an image fails the whole save.
                    return false;
                }
            }
            out.save(target);
        } catch (Exception e) {
            // A partly written file is removed when anything throws.
            target.delete();
            return false;
        } finally {
            for (PDDocument source : sources) {
                try {
                    source.close();
                } catch (Exception ignored) {
                }
            }
        }
        this.path = target.getAbsolutePath();
        // The song as it now is: the written file where the first chosen file was, the others gone.
        Song result = new Song();
        result.copyFrom(this.song, false);
        // The page range string covers every written page, for example "1-5" for five pages.
        PdfDocumentState combined = new PdfDocumentState(this.path, first.source, 1, "1-" + pageCount, target.length(), target.lastModified(), pageCount, 0, -1, -1);
        // Taken from the original list, before any removal.
        int at = this.song.files.indexOf(first);
        for (int i = this.indices.size - 1; i >= 0; i--) {
            result.removeFile((PdfDocumentState) this.song.files.get(this.indices.get(i)));
        }
        // The index is capped because the removals shorten the list. With files A, B, C and chosen
        // C then A, at is 2 but only B remains, so the new file goes in at 1.
        result.insertFile(combined, Math.min(at, result.files.size()));
        this.listener.onSongLoaded(this, result);
        return true;
    }
}
