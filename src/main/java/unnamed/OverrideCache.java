/*
 * Moves one SharedPreferences set to and from an XML file. resolveOverride dumps getAll() through
 * PrefsXmlWriter, and importPreferences reads such a file back with XmlPrefsReader and puts each
 * typed value into the set. Both methods take any set and any path; PREF_NAMES is a fixed list of
 * set names that neither method reads. Every exception is swallowed: a failed import changes
 * nothing, and a failed export returns null.
 */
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

    /** Puts every value of the preferences XML file at path (as resolveOverride writes it) into prefs. */
    public static void importPreferences(SharedPreferences prefs, String path) {
        java.util.HashMap<String, Object> values;
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            values = XmlPrefsReader.readPreferences(in);
        } catch (Exception e) {
            // A file that is missing or cannot be parsed returns before an editor is opened, so
            // prefs is left exactly as it was rather than half-written.
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Each value's runtime type picks the matching put call, and values of any other type are
        // skipped. Keys that are already in prefs but absent from the file are kept, since nothing
        // is cleared first.
        for (java.util.Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof java.util.Set) {
                editor.putStringSet(entry.getKey(), (java.util.Set<String>) value);
            }
        }
        // commit writes synchronously, so the imported values are stored when the method returns.
        editor.commit();
    }

    /** Writes all values of prefs to an XML file at path; the file, or null if it cannot be written. */
    public static File resolveOverride(SharedPreferences prefs, String path) {
        // try-with-resources closes the stream before the method returns, so a failure while
        // closing also ends in null.
        try (FileOutputStream output = new FileOutputStream(path)) {
            PrefsXmlWriter.writeMapXml(prefs.getAll(), output);
            return new File(path);
        } catch (Exception e) {
            // A partly written file can remain at path when null is returned, because nothing here
            // deletes it.
            return null;
        }
    }
}
