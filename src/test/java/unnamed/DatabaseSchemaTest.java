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

@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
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
        long id = db.insert("Songs", null, values);
        try (Cursor cursor = db.query("Songs", new String[]{"Title", "SortTitle", "SharpenLevel", "VerticalZoom"},
                "Id = ?", new Object[]{id}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Moonlight Sonata", cursor.getString(0));
            // column defaults come from the schema
            assertEquals("", cursor.getString(1));
            assertEquals(4, cursor.getInt(2));
            assertEquals(1.0f, cursor.getFloat(3), 0.0f);
        }
        assertEquals(1, db.queryNumEntries("Songs"));
    }

    @Test
    public void runningTheSchemaTwiceKeepsTheData() {
        SongDatabaseSchema.createSchema(db);
        ContentValues values = new ContentValues();
        values.put("Name", "Sunday");
        db.insert("Setlists", null, values);

        SongDatabaseSchema.createSchema(db);

        assertEquals(1, db.queryNumEntries("Setlists"));
    }

    @Test
    public void joinsTheCallersTransactionInsteadOfCommitting() {
        db.beginTransaction();
        SongDatabaseSchema.createSchema(db);
        assertTrue(db.inTransaction());
        db.endTransaction();

        // the caller did not mark its transaction successful, so the tables are gone
        try (Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ? AND name = ?",
                new Object[]{"table", "Songs"}, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
