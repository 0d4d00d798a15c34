// Library role moved out of MultiTypeWrapper (Crashlytics cached-report startup loader and a coroutines flow collector); no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.google.common.base.Preconditions;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

final class MultiTypeWrapperCrashReportRole {
    public int kind;
    /**
     * Cast to DropboxSession by both methods, so it must hold one.
     */
    public Object wrapped;

    @Override
    public PendingTask load(Object x0) {
        AppSettings settings = (AppSettings) x0;
        DropboxSession session = (DropboxSession) this.wrapped;
        // Without settings the cached reports are left unsent. The task still completes, so
        // startup is not held up.
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return TaskUtils.forResult(null);
        } else {
            // The controller comes from the session held in wrapped; the settings value is only
            // checked for null and is not passed on.
            CrashReportController controller = (CrashReportController) session.controller;
            ReportFilter filter = CrashReportController.filter;
            // Reports are prepared before sending, and the unsent source is completed only after
            // the send has been dispatched.
            controller.prepareReports();
            // The send runs on the controller's worker executor, with null as its first argument.
            controller.reportSender.send(null, (TaskWorker) controller.worker.executor);
            controller.unsentReportsSource.complete(null);

            return TaskUtils.forResult(null);
        }
    }


    @Override
    public Object collect(ValueCollector collector, ResumeHandle continuation) {
        // The downstream collector is wrapped in a MappingCollector with 0 before the session
        // collects into it, and the continuation is passed through unchanged.
        Object collect = ((DropboxSession)wrapped).collect(new MappingCollector(collector, 0), continuation);
        // A suspended marker is passed through unchanged; any completed result collapses to the
        // unit value.
        return collect == SuspendState.COROUTINE_SUSPENDED ? collect : UnitValue.INSTANCE;
    }


}
