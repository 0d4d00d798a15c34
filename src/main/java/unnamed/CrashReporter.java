// Library role moved out of CrashReporter whole (Crashlytics report pipeline, tooltip popup, file-swap callback): no file of the tree creates or calls any of its roles.
package unnamed;

import com.google.android.gms.tasks.Tasks;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One class serving five unrelated roles, chosen by the constructor: tooltip popup, crash metadata
 * store, song swap callback, crash report pipeline and HTTP request execution. Each method casts
 * fields to the types its own role's constructor stored. Calling it on an instance built by
 * another constructor therefore fails with ClassCastException.
 */
public final class CrashReporter implements RequestExecution, ScheduleCallback {
    // Each constructor gives these shared fields its own meaning.
    public final Object layoutParams;
    /**
     * Tooltip Rect; internal-keys CallbackHost used by setUserId; SongLibrary; the metadata
     * CrashReporter in the pipeline; result parser.
     */
    public final Object bounds;
    /**
     * Tooltip int[2]; rollout TaskHolder; Song; InstallIdProvider in the pipeline; error parser.
     */
    public final Object location;
    /**
     * Tooltip int[2]; AtomicMarkableReference in the metadata role; PageLayoutManager; PageWriter
     * whose executor persists events; RequestClient.
     */
    public final Object offset;
    /**
     * Tooltip Context; MetadataStore over the crash file store; swap Context; EventDataCapture in
     * the pipeline; request header list.
     */
    public final Object context;
    /**
     * Inflated tooltip view; PageWriter whose executor runs key writes; CustomSortSettings;
     * ReportStore in the pipeline; first request string.
     */
    public final Object tooltipView;
    /**
     * Tooltip message TextView; the string argument in the metadata role; PdfDocumentState;
     * ReportSender in the pipeline; second request string.
     */
    public Object messageView;

    /**
     * Inflates the tooltip layout without a parent and keeps its message TextView. It then fills
     * the window params: titled with the class's simple name, tagged with the app's package, and
     * sized by width and height -2 so the window wraps its content.
     */
    public CrashReporter(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        bounds = new Rect();
        location = new int[2];
        offset = new int[2];
        this.context = context;
        tooltipView = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null);
        messageView = (TextView) ((View) tooltipView).findViewById(R.id.message);
        ((WindowManager.LayoutParams) layoutParams).setTitle(CrashReporter.class.getSimpleName());
        ((WindowManager.LayoutParams) layoutParams).packageName = context.getPackageName();
        ((WindowManager.LayoutParams) layoutParams).type = 1002;
        ((WindowManager.LayoutParams) layoutParams).width = -2;
        ((WindowManager.LayoutParams) layoutParams).height = -2;
        ((WindowManager.LayoutParams) layoutParams).format = -3;
        ((WindowManager.LayoutParams) layoutParams).windowAnimations = R.style.Animation_AppCompat_Tooltip;
        ((WindowManager.LayoutParams) layoutParams).flags = 24;
    }

    /**
     * Builds the metadata role. Two CallbackHosts share this owner: the one built with false holds
     * custom keys read by enrichEvent, and the one built with true holds the internal keys that
     * setUserId writes. Rollouts go into a TaskHolder built with 8, and tooltipView keeps the
     * PageWriter whose executor runs key writes.
     */
    public CrashReporter(String str, CrashFileStore crashFileStore, PageWriter pageWriter) {
        this.layoutParams = new CallbackHost(this, false);
        this.bounds = new CallbackHost(this, true);
        this.location = new TaskHolder(8);
        this.offset = new AtomicMarkableReference(null, false);
        this.messageView = str;
        this.context = new MetadataStore(crashFileStore);
        this.tooltipView = pageWriter;
    }

    /**
     * Needs the swap-role constructor. It marks the sort settings changed and feeds the scheduled
     * value into the document state before applySwap, so the swap runs on the updated state.
     */
    @Override
    public void onSuccessfulScheduled(ScheduleResult result) {
        CustomSortSettings customSortSettings = (CustomSortSettings) this.tooltipView;
        customSortSettings.changed = true;
        PdfDocumentState pdfDocumentState = (PdfDocumentState) this.messageView;
        pdfDocumentState.update(result.value);
        SongFileUtils.applySwap((Handler) this.layoutParams, (Context) this.context, (SongLibrary) this.bounds, (Song) this.location, pdfDocumentState, customSortSettings, false, (PageLayoutManager) this.offset);
    }

    /**
     * Returns a copy of report with the current log text and the key-value attributes attached.
     * Custom keys are snapshotted, merged with the event-specific attributes when there are any,
     * and turned into sorted lists together with the internal keys. The app section is rebuilt
     * only when either list has entries; otherwise the app data is left as it was.
     */
    public static ReportEventData enrichEvent(ReportEventData report, ClosureTask logFileManager, CrashReporter metadata, Map deviceCustomAttributes) {
        Map eventKeys;
        ReportEventBuilder builder = report.toBuilder();
        // A null log text leaves the event without a log and is only noted at verbose level.
        String logText = ((LogFile) logFileManager.currentLog).readLogText();
        if (logText != null) {
            builder.log = new EventLog(logText);
        } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", "No log data to include with this event.", null);
        }
        if (deviceCustomAttributes.isEmpty()) {
            CustomKeys customKeys = (CustomKeys) ((AtomicMarkableReference) ((CallbackHost) metadata.layoutParams).keys).getReference();
            // Copying under the CustomKeys lock gives a consistent snapshot while other threads
            // may be updating the same keys.
            synchronized (customKeys) {
                eventKeys = Collections.unmodifiableMap(new HashMap(customKeys.entries));
            }
        } else {
            AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) ((CallbackHost) metadata.layoutParams).keys;
            CustomKeys customKeys = (CustomKeys) atomicMarkableReference.getReference();
            Map unmodifiableMap;
            synchronized (customKeys) {
                unmodifiableMap = Collections.unmodifiableMap(new HashMap(customKeys.entries));
            }
            // The snapshot is unmodifiable, so the merge works on a mutable copy.
            HashMap map = new HashMap(unmodifiableMap);
            int i = 0;
            // At most 64 keys; keys and values are cut to 1024 characters.
            for (Map.Entry entry : (Set<Map.Entry>) deviceCustomAttributes.entrySet()) {
                String key = (String) entry.getKey();
                String sanitizedKey = CustomKeys.sanitize(1024, key);
                // A key already present is replaced even at the limit, because it does not grow
                // the map. With 64 keys stored, a new key "a" is skipped and counted (i becomes
                // 1), while an existing key "b" still gets its new value.
                if (map.size() < 64 || map.containsKey(sanitizedKey)) {
                    map.put(sanitizedKey, CustomKeys.sanitize(1024, (String) entry.getValue()));
                } else {
                    i++;
                }
            }
            if (i > 0) {
                Log.w("FirebaseCrashlytics", "Ignored " + i + " keys when adding event specific keys. Maximum allowable: 1024", null);
            }
            eventKeys = Collections.unmodifiableMap(map);
        }
        List keyValueList = toKeyValueList(eventKeys);
        // Internal keys come from the second CallbackHost and are never merged with event
        // attributes.
        CustomKeys internalKeys = (CustomKeys) ((AtomicMarkableReference) ((CallbackHost) metadata.bounds).keys).getReference();
        Map unmodifiableMap2;
        synchronized (internalKeys) {
            unmodifiableMap2 = Collections.unmodifiableMap(new HashMap(internalKeys.entries));
        }
        List keyValueList2 = toKeyValueList(unmodifiableMap2);
        // Only the two key lists are replaced; execution, background flag, process details,
        // process list and orientation are carried over from the original app section.
        if (!keyValueList.isEmpty() || !keyValueList2.isEmpty()) {
            EventApplication app = (EventApplication) report.app;
            EventExecution execution = app.execution;
            Boolean background = app.background;
            ProcessDetails processDetails = app.processDetails;
            List appProcesses = app.appProcesses;
            int orientation = app.orientation;
            builder.app = new EventApplication(execution, keyValueList, keyValueList2, background, processDetails, appProcesses, orientation);
        }
        return builder.build();
    }

    /**
     * Snapshots the rollout assignments under the holder's lock and converts each one into a
     * rollout entry. If any assignment lacks variantId, rolloutId or parameterKey, it calls
     * NullChecks.missing and returns null for the whole event. With no assignments it returns the
     * same report object unchanged.
     */
    public static ReportEvent withRolloutAssignments(ReportEventData report, CrashReporter metadata) {
        TaskHolder rolloutsHolder = (TaskHolder) metadata.location;
        List unmodifiableList;
        synchronized (rolloutsHolder) {
            unmodifiableList = Collections.unmodifiableList(new ArrayList((ArrayList) rolloutsHolder.items));
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < unmodifiableList.size(); i++) {
            RolloutAssignment assignment = (RolloutAssignment) unmodifiableList.get(i);
            RolloutBuilder rolloutBuilder = new RolloutBuilder();
            RolloutAssignmentData assignmentData = (RolloutAssignmentData) assignment;
            String variantId = assignmentData.variantId;
            if (variantId == null) {
                NullChecks.missing("Null variantId");
                return null;
            }
            String rolloutId = assignmentData.rolloutId;
            if (rolloutId == null) {
                NullChecks.missing("Null rolloutId");
                return null;
            }
            rolloutBuilder.variant = new RolloutVariant(rolloutId, variantId);
            String parameterKey = assignmentData.parameterKey;
            if (parameterKey == null) {
                NullChecks.missing("Null parameterKey");
                return null;
            }
            rolloutBuilder.parameterKey = parameterKey;
            rolloutBuilder.parameterValue = assignmentData.parameterValue;
            rolloutBuilder.templateVersion = assignmentData.templateVersion;
            rolloutBuilder.setFlags |= 1;
            arrayList.add(rolloutBuilder.build());
        }
        if (arrayList.isEmpty()) {
            return report;
        }
        ReportEventBuilder builder = report.toBuilder();
        builder.rollouts = new RolloutsState(arrayList);
        return builder.build();
    }

    /**
     * Wires the report pipeline: event capture, a file-backed report store, and a delivery channel
     * for "FIREBASE_CRASHLYTICS_REPORT" in JSON format. A queue bounded by the current settings
     * feeds a sender. The given crashReporter becomes the metadata instance that recordException
     * passes to enrichEvent.
     */
    public static CrashReporter create(Context context, InstallIdProvider idProvider, CrashFileStore crashFileStore, AppDetails appDetails, ClosureTask closureTask, CrashReporter crashReporter, StackTraceTrimmer stackTraceTrimmer, BluetoothSessionController bluetoothSessionController, StackTraceTrimmer queueTrimmer, SessionSubscriber sessionSubscriber, PageWriter pageWriter) {
        EventDataCapture dataCapture = new EventDataCapture(context, idProvider, appDetails, stackTraceTrimmer, bluetoothSessionController);
        ReportStore reportStore = new ReportStore(crashFileStore, bluetoothSessionController, sessionSubscriber);
        ReportSerializer serializer = ReportSender.SERIALIZER;
        // DeliveryRuntime must be initialised with the context before getInstance is called on the
        // next line.
        DeliveryRuntime.init(context);
        DeliveryChannel channel = DeliveryRuntime.getInstance().forDestination(new DeliveryDestination(ReportSender.DESTINATION_PREFIX, ReportSender.DESTINATION_SUFFIX)).getChannel("FIREBASE_CRASHLYTICS_REPORT", new PayloadFormat("json"), ReportSender.EVENT_TRANSFORMER);
        ReportQueue reportQueue = new ReportQueue(channel, bluetoothSessionController.getSettings(), queueTrimmer);
        return new CrashReporter(dataCapture, reportStore, new ReportSender(reportQueue), closureTask, crashReporter, idProvider, pageWriter);
    }

    /**
     * Turns each entry into a CustomAttribute, sorts the result with SortKeyComparator and returns
     * it unmodifiable. An empty map gives an empty list. A null key or value calls
     * NullChecks.missing and returns null instead of a list.
     */
    public static List toKeyValueList(Map keyValues) {
        ArrayList arrayList = new ArrayList();
        arrayList.ensureCapacity(keyValues.size());
        for (Map.Entry entry : (Set<Map.Entry>) keyValues.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                NullChecks.missing("Null key");
                return null;
            }
            String value = (String) entry.getValue();
            if (value == null) {
                NullChecks.missing("Null value");
                return null;
            }
            arrayList.add(new CustomAttribute(key, value));
        }
        Collections.sort(arrayList, new SortKeyComparator(14));
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Needs the metadata-role constructor. It updates the user id inside the internal keys under
     * the host's lock and returns early without a write when update reports no change. On a change
     * it marks the reference and schedules a KeysWriteTask.
     */
    public void setUserId(String userId) {
        CallbackHost callbackHost = (CallbackHost) this.bounds;
        synchronized (callbackHost) {
            boolean changed = ((CustomKeys) ((AtomicMarkableReference) callbackHost.keys).getReference()).update(userId);
            if (!changed) {
                return;
            }
            AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) callbackHost.keys;
            atomicMarkableReference.set((CustomKeys) atomicMarkableReference.getReference(), changed);
        }
        KeysWriteTask writeTask = new KeysWriteTask(callbackHost, 6);
        AtomicReference atomicReference = (AtomicReference) callbackHost.pendingWrite;
        // Only one write is queued at a time; a pending one picks up this change.
        while (!atomicReference.compareAndSet(null, writeTask)) {
            // The compare-and-set can fail and then read null if the pending write finished in
            // between; looping installs this task in that case.
            if (atomicReference.get() != null) {
                return;
            }
        }
        // The executor comes from the owner's PageWriter, so key writes run there in the order
        // they are enqueued.
        SerialExecutor3 serialExecutor3 = (SerialExecutor3) ((PageWriter) ((CrashReporter) callbackHost.owner).tooltipView).executor;
        serialExecutor3.enqueue(writeTask);
    }

    /**
     * Needs the pipeline constructor and a non-null throwable, because the last step of the cause
     * chain supplies the stack trace. It builds the event, enriches it with keys, log and
     * rollouts, then persists it. A null thread name, frame list or binary image list calls
     * NullChecks.missing and ends without recording.
     */
    public void recordException(Throwable th, Thread thread, String type, EventMetadata eventMetadata, boolean includeAllThreads) {
        // Only the type "crash" sets this flag, which is passed on to persistence.
        boolean equals = type.equals("crash");
        EventDataCapture dataCapture = (EventDataCapture) this.context;
        long timestamp = eventMetadata.timestamp;
        Context appContext = dataCapture.context;
        int orientation = appContext.getResources().getConfiguration().orientation;
        StackTraceTrimmer trimmer = dataCapture.trimmer;
        // Causes are pushed outermost first, so popping builds from the innermost cause outward,
        // each new entry wrapping the previous one. For th caused by A caused by B, the stack
        // holds th, A, B; B is built first, then A around B, then th around A.
        Stack stack = new Stack();
        for (Throwable cause = th; cause != null; cause = cause.getCause()) {
            stack.push(cause);
        }
        StaffImage staffImage = null;
        while (!stack.isEmpty()) {
            Throwable current = (Throwable) stack.pop();
            staffImage = new StaffImage(current.getLocalizedMessage(), current.getClass().getName(), trimmer.trim(current.getStackTrace()), staffImage, 19);
        }
        ReportEventBuilder builder = new ReportEventBuilder();
        builder.type = type;
        builder.timestamp = timestamp;
        builder.setFlags |= 1;
        ProcessDetails processDetails = ProcessDetailsProvider.INSTANCE.currentProcessDetails(appContext);
        int importance = ((ProcessDetailsData) processDetails).importance;
        // Importance 100 is IMPORTANCE_FOREGROUND, so 100 gives false, 400 gives true, and 0 or
        // below gives null.
        Boolean background = importance > 0 ? Boolean.valueOf(importance != 100) : null;
        ArrayList appProcesses = ProcessDetailsProvider.appProcessDetails(appContext);
        ArrayList threads = new ArrayList();
        StackTraceElement[] stackTrace = (StackTraceElement[]) staffImage.stackTrace;
        String name = thread.getName();
        if (name != null) {
            List frames = EventDataCapture.buildFrames(stackTrace, 4);
            if (frames != null) {
                threads.add(new ThreadSnapshot(4, name, frames));
                // The crashing thread was added above, so the loop skips it and adds every other
                // live thread's trimmed stack.
                if (includeAllThreads) {
                    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                        Thread key = entry.getKey();
                        if (!key.equals(thread)) {
                            StackTraceElement[] trimmed = trimmer.trim(entry.getValue());
                            String otherName = key.getName();
                            if (otherName == null) {
                                NullChecks.missing("Null name");
                                return;
                            }
                            List otherFrames = EventDataCapture.buildFrames(trimmed, 0);
                            if (otherFrames == null) {
                                NullChecks.missing("Null frames");
                                return;
                            } else {
                                threads.add(new ThreadSnapshot(0, otherName, otherFrames));
                            }
                        }
                    }
                }
                List unmodifiableList = Collections.unmodifiableList(threads);
                ExceptionInfo exception = EventDataCapture.buildException(staffImage, 0);
                SignalInfo signal = EventDataCapture.buildSignal();
                List binaries = dataCapture.getBinaryImages();
                if (binaries != null) {
                    EventExecution execution = new EventExecution(unmodifiableList, exception, null, signal, binaries);
                    builder.app = new EventApplication(execution, null, null, background, processDetails, appProcesses, orientation);
                    builder.device = dataCapture.buildDevice(orientation);
                    ReportEventData event = builder.build();
                    Map map = eventMetadata.additionalCustomKeys;
                    // Log and keys come from the log task and the metadata instance; rollouts are
                    // then added from the same metadata instance.
                    ReportEvent enrichedEvent = withRolloutAssignments(enrichEvent(event, (ClosureTask) this.layoutParams, (CrashReporter) this.bounds, map), (CrashReporter) this.bounds);
                    // With includeAllThreads the event is persisted on the calling thread.
                    // Otherwise a PersistEventTask is queued on the PageWriter's executor.
                    if (includeAllThreads) {
                        ((ReportStore) this.tooltipView).persistEvent(enrichedEvent, eventMetadata.sessionId, equals);
                        return;
                    }
                    SerialExecutor3 serialExecutor3 = (SerialExecutor3) ((PageWriter) this.offset).executor;
                    serialExecutor3.enqueue(new PersistEventTask(this, enrichedEvent, eventMetadata, equals));
                    return;
                }
                NullChecks.missing("Null binaries");
                return;
            }
            NullChecks.missing("Null frames");
            return;
        }
        NullChecks.missing("Null name");
    }

    /**
     * Loads every stored report and deletes files that fail to read or parse. With a null
     * activityName it sends all reports; otherwise only the session whose id matches. Each send's
     * result is forwarded through taskAwaiter into a fresh JsonResult, and whenAll joins them into
     * one result.
     */
    public JsonResult sendReports(String activityName, Executor taskAwaiter) {
        ArrayList reportFiles = ((ReportStore) this.tooltipView).listReports();
        ArrayList arrayList = new ArrayList();
        Iterator it = reportFiles.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            try {
                arrayList.add(new SessionReport(ReportSerializer.parseReport(ReportStore.readText(file)), file.getName(), file));
            } catch (IOException e) {
                Log.w("FirebaseCrashlytics", "Could not load report file " + file + "; deleting", e);
                file.delete();
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            SessionReport sessionReport = (SessionReport) it2.next();
            if (activityName == null || activityName.equals(sessionReport.sessionId)) {
                ReportSender reportSender = (ReportSender) this.messageView;
                ReportData reportData = sessionReport.report;
                // When either the installation id or the auth token is missing, both are filled
                // from a fresh fetchIds(true). The report is rebuilt around the same session id
                // and file.
                if (reportData.installationId == null || reportData.authToken == null) {
                    InstallIds installIds = ((InstallIdProvider) this.location).fetchIds(true);
                    ReportDataBuilder dataBuilder = sessionReport.report.toBuilder();
                    dataBuilder.installationId = installIds.installationId;
                    ReportData withInstallationId = dataBuilder.build();
                    ReportDataBuilder dataBuilder2 = withInstallationId.toBuilder();
                    dataBuilder2.authToken = installIds.authToken;
                    ReportData withAuthToken = dataBuilder2.build();
                    String sessionId = sessionReport.sessionId;
                    File reportFile = sessionReport.file;
                    sessionReport = new SessionReport(withAuthToken, sessionId, reportFile);
                }
                boolean isOnDemand = activityName != null;
                ReportQueue reportQueue = reportSender.queue;
                ResultSink resultSink;
                // Holding the queue's lock makes the capacity check and the enqueue one step for
                // concurrent senders.
                synchronized (reportQueue.queue) {
                    resultSink = new ResultSink();
                    // On-demand sends are queued while below capacity and otherwise dropped and
                    // counted. The result sink gets the report immediately in both cases, so the
                    // caller is not held up by the actual send.
                    if (isOnDemand) {
                        ((AtomicInteger) reportQueue.counters.requestedCount).getAndIncrement();
                        if (reportQueue.queue.size() < reportQueue.capacity) {
                            CrashLog crashLog = CrashLog.INSTANCE;
                            crashLog.debug("Enqueueing report: " + sessionReport.sessionId);
                            crashLog.debug("Queue size: " + reportQueue.queue.size());
                            reportQueue.executor.execute(new QueuedSendTask(reportQueue, sessionReport, resultSink, 1));
                            crashLog.debug("Closing task for report: " + sessionReport.sessionId);
                            resultSink.setResult(sessionReport);
                        } else {
                            reportQueue.updateDelay();
                            String message = "Dropping report due to queue being full: " + sessionReport.sessionId;
                            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                                Log.d("FirebaseCrashlytics", message, null);
                            }
                            ((AtomicInteger) reportQueue.counters.droppedCount).getAndIncrement();
                            resultSink.setResult(sessionReport);
                        }
                    } else {
                        reportQueue.sendNow(sessionReport, resultSink);
                    }
                }
                JsonResult jsonResult = resultSink.task;
                ErrorUtil errorUtil = new ErrorUtil(this);
                JsonResult jsonResult2 = new JsonResult();
                jsonResult.listeners.add(new ResultForwarder(taskAwaiter, errorUtil, jsonResult2, 0));
                jsonResult.flush();
                arrayList2.add(jsonResult2);
            }
        }
        return TaskUtils.whenAll(arrayList2);
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1 and decodes the bytes as UTF-8. The
     * try-with-resources closes the buffered wrapper, which also closes the given stream.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        String text;
        try (BufferedInputStream bufferedStream = new BufferedInputStream(inputStream); ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = bufferedStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            text = outputStream.toString(StandardCharsets.UTF_8.name());
        }
        return text;
    }

    /**
     * Builds the swap-callback role used by onSuccessfulScheduled and onFailedScheduled.
     */
    public CrashReporter(CustomSortSettings customSortSettings, PdfDocumentState pdfDocumentState, Handler handler, Context context, SongLibrary songLibrary, Song song, PageLayoutManager pageLayoutManager) {
        this.tooltipView = customSortSettings;
        this.messageView = pdfDocumentState;
        this.layoutParams = handler;
        this.context = context;
        this.bounds = songLibrary;
        this.location = song;
        this.offset = pageLayoutManager;
    }

    @Override
    public void onFailedScheduled(ScheduleResult result) {
        // Only needs the Context field, which holds a Context in the swap role.
        AppUtils.showMessage((Context) this.context, R.string.cannot_swap_error);
    }

    /**
     * Builds the pipeline role used by recordException and sendReports; see the field notes for
     * what each argument becomes.
     */
    public CrashReporter(EventDataCapture dataCapture, ReportStore reportStore, ReportSender reportSender, ClosureTask closureTask, CrashReporter crashReporter, InstallIdProvider idProvider, PageWriter pageWriter) {
        this.context = dataCapture;
        this.tooltipView = reportStore;
        this.messageView = reportSender;
        this.layoutParams = closureTask;
        this.bounds = crashReporter;
        this.location = idProvider;
        this.offset = pageWriter;
    }

    /**
     * Needs the request-role constructor. It adds the client's headers to the list before sending.
     * Status 200 parses the body with the result parser, 409 throws the error built from the error
     * parser, and any other status throws unexpectedStatus. Bad JSON becomes BadResponseException,
     * and an IOException becomes NetworkIoException.
     */
    @Override
    public Object execute() {
        try {
            RequestClient requestClient = (RequestClient) this.offset;
            ArrayList arrayList = (ArrayList) this.context;
            requestClient.addHeaders(arrayList);
            DelayedAction response = HttpRequestHelper.startRequest(requestClient.config, (String) this.tooltipView, (String) this.messageView, (byte[]) this.layoutParams, arrayList);
            try {
                int status = response.statusCode;
                if (status == 200) {
                    InputStream inputStream = (InputStream) response.body;
                    return ((ResponseParser) this.bounds).parse(inputStream);
                }
                if (status != 409) {
                    throw HttpRequestHelper.unexpectedStatus(response);
                }
                throw ApiErrorParser.fromResponse((ResponseParser) this.location, response, null);
            } catch (BadJsonException e) {
                HttpRequestHelper.readHeader(response, "X-Dropbox-Request-Id");
                throw new BadResponseException("Bad JSON: ".concat(e.getMessage()), e);
            } catch (IOException e2) {
                throw new NetworkIoException(e2);
            }
        } catch (Throwable th) {
            // Every throwable, including the wrapped ones above, leaves unchanged, so checked
            // exceptions escape without being declared.
            throw rethrow(th);
        }
    }

    public CrashReporter(RequestClient requestClient, ArrayList headers, String str, String str2, byte[] body, ResponseParser resultParser, ResponseParser errorParser) {
        this.offset = requestClient;
        this.context = headers;
        this.tooltipView = str;
        this.messageView = str2;
        this.layoutParams = body;
        this.bounds = resultParser;
        this.location = errorParser;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is; the RuntimeException
        // return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
