/*
 * Checks each file by its name alone, looking up the extension among the map's keys.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Map;

/**
 * Accepts the files (not folders) whose extension, in lower case and without the dot, is a key
 * of the given map, e.g. the audio extensions when matching audio files to a document.
 */
public final class ExtensionFileFilter implements FileFilter {
    public final int kind;
    public final Map extensions;

    public ExtensionFileFilter(int kind, Map extensions) {
        this.kind = kind;
        this.extensions = extensions;
    }

    @Override
    public final boolean accept(File file) {
        if (file.isDirectory()) {
            return false;
        }
        String name = file.getName();
        // lastIndexOf takes the final extension, e.g. "song.mid.mp3" gives "mp3"; a name with no
        // dot is rejected.
        int dot = name.lastIndexOf('.');
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return dot >= 0 && extensions.containsKey(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
