/*
 * Acts as a multi-purpose callback whose behaviour is picked by the kind code fixed at
 * construction, with value holding the object that kind works on. Interface methods such as
 * accept, get and onFailure switch on kind and cast value to the type that branch expects. The
 * diff, settings, surface and component methods each assume one specific value type. Static
 * helpers build Crashlytics request headers and report query parameters from a ReportInfo.
 */
package unnamed;

import com.google.android.gms.tasks.Tasks;

import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * A wrong pairing of kind and value type fails with a ClassCastException inside whichever branch
 * casts value.
 */
public final class CrashlyticsDispatcher implements NumberSetListener, AnalyticsListener, JsonLoader, ActivityListener, Provider, Consumer, FilterStateListener, DeleteConfirmListener, Emitter, Releasable {
    public static volatile CrashlyticsDispatcher instance;
    public static final FactoryHolder FALLBACK_HOLDER;
    public final int kind;
    /**
     * Its type depends on kind; for example kind 14 expects a Provider of Context, and kind 17
     * expects a ConcurrentLinkedQueue.
     */
    public Object value;

    /**
     * Kind 1 builds a protobuf schema, kind 27 stores the registered ExtraCroppingQuirk, and every
     * other kind starts with an empty HashSet.
     */
    public CrashlyticsDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 1:
                MessageInfoFactory fallback = FALLBACK_HOLDER;
                ProtoRegistry registry = ProtoRegistry.defaultRegistry;
                // Use the descriptor-based factory when it is available on the classpath.
                try {
                    // Any exception, such as the class or method being absent, is swallowed and
                    // fallback keeps FALLBACK_HOLDER.
                    fallback = (MessageInfoFactory) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", null).invoke(null, null);
                } catch (Exception e) {
                }
                // FactoryHolder.INSTANCE sits first in the array, and the reflective or fallback
                // factory sits second.
                MessageInfoFactory[] infos = {FactoryHolder.INSTANCE, fallback};
                ProtoSchema schema = new ProtoSchema();
                schema.infos = infos;
                Charset charset = CharsetHolder.defaultCharset;
                value = schema;
                return;
            case 27:
                ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) QuirkRegistry.INSTANCE.find(ExtraCroppingQuirk.class);
                value = quirk;
                return;
            default:
                value = new HashSet<>();
                return;
        }
    }

    private void clearState() {
    }

    private void resetState() {
    }

    /**
     * Client type, client version, Accept and device model are always set, even when the device
     * model is null. App ID, OS build, OS display and installation ID are added only when
     * non-null.
     */
    public static void addCrashlyticsHeaders(SaveCallback request, ReportInfo info) {
        String appId = (String) info.appId;
        if (appId != null) {
            request.putHeader("X-CRASHLYTICS-GOOGLE-APP-ID", appId);
        }
        request.putHeader("X-CRASHLYTICS-API-CLIENT-TYPE", "android");
        request.putHeader("X-CRASHLYTICS-API-CLIENT-VERSION", "20.0.2");
        request.putHeader("Accept", "application/json");
        request.putHeader("X-CRASHLYTICS-DEVICE-MODEL", (String) info.deviceModel);
        String osBuildVersion = (String) info.osBuildVersion;
        if (osBuildVersion != null) {
            request.putHeader("X-CRASHLYTICS-OS-BUILD-VERSION", osBuildVersion);
        }
        String osDisplayVersion = (String) info.osDisplayVersion;
        if (osDisplayVersion != null) {
            request.putHeader("X-CRASHLYTICS-OS-DISPLAY-VERSION", osDisplayVersion);
        }
        // The installation provider is queried on each call, and only the id field of its result
        // is sent.
        String installationId = ((InstallationProvider) info.installation).getInstallation().id;
        if (installationId != null) {
            request.putHeader("X-CRASHLYTICS-INSTALLATION-ID", installationId);
        }
    }

    /**
     * An empty list returns normally; any element makes it throw whatever
     * ListUtils.unexpectedElement builds from the iterator.
     */
    public static void throwIfNotEmpty(List list) {
        Iterator iterator = list.iterator();
        if (iterator.hasNext()) {
            throw ListUtils.unexpectedElement(iterator);
        }
    }

    /**
     * build_version, display_version and source are always put, with source as its decimal string,
     * so 3 becomes "3". instance is added only when TextUtils.isEmpty is false, so both null and
     * "" are left out.
     */
    public static HashMap buildReportParams(ReportInfo info) {
        HashMap params = new HashMap();
        params.put("build_version", (String) info.buildVersion);
        params.put("display_version", (String) info.displayVersion);
        params.put("source", Integer.toString(info.source));
        String instanceId = (String) info.instanceId;
        if (!TextUtils.isEmpty(instanceId)) {
            params.put("instance", instanceId);
        }
        return params;
    }

    @Override
    public void onReset() {
        int kind = this.kind;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Kind 17 queues the item as a StatusEvent, and kind 20 wraps it in a Notification for the
     * Consumer in value. Every other kind forwards it to the Observer in value.
     */
    @Override
    public void accept(Object item) {
        switch (kind) {
            case 17:
                StatusEvent event = (StatusEvent) item;
                ((ConcurrentLinkedQueue) this.value).offer(event);
                return;
            case 20:
                Consumer consumer = (Consumer) this.value;
                // A null item stops here with a NullPointerException before any wrapping.
                Objects.requireNonNull(item, "value is null");
                try {
                    consumer.accept(new Notification(item));
                } catch (Exception ex) {
                    // Exceptions.propagate rethrows the consumer's failure unchecked, so accept
                    // needs no throws clause.
                    throw Exceptions.propagate(ex);
                }
                return;
            default:
                ((Observer) this.value).onNext(item);
                return;
        }
    }

    /**
     * Looks up both positions in the DiffState held in value. When both items are non-null, the
     * diff callback decides. When both are null, they count as the same. A single null goes to
     * Assertions.fail.
     */
    public boolean isContentSame(int oldPos, int newPos) {
        DiffState state = (DiffState) this.value;
        Object oldItem = state.oldList.get(oldPos);
        Object newItem = state.newList.get(newPos);
        if (oldItem != null && newItem != null) {
            return ((ItemCallback) ((DiffCallbackHolder) state.differ).config.diffCallback).areContentsTheSame(oldItem, newItem);
        }
        if (oldItem == null && newItem == null) {
            return true;
        }
        Assertions.fail();
        return false;
    }

    /**
     * Same lookup as isContentSame, but a single null item returns false here instead of calling
     * Assertions.fail.
     */
    public boolean isItemSame(int oldPos, int newPos) {
        DiffState state = (DiffState) this.value;
        Object oldItem = state.oldList.get(oldPos);
        Object newItem = state.newList.get(newPos);
        if (oldItem != null && newItem != null) {
            return ((ItemCallback) ((DiffCallbackHolder) state.differ).config.diffCallback).areItemsTheSame(oldItem, newItem);
        }
        return oldItem == null && newItem == null;
    }

    /**
     * value must hold a Context; when it is null, an IllegalStateException names the missing
     * class.
     */
    public ComponentGraph createComponent() {
        Context context = (Context) this.value;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        // Wires the provider graph; several providers are shared between the factories below.
        ComponentGraph graph = new ComponentGraph();
        graph.rootProvider = Providers.single(ModuleFactory.INSTANCE);
        ContextProvider contextProvider = new ContextProvider(context, 25);
        graph.contextProvider = contextProvider;
        ObjectHolder holder = new ObjectHolder(contextProvider);
        graph.registryProvider = Providers.single(new CreateGroupListener(contextProvider, holder, false, 10));
        ContextProvider contextProvider1 = graph.contextProvider;
        graph.editCallback = new ButtonEditCallback(contextProvider1);
        // This dispatcher is created with kind 14 and the context provider as value, so its get()
        // yields the application's package name.
        Provider provider = Providers.single(new CrashlyticsDispatcher(contextProvider1, 14));
        ButtonEditCallback buttonEdit = graph.editCallback;
        Provider copyProvider = Providers.single(new CreateGroupListener(buttonEdit, provider, false, 27));
        graph.storeProvider = copyProvider;
        SizeHolder sizeHolder = new SizeHolder(12);
        ContextProvider contextProvider2 = graph.contextProvider;
        CopyGroupListener copyGroup = new CopyGroupListener(contextProvider2, copyProvider, sizeHolder, 9);
        Provider first = graph.rootProvider;
        Provider second = graph.registryProvider;
        Provider third = first;
        Provider fourth = copyProvider;
        // copyProvider is passed again under the aliases fourth and fifth, so history, store and
        // staff all share one store provider instance.
        CommandHistory history = new CommandHistory(3, third, second, copyGroup, fourth, copyProvider);
        Provider fifth = fourth;
        CrashFileStore store = new CrashFileStore(contextProvider2, second, fifth, copyGroup, third, fifth, fifth);
        StaffImage staff = new StaffImage(third, fifth, copyGroup, fifth, 23);
        graph.runtimeProvider = Providers.single(new CopyGroupListener(history, store, staff, 18));
        return graph;
    }

    @Override
    public JsonResult load(Object item) {
        AppSettings settings = (AppSettings) item;
        SettingsController controller = ((SettingsHolder) this.value).controller;
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return Tasks.forResult(null);
        }
        Scheduler scheduler = SettingsController.defaultScheduler;
        return Tasks.whenAll(Arrays.asList(new Task[]{controller.flushPendingEvents(), controller.reportSender.sendReports(null, (SettingsValue) controller.worker.handle)}));
    }

    /**
     * Kind 14 gets the Context from the Provider in value and returns its package name. A null
     * name is passed to Http2Errors.fail, and null is returned if that call returns. Every other
     * kind wraps the context field of the Module in value.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 14:
                String packageName = ((Context) ((Provider) value).get()).getPackageName();
                if (packageName == null) {
                    Http2Errors.fail("Cannot return null from a non-@Nullable @Provides method");
                    packageName = null;
                }
                return packageName;
            default:
                Context context = (Context) ((Module) value).context;
                return new ContextHolder(context);
        }
    }

    /**
     * The callback payload is returned only when both items are non-null. Any null goes through
     * Assertions.fail and yields null.
     */
    public Object getChangePayloadAt(int oldPos, int newPos) {
        DiffState state = (DiffState) this.value;
        Object oldItem = state.oldList.get(oldPos);
        Object newItem = state.newList.get(newPos);
        if (oldItem != null && newItem != null) {
            return ((ItemCallback) ((DiffCallbackHolder) state.differ).config.diffCallback).getChangePayload(oldItem, newItem);
        }
        Assertions.fail();
        return null;
    }

    @Override
    public void pause() {
        ((GroupEditorListener) value).rebuildList();
    }

    @Override
    public void resume() {
        ((GroupEditorListener) value).startVoiceSearch();
    }

    /**
     * value holds the request URL, used only in log messages. The status code is read from radix
     * and the body from digits. Codes 200 through 203 are accepted. Any other code, for example
     * 204 or 500, logs an error when level 6 (Log.ERROR) is loggable and returns null.
     */
    public JSONObject parseSettingsResponse(RadixNumber response) {
        String url = (String) this.value;
        int responseCode = response.radix;
        FirebaseLogger logger = FirebaseLogger.INSTANCE;
        logger.debug("Settings response code was: " + responseCode);
        if (responseCode != 200 && responseCode != 201 && responseCode != 202 && responseCode != 203) {
            String s = "Settings request failed; (status: " + responseCode + ") from " + url;
            if (logger.isLoggable(6)) {
                Log.e("FirebaseCrashlytics", s, null);
            }
            return null;
        }
        String body = response.digits;
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            // A body that JSONObject rejects is logged together with the URL and the raw text, and
            // null is returned instead of the exception.
            logger.log("Failed to parse settings JSON from ".concat(url), e);
            logger.log("Settings response " + body, null);
            return null;
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // Kind 7 works under the batch lock, so stopping the opener and reading the state cannot
        // interleave with other holders of that lock. Every other kind simply closes the resource
        // in value.
        switch (kind) {
            case 7:
                synchronized (((SynchronizedBatch) value).lock) {
                    ((SynchronizedBatch) value).opener.stop();
                    int ordinal = ((SynchronizedBatch) value).state.ordinal();
                    // finishClose runs only for state ordinals 4, 5 or 6, and never for a
                    // CancellationException, whatever the state.
                    if ((ordinal == 4 || ordinal == 5 || ordinal == 6) && !(e instanceof CancellationException)) {
                        Logger3.error("CaptureSession", "Opening session with fail " + ((SynchronizedBatch) value).state, e);
                        ((SynchronizedBatch) value).finishClose();
                    }
                }
                return;
            default:
                ((CloseableResource) value).close();
                return;
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 7: {
                Void v = (Void) result;
                return;
            }
            default: {
                Void v = (Void) result;
                return;
            }
        }
    }

    /**
     * The surface is supplied only while the PreviewHost in value has a Context; with no context,
     * this method leaves the request unanswered. The listener receives this dispatcher, the
     * requested resolution and the request, and runs on the context's main executor.
     */
    @Override
    public void onSurfaceRequested(PreviewSurfaceRequest request) {
        Size size = request.resolution;
        Context context = ((PreviewHost) this.value).getContext();
        if (context != null) {
            request.provideSurface(ContextUtils.mainExecutor(context), new DriveProgressListener(this, size, request, 16));
        }
    }

    /**
     * marker is ignored and value stays null.
     */
    public CrashlyticsDispatcher(int i, boolean marker) {
        this.kind = i;
    }

    public CrashlyticsDispatcher(Object target, int i) {
        this.kind = i;
        this.value = target;
    }

    /**
     * extra is ignored; only target is kept.
     */
    public CrashlyticsDispatcher(int i, Object target, Object extra) {
        this.kind = i;
        this.value = target;
    }

    /**
     * Kind 18 keeps the first CaptureSessionOnClosedNotCalledQuirk that quirks reports.
     */
    public CrashlyticsDispatcher(TaskCallbackAdapter quirks) {
        this.kind = 18;
        this.value = (CaptureSessionOnClosedNotCalledQuirk) quirks.findFirstOf(CaptureSessionOnClosedNotCalledQuirk.class);
    }

    /**
     * Kind 6 chooses the session helper by API level. Level 28 and above uses SessionHelper28 and
     * rejects a null device. Older levels use ClosureTask with the handler wrapped in a
     * HandlerExecutor.
     */
    public CrashlyticsDispatcher(CameraDevice device, Handler handler) {
        this.kind = 6;
        if (Build.VERSION.SDK_INT >= 28) {
            this.value = new SessionHelper28(Objects.requireNonNull(device), null);
        } else {
            this.value = new ClosureTask(device, new HandlerExecutor(handler));
        }
    }

    static {
        // Kind 1 falls back to this holder whenever the reflective factory lookup fails.
        FALLBACK_HOLDER = new FactoryHolder(1);
    }
}
