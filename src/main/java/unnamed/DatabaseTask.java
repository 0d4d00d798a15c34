/*
 * Runs one of two database operations against the owner's SQL store for a BufferPool argument,
 * chosen by kind. Kind 0 resolves a context ID for the argument and checks inside a transaction
 * whether any event row refers to it. Every other kind passes a MultiListener to the store's
 * inTransaction helper and returns its result as an Iterable.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseTask implements GuardedTask {
    public final int kind;
    public final StoreProvider owner;
    public final BufferPool argument;

    public DatabaseTask(StoreProvider storeProvider, BufferPool bufferPool, int i) {
        this.kind = i;
        this.owner = storeProvider;
        this.argument = bufferPool;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                SqlDatabase sqlDatabase = (SqlDatabase) this.owner.store;
                BufferPool bufferPool = this.argument;
                SQLiteDatabase database = sqlDatabase.getDatabase();
                // Both the context lookup and the event query run inside one transaction.
                database.beginTransaction();
                Boolean result;
                try {
                    Long contextId = SqlDatabase.getContextId(database, bufferPool);
                    if (contextId == null) {
                        // When the context cannot be resolved, the answer is false and no event
                        // query runs.
                        result = Boolean.FALSE;
                    } else {
                        // LIMIT 1 stops at the first match, because only whether a row exists
                        // matters.
                        Cursor cursor = sqlDatabase.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            // moveToNext is true exactly when the query returned at least one row.
                            result = cursor.moveToNext();
                        } finally {
                            // The cursor is closed even if moveToNext throws.
                            cursor.close();
                        }
                    }
                    // The transaction is marked successful only if neither step threw;
                    // endTransaction in the finally block always runs.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return result;
            }
            default:
                SqlDatabase sqlDatabase2 = (SqlDatabase) this.owner.store;
                BufferPool bufferPool2 = this.argument;
                return (Iterable) sqlDatabase2.inTransaction(new MultiListener(25, sqlDatabase2, bufferPool2));
        }
    }
}
