/*
 * Runs one of two dialogs, chosen by which constructor ran: export options for a list of songs, or
 * settings for hosting a new device group. bindViews finds the layout's controls and restores
 * their last state from SharedPreferences. onConfirm reads the controls back, saves them and acts
 * on them, and in export mode onCancel saves only the check boxes. Both modes share the same
 * fields, so a field's type and meaning depend on dialogType, and the controls are set only in
 * bindViews, which must run before onConfirm or saveExportSettings. On export confirmation each
 * output file name is worked out, names already present in the target are listed, and the user is
 * asked before an ExportSettings goes to the ExportListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import android.widget.Switch;

/**
 * Fills in BaseDialog's overridden hooks (getTitle, bindViews, onConfirm, onCancel and
 * onDismissed) separately for each dialogType, using BaseDialog's context field for resources and
 * preferences.
 */
public final class ExportOptionsDialog extends BaseDialog {

    /**
     * In export mode this holds the file-name field. In group mode it holds the layer-to-sync
     * label, which is shown only when annotations are synced outside book mode.
     */
    public TextView nameText;
    /**
     * The check boxes are named for export mode, and group mode reuses them. useSongTitleBox turns
     * pages, pageOrderBox loads songs, croppingBox keeps the same page, rotationBox syncs song
     * changes and annotationsBox syncs annotations. joinFilesBox accepts follower annotations,
     * exportAudioBox creates a temp setlist and drawBehindBox separates songs.
     */
    public CheckBox useSongTitleBox;
    public CheckBox pageOrderBox;
    /**
     * In export mode this is set when any song to export is protected. In group mode bindViews
     * stores the book-mode annotation-sync preference here.
     */
    public boolean hasProtectedSongs;
    public CheckBox croppingBox;
    public CheckBox rotationBox;
    public CheckBox annotationsBox;
    public CheckBox joinFilesBox;
    public CheckBox exportAudioBox;
    /**
     * Typed as View because export mode stores the iOS-compatible check box here and group mode a
     * search image button, and each use casts to the matching type. highlightWarningView likewise
     * holds a text label in export mode and a help button in group mode.
     */
    public View iosCompatibleView;
    /**
     * This is the name row in export mode and the page-turn row in group mode.
     */
    public View annotationsSubLayout;
    /**
     * This is the protected-songs warning in export mode and the custom layer name field in group
     * mode.
     */
    public TextView warningLabel;
    public CheckBox drawBehindBox;
    public View highlightWarningView;
    /**
     * In export mode this shows the target directory. In group mode it is the layer spinner whose
     * position becomes syncLayer.
     */
    public View pathView;

    // 0 = export options dialog, 1 = new device group dialog
    public final int dialogType;

    /**
     * In export mode this keeps the join-files box visible and turns off single custom names for
     * separate files. In group mode bindViews stores the normal-mode annotation-sync preference
     * here.
     */
    public boolean joinMode;
    /**
     * These Object fields change type with dialogType. listener is the ExportListener or the
     * book-mode switch, and exportItems is the song list or the custom-layer row. pageTurnSpinner
     * is the title string or the page-turn spinner, existingFiles is the map of names in a
     * temporary target or the DeviceGroupCallback, and settings is the ExportSettings or the
     * group-name field.
     */
    public Object listener;
    public Object exportItems;
    public Object pageTurnSpinner;
    public Object existingFiles;
    public Object settings;

    /**
     * Starts an ExportSettings with every option off and with the given file name and directory.
     * bindViews later tidies the directory and loads the check boxes, and onConfirm fills in the
     * options. The existingFiles map is consulted only when the directory lies under an app cache
     * directory.
     */
    public ExportOptionsDialog(Activity activity, String title, boolean joinMode,
      String fileName, String path, ArrayList exportItems, HashMap existingFiles, ExportListener listener) {
        super(activity, R.layout.export_options_dialog);
        dialogType = 0;
        this.settings = new ExportSettings();
        ExportSettings dialogParams = (ExportSettings) settings;
        dialogParams.exportPageOrder = false;
        dialogParams.exportCropping = false;
        dialogParams.exportRotation = false;
        dialogParams.exportAnnotations = false;
        dialogParams.joinFiles = false;
        dialogParams.exportAudio = false;
        dialogParams.drawBehind = false;
        dialogParams.iosCompatible = false;
        dialogParams.useCustomName = false;
        dialogParams.useSongTitles = false;
        hasProtectedSongs = false;
        pageTurnSpinner = title;
        this.listener = listener;
        this.joinMode = joinMode;
        this.exportItems = exportItems;
        this.existingFiles = existingFiles;
        dialogParams.fileName = fileName;
        dialogParams.directory = path;
    }

    private final void noOp() {}

    @Override
    public final String getTitle() {
        // Export mode shows the title passed to its constructor, and group mode shows a fixed
        // string resource.
        switch (dialogType) {
            case 0:
                return (String) pageTurnSpinner;
            default:
                return context.getString(R.string.new_device_group_title);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling an export still stores the check-box states so they come back next time.
        // Cancelling in group mode saves nothing.
        switch (dialogType) {
            case 0:
                saveExportSettings();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDismissed() {}

    @Override
    public final void onConfirm() {
        Context context = this.context;
        // groupName stays empty when the field's text is null, and an empty name becomes the
        // default further down.
        String groupName = "";
        switch (dialogType) {
            case 0: {
                ExportListener listener = (ExportListener) this.listener;
                boolean joinMode = this.joinMode;
                ArrayList exportItems = (ArrayList) this.exportItems;
                // Settings are saved before the options are read, so join_files keeps the box's
                // checked state even when the box is hidden and joining is off.
                saveExportSettings();
                ExportSettings dialogParams = (ExportSettings) settings;
                // Joining counts only when the box is visible, which bindViews allows only in
                // joinMode, and song titles are ignored while joining. Example: with joinMode
                // false, a box stored as checked is hidden, so joinFiles comes out false.
                dialogParams.joinFiles = joinFilesBox.getVisibility() == View.VISIBLE && joinFilesBox.isChecked();
                dialogParams.useSongTitles = !dialogParams.joinFiles && useSongTitleBox.isChecked();
                // A joined export gets a single name that ends in pdf. A typed "Set" becomes
                // "Set.pdf", while "Set.PDF" is kept because the check ignores case. An empty
                // field leaves the name from the constructor.
                if (dialogParams.joinFiles && nameText.getText().length() > 0) {
                    String fileName = FileHelper.sanitizeFileName(nameText.getText().toString(), true, false);
                    dialogParams.fileName = fileName;
                    if (!FileHelper.getFileExtension(fileName).equalsIgnoreCase("pdf")) {
                        dialogParams.fileName = ListUtils.concat(dialogParams.fileName, ".pdf");
                    }
                } else if (!dialogParams.joinFiles && !joinMode && !dialogParams.useSongTitles && nameText.getText().length() > 0) {
                    dialogParams.fileName = FileHelper.sanitizeFileName(nameText.getText().toString(), true, false);
                    dialogParams.useCustomName = true;
                }

                dialogParams.exportAnnotations = annotationsBox.isChecked();
                dialogParams.exportCropping = croppingBox.isChecked();
                dialogParams.exportPageOrder = pageOrderBox.isChecked();
                dialogParams.exportRotation = rotationBox.isChecked();
                dialogParams.exportAudio = exportAudioBox.isChecked();
                dialogParams.drawBehind = drawBehindBox.isChecked();
                dialogParams.iosCompatible = ((CheckBox) iosCompatibleView).isChecked();

                // Joined exports skip the clash check and go straight to the listener.
                if (!dialogParams.joinFiles) {
                    String directory = dialogParams.directory;
                    String[] audioExtensions = FileHelper.AUDIO_EXTENSIONS;
                    Context cacheContext;
                    // The cache directories come from the dialog's context, else the application's
                    // current activity, else the application itself.
                    if (context == null) {
                        cacheContext = SheetsApplication.instance.activity;
                    } else {
                        cacheContext = context;
                    }

                    if (cacheContext == null) {
                        cacheContext = SheetsApplication.instance;
                    }

                    // When the target lies under the external or internal cache directory, clashes
                    // are looked up in the existingFiles map rather than on disk. The external
                    // cache directory may be null, so it is null-checked before use, while the
                    // internal one is used without a check.
                    boolean fromTempDir = false;
                    File extDir = cacheContext.getExternalCacheDir();
                    File intDir = cacheContext.getCacheDir();
                    if (extDir != null && directory.startsWith(extDir.getAbsolutePath())) {
                        fromTempDir = true;
                    } else if (directory.startsWith(intDir.getAbsolutePath())) {
                        fromTempDir = true;
                    }

                    StringBuilder existingFiles = new StringBuilder();
                    int songCount = exportItems.size();
                    // Each non-generated file of each song gets the name the export will give it.
                    // These rules follow the ones above but read the song-title check box
                    // directly.
                    for (int songIdx = 0; songIdx < songCount; songIdx++) {
                        Song song = (Song) exportItems.get(songIdx);
                        ArrayList songFiles = song.files;
                        int fileCount = songFiles.size();
                        for (int fileIdx = 0; fileIdx < fileCount; fileIdx++) {
                            PdfDocumentState file = (PdfDocumentState) songFiles.get(fileIdx);
                            if (file.isGenerated()) {
                                continue;
                            }

                            String fileName = file.getName();
                            // Example of the custom-name case: a typed "Gig" with a file at
                            // "x/a.mp3" gives "Gig.mp3".
                            if (!joinMode && !useSongTitleBox.isChecked() && nameText.getText().length() > 0) {
                                fileName = FileHelper.sanitizeFileName(nameText.getText().toString(), true, false);
                                String ext = FileHelper.getFileExtension(file.path);
                                // The export adds the file's own extension unless the name has it.
                                if (ext.length() > 0 && !FileHelper.getFileExtension(fileName).equals(ext)) {
                                    fileName = ListUtils.join(fileName, ".", ext);
                                }
                            } else if (!joinMode && useSongTitleBox.isChecked()) {
                                String songTitle = FileHelper.sanitizeFileName(song.title, true, false);
                                String ext = FileHelper.getFileExtension(file.path);
                                if (ext.length() == 0) {
                                    ext = "pdf";
                                }

                                // Several files in one song are told apart by position: the first
                                // keeps the bare title and later ones add " (index)". Example:
                                // title "Blues" with files a.pdf and b.png gives "Blues.pdf" and
                                // "Blues (1).png".
                                if (songFiles.size() > 1) {
                                    int index = songFiles.indexOf(file);
                                    String suffix;
                                    if (index > 0) {
                                        suffix = " (" + index + ")";
                                    } else {
                                        suffix = "";
                                    }

                                    fileName = (new StringBuilder())
                                            .append(songTitle)
                                            .append(suffix)
                                            .append(".")
                                            .append(ext)
                                            .toString();
                                } else {
                                    // Example: a one-file song titled "Blues" with file "x.jpg"
                                    // gives "Blues.jpg".
                                    fileName = ListUtils.join(songTitle, ".", ext);
                                }
                            }

                            // annotated image or text files are exported as PDF
                            if ((file.isImage() || file.isTextFile()) && dialogParams.exportAnnotations) {
                                // The switch to PDF needs only one anchor in the song with valid
                                // annotations, checked across the whole song rather than per file.
                                // Example: "Blues.jpg" becomes "Blues.pdf".
                                ArrayList anchors = song.anchors;
                                int anchorCount = anchors.size();
                                for (int anchorIdx = 0; anchorIdx < anchorCount; anchorIdx++) {
                                    AnnotationList data = ((Anchor) anchors.get(anchorIdx)).annotations;
                                    if (data != null && data.isValid()) {
                                        fileName = FileHelper.removeExtension(fileName, false).concat(".pdf");
                                        break;
                                    }
                                }
                            }

                            boolean fileExists;
                            // fromTempDir chooses the lookup: a key in the existingFiles map, or a
                            // file of this name in the target directory.
                            if (fromTempDir) {
                                fileExists = ((HashMap) this.existingFiles).containsKey(fileName);
                            } else {
                                fileExists = new File(dialogParams.directory, fileName).exists();
                            }

                            if (fileExists) {
                                // The first clash adds the overwrite header and a blank line. Each
                                // clash then adds its name on its own line, with CRLF line
                                // endings.
                                if (existingFiles.length() == 0) {
                                    existingFiles.append(context.getString(R.string.file_export_overwrite));
                                    existingFiles.append("\r\n\r\n");
                                }

                                existingFiles.append(fileName);
                                existingFiles.append("\r\n");
                            }
                        }
                    }

                    // If any output names clash, the user must confirm before the export runs. Yes
                    // runs the export; No just closes the prompt.
                    if (existingFiles.length() > 0) {
                        View msgView = LayoutInflater.from(context).inflate(R.layout.import_results_dialog, null);
                        TextView msgText = (TextView) msgView.findViewById(R.id.resultsText);
                        // ScrollingMovementMethod lets a long list of names scroll inside the text
                        // view.
                        msgText.setMovementMethod(new ScrollingMovementMethod());
                        msgText.setText(existingFiles.toString());
                        DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
                        String overwriteTitle = context.getString(R.string.file_export_overwrite_title);
                        // The builder's target holds the DialogParams that receive the title and
                        // the custom view.
                        DialogParams params = (DialogParams) builder.target;
                        params.title = overwriteTitle;
                        params.customView = msgView;
                        builder.setPositiveButtonText(context.getString(R.string.yesText), (d, which) -> listener.onExport(dialogParams));
                        builder.setNegativeButtonText(context.getString(R.string.noText), null);
                        builder.show();
                    } else {
                        // With no clashes the export runs at once.
                        listener.onExport(dialogParams);
                    }
                } else {
                    listener.onExport(dialogParams);
                }
                return;
            }
            default: {
                // Group mode acts only when a DeviceGroupCallback is held in existingFiles; with
                // none, confirming just returns.
                DeviceGroupCallback callback = (DeviceGroupCallback) existingFiles;
                if (callback != null) {
                    Editable text = ((ClearableEditText) settings).getText();
                    if (text != null) {
                        groupName = text.toString();
                    }
                    // The values are read here in one order but passed to startHosting in another,
                    // so a change to either must keep the argument positions matching.
                    boolean bookMode = ((Switch) listener).isChecked();
                    boolean turnPages = useSongTitleBox.isChecked();
                    boolean loadSongs = pageOrderBox.isChecked();
                    boolean keepOnSamePage = croppingBox.isChecked();
                    boolean syncSongChanges = rotationBox.isChecked();
                    boolean createTempSetlist = exportAudioBox.isChecked();
                    boolean separateSongs = drawBehindBox.isChecked();
                    boolean syncAnnotations = annotationsBox.isChecked();
                    // syncLayer is the layer spinner's position, from 0 to 3 for the four options
                    // that bindViews sets.
                    int syncLayer = ((Spinner) pathView).getSelectedItemPosition();
                    String customLayer = ((EditText) warningLabel).getText().toString();
                    boolean acceptFollowerAnnotations = joinFilesBox.isChecked();
                    int pageTurnMode = ((Spinner) pageTurnSpinner).getSelectedItemPosition();
                    // An empty name is stored and hosted as "Group 1", the same default that
                    // bindViews loads.
                    if (groupName.length() == 0) {
                        groupName = "Group 1";
                    }
                    SharedPreferences.Editor editor = context.getSharedPreferences("connect_devices_settings", 0).edit();
                    editor.putString("device_group_name", groupName);
                    editor.putBoolean("book_mode", bookMode);
                    editor.putBoolean("turn_pages", turnPages);
                    editor.putBoolean("load_songs", loadSongs);
                    editor.putBoolean("keep_on_same_page", keepOnSamePage);
                    editor.putBoolean("sync_song_changes", syncSongChanges);
                    editor.putBoolean("create_temp_setlist", createTempSetlist);
                    editor.putBoolean("separate_songs", separateSongs);
                    // Annotation sync is stored under two keys, one for book mode and one for
                    // normal mode, so each mode keeps its own choice. bindViews reads back
                    // whichever one matches the stored book mode.
                    if (bookMode) {
                        editor.putBoolean("sync_annotations_with_book_mode", syncAnnotations);
                    } else {
                        editor.putBoolean("sync_annotations", syncAnnotations);
                    }
                    editor.putInt("sync_layer", syncLayer);
                    editor.putString("sync_custom_layer", customLayer);
                    editor.putBoolean("accept_follower_annotations", acceptFollowerAnnotations);
                    editor.putInt("page_turn_mode", pageTurnMode);
                    // The saved settings always mark this device as master, whatever was stored
                    // before.
                    editor.putString("ip_or_name", "None");
                    editor.putBoolean("is_master", true);
                    Matcher matcher = AppUtils.sharedMatcher;
                    // apply writes the preferences asynchronously, so the values may reach storage
                    // after hosting has started.
                    editor.apply();
                    ConnectDevicesDialog devicesDialog = callback.dialog;
                    Context dialogContext = devicesDialog.context;
                    AudioController manager = devicesDialog.manager;
                    // For connection type 0 the discoverable switch is shown, forced on and locked
                    // before hosting begins.
                    if (manager.connectionType == 0) {
                        devicesDialog.discoverLayout.setVisibility(View.VISIBLE);
                        devicesDialog.discoverableSwitch.setChecked(true);
                        devicesDialog.discoverableSwitch.setEnabled(false);
                        devicesDialog.discoverableSwitch.setText(dialogContext.getString(R.string.discoverable_label));
                    }
                    devicesDialog.connectionListLabel.setText(dialogContext.getString(R.string.connected_follower_devices));
                    devicesDialog.clearLists();
                    devicesDialog.hasLastConnection = true;
                    // startHosting receives the same values that were just saved, so hosting and
                    // the stored preferences agree.
                    devicesDialog.manager.startHosting(groupName, turnPages, loadSongs, keepOnSamePage,
                            syncSongChanges, syncAnnotations, syncLayer, customLayer, acceptFollowerAnnotations,
                            createTempSetlist, bookMode, separateSongs, pageTurnMode);
                    // The group, join and connection settings buttons are disabled while this device
                    // leads a group.
                    devicesDialog.setControlsEnabled(false);
                    devicesDialog.newLeaderButton.setEnabled(false);
                    devicesDialog.joinGroupButton.setEnabled(false);
                    devicesDialog.connectionSettingsButton.setEnabled(false);
                    // The address and group name are shown only for type 1 when the connection is
                    // a SyncSession.
                    if (manager.connectionType == 1 && manager.connection instanceof SyncSession) {
                        devicesDialog.ipAddressLabel.setVisibility(View.VISIBLE);
                        devicesDialog.ipAddressLabel.setText(dialogContext.getString(R.string.ipAddress) + " "
                                + SyncSession.getIpAddress());
                        devicesDialog.groupLabel.setVisibility(View.VISIBLE);
                        devicesDialog.groupLabel.setText(dialogContext.getString(R.string.group_name) + " "
                                + ((SyncSession) manager.connection).hostName);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void bindViews(View contentView, DialogBuilder builder) {
        Context context = this.context;
        switch (dialogType) {
            case 0: {
                boolean joinMode = this.joinMode;
                // Here annotationsSubLayout is the layout's name row, which is shown or hidden by
                // the song-title and join settings.
                annotationsSubLayout = contentView.findViewById(R.id.nameLayout);
                nameText = (TextView) contentView.findViewById(R.id.tvName);
                useSongTitleBox = (CheckBox) contentView.findViewById(R.id.cbUseSongTitle);
                pageOrderBox = (CheckBox) contentView.findViewById(R.id.cbPageOrder);
                croppingBox = (CheckBox) contentView.findViewById(R.id.cbCropping);
                rotationBox = (CheckBox) contentView.findViewById(R.id.cbRotation);
                annotationsBox = (CheckBox) contentView.findViewById(R.id.cbAnnotations);
                joinFilesBox = (CheckBox) contentView.findViewById(R.id.cbJoinFiles);
                exportAudioBox = (CheckBox) contentView.findViewById(R.id.cbExportAudio);
                iosCompatibleView = (CheckBox) contentView.findViewById(R.id.cbIosCompatible);
                pathView = (TextView) contentView.findViewById(R.id.pathValue);
                warningLabel = (TextView) contentView.findViewById(R.id.lblWarning);
                drawBehindBox = (CheckBox) contentView.findViewById(R.id.cbDrawBehind);
                highlightWarningView = (TextView) contentView.findViewById(R.id.lblHighlightWarning);
                ExportSettings dialogParams = (ExportSettings) settings;

                // Only the last path segment is sanitized and then rejoined to its parent, so
                // characters in the parent path are left as they are. The result is both shown and
                // kept as the export directory.
                dialogParams.directory = ListUtils.join(FileHelper.getParentPath(dialogParams.directory), "/",
                        FileHelper.sanitizeFileName(FileHelper.getFileNameFromPath(dialogParams.directory), true, false));
                ((TextView) pathView).setText(dialogParams.directory);
                nameText.setText(FileHelper.sanitizeFileName(dialogParams.fileName, true, false));
                ArrayList exportItems = (ArrayList) this.exportItems;
                // A lone song whose first file is generated gets ".pdf" appended to the shown
                // name, so "Setlist" shows as "Setlist.pdf". This assumes the song has at least
                // one file.
                if (exportItems.size() == 1 && ((PdfDocumentState) ((Song) exportItems.get(0)).files.get(0)).isGenerated()) {
                    nameText.setText((new StringBuilder()).append(nameText.getText()).append(".pdf").toString());
                }

                int songCount = exportItems.size();
                // The loop stops at the first protected song, and the flag only makes the warning
                // label visible.
                for (int songIdx = 0; songIdx < songCount; songIdx++) {
                    Song song = (Song) exportItems.get(songIdx);
                    if (song.isProtected()) {
                        hasProtectedSongs = true;
                        break;
                    }
                }

                if (hasProtectedSongs) {
                    warningLabel.setVisibility(View.VISIBLE);
                }

                // Outside joinMode the join box is hidden, which also keeps joinFiles false in
                // onConfirm.
                if (!joinMode) {
                    joinFilesBox.setVisibility(View.GONE);
                } else {
                    joinFilesBox.setOnCheckedChangeListener(new CheckChangeListener2(this, 0));
                }

                // These three listeners are attached before the stored states are restored, so a
                // restored state that changes a box fires them. The annotations listener is
                // attached at the end, so the restore does not fire it.
                drawBehindBox.setOnCheckedChangeListener(new CheckChangeListener2(this, 1));
                useSongTitleBox.setOnCheckedChangeListener(new CheckChangeListener2(this, 2));
                SharedPreferences prefs = context.getSharedPreferences("export_settings", 0);

                // When nothing is stored, annotations, cropping, rotation and page order default
                // to on, and the rest default to off.
                annotationsBox.setChecked(prefs.getBoolean("export_annotations", true));
                croppingBox.setChecked(prefs.getBoolean("export_cropping", true));
                rotationBox.setChecked(prefs.getBoolean("export_rotation", true));
                pageOrderBox.setChecked(prefs.getBoolean("export_page_order", true));
                joinFilesBox.setChecked(prefs.getBoolean("join_files", false));
                exportAudioBox.setChecked(prefs.getBoolean("export_audio", false));
                drawBehindBox.setChecked(prefs.getBoolean("draw_behind", false));
                ((CheckBox) iosCompatibleView).setChecked(prefs.getBoolean("ios_compatible", false));
                useSongTitleBox.setChecked(prefs.getBoolean("use_song_titles", false));

                // Outside joinMode the name row is hidden while song titles are used, and the
                // title box is shown. In joinMode the name row is hidden unless joining or song
                // titles is checked.
                if (!joinMode) {
                    annotationsSubLayout.setVisibility(useSongTitleBox.isChecked() ? View.GONE : View.VISIBLE);
                    useSongTitleBox.setVisibility(View.VISIBLE);
                } else if (!joinFilesBox.isChecked() && !useSongTitleBox.isChecked()) {
                    annotationsSubLayout.setVisibility(View.GONE);
                }

                // The iOS-compatible option is only ever made visible here, when annotations are
                // stored as on; it is never hidden at this point.
                if (annotationsBox.isChecked()) {
                    iosCompatibleView.setVisibility(View.VISIBLE);
                }

                annotationsBox.setOnCheckedChangeListener(new CheckChangeListener2(this, 3));
                return;
            }
            default: {
                // In group mode settings becomes the group-name field and listener the book-mode
                // switch. The other lookups reuse the export fields, and exportItems becomes the
                // custom-layer row.
                this.settings = (ClearableEditText) contentView.findViewById(R.id.editGroupName);
                listener = (Switch) contentView.findViewById(R.id.bookModeSwitch);
                useSongTitleBox = (CheckBox) contentView.findViewById(R.id.cbTurnPages);
                pageOrderBox = (CheckBox) contentView.findViewById(R.id.cbLoadSongs);
                croppingBox = (CheckBox) contentView.findViewById(R.id.cbKeepOnSamePage);
                rotationBox = (CheckBox) contentView.findViewById(R.id.cbSyncSongChanges);
                exportAudioBox = (CheckBox) contentView.findViewById(R.id.cbCreateTempSetlist);
                drawBehindBox = (CheckBox) contentView.findViewById(R.id.cbSeparateSongs);
                pageTurnSpinner = (Spinner) contentView.findViewById(R.id.spinnerPageTurnMode);
                annotationsSubLayout = contentView.findViewById(R.id.pageTurnLayout);
                annotationsBox = (CheckBox) contentView.findViewById(R.id.cbSyncAnnotations);
                highlightWarningView = (TintableImageButton) contentView.findViewById(R.id.helpSyncAnnotations);
                nameText = (TextView) contentView.findViewById(R.id.lblLayerToSync);
                pathView = (Spinner) contentView.findViewById(R.id.spinnerLayerToSync);
                warningLabel = (EditText) contentView.findViewById(R.id.editLayerName);
                iosCompatibleView = (TintableImageButton) contentView.findViewById(R.id.btnSearch);
                joinFilesBox = (CheckBox) contentView.findViewById(R.id.cbAcceptFollowerAnn);
                exportItems = contentView.findViewById(R.id.customLayerLayout);
                ((Switch) listener).setOnCheckedChangeListener(new DeviceGroupCheckListener(this, 0));
                // The four layer options match the syncLayer positions 0 to 3 that onConfirm
                // writes.
                ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.ms_spinner_item,
                        new String[]{context.getString(R.string.sync_layer_opt_0), context.getString(R.string.sync_layer_opt_1),
                        context.getString(R.string.sync_layer_opt_2), context.getString(R.string.sync_layer_opt_3)});
                ((Spinner) pathView).setAdapter(adapter);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                SharedPreferences prefs = context.getSharedPreferences("connect_devices_settings", 0);
                String groupName = AppUtils.getString(prefs, "device_group_name", "Group 1");
                boolean bookMode = prefs.getBoolean("book_mode", false);
                boolean turnPages = prefs.getBoolean("turn_pages", true);
                boolean loadSongs = prefs.getBoolean("load_songs", true);
                boolean keepOnSamePage = prefs.getBoolean("keep_on_same_page", false);
                boolean syncSongChanges = prefs.getBoolean("sync_song_changes", false);
                boolean createTempSetlist = prefs.getBoolean("create_temp_setlist", false);
                boolean separateSongs = prefs.getBoolean("separate_songs", false);
                // joinMode and hasProtectedSongs are reused to hold the normal and book-mode
                // annotation-sync choices, and the annotations box shows the one for the stored
                // book mode. Example: with nothing stored, book mode on gives true and book mode
                // off gives false.
                this.joinMode = prefs.getBoolean("sync_annotations", false);
                this.hasProtectedSongs = prefs.getBoolean("sync_annotations_with_book_mode", true);
                int syncLayer = prefs.getInt("sync_layer", 0);
                String customLayer = "";
                String storedLayer = prefs.getString("sync_custom_layer", "");
                // A null stored layer name becomes an empty string before it reaches the text
                // field.
                if (storedLayer != null) {
                    customLayer = storedLayer;
                }
                boolean acceptFollowerAnnotations = prefs.getBoolean("accept_follower_annotations", true);
                int pageTurnMode = prefs.getInt("page_turn_mode", 1);
                boolean syncAnnotations;
                if (bookMode) {
                    syncAnnotations = this.hasProtectedSongs;
                } else {
                    syncAnnotations = this.joinMode;
                }
                ((ClearableEditText) this.settings).setText(groupName);
                ((Switch) listener).setChecked(bookMode);
                useSongTitleBox.setChecked(turnPages);
                pageOrderBox.setChecked(loadSongs);
                croppingBox.setChecked(keepOnSamePage);
                rotationBox.setChecked(syncSongChanges);
                annotationsBox.setChecked(syncAnnotations);
                // The layer label, spinner and accept-follower box are made visible only when
                // syncing outside book mode; otherwise they stay as the layout has them.
                if (syncAnnotations && !bookMode) {
                    nameText.setVisibility(View.VISIBLE);
                    ((Spinner) pathView).setVisibility(View.VISIBLE);
                    joinFilesBox.setVisibility(View.VISIBLE);
                }
                ((Spinner) pathView).setSelection(syncLayer, true);
                ((EditText) warningLabel).setText(customLayer);
                // the custom layer option is the fourth spinner entry
                if (syncAnnotations && syncLayer == 3 && !bookMode) {
                    ((View) exportItems).setVisibility(View.VISIBLE);
                }
                joinFilesBox.setChecked(acceptFollowerAnnotations);
                exportAudioBox.setChecked(createTempSetlist);
                drawBehindBox.setChecked(separateSongs);
                ((Spinner) pageTurnSpinner).setSelection(pageTurnMode, true);
                // The annotations listener is attached after setChecked, so the restore does not
                // fire it. The help and search buttons get their click handlers last.
                annotationsBox.setOnCheckedChangeListener(new DeviceGroupCheckListener(this, 1));
                ((Spinner) pathView).setOnItemSelectedListener(new DeviceGroupSelectListener(this, 4));
                ((TintableImageButton) highlightWarningView).setOnClickListener(new DeviceGroupClickListener(this, 0));
                ((TintableImageButton) iosCompatibleView).setOnClickListener(new DeviceGroupClickListener(this, 1));
                return;
            }
        }
    }

    /**
     * Stores the nine export check boxes under the keys that bindViews reads. It may run only in
     * export mode after bindViews, because in group mode iosCompatibleView holds an image button
     * and the CheckBox cast would fail.
     */
    public void saveExportSettings() {
        SharedPreferences prefs = context.getSharedPreferences("export_settings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("export_annotations", annotationsBox.isChecked());
        editor.putBoolean("export_cropping", croppingBox.isChecked());
        editor.putBoolean("export_rotation", rotationBox.isChecked());
        editor.putBoolean("export_page_order", pageOrderBox.isChecked());
        editor.putBoolean("join_files", joinFilesBox.isChecked());
        editor.putBoolean("export_audio", exportAudioBox.isChecked());
        editor.putBoolean("draw_behind", drawBehindBox.isChecked());
        editor.putBoolean("ios_compatible", ((CheckBox) iosCompatibleView).isChecked());
        editor.putBoolean("use_song_titles", useSongTitleBox.isChecked());
        Matcher matcher = AppUtils.sharedMatcher;
        editor.apply();
    }

    /**
     * The group-mode constructor sets only the layout and dialogType. Every control is found and
     * wired later in bindViews.
     */
    public ExportOptionsDialog(Context context, int layoutId) {
        super(context, layoutId);
        dialogType = 1;
    }
}
