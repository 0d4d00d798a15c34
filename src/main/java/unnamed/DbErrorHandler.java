/*
 * Logs the path of a database SQLite reports as corrupt and throws SQLiteDatabaseCorruptException
 * from onCorruption. The open that hit the corruption then fails with an SQLException subclass
 * that the caller can catch.
 */
package unnamed;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Log;

/**
 * Error handler for another library's database that is opened only to be read: a corrupt file is
 * reported and left as it is, and the caller skips that library.
 */
public final class DbErrorHandler implements DatabaseErrorHandler {
    public final int mode;

    public DbErrorHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCorruption(SQLiteDatabase db) {
        Log.e("DbErrorHandler", "Corrupt library database: " + db.getPath());
        // Throwing here stops the platform's default handling, which would delete the database
        // file.
        throw new SQLiteDatabaseCorruptException("Corrupt library database: " + db.getPath());
    }
}
