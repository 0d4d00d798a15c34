/*
 * A FilenameFilter for File.list or listFiles that accepts any name starting with name plus
 * "_backup_". For name "songs" it accepts "songs_backup_a.db" and rejects "songs.db"; dir is not
 * looked at.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks the dated backups of the library database named name from the database folder, as
 * SongRepository.buildBackupName names them: name_backup_yyyy-MM-dd.db.
 */
public final class DatabaseFileFilter implements FilenameFilter {
    public final String name;
    public final int kind;

    public DatabaseFileFilter(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String fileName) {
        return fileName.startsWith(name + "_backup_");
    }
}
