/*
 * Serves two unrelated callbacks whose meaning depends on the constructor used. Built with an
 * UploadRequest, apply upserts the next request time for that backend and priority into
 * transport_contexts; built with a StampBoardController, handleEvent acts on a popup menu choice
 * using the long as a symbol id. Calling the method of the other role fails on the cast of
 * context.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;

public final class TransportContextWriter implements DatabaseFunction, PieOptionListener
{
    public final Object context;
    public final long nextRequestMs;
    
    public TransportContextWriter(final long nextRequestMs, final UploadRequest context) {
        this.nextRequestMs = nextRequestMs;
        this.context = context;
    }
    
    public TransportContextWriter(final StampBoardController context, final long nextRequestMs) {
        this.context = context;
        this.nextRequestMs = nextRequestMs;
    }
    
    @Override
    public void handleEvent(final PopupListMenu actionMenu2, final int n, final int n2) {
        final StampBoardController stampBoardController = (StampBoardController)this.context;
        // Choice 0 copies the symbol whose id is in nextRequestMs, choice 1 asks to confirm a
        // reset, and any other choice does nothing; an unknown symbol id also does nothing.
        if (n == 0) {
            final SymbolLibrary instance = SymbolLibrary.getInstance();
            final StampInfo symbolById = instance.getSymbolById((int)this.nextRequestMs);
            if (symbolById != null) {
                // Duplicate the selected symbol under a new id
                final SymbolLibrary library = SymbolLibrary.getInstance();
                // The copy takes the current nextStampUid and the counter moves on, e.g. 7 for the
                // stamp and 8 left for the next.
                final StampInfo stamp = new StampInfo(library.nextStampUid++, symbolById.symbolType, symbolById.flags, symbolById.label);
                stamp.style = symbolById.style;
                ((ArrayList)((ArrayList)library.groupsOrContext).get(4)).add(stamp);
                ((SparseArray)library.menuItemOrTypefaces).put(stamp.id, stamp);
                stampBoardController.addStamp(stamp);
                instance.saveConfig(stampBoardController.host.owner.context);
            }
        }
        else if (n == 1) {
            stampBoardController.confirmReset();
        }
    }
    
    @Override
    public Object apply(final Object o) {
        final String[] array2;
        final String[] array = array2 = new String[2];
        final UploadRequest uploadRequest = (UploadRequest)this.context;
        final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase)o;
        final ContentValues contentValues = new ContentValues();
        contentValues.put("next_request_ms", this.nextRequestMs);
        final String a = uploadRequest.backendName;
        array2[0] = a;
        final Priority c = uploadRequest.priority;
        array2[1] = String.valueOf(PriorityMapper.toInt(c));
        // Updates the row for this backend and priority first; only if no row changed is one
        // inserted with all three columns.
        if (sqLiteDatabase.update("transport_contexts", contentValues, "backend_name = ? and priority = ?", array) < 1) {
            contentValues.put("backend_name", a);
            contentValues.put("priority", PriorityMapper.toInt(c));
            sqLiteDatabase.insert("transport_contexts", (String)null, contentValues);
        }
        return null;
    }
}
