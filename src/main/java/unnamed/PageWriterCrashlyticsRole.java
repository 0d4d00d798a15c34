// Library role moved out of PageWriter (Firebase Crashlytics helpers role): no app file constructs this kind; kept out of the build.
package unnamed;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Trace;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.startup.Initializer;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Adler32;
import javax.net.ssl.HttpsURLConnection;

/**
 * Groups several unrelated setups, chosen by constructor. Each records its own kind and its own
 * meaning for first, second and third, and each method works only with the setup that fills the
 * fields it casts. fetch and addHeader need the kind 25 constructor.
 */
public final class PageWriterCrashlyticsRole {
    /**
     * Kind is 3 for the executor setup, 25 for the GET request, 2 for the file store and 10 for
     * the timeout.
     */
    public final int kind;
    /**
     * Holds a different type under each constructor and is cast at every use, so a method used
     * with the wrong setup fails on the cast or on a null.
     */
    public Object second;
    public Object first;
    public Object third;

    /**
     * Shared by both thread checks. Each check builds a reference to one of its methods and
     * invokes it.
     */
    public static final ThreadChecks THREAD_CHECKS = new ThreadChecks();

    public static final void checkBackgroundThread() {
        // The check only logs. It never throws, so work on the wrong thread goes on as normal.
        if (!(Boolean) new ThreadCheckReference(0, THREAD_CHECKS, ThreadChecks.class, "isBackgroundThread", "isBackgroundThread()Z", 0, 0).invoke()) {
            String message = "Must be called on a background thread, was called on " + Thread.currentThread().getName() + ".";
            // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    public static final void checkBlockingThread() {
        // Same as the background check but for blocking threads; fetch calls this before any
        // network work.
        if (!(Boolean) new ThreadCheckReference(0, THREAD_CHECKS, ThreadChecks.class, "isBlockingThread", "isBlockingThread()Z", 0, 1).invoke()) {
            String message = "Must be called on a blocking thread, was called on " + Thread.currentThread().getName() + ".";
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
        }
    }

    /**
     * Joins the query parameters as key=value pairs with URL-encoded values. A null value becomes
     * empty. The map must hold at least one entry, since the first one is read without a check.
     */
    public static String buildUrl(HashMap hashMap, String s) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Entries come in HashMap order, so the parameter order in the URL need not match the
        // insertion order.
        Iterator iterator = hashMap.entrySet().iterator();
        Map.Entry next = (Map.Entry) iterator.next();
        sb.append((String) next.getKey());
        sb.append("=");
        // Only values are encoded; keys are appended as they are.
        sb.append(next.getValue() != null ? URLEncoder.encode((String) next.getValue(), "UTF-8") : "");
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append("&");
            sb.append((String) entry.getKey());
            sb.append("=");
            sb.append(entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");
        }
        String string = sb.toString();
        if (string.isEmpty()) {
            return s;
        }
        // A URL that already has a query gets the new part joined with "&", unless it already ends
        // in one.
        if (s.contains("?")) {
            return s.concat(!s.endsWith("&") ? "&".concat(string) : string);
        }
        return StringUtils.concat3(s, "?", string);
    }

    /**
     * Headers go into the map that only the kind 25 constructor creates, and they are sent on the
     * next fetch. A repeated name replaces the earlier value.
     */
    public void addHeader(String s, String s2) {
        ((HashMap) this.third).put(s, s2);
    }

    /**
     * The session id is recorded as an empty marker file whose name carries it. A null argument
     * does nothing, and a failed write is only logged.
     */
    public static void persistSessionId(CrashFileStore fileStore, String s, String s2) {
        if (s != null && s2 != null) {
            try {
                // Example: a value of abc creates an empty file named aqs.abc for session s.
                // createNewFile returns false for a file that already exists rather than failing,
                // so a repeat call does not log.
                fileStore.getSessionFile(s, "aqs.".concat(s2)).createNewFile();
                return;
            } catch (IOException ex) {
                Log.w("FirebaseCrashlytics", "Failed to persist App Quality Sessions session id.", ex);
                return;
            }
        }
    }

    /**
     * Reads the entire response as UTF-8 text. The stream and connection are closed on both the
     * success and failure paths.
     */
    public RadixNumber fetch() throws IOException {
        // Only logs when called off a blocking thread; the request still runs.
        checkBlockingThread();
        String body = null;
        InputStream stream = null;
        HttpsURLConnection httpsURLConnection = null;
        int responseCode;
        // The labeled block lets the read loop leave with the body. Code after the block runs only
        // on the normal path, since the catch always rethrows.
        readBody: {
            try {
                String s = (String) this.second;
                // Built from the parameter map in first and the base URL in second.
                String url = buildUrl((HashMap) this.first, s);
                String message = "GET Request URL: ".concat(url);
                // Level 2 is Log.VERBOSE, so the full URL with its query is logged only when
                // verbose logging is on.
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", message, null);
                }
                httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
                // Both timeouts are 10 seconds, given in milliseconds.
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.setConnectTimeout(10000);
                httpsURLConnection.setRequestMethod("GET");
                // Headers must be added before connect, because HttpURLConnection rejects request
                // properties once connected.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.third).entrySet()) {
                    httpsURLConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
                httpsURLConnection.connect();
                // For error status codes of 400 and up, getInputStream throws. That takes the
                // catch below, so such responses reach the caller as an IOException, not as a
                // result.
                responseCode = httpsURLConnection.getResponseCode();
                stream = httpsURLConnection.getInputStream();
                // A null stream leaves the body null.
                if (stream != null) {
                    Reader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    // Reads chunks of up to 8192 chars until read returns -1.
                    char[] cbuf = new char[8192];
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        int read = bufferedReader.read(cbuf);
                        if (read != -1) {
                            sb.append(cbuf, 0, read);
                            continue;
                        }
                        body = sb.toString();
                        break readBody;
                    }
                }
            } catch (Throwable e) {
                // The stream is closed and the connection dropped before the original throwable is
                // rethrown unchanged.
                if (stream != null) {
                    stream.close();
                }
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                throw e;
            }
        }
        // Closing the underlying stream also ends use of the reader wrapped around it.
        if (stream != null) {
            stream.close();
        }
        // Not null here, because reaching this point means the connection was opened.
        httpsURLConnection.disconnect();
        // Pairs the status code with the body text, which may be null.
        return new RadixNumber(responseCode, body);
    }

    /**
     * First and second each wrap the same service in their own SerialWorker; third wraps service1.
     */
    public PageWriterCrashlyticsRole(ExecutorService service, ExecutorService service1) {
        kind = 3;
        first = new SerialWorker(service);
        this.second = new SerialWorker(service);
        ExecutorChecks.verify(null);
        third = new SerialWorker(service1);
    }

    /**
     * The setup used by fetch: query parameters in first, base URL in second, and an empty header
     * map for addHeader in third.
     */
    public PageWriterCrashlyticsRole(HashMap queryParams, String url) {
        kind = 25;
        this.second = url;
        this.first = queryParams;
        third = new HashMap<>();
    }

    /**
     * Only the file store is kept, in first.
     */
    public PageWriterCrashlyticsRole(CrashFileStore b) {
        kind = 2;
        second = null;
        third = null;
        this.first = b;
    }

    public PageWriterCrashlyticsRole(ClosureTask d) {
        kind = 10;
        this.third = d;
        // The timeout task is handed this object, so it can reach the flag and the task held here.
        this.second = new AtomicBoolean(false);
        // Schedules a timeout task to run after 2 seconds. The flag starts false.
        this.first = ((TaskExecutor) d.executor).scheduler.schedule(new TimeoutTask(this, 0), 2000L, TimeUnit.MILLISECONDS);
    }
}
