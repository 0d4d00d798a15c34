// Library role moved out of PageWriter (Google datatransport scheduling role): no app file constructs this kind; kept out of the build.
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
 * Serves several roles picked by kind, reusing the slots first, second and third. schedule turns
 * an upload request into a JobScheduler job for JobInfoSchedulerService. It reads the next allowed
 * request time from the transport_contexts table, and takes the delay and the device conditions
 * from the scheduler config. setBackendName and build work as a builder that turns second, first
 * and third into an UploadRequest. get puts a new object together from a context module, a clock
 * provider and an event store provider held in the slots.
 */
public final class PageWriterTransportRole implements InstanceProvider {
    /**
     * Set to 6 by the only constructor shown.
     */
    public final int kind;
    public Object second;
    public Object first;
    public Object third;

    /**
     * The job id is an Adler-32 checksum of the package name, backend name, priority and extras.
     * The same request therefore always maps to the same job, and scheduling again replaces it.
     */
    public void schedule(UploadRequest request, int attemptNumber, boolean force) {
        // In the scheduling role, third holds the config, first the context and second the
        // database wrapper.
        SchedulerConfig config = (SchedulerConfig) this.third;
        Context context = (Context) this.first;
        ComponentName name = new ComponentName(context, JobInfoSchedulerService.class);
        JobScheduler systemService = (JobScheduler) context.getSystemService("jobscheduler");
        Adler32 addler = new Adler32();
        addler.update(context.getPackageName().getBytes(Charset.forName("UTF-8")));
        String backendName = request.backendName;
        addler.update(backendName.getBytes(Charset.forName("UTF-8")));
        // A fresh four-byte buffer per call, so the priority's int goes into the checksum in
        // big-endian order, the ByteBuffer default.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        Priority priority = request.priority;
        addler.update(buffer.putInt(PriorityMapping.toInt(priority)).array());
        // Null extras add nothing to the checksum, so null and empty extras give the same job id.
        byte[] extras = request.extras;
        if (extras != null) {
            addler.update(extras);
        }
        // The checksum is an unsigned 32-bit value in a long. Casting it to int may give a
        // negative job id, which JobScheduler accepts.
        int jobId = (int) addler.getValue();
        checkPending: {
            // Unless force is set, the method does nothing when a pending job with this id already
            // has an attempt number at least as high as the new one.
            if (!force) {
                // Only the first pending job with a matching id is checked. If no pending job
                // matches, the loop leaves the labelled block and scheduling goes on.
                Iterator<JobInfo> iterator = systemService.getAllPendingJobs().iterator();
                JobInfo info;
                int scheduledAttempt;
                do {
                    if (!iterator.hasNext()) {
                        break checkPending;
                    }
                    info = iterator.next();
                    scheduledAttempt = ((BaseBundle) info.getExtras()).getInt("attemptNumber");
                } while (info.getId() != jobId);
                // Example: when attempt 2 is pending, a new attempt 1 or 2 returns here, while a
                // new attempt 3 goes on and replaces it.
                if (scheduledAttempt >= attemptNumber) {
                    LogUtils.debug(request, "JobInfoScheduler", "Upload for context %s is already scheduled. Returning...");
                    return;
                }
            }
        }
        // The priority is bound as its int form, the same form used for the job id and the job
        // extras.
        Cursor query = ((SqlDatabase) this.second).getDatabase()
                .rawQuery("SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                new String[]{backendName, String.valueOf(PriorityMapping.toInt(priority))});
        Long value;
        try {
            // With no stored row for this backend and priority, the next request time is taken as
            // 0.
            if (query.moveToNext()) {
                value = query.getLong(0);
            } else {
                value = 0L;
            }
        } finally {
            query.close();
        }
        long nextRequest = value;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, name);
        // The delay depends on the priority, the stored next request time (0 when no row exists)
        // and the attempt number.
        builder.setMinimumLatency(config.getScheduleDelay(priority, nextRequest, attemptNumber));
        // Needs an entry for this priority in config.values.
        Set flags = ((ConfigValue) config.values.get(priority)).flags;
        // Network type 2 is unmetered. Otherwise type 1 is used, meaning any network.
        if (flags.contains(SchedulerFlag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(2);
        } else {
            builder.setRequiredNetworkType(1);
        }
        // Charging and idle are required only when flagged; otherwise the builder leaves them off.
        if (flags.contains(SchedulerFlag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (flags.contains(SchedulerFlag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
        // The job extras hold what is needed to rebuild the request when the job runs. Byte extras
        // are stored as Base64 text, because PersistableBundle cannot hold a byte array.
        PersistableBundle bundle = new PersistableBundle();
        ((BaseBundle) bundle).putInt("attemptNumber", attemptNumber);
        ((BaseBundle) bundle).putString("backendName", backendName);
        ((BaseBundle) bundle).putInt("priority", PriorityMapping.toInt(priority));
        if (extras != null) {
            ((BaseBundle) bundle).putString("extras", Base64.encodeToString(extras, 0));
        }
        builder.setExtras(bundle);
        // The delay is computed a second time only for the log line. It matches the scheduled
        // latency as long as getScheduleDelay is free of side effects for these inputs.
        Object[] args = {request, jobId, config.getScheduleDelay(priority, nextRequest, attemptNumber), value, attemptNumber};
        String tag = LogUtils.getTag("JobInfoScheduler");
        // Debug level 3: the message is formatted only when debug logging is on for the tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d",
                    args));
        }
        systemService.schedule(builder.build());
    }

    /**
     * In the builder role, second holds the backend name, and a null name is passed to
     * Log2.throwNull instead of being stored.
     */
    public void setBackendName(String backendName) {
        if (backendName != null) {
            this.second = backendName;
        } else {
            Log2.throwNull("Null backendName");
        }
    }

    /**
     * Collects the names of missing required fields into one message. Extras may be null.
     */
    public UploadRequest build() {
        // Example: with neither field set the message ends in " backendName priority", and with
        // only the backend name set it ends in " priority".
        String s;
        if ((String) this.second == null) {
            s = " backendName";
        } else {
            s = "";
        }
        if ((Priority) this.third == null) {
            s = s.concat(" priority");
        }
        if (s.isEmpty()) {
            // first is passed as the extras bytes as given, null included.
            return new UploadRequest((String) this.second, (byte[]) this.first, (Priority) this.third);
        }
        Failures.illegalState("Missing required properties:".concat(s));
        return null;
    }

    @Override
    public Object get() {
        // In the provider role, first is the context module and second and third are providers,
        // which every call to get asks again.
        Context context = (Context) ((ContextModule) this.first).context;
        EventClock clock = (EventClock) ((ValueProvider) this.second).get();
        EventStore store = (EventStore) ((InstanceProvider) this.third).get();
        // The store is passed both directly and through a lazy supplier, and the clock is adapted
        // before it is handed on.
        return Factories.create(store, new LazyValue(new StoreSupplier(store, 1)), ClockAdapter.wrap(clock), new ContextSupplier(context, 1));
    }

    /**
     * Only second is set here, and first and third stay null until other code fills them.
     */
    public PageWriterTransportRole(String c) {
        kind = 6;
        this.second = c;
    }
}
