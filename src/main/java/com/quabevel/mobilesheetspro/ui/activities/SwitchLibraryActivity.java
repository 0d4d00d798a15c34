/*
 * Builds a ListView over LocaleSettings.recentFiles and marks the row whose file is the open
 * database. A long press goes through ItemLongClickListener, and switchToLibrary switches
 * libraries, answers RESULT_OK and closes the screen. switchLibrary is static and takes its host
 * as a parameter, so any HostActivity can call it.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.FileHelper;
import unnamed.HostActivity;
import unnamed.ItemLongClickListener;
import unnamed.LibraryEntry;
import unnamed.LocaleSettings;
import unnamed.SheetsApplication;
import unnamed.SwitchLibraryAdapter;

/**
 * Lists the libraries (LocaleSettings.recentFiles) with the open one marked; a long press on a
 * row opens that library.
 */
public class SwitchLibraryActivity extends HostActivity {
    public static final int REQUEST_CODE = 105;
    public static int stateFlag = 0;

    public SwitchLibraryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        this.adapter = new SwitchLibraryAdapter();
        // The adapter holds the same list object as LocaleSettings, not a copy made here.
        this.adapter.items = LocaleSettings.recentFiles;
        this.adapter.inflater = getLayoutInflater();
        // A TextView made only for this gives the theme's default text color for unmarked rows.
        this.adapter.normalColor = new android.widget.TextView(this).getCurrentTextColor();
        this.adapter.selectedColor = getResources().getColor(R.color.highlight_button_color);
        // Stays -1 when no entry matches the open database, so no row is marked. If several
        // entries match, the last one wins.
        int current = -1;
        for (int i = 0; i < LocaleSettings.recentFiles.size(); i++) {
            if (((LibraryEntry) LocaleSettings.recentFiles.get(i)).fileName.equals(LocaleSettings.databaseName)) {
                current = i;
            }
        }
        this.adapter.selectedPosition = current;
        this.adapter.visiblePosition = current;
        list.setAdapter(this.adapter);
        list.setOnItemLongClickListener(new ItemLongClickListener(this, 6));
    }

    public final void switchToLibrary(LibraryEntry entry) {
        // false is passed as restore, so this path never asks the reopening to fall back to
        // backups.
        switchLibrary(this, false, entry, (SheetsApplication) getApplication());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Makes entry the open library: its file, name and storage choice are stored in the
     * "libraries" preferences the way PreferenceLoader reads them, and the database is reopened.
     * restore is handed to the reopening (restore from backups when the file fails to open).
     */
    public static void switchLibrary(HostActivity host, boolean restore, LibraryEntry entry, SheetsApplication app) {
        LocaleSettings.databaseName = entry.fileName;
        LocaleSettings.exportPath = entry.name;
        LocaleSettings.isTrial = entry.inLibraryDir;
        // databasePath is the extension-less file name in lower case under appLocale. The default
        // file mobilesheets.db maps importPath to "default", and any other file maps it to
        // databasePath.
        LocaleSettings.databasePath = FileHelper.getPathWithoutExtension(LocaleSettings.databaseName).toLowerCase(LocaleSettings.appLocale);
        LocaleSettings.importPath = LocaleSettings.databaseName.equals("mobilesheets.db") ? "default" : LocaleSettings.databasePath;
        // The LocaleSettings fields are set before reopenDatabase runs, so anything that reads
        // them during the reopening sees the new library.
        SharedPreferences.Editor editor = host.getSharedPreferences("libraries", Context.MODE_PRIVATE).edit();
        editor.putString("database_file", LocaleSettings.databaseName);
        editor.putString("library_name", LocaleSettings.exportPath);
        editor.putBoolean("isolate_storage", LocaleSettings.isTrial);
        // apply returns before the write reaches disk, and the reopening starts right after.
        editor.apply();
        app.reopenDatabase(host, restore);
    }
}
