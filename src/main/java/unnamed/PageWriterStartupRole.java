// Library role moved out of PageWriter (androidx.startup AppInitializer role): no app file constructs this kind; kept out of the build.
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
 * Runs the startup initialisers named in app metadata, each only once, and creates each one's
 * dependencies before the initialiser that needs them. getInstance gives one shared object per
 * class loader, built from the application context. discoverAndInitialize scans a metadata bundle,
 * adds matching initialiser classes to the discovered set kept in second, then passes each of them
 * to doInitialize. doInitialize creates an initialiser through reflection, resolves its
 * dependencies recursively, and caches each created value per class in the map kept in first. A
 * set of classes in progress, shared across one pass, detects dependency cycles, and the
 * application context in third goes to every create call.
 */
public final class PageWriterStartupRole {
    /**
     * Always 1, set by the only constructor.
     */
    public final int kind;
    public Object second;
    public Object first;
    public Object third;

    /**
     * Once built, the instance is reused, and the context passed to any later getInstance call is
     * ignored.
     */
    public static volatile PageWriterStartupRole instance;
    public static final Object LOCK = new Object();

    /**
     * Double-checked locking. The volatile field ensures other threads only see a fully built
     * instance, and LOCK stops two threads from both constructing one.
     */
    public static PageWriterStartupRole getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PageWriterStartupRole(context);
                }
            }
        }
        return instance;
    }

    /**
     * Collects every class named in the metadata bundle whose value equals the startup marker
     * string and which implements the initializer type, then initialises each one.
     */
    public void discoverAndInitialize(Bundle bundle) {
        // The discovered set outlives this call, so classes found in earlier scans are run again
        // here too, and the map cache makes each of those repeats return its stored result.
        HashSet discovered = (HashSet) this.second;
        String string = ((Context) this.third).getString(R.string.androidx_startup);
        // A null bundle does nothing, not even rerun classes found before.
        if (bundle != null) {
            try {
                // One in-progress set is shared by all initialisers in this scan, and doInitialize
                // removes each class from it once that class is created.
                HashSet initializing = new HashSet<>();
                for (String key : bundle.keySet()) {
                    // Only entries whose string value equals the marker count; entries with any
                    // other value, or no string value, are skipped.
                    if (string.equals(bundle.getString(key, null))) {
                        Class<StartupInitializer> initializerClass = StartupInitializer.class;
                        // A name that cannot be loaded throws here and comes out as a
                        // WrappedException. A loaded class that does not implement the initialiser
                        // type is left out without any error.
                        Class component = Class.forName(key);
                        if (initializerClass.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException cause) {
                throw new WrappedException(10, cause);
            }
        }
    }

    /**
     * Returns the value created for obj, taken from the cache when present; set holds the classes
     * whose creation is under way on the current call path.
     */
    public Object doInitialize(Class obj, HashSet set) {
        HashMap map = (HashMap) this.first;
        boolean tracing = TraceHelper.isEnabled();
        Object a;
        try {
            if (tracing) {
                Trace.beginSection(TraceHelper.truncate(obj.getSimpleName()));
            }
            // A class seen again while its own dependencies are still being set up means a
            // dependency cycle.
            if (set.contains(obj)) {
                String message = "Cannot initialize " + obj.getName() + ". Cycle detected.";
                throw new IllegalStateException(message);
            }
            // Results are cached per class, so a dependency shared by several initialisers is
            // created only once.
            if (!map.containsKey(obj)) {
                set.add(obj);
                try {
                    // Needs a no-argument constructor. Any failure here, in a dependency or in
                    // create is wrapped in a WrappedException, and that includes a cycle found in
                    // a nested call, since nested calls run inside this try.
                    StartupInitializer initializer = (StartupInitializer) obj.getDeclaredConstructor(null).newInstance(null);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class clazz : (List<Class>) dependencies) {
                            // Dependencies already in the cache are skipped, and the values
                            // returned for them are not used, only the caching. Example: if A
                            // needs B and B needs C, C is created first, then B, then A.
                            if (!map.containsKey(clazz)) {
                                doInitialize(clazz, set);
                            }
                        }
                    }
                    a = initializer.create((Context) this.third);
                    // obj leaves the in-progress set only after it is created, so a later visit is
                    // a cache hit and not a false cycle; on failure it stays in the set.
                    set.remove(obj);
                    map.put(obj, a);
                } catch (Throwable cause) {
                    throw new WrappedException(10, cause);
                }
            } else {
                // Cache hit: the stored value is returned and the initialiser is not constructed
                // again.
                a = map.get(obj);
            }
        } finally {
            Trace.endSection();
        }
        return a;
    }

    /**
     * Keeps the application context rather than the context given, so the shared instance holds no
     * reference to a shorter-lived context.
     */
    public PageWriterStartupRole(Context context) {
        kind = 1;
        third = context.getApplicationContext();
        second = new HashSet<>();
        first = new HashMap<>();
    }
}
