package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

/**
 * The song editor's files tab: the song's files in a list, a preview of its pages with paging
 * and rotate buttons, and the page order of the first file.
 */
public class SongEditorFilesFragment extends BaseFragment implements MenuCallback {
    public DragSortListView filesList = null;
    public SongFilesAdapter fileAdapter = null;
    public PageLayoutManager pageController = null;
    public TintableImageButton goPrevButton = null;
    public TintableImageButton goNextButton = null;
    public TintableImageButton rotateLeftButton = null;
    public TintableImageButton rotateRightButton = null;
    public TintableImageButton rotateLeftOneButton = null;
    public TintableImageButton rotateRightOneButton = null;
    public TintableImageButton acceptButton = null;
    public TintableImageButton rejectButton = null;
    public EditText pageOrderEdit = null;
    public TextView pageCountView = null;
    public TextView pageValueLabel = null;
    public SeekBar pageSlider = null;
    // Renderer of the auto-crop task, made on its first run; cropPending stops a running crop.
    public SongPageRenderer cropQueue = null;
    public boolean cropPending = false;

    @Override
    public final int getLayoutId() {
        return R.layout.song_editor_files_fragment;
    }

    @Override
    public final void setupViews() {
        SongFileImporter songFileImporter = this.editorData;
        songFileImporter.filesFragment = this;
        SongEditorActivity activity = (SongEditorActivity) songFileImporter.activityRef.get();
        this.filesList = (DragSortListView) this.rootView.findViewById(R.id.filesList);
        this.goPrevButton = (TintableImageButton) this.rootView.findViewById(R.id.btnGoPrev);
        this.goNextButton = (TintableImageButton) this.rootView.findViewById(R.id.btnGoNext);
        this.rotateLeftButton = (TintableImageButton) this.rootView.findViewById(R.id.btnRotateLeft);
        this.rotateRightButton = (TintableImageButton) this.rootView.findViewById(R.id.btnRotateRight);
        this.rotateLeftOneButton = (TintableImageButton) this.rootView.findViewById(R.id.btnRotateLeftOne);
        this.rotateRightOneButton = (TintableImageButton) this.rootView.findViewById(R.id.btnRotateRightOne);
        this.acceptButton = (TintableImageButton) this.rootView.findViewById(R.id.btnAcceptOrder);
        this.rejectButton = (TintableImageButton) this.rootView.findViewById(R.id.btnRejectOrder);
        this.pageOrderEdit = (EditText) this.rootView.findViewById(R.id.pageOrderEdit);
        this.pageCountView = (TextView) this.rootView.findViewById(R.id.pageCount);
        this.pageValueLabel = (TextView) this.rootView.findViewById(R.id.pageValue);
        this.pageSlider = (SeekBar) this.rootView.findViewById(R.id.pageSlider);
        this.pageController = new PageLayoutManager(this.appContext, activity);
        PagedSheetView pagesView = new PagedScrollView(activity);
        // The manager's engine, queues and page cache, and the frame it lays the pages view into.
        this.pageController.initComponents();
        this.pageController.container = (FrameLayout) this.rootView.findViewById(R.id.pagesFrame);
        this.pageController.attachPageView(pagesView, new ZoomGroup(activity, this.pageController), true);
        // The pages shown are those of the song being edited.
        this.pageController.showUnnamedSong(0, songFileImporter.song);
        // A long click on the page order turns it into an editable field with accept and reject.
        this.pageOrderEdit.setOnLongClickListener(new EditorLongClickListener(this, 1));
        // Left turns a quarter back and right a quarter on: the One buttons turn the current page,
        // the others the pages the editor's apply-rotation/crop setting names (RotatePagesTask's modes).
        this.rotateLeftButton.setOnClickListener(v -> rotatePages(-90, activity.applyCrop));
        this.rotateRightButton.setOnClickListener(v -> rotatePages(90, activity.applyCrop));
        this.rotateLeftOneButton.setOnClickListener(v -> rotatePages(-90, 0));
        this.rotateRightOneButton.setOnClickListener(v -> rotatePages(90, 0));
        // The arrows and the slider page through the song; the slider is zero-based.
        this.goPrevButton.setOnClickListener(v -> {
            this.pageController.scrollBackward(false);
            this.rootView.post(new PageViewUpdater(this, 3));
        });
        this.goNextButton.setOnClickListener(v -> {
            this.pageController.scrollForward(false);
            this.rootView.post(new PageViewUpdater(this, 3));
        });
        this.pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pageController.goToPage(progress, false);
                    updatePageLabel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Accept gives the first file the page order typed; reject shows its order again.
        this.acceptButton.setOnClickListener(v -> acceptPageOrder());
        this.rejectButton.setOnClickListener(v -> endPageOrderEdit());
        refreshFileList(false);
        resetViews();
        this.rootView.post(new PageViewUpdater(this, 1));
    }

    /**
     * Fills the list with the song's file names; keepSelection keeps the selected row while it is
     * still in range.
     */
    public final void refreshFileList(boolean keepSelection) {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity == null) {
            return;
        }
        int selected = -1;
        if (keepSelection && this.fileAdapter != null) {
            selected = this.fileAdapter.selected;
        }
        ArrayList items = new ArrayList<>();
        ArrayList files = this.editorData.song.files;
        for (int i = 0; i < files.size(); i++) {
            PdfDocumentState file = (PdfDocumentState) files.get(i);
            items.add(new LibraryListItem(FileHelper.getFileNameFromPath(file.path), "", null, false, false));
        }
        this.fileAdapter = new SongFilesAdapter();
        this.fileAdapter.ready = false;
        this.fileAdapter.actionListener = new FileActionListener(this);
        this.fileAdapter.selectedColor = -13201627;
        this.fileAdapter.textColor = -16777216;
        this.fileAdapter.items = items;
        this.fileAdapter.inflater = LayoutInflater.from(activity);
        this.fileAdapter.selected = selected < items.size() ? selected : -1;
        this.fileAdapter.ready = true;
        int firstVisible = this.filesList.getFirstVisiblePosition();
        this.filesList.setAdapter(this.fileAdapter);
        if (firstVisible >= 0 && firstVisible < this.filesList.getCount()) {
            this.filesList.setSelectionFromTop(firstVisible, 0);
        }
    }

    // The tab's action: Add file picks a file on the device, copies it to the library's storage
    // (as the settings say) and adds it to the song.
    @Override
    public final boolean onPrepareMenu(ActionMenu menu) {
        menu.inflate(R.menu.ab_song_editor_files_menu);
        return true;
    }

    @Override
    public final boolean onMenuItemClick(ActionMenuItem item) {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        // Crop trims the margins of the pages the editor's apply-crop setting names (the current
        // page, its file or every file) off the main thread.
        if (item.id == R.id.ab_auto_crop && activity != null && this.editorData.song.anchors.size() > 0) {
            if (this.cropQueue == null) {
                this.cropQueue = new SongPageRenderer(activity);
            }
            PdfDocumentState document = this.editorData.song.getFile(this.pageController.viewState.currentPage);
            if (document != null) {
                startAutoCrop(activity, document, 0);
            }
            return true;
        }
        if (item.id != R.id.ab_add_file || activity == null) {
            return false;
        }
        FilePicker.pickFile(activity, activity.getString(R.string.select_file), path -> {
            String target = activity.copyToStorage(path, false, false, null, "");
            if (target.length() > 0) {
                this.editorData.importPath(path, target);
            }
        });
        return true;
    }

    /**
     * Called once a file has been added to the song: the list and the pages are refreshed.
     */
    public final void onFileAdded(PdfDocumentState document, String name) {
        refreshFileList(true);
        this.pageController.resetPageAndView(true);
        this.rootView.post(new PageViewUpdater(this, 1));
        // With auto crop on (the editor's settings), the new file's pages are cropped at once.
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity != null && activity.autoCrop && document.isCroppable()) {
            startAutoCrop(activity, document, 1);
        }
    }

    // Crops behind a wait dialog: mode 0 the pages the apply-crop setting names, 1 every page of
    // the document (AutoCropTask).
    public final void startAutoCrop(SongEditorActivity activity, PdfDocumentState document, int mode) {
        this.cropPending = false;
        android.app.ProgressDialog dialog = android.app.ProgressDialog.show(activity, null, activity.getString(R.string.cropping_file_msg), true);
        new Thread(new AutoCropTask(this, activity, document, dialog, mode)).start();
    }

    /**
     * Gives the file at fileIndex the page order text; the page count is kept from the choice.
     */
    public final void replacePage(int fileIndex, int pageCount, PdfDocumentState document, String pageOrder) {
        document.setContent(pageOrder);
        this.editorData.song.files.set(fileIndex, document);
        this.pageController.resetPageAndView(true);
        this.rootView.post(new PageViewUpdater(this, 1));
    }

    /**
     * The page order typed for the first file, when it names only pages the file has, becomes the
     * file's page order; its pages are laid out again in that order. Otherwise the error is shown
     * and the field stays open.
     */
    public final void acceptPageOrder() {
        SongEditorActivity activity = (SongEditorActivity) this.editorData.activityRef.get();
        if (activity == null || this.editorData.song.files.size() == 0) {
            endPageOrderEdit();
            return;
        }
        PdfDocumentState document = (PdfDocumentState) this.editorData.song.files.get(0);
        String text = this.pageOrderEdit.getText().toString().trim();
        TypedHolder order = new TypedHolder(text);
        if (!order.flag || ((BeatCounter) order.value).size == 0) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.invalid_page_order, text), null);
            return;
        }
        BeatCounter pages = (BeatCounter) order.value;
        for (int i = 0; i < pages.size; i++) {
            if (document.pageNumber > 0 && pages.get(i) >= document.pageNumber) {
                AppUtils.showMessageDialog(activity, activity.getString(R.string.page_out_of_bounds, document.pageNumber), null);
                return;
            }
        }
        Song song = this.editorData.song;
        song.removeFile(document);
        document.setContent(text);
        song.insertFile(document, 0);
        this.editorData.dirty = true;
        endPageOrderEdit();
        replacePage(0, pages.size, document, text);
    }

    // Closes the page order field: it shows the first file's order and opens again on a long click.
    public final void endPageOrderEdit() {
        this.acceptButton.setVisibility(View.GONE);
        this.rejectButton.setVisibility(View.GONE);
        this.pageOrderEdit.setFocusable(false);
        this.pageOrderEdit.setFocusableInTouchMode(false);
        this.pageOrderEdit.setOnLongClickListener(new EditorLongClickListener(this, 1));
        if (this.editorData.song.files.size() > 0) {
            this.pageOrderEdit.setText((String) ((PdfDocumentState) this.editorData.song.files.get(0)).textBuffer.secondary);
        }
        this.rootView.post(new PageViewUpdater(this, 2));
    }

    /**
     * The files chosen in the combine files dialog are written into result's file: the first of
     * them goes once the song is saved, and the paths the editor keeps for a save name the new
     * file in its place.
     */
    public final void applyResult(ScanResult result, BeatCounter chosen, Song song) {
        SongFileImporter editor = this.editorData;
        String firstPath = ((PdfDocumentState) editor.song.files.get(chosen.get(0))).path;
        editor.deletedFiles.add(firstPath);
        for (int i = 0; i < chosen.size; i++) {
            String path = ((PdfDocumentState) editor.song.files.get(chosen.get(i))).path;
            int index = editor.addedPaths.indexOf(path);
            if (index >= 0 && i == 0) {
                editor.addedPaths.set(index, result.path);
                editor.addedDisplayPaths.set(index, result.path);
            } else if (index >= 0) {
                editor.addedPaths.remove(index);
                editor.addedDisplayPaths.remove(index);
            }
        }
    }

    /**
     * With no pages to show, the labels are emptied and the slider and rotate buttons are off.
     */
    public final void resetViews() {
        this.pageOrderEdit.setText("");
        this.pageCountView.setText("");
        this.pageValueLabel.setText("");
        this.pageSlider.setMax(0);
        this.rotateLeftButton.setEnabled(false);
        this.rotateRightButton.setEnabled(false);
        this.rotateLeftOneButton.setEnabled(false);
        this.rotateRightOneButton.setEnabled(false);
    }

    public final void updatePageDisplay() {
        updatePageLabel(this.pageController.viewState.currentPage);
    }

    // Shows "page / count" (one-based) and moves the slider to the page.
    public final void updatePageLabel(int page) {
        this.pageValueLabel.setText((page + 1) + " / " + this.editorData.song.pageCount);
        this.pageSlider.setProgress(page);
    }

    // Turns the pages off the main thread behind a wait dialog; the pages are shown again after.
    public final void rotatePages(int rotation, int mode) {
        Context context = (Context) this.editorData.activityRef.get();
        new RotatePagesTask(this, rotation, mode, android.app.ProgressDialog.show(context, null, context.getString(R.string.please_wait), true)).execute(new Void[0]);
    }
}
