// Stand-in for requery's io.requery.android.database.CursorWindowAllocationException (sqlite-android, not served): thrown when a cursor window cannot be allocated.
package io.requery.android.database;

public class CursorWindowAllocationException extends RuntimeException {
    public CursorWindowAllocationException(String description) {
        super(description);
    }
}
