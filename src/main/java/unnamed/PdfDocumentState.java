package unnamed;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetspro.common.PasswordInfo;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one file's metadata and its open document handles; each handle is registered as a user
 * with its library so the library can track who holds it.
 */
public final class PdfDocumentState extends FileEntry {
    public long fileSize;
    public long lastModified;
    public int pdfState;
    public int docxState;
    public Document pdfDocument;
    public com.radaee.docx.Document docxDocument;
    public TypedHolder textBuffer;
    public DisplaySettings format;
    public RenderState pageBounds;
    public String password;
    public int pageNumber;
    public int id = -1;
    public int flags;
    public int width;
    public int height;
    public PasswordInfo passwordInfo;
    public NativeDocument renderDocument;
    public int renderState;

    /**
     * Copy constructor. Settings and bounds are cloned, but the document handles are shared, so
     * the copy registers itself as another PDF user.
     */
    public PdfDocumentState(PdfDocumentState other) {
        super(other);
        fileSize = 0L;
        lastModified = 0L;
        pdfState = -3;
        docxState = -3;
        textBuffer = null;
        format = null;
        pageBounds = null;
        password = "";
        width = -1;
        height = -1;
        passwordInfo = null;
        renderState = -3;
        fileSize = other.fileSize;
        textBuffer = new TypedHolder(other.textBuffer);
        lastModified = other.lastModified;
        password = other.password;
        id = other.id;
        DisplaySettings otherSettings = other.format;
        if (otherSettings != null) {
            format = otherSettings.clone();
        }
        RenderState otherBounds = other.pageBounds;
        if (otherBounds != null) {
            pageBounds = otherBounds.clone();
        }
        Document otherPdf = other.pdfDocument;
        pdfDocument = otherPdf;
        pdfState = other.pdfState;
        if (otherPdf != null) {
            // Only the PDF handle is registered here; docx and render handles are copied without
            // adding this object as a user.
            PdfLibrary.addDocumentUser(otherPdf, this);
        }
        passwordInfo = other.passwordInfo;
        docxDocument = other.docxDocument;
        docxState = other.docxState;
        renderDocument = other.renderDocument;
        renderState = other.renderState;
        pageNumber = other.pageNumber;
        flags = other.flags;
        width = other.width;
        height = other.height;
    }

    /**
     * A null document marks the state as -3 and unregisters this object. Setting the same document
     * again changes only the state and never adds a duplicate user.
     */
    public final void setPdfDocument(Document doc) {
        if (doc == null) {
            pdfState = -3;
            if (pdfDocument != null) {
                PdfLibrary.removeDocumentUser(this);
                pdfDocument = null;
            }
        } else {
            pdfState = 0;
            if (doc != pdfDocument) {
                pdfDocument = doc;
                PdfLibrary.addDocumentUser(doc, this);
            }
        }
    }

    public final void setDocxDocument(com.radaee.docx.Document doc) {
        if (doc == null) {
            docxState = -3;
            if (docxDocument != null) {
                PdfInit.removeDocumentUser(this);
                docxDocument = null;
            }
        } else {
            docxState = 0;
            if (doc != docxDocument) {
                docxDocument = doc;
                ArrayList documents = PdfInit.documents;
                // The user list is edited under the library class lock, and the document's index
                // selects the matching entry. A document the library doesn't list gets no user
                // added.
                synchronized (PdfInit.class) {
                    int idx = PdfInit.documents.indexOf(doc);
                    if (idx >= 0) {
                        DocumentEntry entry = (DocumentEntry) PdfInit.entries.get(idx);
                        ArrayList list = entry.users;
                        if (!list.contains(this)) {
                            entry.users.add(this);
                        }
                    }
                }
            }
        }
    }

    public final void setRenderDocument(NativeDocument doc) {
        if (doc == null) {
            renderState = -3;
            if (renderDocument != null) {
                PdfRenderLibrary.removeDocumentUser(this);
                renderDocument = null;
            }
        } else {
            renderState = 0;
            if (doc != renderDocument) {
                renderDocument = doc;
                ArrayList documents = PdfRenderLibrary.documents;
                synchronized (PdfRenderLibrary.class) {
                    int idx = PdfRenderLibrary.documents.indexOf(doc);
                    if (idx >= 0) {
                        PageRequestQueue entry = (PageRequestQueue) PdfRenderLibrary.entries.get(idx);
                        ArrayList list = entry.requests;
                        if (!list.contains(this)) {
                            entry.requests.add(this);
                        }
                    }
                }
            }
        }
    }

    public final void setContent(String content) {
        textBuffer.parseRange(content);
    }

    public final void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public final boolean isDisplayable() {
        // True only for an image with no positive width and height yet.
        return isImage() && !hasSize();
    }

    /**
     * Copies the values into the existing object instead of keeping a reference to the caller's
     * object.
     */
    public final void setPageBounds(RenderState bounds) {
        RenderState state = pageBounds;
        if (state == null) {
            state = new RenderState(-1);
            pageBounds = state;
        }
        state.alpha = bounds.alpha;
        state.offsetX = bounds.offsetX;
        state.offsetY = bounds.offsetY;
        state.spacing = bounds.spacing;
        state.padding = bounds.padding;
    }

    /**
     * The diagram scale is copied only when preserveSize is true; every other field is always copied.
     */
    public final void copyFormat(DisplaySettings other, boolean preserveSize) {
        DisplaySettings target = format;
        if (target == null) {
            target = new DisplaySettings(-1);
            format = target;
        }
        if (preserveSize) {
            target.diagramScale = other.diagramScale;
        }
        target.fontFamily = other.fontFamily;
        target.titleStyle.copyFrom(other.titleStyle);
        target.subtitleStyle.copyFrom(other.subtitleStyle);
        target.metaStyle.copyFrom(other.metaStyle);
        target.lyricsStyle.copyFrom(other.lyricsStyle);
        target.chordsStyle.copyFrom(other.chordsStyle);
        target.chorusStyle.copyFrom(other.chorusStyle);
        target.tabStyle.copyFrom(other.tabStyle);
        target.gridStyle.copyFrom(other.gridStyle);
        target.gridCommentsStyle.copyFrom(other.gridCommentsStyle);
        target.commentsStyle.copyFrom(other.commentsStyle);
        target.commentsItalicStyle.copyFrom(other.commentsItalicStyle);
        target.commentBoxStyle.copyFrom(other.commentBoxStyle);
        target.lineSpacing = other.lineSpacing;
        target.footerStyle.copyFrom(other.footerStyle);
        target.labelsStyle.copyFrom(other.labelsStyle);
        target.diagramTextStyle.copyFrom(other.diagramTextStyle);
        target.chordLineSpacing = other.chordLineSpacing;
        target.useImprovedSpacing = other.useImprovedSpacing;
        target.gridLineColor = other.gridLineColor;
        target.gridLineThickness = other.gridLineThickness;
        target.showDiagrams = other.showDiagrams;
        target.showChorusLabel = other.showChorusLabel;

        target.sectionIndent = other.sectionIndent;
        target.instrument = other.instrument;
        target.capo = other.capo;
        target.numberChords = other.numberChords;
        target.enableTranspose = other.enableTranspose;
        target.enableCapo = other.enableCapo;
    }

    /**
     * Passing false clears the handle without unregistering, for callers that already removed this
     * user.
     */
    public final void releasePdfDocument(boolean release) {
        pdfState = -3;
        if (pdfDocument != null) {
            if (release) {
                PdfLibrary.removeDocumentUser(this);
            }
            pdfDocument = null;
        }
    }

    public final void releaseRenderDocument(boolean release) {
        renderState = -3;
        if (renderDocument != null) {
            if (release) {
                PdfRenderLibrary.removeDocumentUser(this);
            }
            renderDocument = null;
        }
    }

    public final int getRenderStatus() {
        return renderDocument != null ? renderDocument.status : -3;
    }

    public final int getTextLength() {
        return ((BeatCounter) textBuffer.value).size;
    }

    public final boolean hasSize() {
        return width > 0 && height > 0;
    }

    public final boolean isPdfDocumentValid() {
        Document doc = pdfDocument;
        // Values of a from -10 through 0 count as invalid; the stale handle is dropped without
        // unregistering.
        if (doc != null && doc.a <= 0 && doc.a >= -10) {
            pdfDocument = null;
            return false;
        }
        return pdfDocument != null;
    }

    public final boolean isDocxDocumentValid() {
        com.radaee.docx.Document doc = docxDocument;
        if (doc != null && doc.a <= 0 && doc.a >= -10) {
            docxDocument = null;
            return false;
        }
        return docxDocument != null;
    }

    public final boolean isRenderDocumentValid() {
        NativeDocument doc = renderDocument;
        // Any negative status counts as invalid, and the handle is dropped.
        if (doc != null && doc.status < 0) {
            renderDocument = null;
            return false;
        }
        return renderDocument != null;
    }

    public final boolean isDocumentValid() {
        // Which handle decides validity depends on whether PDF rendering is available.
        if (LocaleSettings.canRenderPdf()) {
            return isRenderDocumentValid();
        }
        return isPdfDocumentValid();
    }

    public PdfDocumentState(String path, int type, int modifier, String text, long fileSize, long lastModified, int pageNumber, int flags, int width, int height) {
        super(path, type, modifier);
        this.lastModified = 0L;
        pdfState = -3;
        docxState = -3;
        textBuffer = null;
        format = null;
        pageBounds = null;
        password = "";
        this.width = -1;
        this.height = -1;
        passwordInfo = null;
        renderState = -3;
        this.fileSize = fileSize;
        textBuffer = new TypedHolder(text);
        this.lastModified = lastModified;
        if (isPdf()) {
            passwordInfo = new PasswordInfo();
        }
        this.pageNumber = pageNumber;
        this.flags = flags;
        this.width = width;
        this.height = height;
    }

    /**
     * Size and modification time are read from disk only for types 0 and 1, and they override the
     * zero values passed to the main constructor.
     */
    public PdfDocumentState(String path, int type, int modifier, String text, int pageNumber, int flags, int width, int height) {
        this(path, type, modifier, text, 0L, 0L, pageNumber, flags, width, height);
        if (this.type == 0 || this.type == 1) {
            File file = new File(path);
            fileSize = file.length();
            lastModified = file.lastModified();
        }
        if (isPdf()) {
            passwordInfo = new PasswordInfo();
        }
    }

    /** The display settings were changed (DisplaySettings.changed) since they were loaded. */
    public final boolean isFormatModified() {
        return format != null && format.changed;
    }

    /** Same as isScaled: positions on the file's pages are in density-multiplied units. */
    public final boolean isDensityScaled() {
        return isScaled();
    }

    /** True for files the app splits into pages itself (text, ChordPro, ABC). */
    public final boolean isSplit() {
        return isText() || isAbc();
    }

    /**
     * True when the file's page sizes are in density-multiplied units: the kinds the app lays out
     * from text.
     */
    public final boolean isScaled() {
        return isText();
    }

    /** ABC files, drawn by the notation renderer with their own crop, key and transposition. */
    public final boolean isRenderable() {
        return isAbc();
    }

    /** Files whose pages the app lays out itself, so they have no page size of their own. */
    public final boolean isGenerated() {
        return isSplit();
    }

    /** Text-like files (text, ChordPro, ABC) that cannot be combined with other text files. */
    public final boolean isTextBased() {
        return isSplit();
    }

    /** Blank pages are kept as a file entry without a path. */
    public final boolean isBlank() {
        return path.length() == 0;
    }

    /** The number of pages of a blank-page entry. */
    public final int getBlankPageCount() {
        return pageNumber;
    }

    /** Files without a page size of their own take the configured page size. */
    public final boolean needsPageSize() {
        return isSplit() || isBlank();
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /** Pages laid out in density units keep a fixed render scale. */
    public final boolean isFixedScale() {
        return isScaled();
    }

    /** Only PDF and image pages can be cropped. */
    public final boolean isCroppable() {
        return isPdf() || isImage();
    }

    /** A kind the reader cannot draw; its pages show a placeholder. */
    public final boolean isUnsupported() {
        return !isPdf() && !isImage() && !isDocx() && !isText() && !isAbc() && !isBlank();
    }

    /** Chord overlays belong to ChordPro pages; every other file hides the overlay. */
    public final boolean hidesChordOverlay() {
        return !isChordPro();
    }

    /** ABC files are drawn as staff notation. */
    public final boolean isStaffFile() {
        return isAbc();
    }

    /** The file's first page, from its page range. */
    public final int getPageIndex() {
        return textBuffer.getPage(0);
    }

    // A file is landscape when its stored size is wider than high; without a stored size it is not.
    public final boolean isLandscape() {
        return hasSize() && width > height;
    }

    /** A page order was entered for this file and parsed. */
    public final boolean hasTextContent() {
        return textBuffer != null && textBuffer.flag;
    }

    /** The file can only be opened with a password. */
    public final boolean isPasswordProtected() {
        return passwordInfo != null && passwordInfo.needPassword;
    }

    /** A password protected file whose password has not been given. */
    public final boolean isLocked() {
        return isPasswordProtected() && (password == null || password.length() == 0);
    }

    /**
     * Points the entry at another file with the given source and type, e.g. once its pages were
     * written out as one PDF; the caller then sets the page order.
     */
    public final void setPageRange(int source, int type, String path) {
        this.source = source;
        this.type = type;
        setPath(path);
        if (isPdf() && passwordInfo == null) {
            passwordInfo = new PasswordInfo();
        }
    }

    /** The file on disk (types 0 and 1) no longer has the size or time recorded for it. */
    public final boolean isModified() {
        if (this.type == 0 || this.type == 1) {
            File file = new File(path);
            return file.length() != fileSize || file.lastModified() != lastModified;
        }
        return false;
    }

    /** The entry has no file of its own on disk: blank pages, or text kept without a file. */
    public final boolean isEmbedded() {
        return isBlank() || type == 5;
    }

    /** A file kept in the app's own storage by name (source 0) rather than by a path elsewhere. */
    public final boolean isLocal() {
        return source == 0;
    }

    // Checksum of the file's bytes (the FileHash column); 0 until one is computed.
    public int checksum;
}
