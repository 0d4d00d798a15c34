/*
 * Keeps the context, target library and file location, and opens the file through
 * MigrationTask.open with a DbErrorHandler of mode 1. runMigration works out the file from
 * inLibraryDir and lets exceptions through. load takes an explicit path and target library and
 * turns an SQLException into false.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;

import java.io.File;

/**
 * Opens a library database that does not sit under the app's own database name: fileName in the
 * library folder (StoragePaths.storageDir) when inLibraryDir is set, else in the app's database
 * folder. The file is opened and brought up to date like the built-in library (MigrationTask).
 * current tells whether the library is the one the app shows; the open is the same either way.
 */
public final class DatabaseLoader {
    public final Context context;
    public final SongLibrary library;
    public final boolean current;
    public final String fileName;
    public final boolean inLibraryDir;

    public DatabaseLoader(Context context, SongLibrary library, boolean current, String fileName, boolean inLibraryDir) {
        this.context = context;
        this.library = library;
        this.current = current;
        this.fileName = fileName;
        this.inLibraryDir = inLibraryDir;
    }

    /** Opens this loader's library file into its library. Failures come out as SQLException. */
    public final void runMigration() {
        // With inLibraryDir, fileName "other.db" resolves to storageDir/other.db; otherwise
        // getDatabasePath gives the app's database folder path for that name.
        File file = inLibraryDir ? new File(StoragePaths.storageDir, fileName) : context.getDatabasePath(fileName);
        MigrationTask.open(file, library, new DbErrorHandler(1));
    }

    /** Opens the database at path into db; false when it cannot be opened. */
    public final boolean load(String path, SongLibrary db) {
        try {
            // The loader's own library and fileName play no part here; the call names both the
            // file and the target.
            MigrationTask.open(new File(path), db, new DbErrorHandler(1));
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
