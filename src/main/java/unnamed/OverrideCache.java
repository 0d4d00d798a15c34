package unnamed;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's named preference files, as a backup stores them, and the writing of one preference
 * set to an XML file for the backup.
 */
public final class OverrideCache {
    /** The named preference files the app keeps besides the default one. */
    public static final String[] PREF_NAMES = {"annotation_settings", "connect_devices_settings", "display_settings",
            "drive_settings", "editor_fields", "export_settings", "face_gesture", "group_editor", "import_settings",
            "libraries", "library_window", "media_player_settings", "metronome_settings", "midi_settings",
            "ms_bookmarks", "msf_export_settings", "next_song_prefs", "pedal_actions", "smart_button",
            "snippet_settings", "song_editor_settings", "sync_backup_settings", "sync_devices_settings", "tab_states",
            "tap_actions"};

    /** Writes all values of prefs to an XML file at path; the file, or null if it cannot be written. */
    public static File resolveOverride(SharedPreferences prefs, String path) {
        try (FileOutputStream output = new FileOutputStream(path)) {
            PrefsXmlWriter.writeMapXml(prefs.getAll(), output);
            return new File(path);
        } catch (Exception e) {
            return null;
        }
    }
}
