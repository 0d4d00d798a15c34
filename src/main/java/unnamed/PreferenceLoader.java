/*
 * Loads the app's saved settings into static holder classes in one pass, turning stored strings
 * into numbers or integer codes and clamping numeric values to fixed ranges. applyPreferences
 * reads the default preferences plus two separate files, "libraries" and "midi_settings", and
 * writes back values it had to derive: a default storage folder, a storage folder without its
 * trailing slash, a first backup time, the current app version, migrated library keys and a
 * default custom group name. Several steps depend on earlier ones in the same call. The storage
 * folder is settled before the root path and cloud providers, the library file name before its
 * derived paths, and the receive channel before the send-channel default. Library text size and
 * row color are compared with their previous values, so the layout is marked dirty only when one
 * of them changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Reads every stored preference into the static settings holders (StoragePaths, LocaleSettings,
 * AppSettings, AppFlags, MidiSettings, PedalSettings, AudioPlaybackSettings) and writes back a few derived
 * or defaulted values. It is meant to run again after settings change, so fields not read here
 * keep whatever value an earlier run left.
 */
public abstract class PreferenceLoader {
   /**
    * Every result goes to static fields rather than a return value, so callers read those fields
    * after the call. activeInstall only matters when a version change is found, where it decides
    * whether LocaleSettings.isMigrated is set.
    */
   public static void applyPreferences(Context context, boolean activeInstall) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences languagePrefs;
      if (prefs == null) {
         languagePrefs = PreferenceManager.getDefaultSharedPreferences(context);
      } else {
         languagePrefs = prefs;
      }

      // The language value is passed to LocaleSettings.setLanguage before any storage, display or
      // library setting is read.
      String language = AppUtils.getStringPref(languagePrefs, "language", "");
      AppFlags.preferClassicalTerminology = languagePrefs.getBoolean("prefer_classical_terminology", false);
      LocaleSettings.setLanguage(context, language);
      StoragePaths.manageFiles = prefs.getBoolean("manage_files", true);
      String storage_dir = prefs.getString("storage_dir", "");
      // getString can return null when a key holds a null string, so every string read in this
      // method is turned into "" first. Later code calls length(), equals() and switch on these
      // values with no further null checks.
      if (storage_dir == null) {
         storage_dir = "";
      }

      StoragePaths.storageDir = storage_dir;
      StoragePaths.exposeDatabase = prefs.getBoolean("expose_database", false);
      StoragePaths.copiedDbInternally = prefs.getBoolean("copied_db_internally", false);
      StoragePaths.deleteAfterCopy = prefs.getBoolean("delete_after_copy", false);
      StoragePaths.createSubdirs = prefs.getBoolean("create_subdirs", false);
      StoragePaths.copyAudioFiles = prefs.getBoolean("copy_audio_files", false);
      StoragePaths.enableDropbox = prefs.getBoolean("enable_dropbox", true);
      StoragePaths.enableDrive = prefs.getBoolean("enable_drive", true);
      StoragePaths.enableOneDrive = prefs.getBoolean("enable_one_drive", true);
      StoragePaths.enableNextcloud = prefs.getBoolean("enable_nextcloud", true);
      StoragePaths.showSafWarning = prefs.getBoolean("show_saf_warning", true);
      StoragePaths.hasPromptedFileAccess = prefs.getBoolean("has_prompted_file_access", false);
      String sd_card_uri = prefs.getString("storage_sd_card_uri", "");
      if (sd_card_uri == null) {
         sd_card_uri = "";
      }

      StoragePaths.sdCardUriString = sd_card_uri;
      StoragePaths.useSdCardUri = prefs.getBoolean("use_sd_card_uri", false);
      String sd_card_root = prefs.getString("storage_sd_card_root", "");
      if (sd_card_root == null) {
         sd_card_root = "";
      }

      StoragePaths.sdCardRoot = sd_card_root;
      // The parsed URI and the resolved document are reset on every call, so a location from an
      // earlier run does not survive once the flag is off or the string is empty.
      StoragePaths.sdCardDocument = null;
      StoragePaths.sdCardUri = null;
      // Only a nonempty URI string with the flag set is resolved. If Uri.parse throws, sdCardUri
      // stays null and that null is still passed to DriveConfig.resolveDocumentFile.
      if (StoragePaths.useSdCardUri && StoragePaths.sdCardUriString.length() > 0) {
         try {
            StoragePaths.sdCardUri = Uri.parse(StoragePaths.sdCardUriString);
         } catch (Exception ignored) {
         }

         StoragePaths.sdCardDocument = DriveConfig.resolveDocumentFile(context, StoragePaths.sdCardUri);
      }

      SharedPreferences.Editor editor;
      // An empty folder falls back to FileHelper's external storage root. The SD card URI fields
      // are cleared only in memory, not written back. Whatever setStorageDir leaves in
      // StoragePaths.storageDir is saved, so the next run takes the else branch.
      if (StoragePaths.storageDir.length() == 0) {
         StoragePaths.sdCardUriString = "";
         StoragePaths.useSdCardUri = false;
         StoragePaths.setStorageDir(context, FileHelper.getExternalStorageRoot(context));
         editor = prefs.edit();
         editor.putString("storage_dir", StoragePaths.storageDir);
         editor.apply();
      } else {
         // Exactly one trailing character is dropped and saved. For example, "/sdcard/Music/"
         // becomes "/sdcard/Music", while "/a//" becomes "/a/" and is trimmed again on the next
         // run.
         if (StoragePaths.storageDir.endsWith("/")) {
            StoragePaths.storageDir = kotlin.text.StringsKt.dropLast(StoragePaths.storageDir, 1);
            editor = prefs.edit();
            editor.putString("storage_dir", StoragePaths.storageDir);
            editor.apply();
         }
      }
      // Until the library's files give a root folder (none on an empty library), the songs'
      // folder is the storage folder.
      if (StoragePaths.rootPath == null) {
         StoragePaths.rootPath = StoragePaths.storageDir;
      }

      // Providers are refreshed only after the storage folder and all provider enable flags above
      // are set.
      CloudFileManager.refreshProviders(context);
      LocaleSettings.keepScreenOn = prefs.getBoolean("ask_before_exit", false);
      LocaleSettings.hasLicense = prefs.getBoolean("print_rebuild_pref", false);
      LocaleSettings.swapMouseButtons = prefs.getBoolean("swap_mouse_clicks", false);
      LocaleSettings.mouseUsesPager = prefs.getBoolean("treat_mouse_as_pedal", false);
      LocaleSettings.mouseButtonsEnabled = prefs.getBoolean("enable_usb_mouse", false);
      // The default is true on API 34 and later and false below it; a stored value always takes
      // precedence.
      LocaleSettings.sortAscending = prefs.getBoolean("full_screen", SdkVersion.isAtLeast(34));
      LocaleSettings.isRecording = prefs.getBoolean("hide_window_decor", false);
      LocaleSettings.enableAudio = prefs.getBoolean("show_boox_message", true);
      prefs.getBoolean("request_crashlytics", LocaleSettings.useCommaDecimal);
      // The default is the negation of LocaleSettings.useCommaDecimal. This method never assigns
      // that field, so the default follows whatever value it already holds.
      LocaleSettings.enableVideo = prefs.getBoolean("enable_crash_reports", !LocaleSettings.useCommaDecimal);
      LocaleSettings.stylusHoverEnabled = prefs.getBoolean("stylus_annotation_mode", true);
      LocaleSettings.isOffline = prefs.getBoolean("process_exif", false);
      LocaleSettings.faceGesturesEnabled = prefs.getBoolean("face_gestures_enabled", false);
      LocaleSettings.cameraResolution = prefs.getInt("face_gestures_resolution", 1);
      LocaleSettings.frameInterval = prefs.getInt("fg_processing_rate", 80);
      LocaleSettings.lastSyncTime = prefs.getLong("last_backup_time", 0L);
      LocaleSettings.listTextSize = prefs.getInt("backup_reminder_interval", 14);
      LocaleSettings.showHints = prefs.getBoolean("backup_reminder_enabled", true);
      LocaleSettings.currentFolder = prefs.getString("last_backup_name", "");
      LocaleSettings.storagePath = prefs.getString("last_update_ver", "");
      LocaleSettings.backupPath = prefs.getString("last_update_build", "");
      LocaleSettings.autoSave = prefs.getBoolean("allow_timeout_inactivity", true);
      // On API 28 and later, the face gesture flag just read is forced to false in memory only, so
      // the stored preference keeps its value.
      if (SdkVersion.isAtLeast(28)) {
         LocaleSettings.faceGesturesEnabled = false;
      }

      // This only makes exportPath non-null; the library block further down assigns its real value
      // from library_name.
      if (LocaleSettings.exportPath == null) {
         LocaleSettings.exportPath = "";
      }

      // Zero is also the default when the key is absent. In that case the current time and the
      // localized "none" string are saved, so later runs read a real timestamp instead of taking
      // this branch again.
      if (LocaleSettings.lastSyncTime == 0L) {
         LocaleSettings.lastSyncTime = System.currentTimeMillis();
         LocaleSettings.currentFolder = context.getString(R.string.none);
         editor = prefs.edit();
         editor.putLong("last_backup_time", LocaleSettings.lastSyncTime);
         editor.putString("last_backup_name", LocaleSettings.currentFolder);
         editor.apply();
      }

      LocaleSettings.isLiteVersion = prefs.getBoolean("auto_connect_last", false);
      // Never, Scores and Always map to 0, 1 and 2. Any other text, including "" from a null read,
      // matches no case and leaves pageCount at its previous value.
      String wake_lock_mode = prefs.getString("wake_lock_mode", "Scores");
      if (wake_lock_mode == null) {
         wake_lock_mode = "";
      }

      switch(wake_lock_mode) {
      case "Always":
         LocaleSettings.pageCount = 2;
         break;
      case "Never":
         LocaleSettings.pageCount = 0;
         break;
      case "Scores":
         LocaleSettings.pageCount = 1;
      }

      // Uses the same mapping as the wake lock mode (Never 0, Scores 1, Always 2). Unmatched text
      // leaves density unchanged.
      String cpu_lock_mode = prefs.getString("cpu_lock_mode", "Scores");
      if (cpu_lock_mode == null) {
         cpu_lock_mode = "";
      }

      switch(cpu_lock_mode) {
      case "Always":
         LocaleSettings.density = 2;
         break;
      case "Never":
         LocaleSettings.density = 0;
         break;
      case "Scores":
         LocaleSettings.density = 1;
      }

      // Quality gives 0 and Speed gives 1; any other value leaves colorScheme unchanged.
      String render_pref = prefs.getString("render_pref", "Quality");
      if (render_pref == null) {
         render_pref = "";
      }

      if (render_pref.equals("Quality")) {
         LocaleSettings.colorScheme = 0;
      } else if (render_pref.equals("Speed")) {
         LocaleSettings.colorScheme = 1;
      }

      float scroll_amount;
      try {
         // The stored percent becomes a fraction clamped to the range 0 to 1. For example, "10"
         // gives 0.1, "250" gives 1.0 and "-5" gives 0. A parse failure, including "" from a null
         // read, gives 0.1.
         String mouse_wheel_scroll_amount = prefs.getString("mouse_wheel_scroll_amount", "10");
         if (mouse_wheel_scroll_amount == null) {
            mouse_wheel_scroll_amount = "";
         }

         LocaleSettings.wheelScrollAmount = Float.parseFloat(mouse_wheel_scroll_amount) / 100.0F;
         scroll_amount = Math.min(Math.max(LocaleSettings.wheelScrollAmount, 0.0F), 1.0F);
         LocaleSettings.wheelScrollAmount = scroll_amount;
      } catch (Exception e) {
         scroll_amount = 0.1F;
         LocaleSettings.wheelScrollAmount = scroll_amount;
      }

      // A clamped result of 0, such as from "0" or any negative input, is replaced by 0.1.
      if (scroll_amount <= 0.0F) {
         LocaleSettings.wheelScrollAmount = 0.1F;
      }

      // The label lets the unchanged-version case jump out of the try block before the write-back
      // at its end.
      versionCheck:
      try {
         String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
         // Everything from the first " (" onward is cut from versionName. For example, "3.2.1 (x)"
         // becomes "3.2.1", so the saved version compares equal whatever follows that marker.
         int parenthesis_index = version.indexOf(" (");
         String less_trial_version = version;
         if (parenthesis_index >= 0) {
            less_trial_version = version.substring(0, parenthesis_index);
         }

         String old_version = prefs.getString("version", "1.0.0.0");
         if (old_version == null) {
            old_version = "";
         }

         LocaleSettings.localeCode = old_version;
         if (old_version.equals("1.0.0.0")) {
            LocaleSettings.isOffline = true;
         } else {
            // A matching version breaks out of the labeled block. Preferences are therefore edited
            // here only when the version changed or none was saved.
            if (less_trial_version.equals(LocaleSettings.localeCode)) {
               break versionCheck;
            }

            // The handler receives the old saved version and the new one before localeCode is
            // switched. This method only ever sets isMigrated to true and never clears it.
            VersionChangeHandler.handleChange(context, LocaleSettings.localeCode, less_trial_version);
            LocaleSettings.localeCode = less_trial_version;
            if (activeInstall) {
               LocaleSettings.isMigrated = true;
            }
         }

         editor = prefs.edit();
         editor.putString("version", less_trial_version);
         editor.putBoolean("process_exif", LocaleSettings.isOffline);
         editor.apply();
         LocaleSettings.localeCode = less_trial_version;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      SharedPreferences libraryPrefs = context.getSharedPreferences("libraries", 0);
      // When the "libraries" file has no database_file yet, both keys are taken from the default
      // preferences, with "mobilesheets.db" and "" as defaults. They are then removed there, so
      // the copy runs only until the new file holds the key. In that branch isTrial is not read
      // and keeps its earlier value.
      if (!libraryPrefs.contains("database_file")) {
         // Move the library settings out of the default preferences
         try {
            String databaseFile = prefs.getString("database_file", "mobilesheets.db");
            if (databaseFile == null) {
               databaseFile = "";
            }

            LocaleSettings.databaseName = databaseFile;
            databaseFile = prefs.getString("library_name", "");
            if (databaseFile == null) {
               databaseFile = "";
            }

            LocaleSettings.exportPath = databaseFile;
            editor = libraryPrefs.edit();
            editor.putString("database_file", LocaleSettings.databaseName);
            editor.putString("library_name", LocaleSettings.exportPath);
            editor.apply();
            prefs.edit().remove("database_file").remove("library_name").apply();
         } catch (Exception ignored) {
         }
      } else {
         // The fallback is the current in-memory databaseName, so a missing key keeps the previous
         // name instead of resetting it.
         String databaseFile = libraryPrefs.getString("database_file", LocaleSettings.databaseName);
         if (databaseFile == null) {
            databaseFile = "";
         }

         LocaleSettings.databaseName = databaseFile;
         databaseFile = libraryPrefs.getString("library_name", "");
         if (databaseFile == null) {
            databaseFile = "";
         }

         LocaleSettings.exportPath = databaseFile;
         LocaleSettings.isTrial = libraryPrefs.getBoolean("isolate_storage", false);
      }

      // library_count includes the default library. A count of 1 means no extra entries, and the
      // loop below reads indices 1 to count-1.
      LocaleSettings.versionCode = libraryPrefs.getInt("library_count", 1);
      // databasePath is whatever FileHelper.getPathWithoutExtension returns for the file name,
      // lower-cased in appLocale. importPath copies it, except that the default file
      // "mobilesheets.db" maps to "default".
      LocaleSettings.databasePath = FileHelper.getPathWithoutExtension(LocaleSettings.databaseName);
      LocaleSettings.databasePath = LocaleSettings.databasePath.toLowerCase(LocaleSettings.appLocale);
      LocaleSettings.importPath = LocaleSettings.databasePath;
      if (LocaleSettings.databaseName.equals("mobilesheets.db")) {
         LocaleSettings.importPath = "default";
      }

      // The list always starts with the default library. It takes its display name from the first
      // entry of the penModes string array, points at mobilesheets.db, and reads its isolation
      // flag from its own key.
      ArrayList<LibraryEntry> libraries = new ArrayList();
      LibraryEntry baseLib = new LibraryEntry();
      String[] penModes = context.getResources().getStringArray(R.array.penModes);
      baseLib.name = penModes[0];
      baseLib.fileName = "mobilesheets.db";
      baseLib.inLibraryDir = libraryPrefs.getBoolean("library_isolate_default", false);
      libraries.add(baseLib);

      // Numbered entries missing a name or a file are skipped without ending the loop, so gaps are
      // tolerated. For example, a count of 3 with library_name_1 empty yields only the base
      // library and entry 2.
      for(int len = 1; len < LocaleSettings.versionCode; ++len) {
         String nameKey = "library_name_" + len;
         String lib_name = libraryPrefs.getString(nameKey, "");
         if (lib_name == null) {
            lib_name = "";
         }

         String lib_path = libraryPrefs.getString("library_file_" + len, "");
         if (lib_path == null) {
            lib_path = "";
         }

         if (lib_name.length() > 0 && lib_path.length() > 0) {
            LibraryEntry lib = new LibraryEntry();
            lib.name = lib_name;
            lib.fileName = lib_path;
            lib.inLibraryDir = libraryPrefs.getBoolean("library_isolate_" + len, false);
            libraries.add(lib);
         }
      }

      // The list is replaced on each call, not merged with the previous one.
      LocaleSettings.recentFiles = libraries;
      boolean oldUseHalfPageTurns = AppSettings.useHalfPageTurn;
      AppSettings.useHalfPageTurn = prefs.getBoolean("use_half_page_turn", false);
      AppSettings.useVertHalfPageTurns = prefs.getBoolean("use_vert_half_page_turns", false);
      AppSettings.showPreview = prefs.getBoolean("show_preview", true);
      AppSettings.previewPageOnly = prefs.getBoolean("preview_page_only", false);
      AppSettings.showHalfLandscape = prefs.getBoolean("show_half_landscape", true);
      AppSettings.alwaysShowTitleBar = prefs.getBoolean("always_show_title_bar", false);
      AppSettings.showCaptionTitleBar = prefs.getBoolean("show_caption_title_bar", false);
      // The default is true from API 30 on and false below it.
      AppSettings.dimStatusBar = prefs.getBoolean("dim_status_bar", SdkVersion.isAtLeast(30));
      // hideStatusBar is true when LocaleSettings.isMetronomeOn is set or hide_status_bar is true.
      // That preference defaults to true below API 34 and to false from API 34 on.
      AppSettings.hideStatusBar = !LocaleSettings.isMetronomeOn && !prefs.getBoolean("hide_status_bar", SdkVersion.isBelow(34)) ? false : true;
      AppSettings.nightMode = prefs.getBoolean("night_mode", false);
      AppSettings.useDarkTheme = prefs.getBoolean("use_dark_theme", false);
      AppSettings.performanceMode = prefs.getBoolean("performance_mode", false);
      AppSettings.applyZoomToAllPages = prefs.getInt("apply_zoom_to_all_pages", 1);
      AppSettings.applyPanToAllPages = prefs.getInt("apply_pan_to_all_pages", 0);
      AppSettings.repeatMode = prefs.getBoolean("repeat_mode", false);
      AppSettings.instantPageTurns = prefs.getBoolean("instant_page_turns", false);
      AppSettings.separateSongsInTwoPageMode = prefs.getBoolean("separate_songs_in_two_page_mode", false);
      AppSettings.showFormattedTitles = prefs.getBoolean("show_formatted_titles", true);
      AppSettings.qabLocation = prefs.getInt("qab_location", 4);
      AppSettings.songNotesTextSize = prefs.getInt("song_notes_text_size", 24);
      AppSettings.songNotesTextAlignment = prefs.getInt("song_notes_text_alignment", 0);
      AppSettings.alignFirstToTop = prefs.getBoolean("align_first_to_top", false);
      AppSettings.hideCursorInPerf = prefs.getBoolean("hide_cursor_in_perf", false);
      AppSettings.allowHighQualityZoom = prefs.getBoolean("allow_high_quality_zoom", false);
      AppSettings.resetPanAndZoomOnLoad = prefs.getBoolean("reset_pan_and_zoom_on_load", false);
      AppSettings.drawHighlightBehind = prefs.getBoolean("draw_highlight_behind", true);
      AppSettings.scrollBetweenSongs = prefs.getBoolean("scroll_between_songs", false);
      AppSettings.showHalfPageIndicatorAll = prefs.getBoolean("show_half_page_indicator_all", false);
      // The resource color is stored as the default first, so the slider color preference falls
      // back to it when unset.
      AppSettings.defaultHalfPageSliderColor = context.getColor(R.color.halfPageSlider);
      AppSettings.halfPageSliderColor = prefs.getInt("half_page_slider_color", AppSettings.defaultHalfPageSliderColor);
      AppSettings.removeGaps = prefs.getBoolean("remove_gaps", false);
      AppSettings.usePdfPageLabels = prefs.getBoolean("use_pdf_page_labels", false);
      AppSettings.drawLinkBorders = prefs.getBoolean("draw_link_borders", false);
      AppSettings.drawLinkNumbers = prefs.getBoolean("draw_link_numbers", false);
      AppSettings.linkBorderTransparency = prefs.getInt("link_border_transparency", 255);
      AppSettings.linkNumberTransparency = prefs.getInt("link_number_transparency", 255);
      AppSettings.showCapoOnScore = prefs.getBoolean("show_capo_on_score", false);
      AppSettings.capoScorePosition = prefs.getInt("capo_score_position", 1);
      AppSettings.showCapoOnNextUp = prefs.getBoolean("show_capo_on_next_up", false);
      AppSettings.capoTextSize = prefs.getInt("capo_text_size", 16);
      AppSettings.capoBold = prefs.getBoolean("capo_bold", false);
      AppSettings.capoItalic = prefs.getBoolean("capo_italic", false);
      AppSettings.capoColor = prefs.getInt("capo_color", Color.BLACK);
      AppSettings.capoBackColor = prefs.getInt("capo_back_color", Color.WHITE);
      AppSettings.showClockOnScore = prefs.getBoolean("show_clock_on_score", false);
      AppSettings.clockScorePosition = prefs.getInt("clock_score_position", 1);
      AppSettings.clockTextSize = prefs.getInt("clock_text_size", 16);
      AppSettings.clockBold = prefs.getBoolean("clock_bold", false);
      AppSettings.clockItalic = prefs.getBoolean("clock_italic", false);
      AppSettings.clockColor = prefs.getInt("clock_color", Color.BLACK);
      AppSettings.clockBackColor = prefs.getInt("clock_back_color", Color.WHITE);
      AppSettings.enablePinchZoom = prefs.getBoolean("enable_pinch_zoom", true);
      AppSettings.allowZoomLess100 = prefs.getBoolean("allow_zoom_less_100", false);
      String show_next_up_mode = prefs.getString("show_next_up_mode", "Never");
      if (show_next_up_mode == null) {
         show_next_up_mode = "";
      }

      // Never, Before and Always map to 0, 1 and 2. Unmatched text leaves nextUpMode unchanged.
      switch(show_next_up_mode) {
      case "Always":
         AppSettings.nextUpMode = 2;
         break;
      case "Before":
         AppSettings.nextUpMode = 1;
         break;
      case "Never":
         AppSettings.nextUpMode = 0;
      }

      AppSettings.customPageColorTone = prefs.getInt("custom_page_color_tone", Color.WHITE);
      String page_color_tone = prefs.getString("page_color_tone", "None");
      if (page_color_tone == null) {
         page_color_tone = "";
      }

      // None, Sepia, Gray, Cool and Custom map to 0 to 4. Unmatched text leaves pageColorTone
      // unchanged.
      switch(page_color_tone) {
      case "Cool":
         AppSettings.pageColorTone = 3;
         break;
      case "Custom":
         AppSettings.pageColorTone = 4;
         break;
      case "Gray":
         AppSettings.pageColorTone = 2;
         break;
      case "None":
         AppSettings.pageColorTone = 0;
         break;
      case "Sepia":
         AppSettings.pageColorTone = 1;
      }

      String force_orientation = prefs.getString("force_orientation", "None");
      if (force_orientation == null) {
         force_orientation = "";
      }

      // None, Portrait, Landscape, Flipped Portrait and Flipped Landscape map to 0 to 4. Unmatched
      // text leaves the previous orientation.
      switch(force_orientation) {
      case "Flipped Landscape":
         AppSettings.forceOrientation = 4;
         break;
      case "Flipped Portrait":
         AppSettings.forceOrientation = 3;
         break;
      case "None":
         AppSettings.forceOrientation = 0;
         break;
      case "Landscape":
         AppSettings.forceOrientation = 2;
         break;
      case "Portrait":
         AppSettings.forceOrientation = 1;
      }

      int linkPointSize;
      try {
         // The size is stored as a string. Unparsable text gives 28, and a parsed value of zero or
         // less is also replaced by 28. For example, "-3" gives 28 while "40" stays 40.
         String link_point_size = prefs.getString("link_point_size", String.valueOf(28));
         if (link_point_size == null) {
            link_point_size = "";
         }

         AppSettings.linkPointSize = Integer.parseInt(link_point_size);
         linkPointSize = AppSettings.linkPointSize;
      } catch (Exception e) {
         linkPointSize = 28;
         AppSettings.linkPointSize = 28;
      }

      if (linkPointSize <= 0) {
         AppSettings.linkPointSize = 28;
      }

      String page_slider_visibility = prefs.getString("page_slider_visibility", "Shown With Overlay");
      if (page_slider_visibility == null) {
         page_slider_visibility = "";
      }

      // Starting at 1 means that every label other than Hidden and Always Visible, including the
      // default, ends up as 1.
      AppSettings.pageSliderVisibility = 1;
      if (page_slider_visibility.equals("Hidden")) {
         AppSettings.pageSliderVisibility = 0;
      } else if (page_slider_visibility.equals("Always Visible")) {
         AppSettings.pageSliderVisibility = 2;
      }

      String bk_color = prefs.getString("bk_color", "black");
      if (bk_color == null) {
         bk_color = "";
      }

      // Only the exact string "white" gives 1; every other value, including "", gives 0.
      if (bk_color.equals("white")) {
         AppSettings.bkColor = 1;
      } else {
         AppSettings.bkColor = 0;
      }

      String overlay_click_mode = prefs.getString("overlay_click_mode", "Single Tap");
      if (overlay_click_mode == null) {
         overlay_click_mode = "";
      }

      // Single Tap, Long Press and Swipe Diagonally map to 0, 1 and 2. Unmatched text leaves
      // overlayGesture unchanged.
      switch(overlay_click_mode) {
      case "Long Press":
         AppSettings.overlayGesture = 1;
         break;
      case "Single Tap":
         AppSettings.overlayGesture = 0;
         break;
      case "Swipe Diagonally":
         AppSettings.overlayGesture = 2;
      }

      String page_alignment = prefs.getString("page_alignment", "Top");
      if (page_alignment == null) {
         page_alignment = "";
      }

      // Top, Center and Bottom map to 0, 1 and 2. Unmatched text leaves pageAlignment unchanged.
      switch(page_alignment) {
      case "Bottom":
         AppSettings.pageAlignment = 2;
         break;
      case "Top":
         AppSettings.pageAlignment = 0;
         break;
      case "Center":
         AppSettings.pageAlignment = 1;
      }

      AppFlags.autoReloadLastPage = prefs.getBoolean("auto_reload_last_page", false);
      AppFlags.showGettingStarted = prefs.getBoolean("first_time_viewing_library", true);
      AppFlags.showHelp = prefs.getBoolean("show_help", true);
      AppFlags.showTerminology = prefs.getBoolean("show_terminology", true);
      String initial_load_section = prefs.getString("initial_load_section", "Songs");
      if (initial_load_section == null) {
         initial_load_section = "";
      }

      AppFlags.initialLoadSection = initial_load_section;
      AppFlags.largeLetters = prefs.getBoolean("large_letters", false);
      AppFlags.loadEntireSetlist = prefs.getBoolean("load_entire_setlist", true);
      AppFlags.showSimpleSongTitles = prefs.getBoolean("show_simple_song_titles", false);
      AppFlags.enableSortIgnore = prefs.getBoolean("enable_sort_ignore", true);
      String displayTitle = prefs.getString("song_title_format", "%TITLE%");
      if (displayTitle == null) {
         displayTitle = "";
      }

      AppFlags.songTitleFormat = displayTitle;
      displayTitle = prefs.getString("song_caption_format", "%ARTISTS% - %ALBUMS%");
      if (displayTitle == null) {
         displayTitle = "";
      }

      AppFlags.songCaptionFormat = displayTitle;
      AppFlags.setlistShareShowTitle = prefs.getBoolean("setlist_share_show_title", true);
      displayTitle = prefs.getString("setlist_share_song_format", "%TITLE%");
      if (displayTitle == null) {
         displayTitle = "";
      }

      AppFlags.setlistShareSongFormat = displayTitle;
      displayTitle = prefs.getString("custom_group_name", "");
      if (displayTitle == null) {
         displayTitle = "";
      }

      AppFlags.customGroupName = displayTitle;
      AppFlags.showSongCount = prefs.getBoolean("show_song_count", false);
      AppFlags.showSetlistDuration = prefs.getBoolean("show_setlist_duration", false);
      AppFlags.aggressivelyCrop = prefs.getBoolean("aggressively_crop", false);
      AppFlags.sortSongsBy = prefs.getInt("sort_songs_by", 0);
      AppFlags.sortSongsAscending = prefs.getBoolean("sort_songs_ascending", true);
      AppFlags.useFormattedTitlesForSorting = prefs.getBoolean("use_formatted_titles_for_sorting", true);
      AppFlags.clearFiltersAfterLoad = prefs.getBoolean("clear_filters_after_load", false);
      AppFlags.resetFiltersExitingGroupEditor = prefs.getBoolean("reset_filters_exiting_group_editor", true);
      AppFlags.autoLoadNextSong = prefs.getBoolean("auto_load_next_song", false);
      AppFlags.skipOneSongGroups = prefs.getBoolean("skip_one_song_groups", false);
      AppFlags.associateAudioAutomatically = prefs.getBoolean("associate_audio_automatically", false);
      AppFlags.useAudioForFields = prefs.getBoolean("use_audio_for_fields", false);
      AppFlags.importPdfBookmarks = prefs.getBoolean("import_pdf_bookmarks", false);
      AppFlags.leftHandAlphabetList = prefs.getBoolean("left_hand_alphabet_list", false);
      AppFlags.normalizeCharacters = prefs.getBoolean("normalize_characters", true);
      AppFlags.useLanguageSortingRules = prefs.getBoolean("use_language_sorting_rules", true);
      AppFlags.persistFilters = prefs.getBoolean("persist_filters", false);
      AppFlags.showLetterListTap = prefs.getBoolean("show_letter_list_tap", false);
      AppFlags.joinImportedImages = prefs.getBoolean("join_imported_images", true);
      AppFlags.calcDurUsingAudio = prefs.getBoolean("calc_dur_using_audio", false);
      AppFlags.capitalizeEachWord = prefs.getBoolean("capitalize_each_word", true);
      AppFlags.autoSaveOnBack = prefs.getBoolean("auto_save_on_back", true);
      AppFlags.extractPdfMetadata = prefs.getBoolean("extract_pdf_metadata", false);
      AppFlags.resumeViewingStartup = prefs.getBoolean("resume_viewing_startup", false);
      AppFlags.enableLibrarySwipes = prefs.getBoolean("enable_library_swipes", true);

      int i;
      // Slot i of each array reads sorting_method_i and group_ascending_i. The loop is bounded by
      // sortingMethods alone, so groupAscending must be at least as long.
      for(i = 0; i < AppFlags.sortingMethods.length; ++i) {
         AppFlags.sortingMethods[i] = prefs.getInt("sorting_method_" + i, 0);
         AppFlags.groupAscending[i] = prefs.getBoolean("group_ascending_" + i, true);
      }

      // The default is true on screens whose size class is above normal. screenLayout & 15 takes
      // the size bits, and values above 2 are the large and xlarge classes.
      AppFlags.showLibraryFloatingToolbar = prefs.getBoolean("show_library_floating_toolbar", (context.getResources().getConfiguration().screenLayout & 15) > 2);
      // An empty caption format turns simple titles on in memory only; the stored preference is
      // left as it is.
      if (AppFlags.songCaptionFormat.length() == 0) {
         AppFlags.showSimpleSongTitles = true;
      }

      // An empty group name is replaced by the localized default and saved, so later runs read
      // that text back.
      if (AppFlags.customGroupName.length() == 0) {
         AppFlags.customGroupName = context.getString(R.string.custom_group);
         editor = prefs.edit();
         editor.putString("custom_group_name", AppFlags.customGroupName);
         editor.apply();
      }

      // This is filled only while still null, so later calls keep the string resolved on the first
      // call.
      if (AppFlags.unknownLabel == null) {
         AppFlags.unknownLabel = context.getString(R.string.unknown);
      }

      String ignoreArticles = prefs.getString("ignore_articles", context.getString(R.string.default_ignore_articles));
      if (ignoreArticles == null) {
         ignoreArticles = "";
      }

      // Each comma-separated article is trimmed, normalized using normalizeCharacters (read above,
      // so that read must stay before this block), and given a trailing space. For example, "The,
      // A" yields two entries built from "The" and "A". An empty list turns sort ignoring off
      // whatever its own preference says.
      if (ignoreArticles.length() > 0) {
         String[] delim = ignoreArticles.split(",");
         AppFlags.ignoredArticles = new String[delim.length];
         int ix = 0;

         for(String field : delim) {
            AppFlags.ignoredArticles[ix] = AppUtils.normalizeSearchTextWithOption(field.trim(), AppFlags.normalizeCharacters) + " ";
            ++ix;
         }
      } else {
         AppFlags.enableSortIgnore = false;
      }

      // The size is parsed as a float. Zero or less, or text that fails to parse, gives 18;
      // otherwise the value is clamped to the range 8 to 75, so "5" gives 8 and "100" gives 75.
      // The old value is kept so the layout is marked dirty only on a real change.
      float old_library_text_size = AppFlags.libraryTextSize;
      String library_text_size = prefs.getString("library_text_size", "18");
      if (library_text_size == null) {
         library_text_size = "";
      }

      try {
         AppFlags.libraryTextSize = Float.parseFloat(library_text_size);
         if (AppFlags.libraryTextSize <= 0.0F) {
            AppFlags.libraryTextSize = 18.0F;
         } else if (AppFlags.libraryTextSize < 8.0F) {
            AppFlags.libraryTextSize = 8.0F;
         } else if (AppFlags.libraryTextSize > 75.0F) {
            AppFlags.libraryTextSize = 75.0F;
         }
      } catch (Exception e) {
         AppFlags.libraryTextSize = 18.0F;
      }

      if (old_library_text_size != AppFlags.libraryTextSize) {
         LocaleSettings.markLayoutDirty();
      }

      int old_alternate_row_color = AppFlags.alternateRowColor;
      String alternate_row_color = prefs.getString("alternate_row_color", "Gray");
      if (alternate_row_color == null) {
         alternate_row_color = "";
      }

      // None, Light Gray, Gray and Dark Gray map to 0 to 3. Unmatched text keeps the old value, so
      // no layout change is flagged.
      switch(alternate_row_color) {
      case "Dark Gray":
         AppFlags.alternateRowColor = 3;
         break;
      case "Gray":
         AppFlags.alternateRowColor = 2;
         break;
      case "Light Gray":
         AppFlags.alternateRowColor = 1;
         break;
      case "None":
         AppFlags.alternateRowColor = 0;
      }

      if (old_alternate_row_color != AppFlags.alternateRowColor) {
         LocaleSettings.markLayoutDirty();
      }

      String text_alignment = prefs.getString("text_alignment", "Left");
      if (text_alignment == null) {
         text_alignment = "";
      }

      // Left, Center and Right map to 0, 1 and 2. Unmatched text leaves textAlignment unchanged.
      switch(text_alignment) {
      case "Left":
         AppFlags.textAlignment = 0;
         break;
      case "Right":
         AppFlags.textAlignment = 2;
         break;
      case "Center":
         AppFlags.textAlignment = 1;
      }

      // These are the current list objects themselves. They are cleared and refilled in place
      // below, so any other holder of the same lists sees the new ports.
      ArrayList<String> old_output_ports = MidiSettings.outputPorts;
      ArrayList<String> old_input_ports = MidiSettings.inputPorts;
      String midi_channel = prefs.getString("midi_channel", "1");
      if (midi_channel == null) {
         midi_channel = "";
      }

      // The channel is stored one-based but kept zero-based, with 16 meaning any channel. "Any"
      // gives 16 and "5" gives 4, and the result is then clamped to the range 0 to 16.
      if (midi_channel.equals("Any")) {
         i = 16;
         MidiSettings.channel = 16;
      } else {
         i = AppUtils.parseIntOr(1, midi_channel) - 1;
         MidiSettings.channel = i;
      }

      if (i < 0) {
         MidiSettings.channel = 0;
         i = 0;
      }

      if (i > 16) {
         MidiSettings.channel = 16;
         i = 16;
      }

      // The send channel defaults to the receive channel in its one-based form, or "1" when
      // receive is any. For example, receive 4 makes the default "5". The result is clamped to the
      // range 0 to 15, with no any value, and stored in MidiSettings.receiveCount.
      String midi_send_channel = prefs.getString("midi_send_channel", i != 16 ? String.valueOf(i + 1) : "1");
      if (midi_send_channel == null) {
         midi_send_channel = "";
      }

      i = AppUtils.parseIntOr(1, midi_send_channel) - 1;
      MidiSettings.receiveCount = i;
      if (i < 0) {
         MidiSettings.receiveCount = 0;
         i = 0;
      }

      if (i > 15) {
         MidiSettings.receiveCount = 15;
      }

      String pitch_wheel_channel = prefs.getString("pitch_wheel_channel", "Any");
      if (pitch_wheel_channel == null) {
         pitch_wheel_channel = "";
      }

      // Parsed the same way as the receive channel but defaulting to "Any", which gives 16. The
      // result is clamped to the range 0 to 16.
      if (pitch_wheel_channel.equals("Any")) {
         i = 16;
         MidiSettings.pitchWheelChannel = 16;
      } else {
         i = AppUtils.parseIntOr(1, pitch_wheel_channel) - 1;
         MidiSettings.pitchWheelChannel = i;
      }

      if (i < 0) {
         MidiSettings.pitchWheelChannel = 0;
         i = 0;
      }

      if (i > 16) {
         MidiSettings.pitchWheelChannel = 16;
      }

      MidiSettings.autoConnect = prefs.getBoolean("support_multiple_midi_channels", false);
      MidiSettings.disableMidi = prefs.getBoolean("disable_midi", false);
      MidiSettings.preventMidiLooping = prefs.getBoolean("prevent_midi_looping", true);
      MidiSettings.pitchWheelEnabled = prefs.getBoolean("pitch_wheel_enabled", false);
      MidiSettings.pitchWheelOneBased = prefs.getBoolean("pitch_wheel_one_based", true);
      String data = prefs.getString("midi_device_type", "Generic");
      if (data == null) {
         data = "";
      }

      // Unlike the earlier label switches, this one has a default, so unknown device types reset
      // mode to 0 rather than keeping the old value.
      switch(data) {
      case "Genos":
         MidiSettings.mode = 2;
         break;
      case "KORG":
         MidiSettings.mode = 1;
         break;
      case "KORGGenos":
         MidiSettings.mode = 3;
         break;
      default:
         MidiSettings.mode = 0;
      }

      // MIDI device choices live in their own "midi_settings" file, apart from the default
      // preferences.
      SharedPreferences midiSettings = context.getSharedPreferences("midi_settings", 0);
      MidiSettings.showOnlyMidi = midiSettings.getBoolean("show_only_midi", false);
      MidiSettings.midiManagerType = midiSettings.getInt("midi_manager_type", 0);
      MidiSettings.midiSourceType = midiSettings.getInt("midi_source_type", 0);
      old_input_ports.clear();
      old_output_ports.clear();
      // Manager type 1 is kept only when the device reports the android.software.midi system
      // feature. If it does not, or the query throws, the type falls back to 0 for this run
      // without being saved.
      if (MidiSettings.midiManagerType == 1) {
         boolean hasMidiFeature = false;

         try {
            hasMidiFeature = context.getPackageManager().hasSystemFeature("android.software.midi");
         } catch (Exception ignored) {
         }

         if (!hasMidiFeature) {
            MidiSettings.midiManagerType = 0;
         }
      }

      // Ports are read as a count plus numbered keys (input_port_i and output_port_i), and empty
      // entries are skipped. For example, a count of 3 with one blank entry gives two ports.
      int numInputPorts = midiSettings.getInt("num_input_ports", 0);

      for(int ix = 0; ix < numInputPorts; ++ix) {
         String port = midiSettings.getString("input_port_" + ix, "");
         if (port == null) {
            port = "";
         }

         if (port.length() > 0) {
            old_input_ports.add(port);
         }
      }

      int numOutputPorts = midiSettings.getInt("num_output_ports", 0);

      for(int ix = 0; ix < numOutputPorts; ++ix) {
         String port = midiSettings.getString("output_port_" + ix, "");
         if (port == null) {
            port = "";
         }

         if (port.length() > 0) {
            old_output_ports.add(port);
         }
      }

      data = prefs.getString("debounce_mode", "Half Second");
      if (data == null) {
         data = "";
      }

      // Quarter Second, Half Second, One Second and Two Seconds map to 1 to 4; any other text
      // gives 0.
      switch(data) {
      case "Half Second":
         PedalSettings.throttleLevel = 2;
         break;
      case "One Second":
         PedalSettings.throttleLevel = 3;
         break;
      case "Quarter Second":
         PedalSettings.throttleLevel = 1;
         break;
      case "Two Seconds":
         PedalSettings.throttleLevel = 4;
         break;
      default:
         PedalSettings.throttleLevel = 0;
      }

      PedalSettings.pedalSpeed = prefs.getInt("pedal_scroll_speed", 3);
      PedalSettings.scrollPercent = prefs.getInt("pedal_scroll_amount", 20);
      PedalSettings.customDistance = prefs.getInt("pedal_fixed_duration", 1000);
      PedalSettings.preventPedalChangeSong = prefs.getBoolean("prevent_pedal_change_song", false);
      PedalSettings.scrollMode = prefs.getInt("pedal_scroll_by", 0);
      prefs.getBoolean("auto_connect_airturn", false);
      prefs.getString("last_selected_airturn_device", "");
      // The default configuration object is changed in place. Each key falls back to the object's
      // current field, so a missing key keeps whatever value that object already holds.
      AutoScrollSettings settings = DefaultAutoScrollSettings.defaultConfig;
      settings.behavior = prefs.getInt("scroll_behavior", settings.behavior);
      settings.fixedDuration = prefs.getInt("fixed_duration", settings.fixedDuration);
      settings.scrollPercent = prefs.getInt("page_percent", settings.scrollPercent);
      settings.pauseDuration = prefs.getInt("pause_duration", settings.pauseDuration);
      settings.scrollOnLoad = prefs.getBoolean("scroll_on_load", settings.scrollOnLoad);
      settings.speed = prefs.getInt("scroll_speed", settings.speed);
      settings.timeBeforeScroll = prefs.getInt("time_before_scroll", settings.timeBeforeScroll);
      AppFileTypes.loadFromPreferences(prefs);
      AudioPlaybackSettings.stopAudioOnBack = prefs.getBoolean("stop_audio_back", true);
      AudioPlaybackSettings.showPlaybackOnPage = prefs.getBoolean("show_playback_on_page", false);
      AudioPlaybackSettings.playAudioInBackground = prefs.getBoolean("play_audio_in_back", false);
      AudioPlaybackSettings.playMetronomeInBackground = prefs.getBoolean("play_met_in_back", false);
      AudioPlaybackSettings.crossfadeEnabled = prefs.getBoolean("enable_crossfade", false);
      AudioPlaybackSettings.crossfadeSeconds = prefs.getInt("crossfade_duration", 5);
      AudioPlaybackSettings.nativeAudio = prefs.getBoolean("enable_experimental_audio", true);
      AudioPlaybackSettings.preallocateAudioResources = prefs.getBoolean("preallocate_audio_resources", false);
      String disableAudio = prefs.getString("disable_audio", "Never");
      if (disableAudio == null) {
         disableAudio = "";
      }

      // Never, In Performance Mode and Always map to 0, 1 and 2, and unknown text also gives 0.
      switch(disableAudio) {
      case "Always":
         AudioPlaybackSettings.audioMode = 2;
         break;
      case "In Performance Mode":
         AudioPlaybackSettings.audioMode = 1;
         break;
      case "Never":
         AudioPlaybackSettings.audioMode = 0;
         break;
      default:
         AudioPlaybackSettings.audioMode = 0;
      }

   }
}
