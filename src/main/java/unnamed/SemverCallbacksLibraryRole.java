// Library roles moved out of SemverCallbacks (worker-pool call helper, cancellable task, HTTP callback, instance provider, appcompat MenuBuilder callback, RecyclerView child helper, content-provider map query); no app file uses them; kept out of the build.
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One object plays several unrelated callback roles, and each role casts target to the type it
 * needs. The caller must set target to that type before using a role, or the cast throws
 * ClassCastException.
 */
public final class SemverCallbacksLibraryRole implements MenuBuilderCallback, InstanceProvider, Cancellable, HttpCallback, IndexAccessor {

    /**
     * Holds the object the current role works on: the thread pool for the shared instance, or a
     * CancellableTask, ResultCallback, InstanceProvider, RecyclerView, CopyGroupListener or
     * ContentMapSource.
     */
    public Object target;

    public SemverCallbacksLibraryRole() {
    }

    /**
     * Created on the first callOnWorker call; its target then holds the shared worker pool.
     */
    public static SemverCallbacksLibraryRole instance;

    // Off the main thread the callable runs directly; on the main thread it runs on a shared pool
    // and the caller waits up to ten seconds for its result.
    public static Object callOnWorker(Callable callable) {
        // The result holder starts not done, and the wait loop below ends early only once done
        // turns true.
        CallResult runnableResult = new CallResult();
        runnableResult.done = false;
        SemverCallbacksLibraryRole singleton = instance;
        if (singleton == null) {
            singleton = new SemverCallbacksLibraryRole();
            // Two core and four max threads, 20 s keep-alive and a queue of 10. When the queue is
            // full, the oldest queued task is dropped, and a caller waiting on that task times out
            // with null.
            singleton.target = new ThreadPoolExecutor(2, 4, 20L, TimeUnit.SECONDS, new ArrayBlockingQueue(10), new ThreadPoolExecutor.DiscardOldestPolicy());
            instance = singleton;
        }
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) singleton.target;
        runnableResult.done = false;
        try {
            // Any exception thrown here or while posting yields null, not a thrown error.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Here the callable runs on the caller's own thread, with no ten-second limit.
                return callable.call();
            }
            runnableResult.value = null;
            threadPoolExecutor.execute(new PostToastRunnable(15, runnableResult, callable));
            try {
                // Waits on the callable's monitor, so only a notify on that same object wakes it
                // before the deadline.
                synchronized (callable) {
                    // Example: a wakeup after 3 s leaves remaining at about 7000 ms. A spurious
                    // wakeup just loops again, with the time left recomputed from the fixed
                    // deadline.
                    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(10000L);
                    long remaining = 10000L;
                    while (!runnableResult.done && remaining > 0) {
                        callable.wait(remaining);
                        remaining = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                    }
                }
                // On timeout null is returned, and a result set later is never seen. An interrupt
                // skips this check and returns whatever value holds.
                if (!runnableResult.done) {
                    return null;
                }
            } catch (InterruptedException e) { }
            return runnableResult.value;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isCancelled() {
        // isCancelled and cancel share the cancelled flag of the CancellableTask in target.
        return ((CancellableTask) this.target).cancelled;
    }

    /**
     * An I/O failure reaches the ResultCallback as an ErrorResult carrying the exception's
     * message, which may be null.
     */
    @Override
    public void onFailure(IOException exception) {
        ((ResultCallback) this.target).deliver(new ErrorResult(exception.getMessage()));
    }

    @Override
    public void cancel() {
        ((CancellableTask) this.target).cancelled = true;
    }

    @Override
    public Object get() {
        // Every call wraps what the target provider gives in a new SongPadHolder, so each caller
        // gets its own holder.
        SongPadLoader songPadEntry = (SongPadLoader) ((InstanceProvider) this.target).get();
        return new SongPadHolder(songPadEntry);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
    }

    /**
     * The child is reported detached and its animation cleared before removal. An index with no
     * child still reaches removeViewAt.
     */
    public void detachChildAt(int i) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        View childAt = recyclerView.getChildAt(i);
        if (childAt != null) {
            recyclerView.dispatchChildDetached(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(i);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // Returns true only when a pending action exists and was run.
        PendingAction popup = (PendingAction) ((CopyGroupListener) this.target).pendingAction;
        if (popup != null) {
            ProgressTick action = (ProgressTick) popup.action;
            int colorPanelValue = ColorPanelView.p;
            // The pending action's action is cast to ProgressTick and run synchronously on the
            // calling thread.
            action.run();
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Successes and non-XML errors each make one deliver call here; XML error bodies are
        // handed to XmlErrorParser together with the callback.
        ResultCallback callback = (ResultCallback) this.target;
        // A success carries no payload.
        if (response.isSuccessful()) {
            callback.deliver(new SuccessResult(null));
            return;
        }


        // Error bodies declared as XML are parsed for details. Anything else reports only the
        // status message.
        String contentType = HttpResponse.header(response, "Content-Type");
        // Uses contains rather than equals, so a header such as application/xml; charset=UTF-8
        // still counts as XML.
        if (contentType != null && contentType.contains("application/xml")) {
            XmlErrorParser.parse(response, callback);
        } else {
            callback.deliver(new ErrorResult(response.message));
        }
    }

    /**
     * Column 0 is the key and column 1 the value. A later row with a duplicate key overwrites the
     * earlier one.
     */
    public Object queryAsMap() {
        ContentMapSource dataFilterSelection = (ContentMapSource) this.target;
        // The null arguments after the projection mean no selection and no sort order, so every
        // row comes back in the order the provider gives.
        Cursor query = dataFilterSelection.resolver.query(dataFilterSelection.uri, ContentMapSource.projection, null, null, null);
        // A null cursor and an empty result both give an immutable empty map.
        if (query == null) {
            return Collections.emptyMap();
        }
        try {
            int count = query.getCount();
            if (count == 0) {
                return Collections.emptyMap();
            }

            // Up to 256 rows use SmallArrayMap. Larger results get a HashMap sized to the row
            // count with load factor 1, so filling it never rehashes.
            Map doublyLinkedList = count <= 256 ? new SmallArrayMap(count) : new HashMap(count, 1.0f);
            while (query.moveToNext()) {
                // Example: rows (a,1), (b,2) and (a,3) give {a=3, b=2}.
                doublyLinkedList.put(query.getString(0), query.getString(1));
            }
            return doublyLinkedList;
        } finally {
            // The cursor is closed on every path once it has been opened, including the
            // empty-result return.
            query.close();
        }
    }
}
