/*
 * Holds the working copy of a song open in the editor and turns files the user picks into
 * documents and audio entries on that copy. The constructor copies an existing song and its tag
 * arrays into editable lists. importPath, addLoadedSong and addSongFile append to the song and, in
 * step, to paired path lists, and may pull tags from file metadata through applyTagMetadata. PDF
 * loads that finish later come back through addLoadedSong, using the target path stored in
 * pendingPdfPaths. saveSong then checks the song, renames and moves files so the path lists line
 * up with the song's entries, rebuilds the tag lists from the fields tab and starts SaveSongTask
 * on a new thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.kyant.taglib.AudioProperties;
import com.kyant.taglib.Metadata;
import com.kyant.taglib.TagLib;
import com.radaee.pdf.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements DocumentLoadCallback so the PDF loader can finish a deferred import through
 * addLoadedSong. onPause does nothing here.
 */
public final class SongFileImporter implements DocumentLoadCallback {
    public Object importState; // no file reads or writes it; its type ImportState is declared nowhere
    /**
     * The tag lists (albums, artists, genres and the rest) start from the existing song's arrays.
     * applyTagMetadata and addSongFile extend them with file metadata, and saveSong replaces them
     * with what the fields tab shows.
     */
    public ArrayList albums;
    /**
     * Source paths of added audio files, kept index-aligned with addedDbPaths. moveFiles compares
     * the list it is given against this field by reference to decide whether to count audio or
     * document references.
     */
    public final ArrayList addedPathsByDb;
    /**
     * When set, importPath hands each new document to this fragment. When null, the song title is
     * taken from the file name if it is still empty.
     */
    public SongEditorFilesFragment filesFragment;
    /**
     * The song passed to the constructor, cleared in edit mode. In saveSong a non-null value picks
     * the edit progress texts and limits renaming to files inside the folder named after its
     * title.
     */
    public Song editedSong;
    public String songTitle;
    public ArrayList composers;
    /**
     * Fields tab. When null, metadata is merged into the lists without any UI refresh, and
     * saveSong keeps the lists as they are instead of rebuilding them.
     */
    public FieldsTabFragment songInfoFragment;
    /**
     * Stored paths of added audio files, index-aligned with addedPathsByDb and, after saveSong
     * prepends the existing entries, with song.audioFiles.
     */
    public final ArrayList addedDbPaths;
    public ArrayList genres;
    /**
     * Loads PDFs for importPath through loadRenderPdf or loadPdf. It is built with this importer
     * as its first argument.
     */
    public final PageSizeCalculator songPersister;
    /**
     * Set by addSongFile once a file of the accepted type is taken, including when only a duration
     * lookup was started.
     */
    public boolean dirty;
    /**
     * Working copy that every import and the save act on. The song passed to the constructor is
     * only read.
     */
    public final Song song;
    public boolean loading;
    /**
     * Snapshot of the setlist links taken in the constructor. saveSong later assigns a new list to
     * setlistSongs, so this one keeps the links the song started with.
     */
    public final ArrayList initialSetlists;
    public ArrayList years;
    public AudioTabFragment audioFragment;
    public ArrayList setlistSongs;
    /**
     * Held weakly so the importer does not keep the activity from being collected. Most methods
     * return without effect when it has been cleared.
     */
    public final WeakReference activityRef;
    public ArrayList signatures;
    public ArrayList artists;
    public ArrayList customGroups;
    public final ArrayList pendingPaths;
    // Files combined into another one (CombineFilesDialog), deleted once the song is saved when no
    // song uses them any more.
    public final ArrayList deletedFiles = new ArrayList();
    // target paths of PDFs whose loading is finished later in addLoadedSong
    public final HashMap pendingPdfPaths;
    /**
     * Set only in edit mode. When non-null, saveSong skips renaming files after the song title.
     */
    public Song originalSong;
    public ArrayList collections;
    /**
     * Target (stored) paths of added documents, index-aligned with addedPaths. saveSong prepends
     * entries for earlier documents so that index i matches song.files.
     */
    public final ArrayList addedDisplayPaths;
    public ArrayList keys;
    /**
     * Source paths of added documents. moveFiles moves each one to the path at the same index in
     * addedDisplayPaths.
     */
    public final ArrayList addedPaths;
    public ArrayList sources;

    /**
     * Builds the working song either as a copy of existingSong or empty with the given title, then
     * copies the existing song's tag arrays and setlist links into the editable lists. In edit
     * mode it also resets ids on the copy. songPersister is created last because it is given this
     * importer.
     */
    public SongFileImporter(SongEditorActivity editorActivity, Song existingSong, boolean isEditMode, String title) {
        ArrayList initialCollections = new ArrayList();
        dirty = false;
        loading = false;
        genres = new ArrayList();
        artists = new ArrayList();
        albums = new ArrayList();
        customGroups = new ArrayList();
        composers = new ArrayList();
        keys = new ArrayList();
        signatures = new ArrayList();
        sources = new ArrayList();
        setlistSongs = new ArrayList();
        collections = new ArrayList();
        years = new ArrayList();
        initialSetlists = new ArrayList();
        addedPaths = new ArrayList();
        addedDisplayPaths = new ArrayList();
        addedPathsByDb = new ArrayList();
        addedDbPaths = new ArrayList();
        pendingPaths = new ArrayList();
        pendingPdfPaths = new HashMap();

        // A WeakReference does not keep the activity alive, so every later use must get it again
        // and check it.
        activityRef = new WeakReference(editorActivity);
        editedSong = existingSong;
        song = new Song();

        if (existingSong != null) {
            // The copy gets isEditMode, so how much is copied may depend on the mode. songTitle
            // stays null on this branch.
            song.copyFrom(existingSong, isEditMode);
        } else {
            songTitle = title;
        }

        // addAllItems skips null arrays, so a song without, for example, any composers leaves that
        // list empty instead of throwing.
        if (existingSong != null) {
            AlbumListItem[] albums = existingSong.books;
            ArrayList pdfDocuments = existingSong.files;
            addAllItems(this.albums, albums);
            Artist[] artists = existingSong.artists;
            addAllItems(this.artists, artists);
            GenreItem[] genres = existingSong.genres;
            addAllItems(this.genres, genres);
            CustomGroupItem[] groups = existingSong.customGroups;
            addAllItems(customGroups, groups);
            ComposerItem[] composers = existingSong.composers;
            addAllItems(this.composers, composers);
            Key[] keys = existingSong.keys;
            addAllItems(this.keys, keys);
            SignatureItem[] signatures = existingSong.signatures;
            addAllItems(this.signatures, signatures);
            SourceType[] sources = existingSong.sourceTypes;
            addAllItems(this.sources, sources);
            SongLibrary library = editorActivity.sheetsApp.database;
            // Setlist links are read from the database through the "SetlistSong" link table keyed
            // by "SetlistId", not from an array on the song.
            setlistSongs = library.loadLinkedObjects(existingSong, library.setlistsById, "SetlistSong", "SetlistId");
            CollectionItem[] collections = existingSong.collections;
            addAllItems(this.collections, collections);
            Year[] years = existingSong.years;
            addAllItems(this.years, years);
            initialSetlists.addAll(setlistSongs);
            initialCollections.addAll(this.collections);
            // In edit mode the copy gets id -1, the passed song is kept as originalSong, and
            // editedSong is cleared.
            if (isEditMode) {
                originalSong = existingSong;
                editedSong = null;
                song.id = -1;
                boolean hasTextFile = song.hasTextFile();
                ArrayList copiedDocuments = song.files;
                // Only the first copied document is touched. A song with a text file and no
                // rendered file gets its format id reset to -1. Otherwise, a song with a rendered
                // file gets its pageBounds size set to -1, as long as the document and that object
                // exist.
                if (hasTextFile && !song.hasRenderedFile() && copiedDocuments.size() > 0
                        && ((PdfDocumentState) copiedDocuments.get(0)).format != null) {
                    ((PdfDocumentState) copiedDocuments.get(0)).format.id = -1;
                } else if (song.hasRenderedFile() && copiedDocuments.size() > 0
                        && ((PdfDocumentState) copiedDocuments.get(0)).pageBounds != null) {
                    ((PdfDocumentState) copiedDocuments.get(0)).pageBounds.size = -1;
                }
            }
        }
        songPersister = new PageSizeCalculator(this, editorActivity.sheetsApp, editorActivity);
    }

    /**
     * Adds one file as an audio entry of the song. Only files of type 6 are accepted; anything
     * else shows an invalid-file dialog. A zero totalDuration starts a background duration lookup
     * instead of adding the file directly. A known duration adds the entry at once and, if
     * enabled, copies its tags into the fields tab.
     */
    public final void addSongFile(String documentTitle, String artist, String path, File displayFile, int totalDuration, int currentDuration) {
        SongEditorActivity editor = (SongEditorActivity) activityRef.get();
        if (editor != null) {
            int type = FileEntry.getFileType(path);
            if (type != 6) {
                AppUtils.showMessageDialog(editor, editor.getString(R.string.sel_file_invalid), null);
            } else {
                // A missing, empty or literal "null" title falls back to the file name. For
                // example, a null title with displayFile "/s/take1.mp3" gives "take1.mp3".
                String audioTitle = documentTitle != null && documentTitle.length() != 0 && !documentTitle.equalsIgnoreCase("null") ? documentTitle : displayFile.getName();
                // With no known duration, the arguments are handed to DurationTask, and
                // DurationLookup runs on its own thread under a non-cancelable progress dialog. No
                // entry is added on this branch.
                if (totalDuration == 0) {
                    DurationTask task = new DurationTask(this, editor, path, documentTitle, artist, displayFile, 3);
                    try {
                        // No dialog or lookup is started while the activity is finishing. A
                        // BadTokenException from showing the dialog on a dead window is dropped,
                        // and the lookup is then not started.
                        if (!editor.isFinishing()) {
                            ProgressDialog dialog = ProgressDialog.show(editor, editor.getString(R.string.getting_duration_title), editor.getString(R.string.getting_duration_msg), true, false);
                            new Thread(new DurationLookup(editor, path, dialog, task)).start();
                        }
                    } catch (WindowManager.BadTokenException ex) {
                        // ignored
                    }
                } else {
                    File audioFile = new File(path);
                    String displayPath = displayFile.getPath();
                    // When the source and the stored copy differ, the modification time is the
                    // current time. Otherwise it is the file's own lastModified.
                    long modified = (!path.equals(displayPath)) ? System.currentTimeMillis() : audioFile.lastModified();
                    int pageCount = FileHelper.getDocumentPageCount(audioFile);
                    AudioFile audio = new AudioFile(-1, audioTitle, path, 1, audioFile.length(), modified, 0, totalDuration, currentDuration, 0.75f, artist, 0, 1.0f, pageCount);
                    song.audioFiles.add(audio);
                    // Both path lists and song.audioFiles are appended together, one entry each.
                    // saveSong matches them by index.
                    addedPathsByDb.add(path);
                    addedDbPaths.add(displayPath);
                    AudioTabFragment tab = audioFragment;
                    if (tab != null) {
                        tab.refreshList(true);
                        tab = audioFragment;
                        // A negative selection means nothing is selected, so the first entry is
                        // selected after the refresh.
                        if (tab.adapter.selected < 0) {
                            tab.selectFile(0);
                        }
                    }
                    // Tag import into the fields tab runs only when the flag is on and the tab
                    // exists. Title and duration are filled only when empty or zero, while tags
                    // are always merged.
                    if (AppFlags.useAudioForFields && songInfoFragment != null) {
                        FieldsTabFragment fileNameField = songInfoFragment;
                        SongEditorActivity activity = (SongEditorActivity) fileNameField.editorData.activityRef.get();
                        if (activity != null) {
                            try {
                                SongLibrary library = activity.sheetsApp.database;
                                File sourceFile = new File(path);
                                Metadata metadata = TagLib.getMetadata(sourceFile, false);
                                AudioProperties audioProps = TagLib.getAudioProperties(sourceFile);
                                if (metadata != null) {
                                    if (fileNameField.editorData.song.title.length() == 0) {
                                        String title = metadata.getTitle();
                                        if (title != null && title.length() > 0) {
                                            fileNameField.titleEdit.setText(title);
                                        }
                                    }
                                    String albumTitle = metadata.getAlbum();
                                    if (albumTitle != null && albumTitle.length() > 0) {
                                        // Each tag follows the same steps: find a group of this
                                        // kind by name, create it if missing, and add it to the
                                        // editor list only if not already present before
                                        // refreshing that section. The number passed to findGroup
                                        // selects the kind.
                                        SortableSongList existing = library.findGroup(AlbumListItem.COLUMNS, albumTitle, 3);
                                        if (existing == null) {
                                            existing = library.createBook(albumTitle);
                                        }
                                        if (existing != null && !fileNameField.editorData.albums.contains(existing)) {
                                            fileNameField.editorData.albums.add((AlbumListItem) existing);
                                            FieldsTabFragment.updateSection(fileNameField.sections.albums, library.books, fileNameField.editorData.albums);
                                        }
                                    }
                                    String artistName = metadata.getArtist();
                                    if (artistName != null && artistName.length() > 0) {
                                        SortableSongList existing = library.findGroup(Artist.COLUMNS, artistName, 2);
                                        if (existing == null) {
                                            existing = library.createArtist(artistName);
                                        }
                                        if (existing != null && !fileNameField.editorData.artists.contains(existing)) {
                                            fileNameField.editorData.artists.add((Artist) existing);
                                            FieldsTabFragment.updateSection(fileNameField.sections.artists, library.artists, fileNameField.editorData.artists);
                                        }
                                    }
                                    String composerName = metadata.getComposer();
                                    if (composerName != null && composerName.length() > 0) {
                                        SortableSongList existing = library.findGroup(ComposerItem.COLUMNS, composerName, 8);
                                        if (existing == null) {
                                            existing = library.createComposer(composerName);
                                        }
                                        if (existing != null && !fileNameField.editorData.composers.contains(existing)) {
                                            fileNameField.editorData.composers.add((ComposerItem) existing);
                                            FieldsTabFragment.updateSection(fileNameField.sections.composers, library.composers, fileNameField.editorData.composers);
                                        }
                                    }
                                    String genreName = metadata.getGenre();
                                    if (genreName != null && genreName.length() > 0) {
                                        SortableSongList existing = library.findGroup(GenreItem.COLUMNS, genreName, 4);
                                        if (existing == null) {
                                            existing = library.createGenre(genreName);
                                        }
                                        if (existing != null && !fileNameField.editorData.genres.contains(existing)) {
                                            fileNameField.editorData.genres.add((GenreItem) existing);
                                            FieldsTabFragment.updateSection(fileNameField.sections.genres, library.genres, fileNameField.editorData.genres);
                                        }
                                    }
                                    String yearText = metadata.getYear();
                                    if (yearText != null && yearText.length() > 0) {
                                        SortableSongList existing = library.findGroup(Year.COLUMNS, yearText, 10);
                                        if (existing == null) {
                                            existing = library.createYear(yearText);
                                        }
                                        if (existing != null && !fileNameField.editorData.years.contains(existing)) {
                                            fileNameField.editorData.years.add((Year) existing);
                                            FieldsTabFragment.updateSection(fileNameField.sections.years, library.years, fileNameField.editorData.years);
                                        }
                                    }
                                }
                                // TagLib's length is divided by 1000 to give seconds; for example,
                                // 215400 gives 215. The song's duration is set only when it is
                                // still zero.
                                if (fileNameField.editorData.song.duration == 0 && audioProps != null && audioProps.length > 0) {
                                    int durationSeconds = audioProps.length / 1000;
                                    fileNameField.editorData.song.duration = durationSeconds;
                                    fileNameField.durationText.setText(Clock.formatDuration(durationSeconds));
                                }
                            } catch (Exception ex) {
                                // ignored
                            }
                        }
                    }
                }
                dirty = true;
            }
        }
    }

    /**
     * Imports one document: sourcePath is where it is read from and filename is its stored path,
     * recorded in addedDisplayPaths. It converts or rejects the file by type, unpacks archives
     * recursively, checks the combine rules with canAddFile, loads it by type to count pages and
     * optionally read metadata, then appends it to the song and path lists. If enabled, it finally
     * attaches same-named audio files from the same folder.
     */
    public final void importPath(String sourcePath, String filename) {
        String resolvedPath = sourcePath;
        SongEditorActivity editor = (SongEditorActivity) activityRef.get();
        if (editor != null) {
            // An empty stored path means nothing was copied, so nothing is imported.
            if (filename.length() == 0) {
                return;
            }
            int type = FileEntry.getFileType(sourcePath);
            // Type 8 files are converted to PNG first and then handled as type 0. A failed
            // conversion shows a dialog naming the source and the .png path it would have used.
            if (type == 8) {
                resolvedPath = FileHelper.tiffToPng(editor, new File(sourcePath));
                if (resolvedPath == null) {
                    AppUtils.showMessageDialog(editor, editor.getString(R.string.errReplacedPath, sourcePath, FileHelper.removeExtension(sourcePath, true) + ".png"), null);
                    return;
                }
                type = 0;
            }
            if (type == -1 || type == 6) {
                AppUtils.showMessageDialog(editor, editor.getString(R.string.unsupported_file_type), null);
            } else {
                // A bare name without '/' is resolved to the app's private files directory through
                // getFileStreamPath.
                String filePath = !resolvedPath.contains("/") ? editor.getFileStreamPath(resolvedPath).getAbsolutePath() : resolvedPath;
                // Each archive entry is copied to storage and imported through a recursive call.
                // After the first entry that canAddFile rejects, canAdd stays false, so later
                // rejections show no combine dialog. For example, with three entries where the
                // second is rejected, only the second shows a message.
                if (type == 7) {
                    ArrayList entries = ArchiveEntries.listEntries(editor, filePath);
                    if (entries.size() == 0) {
                        AppUtils.showMessageDialog(editor, editor.getString(R.string.unable_to_fhand, filePath), null);
                    } else {
                        boolean canAdd = true;
                        Iterator iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            String entryName = (String) iterator.next();
                            if (canAddFile(entryName, canAdd)) {
                                String targetPath = editor.copyToStorage(entryName, false, false, null, "");
                                if (targetPath.length() > 0) {
                                    importPath(entryName, targetPath);
                                }
                            } else {
                                canAdd = false;
                            }
                        }
                    }
                } else if (canAddFile(filePath, true)) {
                    // Types other than PDF, the text types and type 11 keep one page.
                    int pageCount = 1;
                    String baseName = FileHelper.getFileNameFromPath(filePath);
                    File pathFile = new File(filePath);
                    int fileSize = FileHelper.getDocumentPageCount(pathFile);
                    PdfDocumentState doc = new PdfDocumentState(filePath, 1, type, "1-1", pathFile.length(), pathFile.lastModified(), 0, fileSize, -1, -1);

                    // The fixed size is applied only when the document needs a page size and both
                    // overrides are positive.
                    if (doc.needsPageSize() && AppFileTypes.overrideWidth > 0 && AppFileTypes.overrideHeight > 0) {
                        doc.width = AppFileTypes.overrideWidth;
                        doc.height = AppFileTypes.overrideHeight;
                    }

                    // PDFs are opened by one of two libraries, chosen by canRenderPdf. State -1
                    // shows a dialog and stops. State -4 stores the stored path so addLoadedSong
                    // can finish later. State -2 reinitializes the library and runs the whole
                    // import again. Any other state goes on to read the page count.
                    if (type == 1) {
                        if (LocaleSettings.canRenderPdf()) {
                            songPersister.loadRenderPdf(doc, song, "", true, true, null, 0, AppSettings.pdfOpenOption);
                            if (doc.renderState == -1) {
                                AppUtils.showMessageDialog(editor, editor.getString(R.string.fail_open_pdf, filePath), null);
                                return;
                            }
                            if (doc.renderState == -4) {
                                pendingPdfPaths.put(filePath, filename);
                                return;
                            }
                            if (doc.renderState == -2) {
                                PdfRenderLibrary.reinitialize();
                                importPath(filePath, filename);
                                return;
                            }
                            // Locking the library's class object serializes this call with any
                            // other code that locks the same class.
                            synchronized (PdfRenderLibrary.class) {
                                pageCount = PdfRenderLibrary.getPageCount(doc.renderDocument);
                            }
                        } else {
                            songPersister.loadPdf(doc, song, "", true, true, null, 0, AppSettings.pdfOpenOption);
                            if (doc.pdfState == -1) {
                                AppUtils.showMessageDialog(editor, editor.getString(R.string.fail_open_pdf, filePath), null);
                                return;
                            }
                            if (doc.pdfState == -4) {
                                pendingPdfPaths.put(filePath, filename);
                                return;
                            }
                            if (doc.pdfState == -2) {
                                PdfLibrary.reinitialize();
                                importPath(filePath, filename);
                                return;
                            }
                            synchronized (PdfLibrary.class) {
                                Document document = doc.pdfDocument;
                                if (document != null) {
                                    pageCount = document.c();
                                } else {
                                    // With no PDF document the count is 0, so the range below
                                    // stays unparsed and pageNumber becomes 0.
                                    pageCount = 0;
                                }
                            }
                        }
                    } else if (type == 2 || type == 3) {
                        // Text-based documents get fresh display settings. When the encoding can
                        // be detected from the file, its id is stored on them.
                        doc.format = new DisplaySettings(-1);
                        String encodingName = FileEncodingDetector.detectFile(doc.path);
                        if (encodingName != null) {
                            doc.format.encoding = AppFileTypes.getEncodingId(encodingName);
                        }
                        float pageScale = SheetsApplication.instance.getPageScale(song, doc);
                        SongRenderer renderer = null;
                        // Type 2 builds its renderer from the file. Type 3 starts with an empty
                        // ChordProRenderer. A type 2 file whose renderer turns out to be a
                        // ChordProRenderer is switched to type 3.
                        if (type == 2) {
                            renderer = ChordProRenderer.createFromFile(editor, pathFile, doc.format.encoding, pageScale);
                        } else {
                            renderer = new ChordProRenderer(editor, pageScale);
                        }
                        boolean isChordPro = renderer instanceof ChordProRenderer;
                        if (isChordPro && type == 2) {
                            doc.type = 3;
                        }
                        if (AppFileTypes.autoRender) {
                            SongRenderer.render(editor, doc, pageScale);
                        }
                        // If layout fails, a dialog is shown and the method returns before
                        // anything is added to the song or the path lists.
                        if (!SongRenderer.setupLayout(editor, renderer, doc, true, true)) {
                            AppUtils.showMessageDialog(editor, editor.getString(R.string.text_document_failed, filePath), null);
                            return;
                        }
                        // Tags found by the renderer go through applyTagMetadata. The first
                        // non-empty text line then becomes the title, replacing any title already
                        // set. Layout value, tempos and duration follow only when the parsed page
                        // gave them.
                        if (AppFileTypes.extractMetadata) {
                            Song song = this.song;
                            SongEditorActivity currentActivity = (SongEditorActivity) activityRef.get();
                            if (currentActivity != null) {
                                ChordProRenderer chordProRenderer = isChordPro ? (ChordProRenderer) renderer : null;
                                TagLists tagLists = new TagLists();
                                SongLibrary library = currentActivity.sheetsApp.database;
                                ChordProRenderer.collectTags(renderer.layout, library, song, tagLists, doc);
                                applyTagMetadata(library, tagLists);
                                if (chordProRenderer != null) {
                                    PageState state = chordProRenderer.pageState;
                                    if (state.lines.size() > 0) {
                                        Iterator iterator = state.lines.iterator();
                                        while (iterator.hasNext()) {
                                            TextLine line = (TextLine) iterator.next();
                                            if (line.getText().length() > 0) {
                                                song.title = line.getText();
                                                if (songInfoFragment != null && songInfoFragment.titleEdit != null) {
                                                    songInfoFragment.titleEdit.setText(line.getText());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    DisplaySettings settings = doc.format;
                                    if (state.layoutValue >= 0) {
                                        settings.layoutValue = state.layoutValue;
                                        settings.layoutMode = AppFileTypes.defaultLayoutMode;
                                    }
                                    BeatCounter counter = state.beatCounter;
                                    if (counter.size > 0) {
                                        BeatCounter beatCounter = song.tempos;
                                        // Setting size to 0 before addAll replaces the existing
                                        // tempos instead of appending to them.
                                        beatCounter.size = 0;
                                        beatCounter.addAll(counter);
                                        if (songInfoFragment != null) {
                                            songInfoFragment.beatsText.setText(TemplateFormatter.joinParts(null, song.tempos, ", "));
                                        }
                                    }
                                    if (state.duration >= 0) {
                                        song.duration = state.duration;
                                        if (songInfoFragment != null) {
                                            songInfoFragment.durationText.setText(Clock.formatDuration(state.duration));
                                        }
                                    }
                                }
                            }
                        }
                        pageCount = renderer.pages.size();
                    } else if (type == 11) {
                        doc.pageBounds = new RenderState(-1);
                        pageCount = SongFileUtils.getPageCount((Context) activityRef.get(), doc.path, "");
                        if (AppFileTypes.extractMetadata) {
                            Song song = this.song;
                            SongEditorActivity currentActivity = (SongEditorActivity) activityRef.get();
                            if (currentActivity != null) {
                                TagLists tagLists = new TagLists();
                                SongLibrary library = currentActivity.sheetsApp.database;
                                String cacheDir = FileHelper.getCacheDirectoryPath(currentActivity, false);
                                ImageRenderFactory factory = ImageRenderFactory.getInstance();
                                RenderResult scaling = factory.render(currentActivity, cacheDir, doc.path, doc.getName(), AppFileTypes.overrideWidth > 0 ? AppFileTypes.overrideWidth : 1920, AppFileTypes.overrideHeight > 0 ? AppFileTypes.overrideHeight : 1200, AppFileTypes.paddingTop, AppFileTypes.paddingRight, AppFileTypes.paddingBottom, AppFileTypes.paddingLeft, AppFileTypes.paddingInner, true, null, null, 0);
                                if (scaling != null) {
                                    ImageRenderFactory.applyMetadata(scaling, library, song, tagLists, doc);
                                    applyTagMetadata(library, tagLists);
                                    if (scaling.title != null && scaling.title.length() > 0) {
                                        song.title = scaling.title;
                                        if (songInfoFragment != null && songInfoFragment.titleEdit != null) {
                                            songInfoFragment.titleEdit.setText(song.title);
                                        }
                                    }
                                    if (scaling.tempo > 0 && songInfoFragment != null) {
                                        songInfoFragment.beatsText.setText(TemplateFormatter.joinParts(null, song.tempos, ", "));
                                    }
                                }
                            }
                        }
                    }

                    // The page range is widened only for several pages. For example, 4 pages give
                    // "1-4", while a single page keeps the constructor's "1-1".
                    if (pageCount > 1) {
                        doc.textBuffer.parseRange("1-" + pageCount);
                    }
                    doc.pageNumber = pageCount;
                    // Paths and document are appended in the same order, which the index loops in
                    // saveSong rely on.
                    addedPaths.add(filePath);
                    addedDisplayPaths.add(filename);
                    song.addFile(doc, false);
                    if (filesFragment != null) {
                        filesFragment.onFileAdded(doc, baseName);
                    } else if (song.title.length() == 0) {
                        baseName = pathFile.getName();
                        song.title = AppUtils.formatFileTitle(baseName, false);
                    }
                    // PDF metadata is read through PdfLibrary, loading the document first if
                    // needed. The title is taken only when the song has none. Keywords and
                    // duration are copied back to their fields only when the metadata had them.
                    if (AppFlags.extractPdfMetadata && type == 1) {
                        if (!doc.isPdfDocumentValid()) {
                            songPersister.loadPdf(doc, song, "", true, true, null, 0, AppSettings.pdfOpenOption);
                        }
                        if (doc.isPdfDocumentValid()) {
                            TagLists tagLists = new TagLists();
                            HashMap metadata = TagLists.readDocumentMetadata(doc.pdfDocument);
                            tagLists.applyMetadata(editor.sheetsApp.database, song, metadata, false);
                            String titleValue = (String) metadata.get("Title");
                            if (titleValue != null && titleValue.length() > 0 && song.title.length() == 0) {
                                song.title = titleValue;
                                if (songInfoFragment != null && songInfoFragment.titleEdit != null) {
                                    songInfoFragment.titleEdit.setText(titleValue);
                                }
                            }
                            if (metadata.get("Keywords") != null && songInfoFragment != null) {
                                songInfoFragment.keywordsEdit.setText(song.keywords);
                            }
                            if (metadata.get("Duration") != null && songInfoFragment != null) {
                                songInfoFragment.durationText.setText(Clock.formatDuration(song.duration));
                            }
                            applyTagMetadata(editor.sheetsApp.database, tagLists);
                            // In render mode pages come from PdfRenderLibrary, so the PdfLibrary
                            // document used for metadata is released here.
                            if (LocaleSettings.canRenderPdf()) {
                                PdfLibrary.releaseDocument(doc.pdfDocument);
                            }
                        }
                    }
                    // Looks in the document's folder for audio files whose name without extension
                    // begins the document's file name, ignoring case. For example, "Blue Moon.pdf"
                    // matches "Blue Moon.mp3" and also "Blue.mp3". Each match is copied to storage
                    // and passed to addSongFile.
                    if (AppFlags.associateAudioAutomatically) {
                        SongEditorActivity currentActivity = (SongEditorActivity) activityRef.get();
                        if (currentActivity != null) {
                            String[] extensions = FileHelper.AUDIO_EXTENSION_NAMES;
                            HashMap filter = new HashMap<>();
                            // The filter is built from the first 20 extension names.
                            for (int i = 0; i < 20; i++) {
                                filter.put(extensions[i], Boolean.TRUE);
                            }

                            File parentFile = new File(filePath);
                            File audioDir = parentFile.getParentFile();
                            if (audioDir != null) {
                                File[] audioFiles = audioDir.listFiles(new ExtensionFileFilter(1, filter));
                                if (audioFiles != null && audioFiles.length != 0) {
                                    String docNameLower = parentFile.getName().toLowerCase(LocaleSettings.getLocale());
                                    File[] localFiles = audioFiles;
                                    int length = localFiles.length;
                                    for (int i = 0; i < length; i++) {
                                        File currentFile = localFiles[i];
                                        String audioNameLower = FileHelper.removeExtension(currentFile.getName(), false).toLowerCase(LocaleSettings.getLocale());
                                        if (docNameLower.startsWith(audioNameLower)) {
                                            String audioPath = currentFile.getAbsolutePath();
                                            int duration;
                                            String artistName;
                                            String audioTitle;
                                            try {
                                                File audioFile = new File(audioPath);
                                                Metadata audioMeta = TagLib.getMetadata(audioFile, false);
                                                AudioProperties audioProps = TagLib.getAudioProperties(audioFile);
                                                duration = 0;
                                                if (audioProps != null) {
                                                    duration = audioProps.length;
                                                }
                                                artistName = null;
                                                audioTitle = null;
                                                if (audioMeta != null) {
                                                    artistName = audioMeta.getArtist();
                                                    audioTitle = audioMeta.getTitle();
                                                }
                                                if (audioTitle == null) {
                                                    audioTitle = "";
                                                }
                                                if (artistName == null) {
                                                    artistName = "";
                                                }
                                            } catch (Exception ex) {
                                                // A tag-reading failure, or an empty storage path
                                                // below, ends the whole import here. Matching audio
                                                // files not yet handled are skipped.
                                                return;
                                            }
                                            if (audioTitle.length() == 0 || audioTitle.equalsIgnoreCase("null")) {
                                                audioTitle = new File(audioPath).getName();
                                            }
                                            String importedPath = currentActivity.copyToStorage(audioPath, false, true, audioTitle, artistName);
                                            if (importedPath.length() <= 0) {
                                                return;
                                            }
                                            // The raw TagLib length is passed as both total and
                                            // current duration. If it is 0, addSongFile starts its
                                            // own duration lookup.
                                            addSongFile(audioTitle, artistName, audioPath, new File(importedPath), duration, duration);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges tag lists found in a file into the editor's lists. With the fields tab present, only
     * lists that found something are merged through refreshSection, and the song's text fields are
     * written back to the tab. Without the tab, every list is merged directly.
     */
    public final void applyTagMetadata(SongLibrary library, TagLists metadataTags) {
        ArrayList metadataSources = metadataTags.sourceTypes;
        ArrayList metadataCustomGroups = metadataTags.customGroups;
        ArrayList metadataGenres = metadataTags.genres;
        ArrayList metadataSetlists = metadataTags.setlists;
        ArrayList metadataCollections = metadataTags.collections;
        ArrayList metadataSignatures = metadataTags.signatures;
        ArrayList metadataYears = metadataTags.years;
        ArrayList metadataComposers = metadataTags.composers;
        ArrayList metadataArtists = metadataTags.artists;
        ArrayList metadataAlbums = metadataTags.albums;
        ArrayList metadataKeys = metadataTags.keys;

        if (songInfoFragment != null) {
            refreshSection(songInfoFragment, songInfoFragment.sections.keys, library.keys, metadataKeys, keys);
            refreshSection(songInfoFragment, songInfoFragment.sections.albums, library.books, metadataAlbums, albums);
            refreshSection(songInfoFragment, songInfoFragment.sections.artists, library.artists, metadataArtists, artists);
            refreshSection(songInfoFragment, songInfoFragment.sections.composers, library.composers, metadataComposers, composers);
            refreshSection(songInfoFragment, songInfoFragment.sections.years, library.years, metadataYears, years);
            refreshSection(songInfoFragment, songInfoFragment.sections.signatures, library.signatures, metadataSignatures, signatures);
            refreshSection(songInfoFragment, songInfoFragment.sections.collections, library.collections, metadataCollections, collections);
            // Setlists found in a file are merged into setlistSongs, the list saveSong later
            // rebuilds from the fields tab.
            refreshSection(songInfoFragment, songInfoFragment.sections.setlists, library.setlists, metadataSetlists, setlistSongs);
            refreshSection(songInfoFragment, songInfoFragment.sections.genres, library.genres, metadataGenres, genres);
            refreshSection(songInfoFragment, songInfoFragment.sections.customGroups, library.customGroups, metadataCustomGroups, customGroups);
            refreshSection(songInfoFragment, songInfoFragment.sections.sources, library.sourceTypes, metadataSources, sources);

            FieldsTabFragment nameField = songInfoFragment;
            // Written back because the metadata step may have changed the song's custom text,
            // keywords, notes and difficulty. Null notes show as empty text.
            nameField.extraInfoEdit.setText(song.custom);
            nameField.keywordsEdit.setText(song.keywords);
            nameField.notesEdit.setText(song.notes != null ? song.notes.text : "");
            nameField.commentsEdit.setText(song.custom2);
            nameField.selectionSpinner.setSelection(song.difficulty, true);
        } else {
            AppUtils.addAllUnique(metadataKeys, keys);
            AppUtils.addAllUnique(metadataAlbums, albums);
            AppUtils.addAllUnique(metadataArtists, artists);
            AppUtils.addAllUnique(metadataComposers, composers);
            AppUtils.addAllUnique(metadataYears, years);
            AppUtils.addAllUnique(metadataSignatures, signatures);
            AppUtils.addAllUnique(metadataCollections, collections);
            AppUtils.addAllUnique(metadataSetlists, setlistSongs);
            AppUtils.addAllUnique(metadataGenres, genres);
            AppUtils.addAllUnique(metadataCustomGroups, customGroups);
            AppUtils.addAllUnique(metadataSources, sources);
        }
    }

    /**
     * Checks that the database is available, flushes pending typed input, and requires a title and
     * at least one file. For new songs it may rename stored files after the title, then moves
     * files and points each document and audio entry at its final path. It rebuilds the tag lists
     * from the fields tab and starts SaveSongTask on a new thread.
     */
    public final void saveSong(boolean closeAfterSave) {
        SongEditorActivity editorActivity = (SongEditorActivity) activityRef.get();
        if (editorActivity.sheetsApp == null || editorActivity.sheetsApp.database == null) {
            AppUtils.showMessageDialog(editorActivity, editorActivity.getString(R.string.error_db_restart), null);
            return;
        }
        editorActivity = (SongEditorActivity) activityRef.get();
        if (editorActivity != null) {
            if (songInfoFragment != null) {
                // 0 is View.VISIBLE, so an open popup is closed first.
                if (songInfoFragment.popupView.getVisibility() == 0) {
                    songInfoFragment.hidePopup();
                }
                ArrayList watchers = songInfoFragment.textWatchers;
                // A debounced watcher may still hold typed text. Cancelling its scheduled runnable
                // and applying lastText at once puts the latest input on the song before the title
                // check.
                for (int i = 0; i < watchers.size(); i++) {
                    DebouncedTextWatcher watcher = (DebouncedTextWatcher) watchers.get(i);
                    if (watcher.pending) {
                        watcher.handler.removeCallbacks(watcher.pendingRunnable);
                        watcher.pending = false;
                        watcher.applyInput(watcher.lastText);
                    }
                }
            }
            Song song = this.song;
            String title = song.title;
            ArrayList pdfDocuments = song.files;
            // With no title, the editor switches to tab 0 and marks the title field. It returns
            // only if that tab's fragment is a FieldsTabFragment; otherwise the save goes on.
            if (title.length() == 0) {
                editorActivity.selectTab(0);
                BaseFragment fragment = editorActivity.activeFragment;
                if ((fragment instanceof FieldsTabFragment)) {
                    FieldsTabFragment fileNameField = (FieldsTabFragment) fragment;
                    if (fileNameField.getActivity() != null) {
                        fileNameField.titleEdit.setError(fileNameField.getActivity().getString(R.string.no_title_err));
                        fileNameField.titleEdit.requestFocus();
                    }
                    return;
                }
            } else if (pdfDocuments.size() == 0) {
                editorActivity.selectTab(1);
                AppUtils.showSnackbarMessage(editorActivity, editorActivity.getWindow().getDecorView(), editorActivity.getString(R.string.no_files_err), 0);
                return;
            }
            Song originalSong = this.originalSong;
            ArrayList pdfPaths = addedPaths;
            ArrayList audioPaths = addedPathsByDb;
            Song editedSong = this.editedSong;
            ArrayList displayPaths = addedDisplayPaths;
            ArrayList dbPaths = addedDbPaths;
            String newPath;
            // Renaming runs only for songs not in edit mode and only when file organizing applies.
            // A stored path qualifies when it lies under the root path and, for an edited song,
            // sits in the folder named after the old title. For example, with root "/r" and old
            // title "Old", only "/r/Old/a.pdf" qualifies.
            if (originalSong == null) {
                SongEditorActivity activity = (SongEditorActivity) activityRef.get();
                if (activity != null && !activity.skipFileOrganizing && StoragePaths.manageFiles && StoragePaths.createSubdirs) {
                    for (int i = 0; i < displayPaths.size(); i++) {
                        String currentPath = (String) displayPaths.get(i);
                        if (currentPath.startsWith(StoragePaths.rootPath) && (editedSong == null || currentPath.equals(StoragePaths.rootPath + "/" + FileHelper.sanitizeFileName(editedSong.title, true, true) + "/" + FileHelper.getFileNameFromPath(currentPath)))) {
                            newPath = SongEditorActivity.getRenamedPath(activity, currentPath, song.title);
                            // Files shared with other songs are not renamed. An empty result from
                            // resolveDuplicate means its dialog is now showing, and this save
                            // stops.
                            if (!newPath.equalsIgnoreCase(currentPath) && activity.sheetsApp.database.findSongsByFile((String) pdfPaths.get(i)).size() <= 1) {
                                String fixedPath = resolveDuplicate(activity, newPath, false, i, closeAfterSave);
                                if (fixedPath.length() == 0) {
                                    return;
                                }
                                displayPaths.set(i, fixedPath);
                            }
                        }
                    }
                    // Same renaming pass for stored audio paths, checked against audio references.
                    for (int i = 0; i < dbPaths.size(); i++) {
                        String currentPath = (String) dbPaths.get(i);
                        if (currentPath.startsWith(StoragePaths.rootPath) && (editedSong == null || currentPath.equals(StoragePaths.rootPath + "/" + FileHelper.sanitizeFileName(editedSong.title, true, true) + "/" + FileHelper.getFileNameFromPath(currentPath)))) {
                            newPath = SongEditorActivity.getRenamedPath(activity, currentPath, song.title);
                            if (!newPath.equalsIgnoreCase(currentPath) && activity.sheetsApp.database.findSongsByAudioFile((String) audioPaths.get(i)).size() <= 1) {
                                String fixedPath = resolveDuplicate(activity, newPath, true, i, closeAfterSave);
                                if (fixedPath.length() == 0) {
                                    return;
                                }
                                dbPaths.set(i, fixedPath);
                            }
                        }
                    }
                }
            }
            // The song's files from before this edit (blank pages too) have no entries; the files
            // added in the editor come after them, so theirs go in front, in both lists.
            // This keeps displayPaths at the same length and order as song.documents, which the
            // loop below relies on when it reads displayPaths.get(i) for each document. A document
            // with an empty path is shown by its blank-page count instead.
            if (pdfDocuments.size() > displayPaths.size()) {
                for (int i = 0; displayPaths.size() < pdfDocuments.size(); i++) {
                    PdfDocumentState doc = (PdfDocumentState) pdfDocuments.get(i);
                    String filename = doc.path;
                    if (filename.length() == 0) {
                        filename = ((SongEditorActivity) activityRef.get()).getResources().getQuantityString(R.plurals.blank_page_desc, doc.getBlankPageCount(), doc.getBlankPageCount());
                    }
                    displayPaths.add(i, filename);
                    pdfPaths.add(i, filename);
                }
            }
            // Moves each source document path to its stored path. A failed move puts the source
            // back into the display list.
            moveFiles(editorActivity, StoragePaths.moveFiles, pdfPaths, displayPaths);
            // The song's audio files from before this edit have no entries either; theirs go in front.
            for (int i = 0; dbPaths.size() < song.audioFiles.size(); i++) {
                dbPaths.add(i, ((AudioFile) song.audioFiles.get(i)).path);
                audioPaths.add(i, ((AudioFile) song.audioFiles.get(i)).path);
            }
            moveFiles(editorActivity, StoragePaths.moveFiles, audioPaths, dbPaths);
            // Documents whose path changed, or that still need a page size, get the final path
            // together with that file's time and size.
            for (int i = 0; i < pdfDocuments.size(); i++) {
                PdfDocumentState doc = (PdfDocumentState) pdfDocuments.get(i);
                String path = (String) displayPaths.get(i);
                if (!doc.path.equals(path) || doc.needsPageSize()) {
                    doc.setPath(path);
                    File file = new File(path);
                    doc.lastModified = file.lastModified();
                    doc.fileSize = file.length();
                }
            }
            // Audio files are matched to dbPaths by index. This works because addSongFile appends
            // to song.audioFiles and addedDbPaths together, in the same order (the earlier files' in front).
            for (int i = 0; i < song.audioFiles.size(); i++) {
                AudioFile audio = (AudioFile) song.audioFiles.get(i);
                String path = (String) dbPaths.get(i);
                if (!audio.path.equals(path)) {
                    audio.setPath(path);
                    File file = new File(path);
                    audio.lastModified = file.lastModified();
                    audio.fileSize = file.length();
                }
            }
            // The tag lists are rebuilt from what the fields currently show. The last argument of
            // true presumably lets resolveItems create entries that do not exist yet; the numeric
            // codes are the same kind codes used with findGroup.
            if (songInfoFragment != null) {
                // Each list is replaced with the groups named in its section, with the same kind
                // numbers used by findGroup. setlistSongs gets a new list, while initialSetlists
                // keeps the old links.
                sources = editorActivity.sheetsApp.database.findGroupsByName(6, songInfoFragment.sections.sources.input.getValues(), true);
                artists = editorActivity.sheetsApp.database.findGroupsByName(2, songInfoFragment.sections.artists.input.getValues(), true);
                albums = editorActivity.sheetsApp.database.findGroupsByName(3, songInfoFragment.sections.albums.input.getValues(), true);
                genres = editorActivity.sheetsApp.database.findGroupsByName(4, songInfoFragment.sections.genres.input.getValues(), true);
                composers = editorActivity.sheetsApp.database.findGroupsByName(8, songInfoFragment.sections.composers.input.getValues(), true);
                keys = editorActivity.sheetsApp.database.findGroupsByName(5, songInfoFragment.sections.keys.input.getValues(), true);
                signatures = editorActivity.sheetsApp.database.findGroupsByName(9, songInfoFragment.sections.signatures.input.getValues(), true);
                setlistSongs = editorActivity.sheetsApp.database.findGroupsByName(0, songInfoFragment.sections.setlists.input.getValues(), true);
                collections = editorActivity.sheetsApp.database.findGroupsByName(1, songInfoFragment.sections.collections.input.getValues(), true);
                customGroups = editorActivity.sheetsApp.database.findGroupsByName(7, songInfoFragment.sections.customGroups.input.getValues(), true);
                years = editorActivity.sheetsApp.database.findGroupsByName(10, songInfoFragment.sections.years.input.getValues(), true);
            }
            // A null editedSong picks the "add" texts. Otherwise the "edit" texts are used.
            int progressMessageRes = editedSong == null ? R.string.song_add_progress_message : R.string.song_edit_progress_message;
            String progressTitle = editorActivity.getString(editedSong == null ? R.string.song_add_progress_title : R.string.song_edit_progress_title);
            String progressMessage = editorActivity.getString(progressMessageRes);
            // No dialog is shown while the activity is finishing. SaveSongTask gets a null dialog
            // in that case.
            ProgressDialog dialog = editorActivity.isFinishing() ? null : ProgressDialog.show(editorActivity, progressTitle, progressMessage, true, false);
            new Thread(new SaveSongTask(this, editorActivity, dialog, closeAfterSave)).start();
        }
    }

    /**
     * Moves each source path to the target at the same index, skipping pairs that are already
     * equal. Any failure or exception writes the source back as the target, so later steps keep
     * the file where it is. The SD card document route falls back to a plain move.
     */
    public final void moveFiles(SongEditorActivity activity, boolean confirm, ArrayList sourcePaths, ArrayList targetPaths) {
        for (int i = 0; i < sourcePaths.size(); i++) {
            String source = (String) sourcePaths.get(i);
            String target = (String) targetPaths.get(i);
            if (!source.equals(target)) {
                try {
                    if (StoragePaths.useSdCardUri && StoragePaths.sdCardDocument != null) {
                        if (!FileOpener.moveFile((Context) activityRef.get(), new File(source), new File(target), StoragePaths.sdCardDocument, StoragePaths.sdCardRoot)) {
                            if (!FileHelper.moveFileChecked(source, target, confirm, confirm)) {
                                targetPaths.set(i, source);
                            }
                            continue;
                        }
                    } else if (!FileHelper.moveFileChecked(source, target, confirm, confirm)) {
                        targetPaths.set(i, source);
                        continue;
                    }
                    // After a move out of the managed root, a source with exactly one reference is
                    // deleted, and so is its folder once empty, except the root and its audio
                    // folder. For example, moving "/r/Old/a.pdf" to "/r/New/a.pdf" removes
                    // "/r/Old" when nothing else is left in it.
                    if (StoragePaths.manageFiles && StoragePaths.createSubdirs && source.startsWith(StoragePaths.rootPath)) {
                        SheetsApplication app = activity.sheetsApp;
                        int useCount = sourcePaths == addedPathsByDb ? app.database.countAudioFileReferences(activity, source) : app.database.countFileReferences(activity, source, true);
                        if (useCount == 1) {
                            File sourceFile = new File(source);
                            sourceFile.delete();
                            File parentDir = sourceFile.getParentFile();
                            if (parentDir != null) {
                                File[] children = parentDir.listFiles();
                                if (children != null && children.length == 0 && !parentDir.getAbsolutePath().equals(StoragePaths.rootPath) && !parentDir.getAbsolutePath().equals(StoragePaths.rootPath + StoragePaths.getAudioFolder())) {
                                    parentDir.delete();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    targetPaths.set(i, source);
                }
            }
        }
    }

    /**
     * Decides whether a renamed path can be used as it is. The path is taken when no file exists
     * there and no path added in this session matches it (ignoring case), or when the file exists
     * but no song uses it. Otherwise a DuplicateResolver dialog is shown and "" is returned, so
     * the caller stops.
     */
    public final String resolveDuplicate(SongEditorActivity activity, String sourcePath, boolean isAudio, int index, boolean elseFinish) {
        File sourceFile = new File(sourcePath);
        String absolutePath = sourceFile.getAbsolutePath();

        boolean pending = false;
        if (isAudio) {
            Iterator iterator = addedDbPaths.iterator();
            while (iterator.hasNext()) {
                if (((String) iterator.next()).equalsIgnoreCase(absolutePath)) {
                    pending = true;
                    break;
                }
            }
        } else {
            Iterator iterator = addedDisplayPaths.iterator();
            while (iterator.hasNext()) {
                if (((String) iterator.next()).equalsIgnoreCase(absolutePath)) {
                    pending = true;
                    break;
                }
            }
        }

        if (!sourceFile.exists() && !pending) {
            return sourcePath;
        }

        int duplicateCount;
        if (isAudio) {
            duplicateCount = activity.sheetsApp.database.findSongsByAudioFile(sourceFile.getAbsolutePath()).size();
        } else {
            duplicateCount = activity.sheetsApp.database.findSongsByFile(sourceFile.getAbsolutePath()).size();
        }
        int shownCount;
        // A name clash only within this session has no database users, so the dialog is shown with
        // a count of 1.
        if (duplicateCount == 0) {
            if (!pending) {
                return sourceFile.getAbsolutePath();
            }
            shownCount = 1;
        } else {
            shownCount = duplicateCount;
        }
        DuplicateResolver resolver = new DuplicateResolver(this, activity, activity, shownCount, pending, duplicateCount, isAudio, index, sourcePath, elseFinish, sourceFile);
        resolver.show();
        return "";
    }

    /**
     * Applies the combine rules for a new file. If the song already has a text-based or ChordPro
     * document, nothing more may be added. If the song has any document, a new type 2 or 3 file is
     * refused. Type 0 images must give bounds when decoded. The message depends on the new file's
     * type: for example, a second type 2 file shows only_one_text.
     */
    public final boolean canAddFile(String filePath, boolean showErrorDialog) {
        SongEditorActivity activity = (SongEditorActivity) activityRef.get();
        if (activity != null) {
            int fileType = FileEntry.getFileType(filePath);
            Song song = this.song;
            Iterator iterator = ((ArrayList) song.files).iterator();
            while (iterator.hasNext()) {
                PdfDocumentState doc = (PdfDocumentState) iterator.next();
                // The first existing document decides. The text check runs before the ChordPro
                // check, so a document that passes both tests gets the text message.
                if (doc.isTextFile() || doc.isTextBased()) {
                    if (showErrorDialog) {
                        AppUtils.showMessageDialog(activity, activity.getString(fileType == 2 ? R.string.only_one_text : R.string.cant_combine_text), null);
                    }
                    return false;
                }
                if (doc.isChordPro()) {
                    if (showErrorDialog) {
                        AppUtils.showMessageDialog(activity, activity.getString(fileType == 3 ? R.string.only_one_chord_pro : R.string.cant_combine_chord_pro), null);
                    }
                    return false;
                }
            }
            if (song.files.size() > 0) {
                if (fileType == 2) {
                    if (showErrorDialog) {
                        AppUtils.showMessageDialog(activity, activity.getString(R.string.cant_combine_text), null);
                    }
                    return false;
                }
                if (fileType == 3) {
                    if (showErrorDialog) {
                        AppUtils.showMessageDialog(activity, activity.getString(R.string.cant_combine_chord_pro), null);
                    }
                    return false;
                }
            }
            if (fileType == 0) {
                // inJustDecodeBounds reads only the dimensions without allocating pixels. A width
                // or height of -1 means the file could not be decoded. This dialog is shown even
                // when showErrorDialog is false.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                AppUtils.decodeBitmapOriented(filePath, options);
                if (options.outHeight == -1 || options.outWidth == -1) {
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.sel_file_invalid), null);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void addLoadedSong(PdfDocumentState doc) {
        SongEditorActivity activity = (SongEditorActivity) activityRef.get();
        if (activity != null) {
            String path = doc.path;
            String targetPath = (String) pendingPdfPaths.get(path);
            if (targetPath == null) {
                targetPath = activity.copyToStorage(path, false, false, null, "");
            }
            if (targetPath.length() != 0) {
                String range = "1-" + (!LocaleSettings.canRenderPdf() ? PdfLibrary.getPageCount(doc.pdfDocument) : PdfRenderLibrary.getPageCount(doc.renderDocument));
                doc.textBuffer.parseRange(range);
                addedPaths.add(path);
                addedDisplayPaths.add(targetPath);
                song.addFile(doc, false);
                if (filesFragment != null) {
                    filesFragment.onFileAdded(doc, doc.getName());
                }
            }
        }
    }

    @Override
    public final void onPause() {}

    /**
     * Merges only when metadata found values, so empty lists leave the section untouched. For
     * example, two metadata artists are added to localValues, and the section is then redrawn from
     * the library's items.
     */
    public static void refreshSection(FieldsTabFragment fileNameField, FileSection section, ArrayList remoteItems, ArrayList metadataValues, ArrayList localValues) {
        if (metadataValues.size() > 0) {
            AppUtils.addAllUnique(metadataValues, localValues);
            if (fileNameField != null) {
                FieldsTabFragment.updateSection(section, remoteItems, localValues);
            }
        }
    }

    /**
     * A null array, as a song without that tag may have, adds nothing.
     */
    public static void addAllItems(ArrayList targetList, Object[] sourceArray) {
        if (sourceArray != null) {
            Collections.addAll(targetList, sourceArray);
        }
    }
}
