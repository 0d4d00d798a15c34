/*
 * Opens the library database and brings its schema to VERSION before the library uses it. All the
 * work happens in the constructor through open, so creating an instance is enough. The stored
 * version picks the path: 0 means a fresh file, VERSION means nothing to do, and any other value
 * is migrated from that version. A file newer than VERSION, say 64, also reaches migrate with
 * oldVersion 64.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the app's library database (LocaleSettings.databaseName in the app's database folder) and
 * hands it to the library. A new file gets the schema and defaults through library.initialize; a
 * file of an older version is brought up to date through library.migrate. Opening failures come
 * out as SQLException.
 */
public final class MigrationTask {
    // DatabaseUpgrader's last step upgrades files older than 63.
    public static final int VERSION = 63;

    public MigrationTask(Context context, SongLibrary library, DatabaseErrorHandler errorHandler) {
        open(context.getDatabasePath(LocaleSettings.databaseName), library, errorHandler);
    }

    public static void open(File file, SongLibrary library, DatabaseErrorHandler errorHandler) {
        // Parent folders are created first because SQLite does not create missing directories for
        // a new file.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null, errorHandler);
        // The library receives the database before the version check, so it holds it even when no
        // upgrade runs.
        library.database = db;
        int oldVersion = db.getVersion();
        if (oldVersion == VERSION) {
            return;
        }
        if (oldVersion == 0) {
            library.initialize(db);
        } else {
            library.migrate(db, oldVersion);
        }
        // The version is written only after initialize or migrate returns. If either throws, the
        // old version stays on the file.
        db.setVersion(VERSION);
    }
}
