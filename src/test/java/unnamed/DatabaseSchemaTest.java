/*
 * Checks SongDatabaseSchema.createSchema and DatabaseUpgrader.populateDefaults against a fresh
 * in-memory SQLite database that each test opens beforehand and closes afterwards. The schema
 * tests insert rows and read them back. They confirm column defaults, confirm that a second run
 * leaves existing rows alone, and confirm that the schema joins a transaction the caller already
 * opened. The upgrade test builds an older table layout by hand, seeds one valid book link and one
 * whose book row is missing, and checks which BookSongs rows survive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import io.requery.android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {
    /**
     * A new database for every test, opened in open() and released in close(), so no rows carry
     * over from one test to the next.
     */
    private SQLiteDatabase db;

    @Before
    public void open() {
        // create(null) makes a platform database held only in memory. The requery wrapper around
        // it gives the tests the same database type that createSchema and populateDefaults take.
        db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null));
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void createsTheCodesSchemaAndStoresASong() {
        SongDatabaseSchema.createSchema(db);

        ContentValues values = new ContentValues();
        values.put("Title", "Moonlight Sonata");
        // insert returns the new row id, and the query selects by that id, so only this row is
        // read back.
        long id = db.insert("Songs", null, values);
        try (Cursor cursor = db.query("Songs", new String[]{"Title", "SortTitle", "SharpenLevel", "VerticalZoom"},
                "Id = ?", new Object[]{id}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Moonlight Sonata", cursor.getString(0));
            // column defaults come from the schema
            assertEquals("", cursor.getString(1));
            // Only Title was put in the values, so every other column read here must be filled by
            // the table. The float check has zero tolerance, so VerticalZoom must come out as
            // exactly 1.0.
            assertEquals(4, cursor.getInt(2));
            assertEquals(1.0f, cursor.getFloat(3), 0.0f);
        }
        // The count is 1 after one insert, which shows that createSchema itself put no rows into
        // Songs.
        assertEquals(1, db.queryNumEntries("Songs"));
    }

    @Test
    public void runningTheSchemaTwiceKeepsTheData() {
        SongDatabaseSchema.createSchema(db);
        ContentValues values = new ContentValues();
        values.put("Name", "Sunday");
        db.insert("Setlists", null, values);

        // The second run must not drop or recreate Setlists; if it did, the count below would be 0
        // instead of 1.
        SongDatabaseSchema.createSchema(db);

        assertEquals(1, db.queryNumEntries("Setlists"));
    }

    @Test
    public void joinsTheCallersTransactionInsteadOfCommitting() {
        // The transaction is opened before the schema runs and is never marked successful.
        db.beginTransaction();
        SongDatabaseSchema.createSchema(db);
        // The transaction is still open after createSchema returns, so createSchema neither ended
        // nor committed it.
        assertTrue(db.inTransaction());
        db.endTransaction();

        // the caller did not mark its transaction successful, so the tables are gone
        try (Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ? AND name = ?",
                new Object[]{"table", "Songs"}, null, null, null)) {
            // sqlite_master has one row per table. Finding none named Songs shows that the
            // schema's table creation rolled back together with the caller's transaction.
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void version22UpgradeTakesSongsWithoutABookAndDropsOnlyTheStaleLink() {
        // A hand-built older layout with few columns per table. createSchema is never called in
        // this test, so populateDefaults works on exactly these tables.
        for (String table : new String[] {"Genres(Id INTEGER PRIMARY KEY,Type TEXT)", "Key(Id INTEGER PRIMARY KEY,Name TEXT)",
                "SourceType(Id INTEGER PRIMARY KEY,Type TEXT)", "Images(Id INTEGER PRIMARY KEY,Image TEXT,SongId INTEGER)",
                "Audios(Id INTEGER PRIMARY KEY,Title TEXT,File TEXT,SongId INTEGER)", "Books(Id INTEGER PRIMARY KEY,Title TEXT)",
                "Artists(Id INTEGER PRIMARY KEY,Name TEXT)", "BookSongs(Id INTEGER PRIMARY KEY,BookId INTEGER,SongId INTEGER)",
                "ArtistsSongs(Id INTEGER PRIMARY KEY,ArtistId INTEGER,SongId INTEGER)", "GenresSongs(Id INTEGER PRIMARY KEY,GenreId INTEGER,SongId INTEGER)",
                "Songs(Id INTEGER PRIMARY KEY,Title TEXT,Album TEXT,Artist TEXT,Genre TEXT,SourceType INTEGER,Pages INTEGER,StartingPage INTEGER,Key INTEGER,Password TEXT)"}) {
            db.execSQL("CREATE TABLE " + table);
        }
        db.execSQL("INSERT INTO Books(Id,Title) VALUES (5,'Real Book')");
        // Song 1 has no book; song 2 names a book whose row is gone (9). Link 2 is song 1's.
        db.execSQL("INSERT INTO Songs(Id,Title,Album,SourceType) VALUES (1,'Airegin',NULL,-1),(2,'Blue Bossa','Old Book',-1)");
        db.execSQL("INSERT INTO BookSongs(Id,BookId,SongId) VALUES (2,5,1),(7,9,2)");

        // populateDefaults also takes a context, here the Robolectric application.
        DatabaseUpgrader.populateDefaults(RuntimeEnvironment.getApplication(), db);

        try (Cursor cursor = db.query("BookSongs", new String[]{"Id"}, null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Only link 2 remains. Link 7 pointed at book 9, which has no row, so it was removed,
            // while song 1's link to existing book 5 was kept.
            assertEquals(2, cursor.getInt(0));
            assertEquals(1, cursor.getCount());
        }
    }
}
