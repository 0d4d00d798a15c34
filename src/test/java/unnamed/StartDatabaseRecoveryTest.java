/*
 * Checks the two parts of the start-up recovery that can be tested without a full start.
 * DbErrorHandler must turn a corruption report into an SQLException, the exception loadDatabase
 * catches before it restores a backup. DatabaseFileFilter must pick only the dated backups of the
 * named library from the database folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start-up load recovers from a corrupt library database through its SQLException path, and
 * picks the restore candidates among the files of the database folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDatabaseRecoveryTest {

    @Test
    public void corruptionComesOutAsSqlException() {
        // create(null) opens an in-memory database, so no file is needed to report corruption
        // against.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            // The handler must throw instead of returning; returning normally reaches fail().
            new DbErrorHandler(1).onCorruption(db);
            fail("corruption was not reported");
        } catch (SQLException expected) {
            // loadDatabase catches SQLException and goes on to restore a backup
        } finally {
            db.close();
        }
    }

    @Test
    public void onlyDatedBackupsAreRestoreCandidates() throws Exception {
        // The real database folder is the parent of any database path; it is created because it
        // may not exist in a fresh test environment.
        File dir = RuntimeEnvironment.getApplication().getDatabasePath("test.db").getParentFile();
        dir.mkdirs();
        for (String name : new String[]{"library.db", "library.db-journal", "library_backup_2024-01-02.db", "other_backup_2024-01-02.db"}) {
            new File(dir, name).createNewFile();
        }
        // Of the four files, the live database, its journal and another library's backup must all
        // be rejected.
        String[] found = dir.list(new DatabaseFileFilter("library", 0));
        // File.list gives no fixed order, so the result is sorted before comparing.
        Arrays.sort(found);
        assertArrayEquals(new String[]{"library_backup_2024-01-02.db"}, found);
    }
}
