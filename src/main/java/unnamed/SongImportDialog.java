/*
 * Lists songs read from the file at importPath and imports them into the app. When shown, it sizes
 * itself from the display, disables OK and shows a cancelable spinner. It picks PDF-bookmark or
 * index texts for that spinner from the file extension, then starts IndexLoadTask with this
 * dialog. bindViews restores four check boxes from the import_settings preferences and wires
 * select-all, select-none and search. On confirm it gathers each entry in the adapter's headers
 * and builds an ImportHelper from the import target. It then runs ScanAndImportTask behind a
 * second progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class SongImportDialog extends BaseDialog implements SongImportListener {
    /**
     * Optional extra import data; onConfirm hands the import a new HashMap built from it, or null
     * when unset.
     */
    public HashMap extraData;
    public String importPath;
    public String fileName;
    public int pageCount;
    public String importLabel;
    public ArrayList importedItems;
    public CheckBox checkShowPages;
    public CheckBox checkShowDetails;
    public CheckBox checkAutoCrop;
    public CheckBox checkEditAfterImport;
    public ClearableEditText searchEdit;
    public ListView lvSongs;
    /**
     * Set through setCallback.
     */
    public SongImportCallback callback;
    /**
     * When null, onConfirm gathers the entries but starts no import.
     */
    public ImportTarget importTarget;
    public ProgressDialog progressDialog;
    public Button okButton;
    public IndexListAdapter favoriteAdapter;
    public View dialogView;
    public Button selectNoneButton;
    public Button selectAllButton;

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.import_index_title);
    }

    @Override
    public final void onDialogShown() {
        Context context = this.context;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Sizing happens only when the dialog has a window; disabling OK and loading run either
        // way.
        if (this.dialog.getWindow() != null) {
            float width = (float) metrics.widthPixels;
            // Example: a 2000x1200 landscape screen at density 2 gives 1100 px, under the 1600 px
            // cap; portrait uses 80% of the width instead.
            if (metrics.widthPixels > metrics.heightPixels) {
                width *= 0.55f;
            } else {
                width *= 0.8f;
            }
            float maxWidth = 800.0f * metrics.density;
            if (width > maxWidth) {
                width = maxWidth;
            }
            this.dialogView.setMinimumWidth((int) width);
            // Height is 75% of the screen height in either orientation, the same value
            // adjustHeight recomputes.
            float height = 0.75f * ((float) metrics.heightPixels);
            this.dialogView.getLayoutParams().height = (int) height;
        }
        this.okButton = this.dialog.getButton(-1);
        // Button -1 is DialogInterface.BUTTON_POSITIVE; it is disabled before loading starts.
        this.okButton.setEnabled(false);
        // The comparison ignores case, so pdf and PDF both choose the bookmark texts.
        boolean isPdf = FileHelper.getFileExtension(this.importPath).equalsIgnoreCase("PDF");
        String title = isPdf ? context.getString(R.string.pdf_bookmarks_progress_title) : context.getString(R.string.index_progress_title);
        String message = isPdf ? context.getString(R.string.pdf_bookmarks_progress_msg) : context.getString(R.string.index_progress_msg);
        // Indeterminate and cancelable, with cancellation reported to DialogCancelListener;
        // touches outside are then made not to cancel it.
        this.progressDialog = ProgressDialog.show(this.context, title, message, true, true, new DialogCancelListener(this, 22));
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The task receives this dialog, which gives it the progress dialog and the views bound
        // earlier.
        new IndexLoadTask(this).executeTask(new Void[0]);
    }

    @Override
    public final void onConfirm() {
        // Each entry in headers is unwrapped from its SelectableItem and cast to Song; any other
        // value throws ClassCastException.
        ArrayList headers = this.favoriteAdapter.headers;
        ArrayList selectedSongs = new ArrayList<>();
        int size = headers.size();
        int i = 0;
        while (i < size) {
            Object item = headers.get(i);
            i++;
            selectedSongs.add((Song) ((SelectableItem) item).value);
        }
        ImportTarget target = this.importTarget;
        if (target != null) {
            HashMap extraData = this.extraData;
            boolean autoCrop = this.checkAutoCrop.isChecked();
            boolean editAfterImport = this.checkEditAfterImport.isChecked();
            // The target's owner and arg must be a SongActivityController and a HostActivity2, or
            // these casts throw.
            SongActivityController songController = (SongActivityController) target.owner;
            HostActivity2 activity = (HostActivity2) target.arg;
            if (extraData != null) {
                // The import gets its own HashMap with the same entries, so later changes to the
                // dialog's map do not reach it.
                extraData = new HashMap<>(extraData);
            }
            // autoCrop goes to the constructor, while editAfterImport is applied later and only if
            // the context is still reachable.
            ImportHelper importer = new ImportHelper(null, activity, songController.appState, 0, autoCrop, false);
            // The helper's flags, handler, log and controller reference are all set before the
            // task that receives the helper is created.
            importer.done = false;
            importer.editAfterImport = false;
            importer.controllerRef = new WeakReference<>(songController);
            importer.running = false;
            importer.aborted = false;
            importer.handler = new ImporterHandler(importer);
            importer.log = new StringBuilder();
            // The helper holds its context weakly; if it is gone, no progress dialog is shown and
            // no import starts.
            Context context = (Context) importer.contextRef.get();
            if (context != null) {
                importer.editAfterImport = editAfterImport;
                ProgressDialog pd = ProgressDialog.show(context, context.getString(R.string.song_add_progress_title), context.getString(R.string.song_add_progress_message), true, true, new ImportCancelListener(importer, 1));
                pd.setCanceledOnTouchOutside(false);
                new ScanAndImportTask(importer, pd, selectedSongs, extraData).execute(new Void[0]);
            }
        }
    }

    @Override
    public final void configureDialog(AlertDialogInstance alertDialog) {
        alertDialog.setOnDismissListener(new ActionCallback(this, 12));
    }

    @Override
    public final void bindViews(View v, DialogBuilder builder) {
        this.dialogView = v;
        this.lvSongs = v.findViewById(R.id.lvSongs);
        this.checkShowPages = v.findViewById(R.id.checkShowPages);
        this.checkShowDetails = v.findViewById(R.id.checkShowDetails);
        this.checkAutoCrop = v.findViewById(R.id.checkAutoCrop);
        this.selectNoneButton = v.findViewById(R.id.btnSelectNone);
        this.selectAllButton = v.findViewById(R.id.btnSelectAll);
        this.searchEdit = v.findViewById(R.id.searchEdit);
        this.checkEditAfterImport = v.findViewById(R.id.checkEditAfterImport);
        // Defaults when unset: show pages and auto crop on, show details and edit after import
        // off.
        SharedPreferences prefs = this.context.getSharedPreferences("import_settings", 0);
        this.checkShowPages.setChecked(prefs.getBoolean("show_pages", true));
        this.checkShowDetails.setChecked(prefs.getBoolean("show_details", false));
        this.checkAutoCrop.setChecked(prefs.getBoolean("auto_crop", true));
        this.checkEditAfterImport.setChecked(prefs.getBoolean("edit_csv_after_import", false));
        // Each box gets the same listener type with its own code from 0 to 3, in the order the
        // boxes are restored.
        this.checkShowPages.setOnCheckedChangeListener(new ImportSettingsListener(this, 0));
        this.checkShowDetails.setOnCheckedChangeListener(new ImportSettingsListener(this, 1));
        this.checkAutoCrop.setOnCheckedChangeListener(new ImportSettingsListener(this, 2));
        this.checkEditAfterImport.setOnCheckedChangeListener(new ImportSettingsListener(this, 3));
        this.selectNoneButton.setOnClickListener(new SelectAllClickListener(this, 0));
        this.selectAllButton.setOnClickListener(new SelectAllClickListener(this, 1));
        this.searchEdit.addTextChangedListener(new InputSyncWatcher(7, this, false));
    }

    // SongImportListener implementation
    @Override
    public final void adjustHeight(boolean isLandscape) {
        // isLandscape is not used: the height is 75% of the current screen height, as in
        // onDialogShown, and the width is left as it was.
        Resources resources = this.context.getResources();
        float height = 0.75f * ((float) resources.getDisplayMetrics().heightPixels);
        this.dialogView.getLayoutParams().height = (int) height;
    }

    @Override
    public final void setCallback(SongImportCallback importCallback) {
        this.callback = importCallback;
    }

    /**
     * No import fields are set here; onDialogShown reads importPath, and onConfirm reads
     * importTarget and extraData.
     */
    public SongImportDialog(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    // How many entries are checked; the select-all and select-none buttons set it.
    public int checkedCount;
}
