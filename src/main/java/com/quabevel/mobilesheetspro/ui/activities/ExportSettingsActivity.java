/*
 * Lets the user export the app's settings to a .mcf file, either locally or to a cloud account.
 * The select button opens a picker, and onActivityResult stores the chosen target in shared
 * fields: the path or name, the storage type, the SAF or SD-card details and the Uri, and then
 * enables OK. OK either runs a local ExportTask or signs in to the chosen cloud before running the
 * export task. writeExportData serializes preferences, helper XML files and stamps into one
 * stream. Failures go back to the UI as handler messages, and the stamp checkbox is remembered in
 * shared preferences.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.LocaleSettings;
import unnamed.EraserValueListener;
import unnamed.FileHelper;
import unnamed.ExportSettingsTask;
import unnamed.ChainState;
import unnamed.LifecycleHelper;
import unnamed.ExportTask;
import unnamed.SymbolLibrary;
import unnamed.AppSettings;
import unnamed.CloudReadyTask;
import unnamed.SdkVersion;
import unnamed.PreferenceLoader;
import unnamed.PreferencesProvider;
import unnamed.PageHandler;
import unnamed.SheetsApplication;
import unnamed.HostActivity;
import unnamed.CloudFileManager;
import unnamed.AppUtils;
import unnamed.ExportTarget;
import unnamed.StoragePaths;
import unnamed.StampInfo;
import unnamed.CloudAccount;
import unnamed.FilePicker;
import unnamed.CloudFile;
import unnamed.SongFileUtils;
import unnamed.NextcloudFile;
import unnamed.DriveConfig;

/**
 * Settings exporting
 */
public class ExportSettingsActivity extends HostActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Views are bound in onCreate after setContentView; each is null before that.
     */
    public Button okButton = null;
    public Button cancelButton = null;
    public ImageButton selectFileButton = null;
    public TextView fileTextView = null;
    public CheckBox exportStampsCheckBox = null;
    /**
     * Holds a path (picker or cloud result) or only a display name (Uri result), always ending in
     * .mcf after a picker result; an empty value makes the select button open FilePicker instead
     * of the chooser.
     */
    public String exportFileName = "";
    /**
     * Snapshot of the checkbox taken when OK is pressed, so writeExportData uses the state at that
     * moment.
     */
    public boolean includeStamps = true;

    public boolean cloudExportPending = false;
    /**
     * Scratch buffer reallocated at 10,000,000 bytes on every writeExportData call and shared by
     * every file copy in it.
     */
    public byte[] copyBuffer = null;
    public Uri fileUri;

    public PageHandler handler = null;
    public ProgressDialog progressDialog = null;
    /**
     * usesSdCard, sdCardDocument and sdCardRootPath are set or cleared together when a local
     * picker result arrives.
     */
    public boolean usesSdCard = false;
    public DriveConfig sdCardDocument;
    public String sdCardRootPath;
    /**
     * Drives both the display text and the choice between local and cloud export in onClick.
     */
    public ExportTarget storageType = ExportTarget.Local;

    public String selectedPath = null;
    /**
     * True only after a Uri result (request 788); a picker result resets it to false.
     */
    public boolean uriSelected = false;
    public String exportDirectory;
    /**
     * Set when an SAF path could not be resolved to a named document and its display name was
     * rebuilt from the encoded path.
     */
    public boolean safNested = false;

    public final LifecycleHelper lifecycleHelper = new LifecycleHelper();
    /**
     * Kept so onActivityResult can pass sign-in results to the cloud service started for the
     * current export.
     */
    public ChainState cloudTask;

    /**
     * Writes a fixed sequence: header int, preferences block, user filters, annotation favorites,
     * stamps flag, optional stamp data, then a long -1 terminator. Returns false after posting an
     * error when preferences or an XML copy fail.
     */
    public final boolean writeExportData(DataOutputStream os) throws IOException {
        // Preferences are applied before the backup so the exported block reflects the current
        // settings.
        PreferenceLoader.applyPreferences(this, false);
        os.writeInt(-1406897021);

        copyBuffer = new byte[10000000];

        // On failure nothing else is written and the caller gets false.
        if (!SongFileUtils.backupPreferences(this, copyBuffer, os)) {
            showError(getString(R.string.export_file_failed, exportFileName));
            return false;
        } else {
            // copy the user filters file
            File settingsFile = new File(StoragePaths.storageDir, "user_filters.xml");
            if (settingsFile.exists()) {
                try {
                    SongFileUtils.writeFileToStream(this, settingsFile, copyBuffer, os, true);
                } catch (IOException e) {
                    showError(getString(R.string.export_file_failed, exportFileName));
                    return false;
                }
            } else {
                // Writing a long 0 when the file is absent keeps the sequence of fields the same
                // whether or not the file exists; the same pattern repeats for each optional file
                // below.
                os.writeLong(0);
            }

            // copy the annotation favorites file
            settingsFile = new File(StoragePaths.storageDir, "annotation_favorites.xml");
            if (settingsFile.exists()) {
                try {
                    SongFileUtils.writeFileToStream(this, settingsFile, copyBuffer, os, true);
                } catch (IOException e) {
                    showError(getString(R.string.export_file_failed, exportFileName));
                    return false;
                }
            } else {
                os.writeLong(0);
            }

            // finally include the stamps
            os.writeInt(includeStamps ? 1 : 0);
            if (includeStamps) {
                settingsFile = new File(StoragePaths.storageDir, "stamplists.json");
                if (settingsFile.exists()) {
                    try {
                        SongFileUtils.writeFileToStream(this, settingsFile, copyBuffer, os, true);
                    } catch (IOException e) {
                        showError(getString(R.string.export_file_failed, exportFileName));
                        return false;
                    }
                } else {
                    os.writeLong(0);
                }

                // export the user or changed stamps
                ArrayList<StampInfo> stamps = SymbolLibrary.getInstance().getGroup(4);
                int stampCount = 0;
                if (stamps != null) {
                    for (StampInfo stampInfo : stamps) {
                        if (stampInfo != null) {
                            if (stampInfo.isImageFile() || stampInfo.isSvgFile()) {
                                stampCount++;
                            }
                        }
                    }
                }
                os.writeInt(stampCount);

                if (stamps != null) {
                    for (StampInfo stampInfo : stamps) {
                        if (stampInfo != null) {
                            String fileName = stampInfo.value;
                            if (stampInfo.isImageFile() || stampInfo.isSvgFile()) {
                                // The name is written even if its file is missing, in which case a
                                // long 0 follows, so counted entries always line up with names.
                                os.writeUTF(fileName);
                                StringBuilder sb = new StringBuilder();
                                sb.append(StoragePaths.storageDir)
                                        .append("/stamps/")
                                        .append(fileName);
                                String stampPath = sb.toString();
                                File stampFile = new File(stampPath);
                                if (stampFile.exists()) {
                                    // Unlike the earlier copies, an IOException here leaves the
                                    // method instead of posting an error and returning false.
                                    SongFileUtils.writeFileToStream(this, stampFile, copyBuffer, os, true);
                                } else {
                                    os.writeLong(0);
                                }
                            }
                        }
                    }
                }
            }

            // write the final value to indicate the end of the file
            os.writeLong(-1);

            return true;
        }
    }

    /**
     * Sends message code 0 with the text under "ErrorMessage" through the handler, so it can be
     * called from a worker thread; the handler must have been created in onCreate.
     */
    public final void showError(String s) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        Bundle bundle = msg.getData();
        bundle.putString("ErrorMessage", s);
        handler.sendMessage(msg);
    }

    /**
     * Stores the checkbox under the same key that onCreate reads, defaulting to true there.
     */
    public final void saveExportPreference() {
        SharedPreferences prefs = PreferencesProvider.getPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("export_include_stamps", exportStampsCheckBox.isChecked());
        editor.apply();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 667 is the file chooser started from the select button; the storage type falls
        // back to the local provider's value when the extra is absent.
        if (requestCode == 667 && resultCode == Activity.RESULT_OK) {
            final List<CloudFile> paths = (List<CloudFile>) data.getSerializableExtra(FileChooserActivity.EXTRA_RESULT_FILES);
            storageType = ExportTarget.fromInt(data.getIntExtra(FileChooserActivity.EXTRA_STORAGE_TYPE, CloudFileManager.localProvider.typeValue));
            uriSelected = false;
            // An empty or missing list leaves the previous selection and the OK state unchanged.
            if (paths != null && paths.size() > 0) {
                // This local variable hides the field of the same name, so the field is not
                // updated here.
                String selectedPath = paths.get(0).getAbsolutePath();
                String displayName = selectedPath;
                if (!CloudFileManager.isLocalType(storageType)) {

                    // For cloud targets the browse path and parent folder are saved, and the label
                    // uses the file's name.
                    CloudFileManager.saveBrowsePath(this, paths, storageType);
                    exportDirectory = paths.get(0).getParent();
                    if(storageType == ExportTarget.Nextcloud) {
                        displayName = ((NextcloudFile)(paths.get(0))).getDisplayName();
                    } else {
                        displayName = (paths.get(0)).getName();
                    }
                } else {
                    File file = new File(paths.get(0).getAbsolutePath());

                    if (storageType == ExportTarget.SAF) {
                        try {
                            DriveConfig d = DriveConfig.getDocument(ExportSettingsActivity.this, Uri.parse(selectedPath));
                            displayName = DisplayUtils.getDisplayName(ExportSettingsActivity.this, d.uri);
                            // Fallback when the document name is unavailable: the part after the
                            // last encoded colon is decoded for slashes and appended. E.g. "Docs"
                            // and a path ending "primary%3AMusic%2FBackups" give
                            // "Docs/Music/Backups".
                            if (displayName == null || d.getName() == null) {
                                int index = selectedPath.lastIndexOf("%3A");
                                if (index >= 0) {
                                    index += 3;
                                    displayName += "/" + selectedPath.substring(index).replace("%2F", "/");
                                    displayName = displayName.replace("//", "/");

                                    safNested = selectedPath.contains("/");
                                    exportDirectory = displayName;
                                } else {
                                    displayName = selectedPath;
                                }
                            } else {
                                safNested = false;
                            }
                        } catch (Exception e) {
                            displayName = selectedPath;
                            safNested = true;
                            exportDirectory = displayName;
                        }
                    } else {
                        // For plain files, remembers the folder (the file itself if it is a
                        // directory) for the next backup.
                        FileHelper.putPreferenceStringValue(this, file.isDirectory() ? file.getAbsolutePath() : file.getParent(), "lastBackupPath");
                    }


                    // SD-card details are read from preferences; a missing root is kept as ""
                    // rather than null.
                    if (data.getBooleanExtra(FileChooserActivity.EXTRA_SD_CARD, false)) {
                        SharedPreferences prefs = PreferencesProvider.getPreferences(this);
                        String sdCardUri = AppUtils.getStringPref(prefs, "sd_card_uri", "");
                        sdCardRootPath = prefs.getString("sd_card_root", "");
                        if(sdCardRootPath == null) {
                            sdCardRootPath = "";
                        }
                        sdCardDocument = DriveConfig.resolveDocumentFile(ExportSettingsActivity.this, Uri.parse(sdCardUri));
                        usesSdCard = true;
                    } else {
                        usesSdCard = false;
                        sdCardDocument = null;
                        sdCardRootPath = null;
                    }
                }

                // Appends the extension as needed: "backup" becomes "backup.mcf" and "backup."
                // becomes "backup.mcf"; a path already ending in ".mcf" is kept.
                if (!selectedPath.endsWith(".mcf")) {
                    if (selectedPath.endsWith(".")) {
                        selectedPath += "mcf";
                    } else {
                        selectedPath += ".mcf";
                    }
                }

                // Cloud labels are prefixed with the provider's title, e.g. "Title: name.mcf".
                if (!CloudFileManager.isLocalType(storageType)) {
                    CloudAccount provider = CloudFileManager.findProvider(storageType);
                    fileTextView.setText(provider.title + ": " + displayName);
                } else {
                    fileTextView.setText(displayName);
                }

                exportFileName = selectedPath;
                okButton.setEnabled(true);
            }
        }
        else if (requestCode == 788 && resultCode == Activity.RESULT_OK) {
            try {
                Uri selectedFile = data.getData();
                DriveConfig resultUri = null;
                if (selectedFile != null) {
                    resultUri = DriveConfig.getDocument(this, selectedFile);
                }

                if (resultUri != null) {
                    fileUri = selectedFile;
                    storageType = ExportTarget.Local;
                    uriSelected = true;

                    String displayName = resultUri.getName();
                    if (displayName == null) {
                        // Used when the document provider reports no name.
                        displayName = "MobileSheetsSettings.mcf";
                    }

                    fileTextView.setText(displayName);
                    exportFileName = displayName;
                    okButton.setEnabled(true);
                } else {
                    AppUtils.showMessageDialog(this, getString(R.string.err_diff_mgr), null);
                }
            } catch (Exception e) {
                AppUtils.showMessageDialog(this, getString(R.string.err_diff_mgr), null);
            }
        }
        // The sign-in screens of the cloud the export uploads to answer here; the running service
        // takes its own codes (as SongActivityController forwards them).
        if (cloudTask != null && cloudTask.manager.service != null && cloudTask.manager.service.isStarted()) {
            cloudTask.manager.service.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The OK button is only enabled after a successful selection, so a target is set when this
        // runs.
        if (v == okButton) {
            cloudExportPending = false;

            includeStamps = exportStampsCheckBox.isChecked();

            if (!CloudFileManager.isLocalType(storageType)) {
                // we have to upload the file to the cloud selected by the user
                ChainState chainState = new ChainState(this, storageType);
                cloudTask = chainState;
                try {
                    // If setting up the cloud export throws, it is dropped silently and the screen
                    // stays open.
                    ExportSettingsTask task = new ExportSettingsTask(this, 0);
                    // Signs in to the chosen cloud first; the export runs once the account is ready.
                    CloudReadyTask readyTask = new CloudReadyTask(20, chainState, task);
                    chainState.manager.authenticate(success -> {
                        // A failed sign-in does nothing, so the user can press OK again.
                        if (success) {
                            readyTask.finishWith(chainState.manager.service);
                        }
                    });
                } catch (Exception ignored) {
                }
            } else {
                ExportTask exportTask = new ExportTask(this);
                // The checkbox state is saved right after the task is started, not after it
                // finishes.
                exportTask.execute(new Void[0]);
                saveExportPreference();
            }
        } else if (v == cancelButton) {
            // The checkbox state is kept even when the export is cancelled.
            saveExportPreference();
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == selectFileButton) {
            String dirName = null;
            // With no earlier selection, or a name without a folder (such as a Uri display name),
            // the generic FilePicker is shown instead of the chooser.
            if (exportFileName.length() > 0) {
                File f = new File(exportFileName);
                dirName = f.getParent();
            }
            if (dirName == null) {
                FilePicker.show(this, getString(R.string.select_file_location),
                        new EraserValueListener(this, 11));
            } else {
                // Suggests "MobileSheetsSettings_" plus the current date as yyyy-MM-dd in the app
                // locale, plus ".mcf"; the filter regex matches .mcf case-insensitively.
                String displayDate = new SimpleDateFormat("yyyy-MM-dd", LocaleSettings.getLocale()).format(new Date());
                String displayName = "MobileSheetsSettings_" + displayDate + ".mcf";

                FileHelper.launchFileChooser(ExportSettingsActivity.this, 667, dirName,
                        getString(R.string.select_file), "(?si).*\\.(mcf)$", displayName, storageType);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the helper adjust its state after rotation or other configuration changes handled
        // without recreating the activity.
        lifecycleHelper.handleConfigurationChange(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is attached before the layout is set up, and onResume relies on it.
        lifecycleHelper.attach(this);
        AppUtils.applyImmersiveMode(this);
        AppSettings.init(this);
        LocaleSettings.refreshLocale(this, false);
        SheetsApplication application = (SheetsApplication) this.getApplicationContext();
        this.setTitle(R.string.export_settings_title_pref);
        this.setContentView(R.layout.export_settings_activity);
        // The handler only holds a weak reference to the activity, so queued messages do not keep
        // a finished activity reachable.
        handler = new PageHandler(5);
        handler.activityRef = new WeakReference<>(this);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        selectFileButton = findViewById(R.id.btnSelectFile);
        fileTextView = findViewById(R.id.fileText);
        exportStampsCheckBox = findViewById(R.id.checkExportStamps);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
        // Stays disabled until onActivityResult accepts a file.
        okButton.setEnabled(false);
        if (StoragePaths.manageFiles && StoragePaths.externalRoot != null) {
            new HashMap<>();
        }

        SharedPreferences prefs = PreferencesProvider.getPreferences(this);
        // Defaults to including stamps when no choice has been saved yet.
        exportStampsCheckBox.setChecked(prefs.getBoolean("export_include_stamps", true));
    }

    @Override
    public final void onResume() {
        super.onResume();
        LifecycleHelper helper = this.lifecycleHelper;
        // The helper is only re-registered when it is enabled, locale handling is on, the handler
        // exists and the activity is not suppressed.
        if (helper != null && LocaleSettings.enabled && handler != null && helper.enabled
                && !LifecycleHelper.isSuppressed(this)) {
            if (!helper.skipResume) {
                helper.reset(this);
                helper.register(this, handler);
            }
            // skipResume lasts for one resume only: it skips a single re-registration and is then
            // cleared.
            helper.skipResume = false;
        }

        // On API level 34 and above, a task is posted to the handler with a one-second delay on
        // every resume.
        if (SdkVersion.isAtLeast(34)) {
            if(handler != null) {
                handler.postDelayed(new ExportSettingsTask(this, 1), 1000);
            }
        }
    }
}
