// Library role moved out of PageWriter (small library roles (ContentInfoCompat, grouping collector, HandlerScheduledFuture, class-file attribute list, holders, request/log records)): no app file constructs this kind; kept out of the build.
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
 * One class plays several roles picked by kind, and each role reads the untyped slots first,
 * second and third in its own way. As a grouping consumer, accept files each value into a map of
 * collections, using three functions held in the slots. As content info, the getters return first
 * as the content URI, second as the description and third as the link URI. As a future resolver,
 * attachCompleter links a completer to a cancel listener and a shared holder. As a class-file
 * attribute list, each node points to the next through third, and computeSize and writeTo must
 * walk the list the same way so the counted size matches the bytes written.
 */
public final class PageWriterLibraryRoles implements ContentInfoImpl, PairConsumer, FutureResolver {
    /**
     * Fixed by the constructor that built the object; the two constructors shown set 21 and 11.
     */
    public final int kind;
    /**
     * What second, first and third hold depends on kind, and each method casts them to the type
     * its role expects, so a method called on an object of another role fails with a
     * ClassCastException.
     */
    public Object second;
    public Object first;
    public Object third;

    /**
     * Static instances created once when the class loads and shared by every caller.
     */
    public static final IndexedHolder INDEXED_HOLDER = new IndexedHolder(2);
    public static final CountedHolder COUNTED_HOLDER = new CountedHolder(6);

    @Override
    public Object getInputContentInfo() {
        // Always null; no role keeps input content info.
        return null;
    }

    /**
     * Groups o2 into the map under the key from the third function. A missing collection is
     * created with the first function, then the value from the second function is added.
     */
    @Override
    public void accept(Object o, Object o2) {
        Map map = (Map) o;
        Object apply = ((Function2) this.third).apply(o2);
        Collection value = (Collection) map.get(apply);
        // Only the first value for a key creates a collection, and later values with an equal key
        // reuse it. Example: values whose keys come out as a, b, a give two collections, and the
        // one for a holds two mapped values.
        if (value == null) {
            value = (Collection) ((Function2) this.first).apply(apply);
            map.put(apply, value);
        }
        value.add(((Function2) this.second).apply(o2));
    }

    @Override
    public Uri getContentUri() {
        return (Uri) this.first;
    }

    @Override
    public void requestPermission() {}

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) this.second;
    }

    @Override
    public Uri getLinkUri() {
        return (Uri) this.third;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        LongPressRunnable cancelListener = new LongPressRunnable(this, 21);
        java.util.concurrent.Executor executor = com.google.common.util.concurrent.MoreExecutors.directExecutor();
        SafeFuture future = completer.future;
        // A completer without a future gets no cancel listener. The direct executor runs the
        // listener inline, on the thread that triggers it, with no hop to another thread.
        if (future != null) {
            future.addListener(cancelListener, executor);
        }
        ((CompleterHolder) this.third).completerRef.set(completer);
        // The returned string only labels the future, and it is built from the callable's
        // toString.
        return "HandlerScheduledFuture-" + ((Callable) this.second).toString();
    }

    // Attribute list node: second is the name, first the content, third the next node
    public int computeSize(ConstantPool pool) {
        // Each node costs a 6-byte header (a 2-byte name index and a 4-byte length) plus its
        // content. Example: two nodes with 10 and 0 content bytes give 16 + 6 = 22.
        int size = 0;
        for (PageWriterLibraryRoles attribute = this; attribute != null; attribute = (PageWriterLibraryRoles) attribute.third) {
            // Names enter the pool during sizing as well, so the pool already holds every
            // attribute name before writeTo runs.
            pool.addUtf8((String) attribute.second);
            size += ((byte[]) attribute.first).length + 6;
        }
        return size;
    }

    /**
     * Writes the list in the same order and form that computeSize counts.
     */
    public void writeTo(ConstantPool pool, ByteWriter output) {
        for (PageWriterLibraryRoles attribute = this; attribute != null; attribute = (PageWriterLibraryRoles) attribute.third) {
            byte[] content = (byte[]) attribute.first;
            int length = content.length;
            // Short name index, then int length, then the raw bytes, which is exactly the 6-byte
            // header plus content that computeSize counts.
            output.putShort(pool.addUtf8((String) attribute.second));
            output.putInt(length);
            output.putBytes(0, length, content);
        }
    }

    /**
     * Kind 21: second gets the string, first the throwable and third the argument array.
     */
    public PageWriterLibraryRoles(Throwable b, String c, Object[] d) {
        kind = 21;
        this.second = c;
        this.first = b;
        this.third = d;
    }

    /**
     * Kind 11: first gets the URL, third the request body and second the string.
     */
    public PageWriterLibraryRoles(URL b, RequestBody d, String c) {
        kind = 11;
        this.first = b;
        this.third = d;
        this.second = c;
    }
}
