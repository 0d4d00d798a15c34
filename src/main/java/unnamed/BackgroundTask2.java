/*
 * Runs doInBackground on a static pool of two threads shared by all instances, then posts the
 * result to a main-looper handler, which picks onCancelled or onPostExecute by reading the flag at
 * delivery time. cancel does not interrupt running work; it only decides which callback gets the
 * result. An exception thrown by doInBackground reaches neither callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A job run in the background whose result is handed to onPostExecute on the main thread, or to
 * onCancelled once cancel was called. The page loaders of a reader run on a small shared pool.
 */
public abstract class BackgroundTask2<Params, Progress, Result> {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private static Handler handler;

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onCancelled(Result result) {
    }

    public final boolean cancel() {
        // true only for the first call; later calls return false.
        return !cancelled.getAndSet(true);
    }

    private static synchronized Handler mainHandler() {
        // Created once under the class lock, so the first posts from both pool threads share one
        // handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @SafeVarargs
    public final BackgroundTask2<Params, Progress, Result> execute(final Params... params) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled.get()) {
                            onCancelled(result);
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }
}
