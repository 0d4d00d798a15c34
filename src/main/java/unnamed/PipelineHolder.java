/*
 * A single class that plays many unrelated roles, chosen by the int kind set at construction and
 * by the two untyped slots, primary and secondary, whose contents depend on the constructor used.
 * The callback methods (onSubscribe, onSuccess, onError, onFailure) switch on kind to run a side
 * action and then forward to a downstream observer or completer. The other methods each assume one
 * particular layout of the slots: an int slot array with a tracked position list, a map of
 * use-case attach info, a small frame deque with its lock, resources and a package name, bound
 * flags for views, an HTTP completer with an output stream, or a pair of pending-result maps.
 * Calling a method on an instance built for another role fails with a ClassCastException when the
 * slots are cast.
 */
package unnamed;

import com.google.android.gms.tasks.Tasks;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk;
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only kind is final; primary and secondary are public and mutable, so code outside the
 * constructors may fill or replace them before the methods that cast them run.
 */
public final class PipelineHolder implements JsonLoader, SingleObserver, MaybeObserver, UploadListener, ActivityListener, InsetsListener, MultiModeCallback, ResultHandler {
    /**
     * Selects the branch taken in onError, onSuccess, onSubscribe, onFailure and toString; fixed
     * for the life of the instance.
     */
    public final int kind;
    /**
     * Untyped first slot; each method casts it to the type its role needs.
     */
    public Object primary;
    /**
     * Untyped second slot; for several kinds it holds a lock, a map or a side-effect holder that
     * primary's callbacks depend on.
     */
    public Object secondary;

    /**
     * Kind 19 gets a concurrent map and a reference queue. Kind 28 gets two synchronized weak
     * maps, the layout notifyAllFutures reads, locking each map while copying it. Every other kind
     * fetches two quirk objects from the service locator.
     */
    public PipelineHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                this.primary = new ConcurrentHashMap<>();
                this.secondary = new ReferenceQueue<>();
                break;
            case 28:
                this.primary = Collections.synchronizedMap(new WeakHashMap<>());
                this.secondary = Collections.synchronizedMap(new WeakHashMap<>());
                break;
            default:
                this.primary = (ImageCaptureFailedForSpecificCombinationQuirk) ServiceLocator.instance.get(
                    ImageCaptureFailedForSpecificCombinationQuirk.class);
                this.secondary = (PreviewGreenTintQuirk) ServiceLocator.instance.get(PreviewGreenTintQuirk.class);
                break;
        }
    }

    /**
     * Sets only kind and leaves both slots null; ensureCapacity accepts a null primary and
     * allocates the slot array on first use.
     */
    public PipelineHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * The arguments are stored crosswise: first goes into secondary and second into primary.
     */
    public PipelineHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.secondary = first;
        this.primary = second;
    }

    /**
     * The pipeline lands in primary and the scheduler in secondary, in the order the observer
     * branches read them.
     */
    public PipelineHolder(Object pipeline, Object scheduler, boolean flag, int kind) {
        this.kind = kind;
        this.primary = pipeline;
        this.secondary = scheduler;
    }

    /**
     * Kind 14: keeps the Resources and the package that owns a known string resource, so
     * getStringResource can look up strings by name in that same package.
     */
    public PipelineHolder(Context context) {
        this.kind = 14;
        ArgChecks.checkNotNull(context);
        Resources resources = context.getResources();
        this.primary = resources;
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Kind 26: secondary is the lock object and primary the frame deque, sized for the three
     * frames enqueueFrame keeps.
     */
    public PipelineHolder(RingBufferCallback callback) {
        this.kind = 26;
        this.secondary = new Object();
        this.primary = new ArrayDeque<>(3);
    }

    /**
     * Kind 21: the camera id is kept only for log messages, while the LinkedHashMap keeps use-case
     * attach info in insertion order, which is the order the getters return.
     */
    public PipelineHolder(String cameraId) {
        this.kind = 21;
        this.secondary = new LinkedHashMap<>();
        this.primary = cameraId;
    }

    /**
     * Kind 13: secondary starts null, so buildBindingPlan returns null after Require.notNull
     * unless a CameraCombinations is put into secondary first.
     */
    public PipelineHolder(SupportedSizeProvider sizeProvider) {
        this.kind = 13;
        this.primary = sizeProvider;
        this.secondary = null;
    }

    /**
     * Kind 22: one BoundFlags instance, starting with flags 0, is reused and overwritten by every
     * isViewVisible and findFocusableView call.
     */
    public PipelineHolder(BoundsCallback callback) {
        this.kind = 22;
        this.primary = callback;
        BoundFlags flags = new BoundFlags();
        flags.flags = 0;
        this.secondary = flags;
    }

    /**
     * Kind 24: writeResponse and failWith complete the completer's future, and writeResponse
     * copies a successful body into the output stream.
     */
    public PipelineHolder(ResponseHandler handler, FutureCompleter completer, OutputStream outputStream) {
        this.kind = 24;
        this.primary = completer;
        this.secondary = outputStream;
    }

    /**
     * Sets finished on the ChainState in secondary; the same field is set to true whichever flag
     * is passed.
     */
    @Override
    public final void markActive(boolean active) {
        ((ChainState) this.secondary).finished = true;
        return;
    }

    /**
     * Works in two phases. First, each already attached use case is turned back into a
     * BindingRequest that describes its surface, and its current spec is remembered. Then sizes
     * are resolved for the new use cases, and the camera's capabilities are asked to bind them
     * alongside the existing sessions. The result merges old and new specs, with new ones winning
     * for the same use case, plus a maximum count. Some failed checks end the method with null.
     */
    public final BindingResult buildBindingPlan(int lensFacing, CameraInfoSource cameraInfo, ArrayList<UseCaseEntry> useCases, ArrayList<UseCaseEntry> attachedUseCases, ConfigOptions options, Range<Integer> fpsRange, boolean extensionsMode) {
        // The getClass calls act as null checks, so a null camera info, options or fps range fails
        // here with a NullPointerException before any work is done.
        cameraInfo.getClass();
        options.getClass();
        fpsRange.getClass();
        ArrayList<Object> sessionGroups = new ArrayList<>();
        String cameraId = cameraInfo.getCameraId();
        cameraId.getClass();

        // Insertion-ordered specs of the attached use cases; they become the base of the returned
        // map.
        Map<UseCaseEntry, StreamSpec> existingSpecs = new LinkedHashMap<>();
        // Maps each rebuilt request back to its use case, so binding results keyed by request can
        // be translated back to use cases later.
        Map<BindingRequest, UseCaseEntry> existingSessions = new LinkedHashMap<>();

        for (UseCaseEntry entry : attachedUseCases) {
            StreamSpec spec = entry.streamSpec;
            // An attached use case must already carry a stream spec; without one the method stops
            // and returns null.
            if (spec == null) {
                Require.fail("Attached stream spec cannot be null for already attached use cases.");
                return null;
            }
            // secondary must hold the CameraCombinations by now; this is checked again on every
            // pass.
            CameraCombinations combinations = (CameraCombinations) this.secondary;
            if (combinations == null) {
                Require.notNull("Required value was null.");
                return null;
            }
            int imageFormat = entry.config.getImageFormat();
            Size resolution = entry.getResolution();
            if (resolution == null) {
                Require.fail("Attached surface resolution cannot be null for already attached use cases.");
                return null;
            }
            ConfigKey configKey = entry.config.getAspectRatioHint();
            CameraCapabilities capabilities = (CameraCapabilities) combinations.cameras.get(cameraId);
            // The camera id must exist in the combination list; otherwise the precondition fails
            // with the id appended to the message.
            Preconditions2.check(capabilities != null,
                "No such camera id in supported combination list: ".concat(cameraId));
            SupportedSizes supportedSizes = capabilities.getSupportedSizes(imageFormat);
            CaptureTableType tableType = CaptureTableType.CAPTURE_SESSION_TABLES;
            ConfigKey tableKey = SessionTable.DEFAULT_KEY;
            // The session table is built from the format, the attached resolution, the supported
            // sizes for that format, the lens facing and the aspect ratio hint.
            SessionTable table = SessionTables.create(imageFormat, resolution, supportedSizes, lensFacing, tableType, configKey);

            int format = entry.config.getImageFormat();
            Size size = entry.getResolution();
            size.getClass();
            DynamicRange dynamicRange = spec.dynamicRange;
            ArrayList<?> captureTypes = ExtendedUseCase.getCaptureTypes(entry);
            StreamFormat streamFormat = spec.streamFormat;
            // The rotation falls back to 0 when the option is not set.
            int defaultRotation = (Integer) entry.config.retrieve(
                OptionBuilder.TARGET_ROTATION, 0);
            UseCaseConfig ucConfig = entry.config;
            Range dynamicRangeDefault = StreamSpec.DEFAULT_RANGE;
            // The dynamic range falls back to StreamSpec.DEFAULT_RANGE when unset; a null value
            // stored explicitly ends the method with null.
            Range range = (Range) ucConfig.retrieve(
                OptionBuilder.TARGET_DYNAMIC_RANGE, dynamicRangeDefault);
            if (range == null) {
                Require.fail("Required value was null.");
                return null;
            }
            // ZSL defaults to FALSE when the option is absent.
            Boolean zsl = (Boolean) entry.config.retrieve(OptionBuilder.TARGET_ZSL, Boolean.FALSE);
            Objects.requireNonNull(zsl);

            // The request bundles every surface property of the attached use case, so the binder
            // can treat it as an existing session.
            BindingRequest key = new BindingRequest(table, format, size, dynamicRange, captureTypes, streamFormat, defaultRotation, range, zsl);
            sessionGroups.add(key);
            existingSessions.put(key, entry);
            existingSpecs.put(entry, spec);
        }

        // The pair bundles both maps so they can be read back after the new use cases are handled.
        Pair<Map<UseCaseEntry, StreamSpec>, Map<BindingRequest, UseCaseEntry>> specMaps =
                new Pair<>(existingSpecs, existingSessions);
        Object sessionMapObj = specMaps.second;
        sessionMapObj.getClass();
        Map<BindingRequest, UseCaseEntry> sessionMap = (Map<BindingRequest, UseCaseEntry>) sessionMapObj;

        ResolutionSelector selector = (ResolutionSelector) options.retrieve(ConfigOptions.SELECTOR, ResolutionSelector.DEFAULT);
        // Resolves a size for each new use case from the selector, the size provider in primary
        // and the fps range.
        HashMap<Object, ResolvedSize> resolvedSizes = ResolutionMapper.resolveAll(
                useCases, selector, (SupportedSizeProvider) this.primary, fpsRange);
        String cameraId2 = cameraInfo.getCameraId();
        cameraId2.getClass();

        Map<Object, Object> newSpecs = new LinkedHashMap<>();
        int maxImages;

        // The binder runs only when there are new use cases; otherwise only the attached specs are
        // returned.
        if (!useCases.isEmpty()) {
            LinkedHashMap<OptionBuilder, UseCaseEntry> configToEntry = new LinkedHashMap<>();
            LinkedHashMap<OptionBuilder, Object> configToParams = new LinkedHashMap<>();
            Rect sensorRect = null;
            // If the sensor rect lookup throws a NullPointerException, sensorSize stays null and
            // the mapper below is built without it.
            try {
                sensorRect = cameraInfo.getSensorRect();
            } catch (NullPointerException ignored) {
                // no sensor rect available
            }
            Size sensorSize = sensorRect != null ? RectUtil.toSize(sensorRect) : null;
            CopyGroupListener resolutionMapper = new CopyGroupListener(cameraInfo, sensorSize);
            boolean hasImageCapture = false;

            // Every new use case must have a resolved size; a missing one returns null.
            for (UseCaseEntry entry : useCases) {
                Object sizeObj = resolvedSizes.get(entry);
                if (sizeObj == null) {
                    Require.fail("Required value was null.");
                    return null;
                }
                ResolvedSize rs = (ResolvedSize) sizeObj;
                OptionBuilder config = entry.buildConfig(cameraInfo, rs.width, rs.height);
                config.getClass();
                // Each built config is the key both for finding its use case again and for the
                // parameters passed to the binder.
                configToEntry.put(config, entry);
                Object mapped = resolutionMapper.resolveFor(config);
                configToParams.put(config, mapped);
                // hasImageCapture is overwritten on each image-type use case, so only the last one
                // in iteration order counts. For example, modes 2 then 0 give false.
                if (entry instanceof ImageUseCase || entry instanceof ExtendedUseCase) {
                    hasImageCapture = config.getMode() == 2;
                }
            }

            CameraCombinations combinations = (CameraCombinations) this.secondary;
            if (combinations == null) {
                Require.notNull("Required value was null.");
                return null;
            }

            Set<BindingRequest> newSessions = sessionMap.keySet();
            // The attached requests are handed to the binder as sessions that already exist.
            ArrayList<BindingRequest> sessionList = new ArrayList<>(newSessions);

            boolean hasPreview = false;
            for (Object uc : useCases) {
                // hasPreview becomes true at the first use case that needs a surface, and the scan
                // stops there.
                if (ResolutionMapper.requiresSurface((UseCaseEntry) uc)) {
                    hasPreview = true;
                    break;
                }
            }

            // With a non-empty useCases list this holds unless every config collapsed into the
            // same map key.
            Preconditions2.check(!configToParams.isEmpty(), "No new use cases to be bound.");
            CameraCapabilities capabilities = (CameraCapabilities) combinations.cameras.get(cameraId2);
            Preconditions2.check(capabilities != null,
                "No such camera id in supported combination list: ".concat(cameraId2));

            // The binder returns a size spec per config, values keyed by existing request, and a
            // count that becomes maxImages.
            ResolvedBinding resolvedBinding = capabilities.bind(
                    lensFacing, sessionList, configToParams,
                    hasImageCapture, hasPreview, extensionsMode);

            HashMap<Object, Object> resolvedSizes2 = resolvedBinding.sizes;
            HashMap<Object, Object> resolvedFrameRates = resolvedBinding.targets;
            maxImages = resolvedBinding.count;

            // Translates config-keyed specs back to use cases; a config the binder left without a
            // spec returns null.
            for (Map.Entry<OptionBuilder, UseCaseEntry> entry : configToEntry.entrySet()) {
                Object entryObj = entry.getValue();
                Object spec = resolvedSizes2.get(entry.getKey());
                if (spec == null) {
                    Require.fail("Required value was null.");
                    return null;
                }
                newSpecs.put(entryObj, spec);
            }

            // Only keys that are attached requests are mapped back to their use case. This gives
            // attached use cases an updated spec that later overrides their old one.
            for (Map.Entry<Object, Object> entry : resolvedFrameRates.entrySet()) {
                if (sessionMap.containsKey(entry.getKey())) {
                    Object entryObj = sessionMap.get(entry.getKey());
                    if (entryObj == null) {
                        Require.fail("Required value was null.");
                        return null;
                    }
                    newSpecs.put(entryObj, entry.getValue());
                }
            }
        } else {
            // With no new use cases, maxImages is Integer.MAX_VALUE.
            maxImages = Integer.MAX_VALUE;
        }

        Object pairFirst = specMaps.first;
        pairFirst.getClass();
        Map<UseCaseEntry, StreamSpec> resultMap = (Map<UseCaseEntry, StreamSpec>) pairFirst;
        // The copy starts from the attached specs, and putAll lets newSpecs replace them. For
        // example, attached A with old spec s1 and binder value t1 ends up mapped to t1.
        Map<Object, Object> mergedMap = new LinkedHashMap<>(resultMap);
        mergedMap.putAll(newSpecs);
        return new BindingResult(mergedMap, maxImages);
    }

    /**
     * Returns true only when the id is present and its entry is attached; an unknown id returns
     * false, and the active flag is not read.
     */
    public final boolean isUseCaseActive(String cameraId) {
        LinkedHashMap<?, ?> linkedHashMap = (LinkedHashMap<?, ?>) this.secondary;
        return linkedHashMap.containsKey(cameraId) && ((UseCaseAttachInfo) linkedHashMap.get(cameraId)).attached;
    }

    /**
     * secondary is another holder whose secondary is the sink map; this removes the sink kept in
     * primary, and the task argument is not consulted.
     */
    @Override
    public final void unregister(PendingTask task) {
        ((Map) ((PipelineHolder) this.secondary).secondary).remove((ResultSink) this.primary);
    }

    /**
     * Blocks on a settings fetch run on the fetcher's executor. When JSON comes back, it parses
     * it, caches it to a file with its expiry, logs it, records the installation id in shared
     * preferences, stores the parsed settings and completes the pending sink. The returned task
     * always carries null.
     */
    @Override
    public final JsonResult load(Object object) throws InterruptedException, ExecutionException, JSONException {
        Void unused = (Void) object;
        BluetoothSessionController bluetoothSessionController = (BluetoothSessionController) this.secondary;
        // get() blocks the calling thread until the callable finishes; interruption and callable
        // failures propagate as the declared exceptions.
        JSONObject invoke = (JSONObject) ((ExecutorHolder) ((SettingsFetcher) this.primary).executors).executor
                .submit(new TaskCallable(this, 7)).get();
        // Declared outside the try so the finally block can close it, and it is still null when
        // the FileWriter constructor throws.
        FileWriter fileWriter2 = null;
        // Cache the fetched settings JSON to disk.
        if (invoke != null) {
            SettingsData parse = ((SettingsParser) bluetoothSessionController.parser).parse(invoke);
            DeleteSongsListener2 deleteSongsListener2 = (DeleteSongsListener2) bluetoothSessionController.cacheStore;
            long expiresAt = parse.expiresAt;
            // Level 2 is Log.VERBOSE, so the message appears only when verbose logging is enabled
            // for that tag.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            try {
                // Mutates the fetched JSON so that both the cached file and the later log line
                // carry the expiry.
                invoke.put("expires_at", expiresAt);
                fileWriter2 = new FileWriter((File) deleteSongsListener2.file);
                fileWriter2.write(invoke.toString());
                fileWriter2.flush();
            }
            catch (Exception e2) {
                // Write failures are logged and swallowed, so the in-memory settings are still
                // updated below.
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e2);
            }
            finally {
                IoUtils.closeQuietly(fileWriter2, "Failed to close settings writer.");
            }
            BluetoothSessionController.logSettings(invoke, "Loaded settings: ");
            String installationId = (String) ((IdProvider) bluetoothSessionController.idProvider).installationId;
            // Mode 0 is MODE_PRIVATE; apply() commits asynchronously without blocking.
            SharedPreferences.Editor edit = ((Context) bluetoothSessionController.context).getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            edit.putString("existing_instance_identifier", installationId);
            edit.apply();
            ((AtomicReference) bluetoothSessionController.currentSettings).set(parse);
            ((ResultSink) ((AtomicReference) bluetoothSessionController.pendingSettings).get()).trySetResult(parse);
        }
        // Callers get the loaded data through currentSettings and the pending sink, not through
        // this task.
        return Tasks.forResult(null);
    }

    /**
     * Every kind forwards completion to the MaybeObserver in secondary.
     */
    @Override
    public final void onComplete() {
        ((MaybeObserver) this.secondary).onComplete();
    }

    /**
     * Kinds 1, 4 and 8 forward the error to primary, and kinds 6 and 7 forward it to secondary.
     * Kinds 2, 3 and 5 first run a side callback. Any other kind turns the error into a success
     * value through the mapper holder.
     */
    @Override
    public final void onError(Throwable th2) {
        switch (kind) {
            case 1:
                ((SingleObserver) this.primary).onError(th2);
                break;
            case 2:
                try {
                    ((ConsumerHolder) this.secondary).consumer.accept(th2);
                }
                catch (Throwable th3) {
                    // throwIfFatal rethrows fatal errors such as VirtualMachineError at once
                    // instead of wrapping them.
                    Exceptions.throwIfFatal(th3);
                    // The downstream error then carries both the original error and the callback's
                    // failure.
                    th2 = new CompositeException(th2, th3);
                }
                ((SingleObserver) this.primary).onError(th2);
                break;
            case 3:
                try {
                    ((BiConsumer) ((Holder) this.secondary).value).accept(null, th2);
                }
                catch (Throwable th3) {
                    Exceptions.throwIfFatal(th3);
                    th2 = new CompositeException(th2, th3);
                }
                ((SingleObserver) this.primary).onError(th2);
                break;
            case 4:
                ((SingleObserver) this.primary).onError(th2);
                break;
            case 5:
                try {
                    ((RunnableHolder) this.secondary).action.run();
                } catch (Throwable th3) {
                    Exceptions.throwIfFatal(th3);
                    th2 = new CompositeException(th2, th3);
                }
                ((SingleObserver) this.primary).onError(th2);
                break;
            case 6:
                ((SingleObserver) this.secondary).onError(th2);
                break;
            case 7:
                ((MaybeObserver) this.secondary).onError(th2);
                break;
            case 8:
                ((SingleObserver) this.primary).onError(th2);
                break;
            default: {
                SingleObserver observer = (SingleObserver) this.primary;
                MapperHolder mapperHolder = (MapperHolder) this.secondary;
                Function2 function2 = (Function2) mapperHolder.mapper;
                Object apply;
                // Without a mapper, the fixed fallback value stands in for the error.
                if (function2 != null) {
                    try {
                        apply = function2.apply(th2);
                    }
                    catch (Throwable th3) {
                        Exceptions.throwIfFatal(th3);
                        // A failing mapper reports both throwables, and the break skips the
                        // success path.
                        observer.onError(new CompositeException(th2, th3));
                        break;
                    }
                } else {
                    apply = mapperHolder.fallbackValue;
                }
                // A null replacement becomes a NullPointerException whose cause is the original
                // error.
                if (apply == null) {
                    NullPointerException nullPointerException = new NullPointerException("Value supplied was null");
                    nullPointerException.initCause(th2);
                    observer.onError(nullPointerException);
                } else {
                    observer.onSuccess(apply);
                }
                break;
            }
        }
    }

    /**
     * Kind 15 only logs, kind 16 cancels or completes a future, and kind 17 emits a failure
     * surface event. Any other kind reports a capture error and finishes the tracker.
     */
    @Override
    public final void onFailure(Throwable throwable) {
        switch (kind) {
            case 15:
                int targets = ((SurfaceOutputSpec) this.primary).targets;
                // When targets equals 2 and the failure is a cancellation, the failure is logged
                // at debug level only; every other case warns with the described target.
                if (targets == 2 && (throwable instanceof CancellationException)) {
                    CameraLog.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.");
                    break;
                } else {
                    CameraLog.warn("SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: ".concat(TargetNames.describe(targets)), throwable);
                    break;
                }
            case 16:
                if (throwable instanceof CameraCaptureFailure) {
                    // checkState requires the call to return true; Future.cancel returns false
                    // when the future already finished.
                    Preconditions2.checkState(((CancelableFuture) this.secondary).cancel(false), null);
                }
                else {
                    Preconditions2.checkState(((Completer) this.primary).set(null), null);
                }
                break;
            case 17:
                // Only a CameraCaptureFailure is accepted; any other throwable fails the state
                // check with its text in the message.
                Preconditions2.checkState(throwable instanceof CameraCaptureFailure, "Camera surface session should only fail with request cancellation. Instead failed due to:\n" + throwable);
                Consumer consumer = (Consumer) this.primary;
                Surface surface = (Surface) this.secondary;
                // Event code 1 here pairs with code 0 sent from onSuccess for the same surface.
                consumer.accept(new SurfaceEvent(1, surface));
                break;
            default: {
                CaptureHolder captureHolder = (CaptureHolder) this.secondary;
                CaptureListener captureListener = (CaptureListener) this.primary;
                // An aborted capture gets neither an error report nor a tracker finish.
                if (!((CaptureState) captureListener.state).aborted) {
                    // The request id comes from the first request, so the list must not be empty.
                    int requestId = ((CaptureRequest) ((ArrayList) captureListener.requests).get(0)).getRequestId();
                    ImageCaptureRequest captureRequest = captureHolder.captureRequest;
                    // A CaptureFailure is passed on as is, and any other throwable is wrapped in a
                    // new CaptureFailure with a fixed message.
                    if (throwable instanceof CaptureFailure) {
                        CaptureError error = new CaptureError(requestId, (CaptureFailure) throwable);
                        captureRequest.getClass();
                        Logger3.tick();
                        ((CaptureSession) captureRequest.session).errorListener.accept(error);
                    } else {
                        CaptureFailure failure = new CaptureFailure("Failed to submit capture request", throwable);
                        CaptureError error = new CaptureError(requestId, failure);
                        captureRequest.getClass();
                        Logger3.tick();
                        ((CaptureSession) captureRequest.session).errorListener.accept(error);
                    }
                    // The tracker is finished after the error reaches the session listener.
                    captureHolder.tracker.finish();
                }
                break;
            }
        }
    }

    /**
     * Most kinds hand the disposable to the primary observer. Kinds 6 and 7 instead store it in
     * the primary observer through DisposableHelper.replace, which needs that observer to be an
     * AtomicReference of Disposable.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (kind) {
            case 1:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            case 2:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            case 3:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            case 4:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            case 5:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            case 6:
                DisposableHelper.replace((CompletableObserver) this.primary, disposable);
                break;
            case 7:
                DisposableHelper.replace((MultiModeObserver) this.primary, disposable);
                break;
            case 8:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
            default:
                ((SingleObserver) this.primary).onSubscribe(disposable);
                break;
        }
    }

    /**
     * Each kind either forwards the value or first runs a side action, a comparison or a mapping.
     * A failing action is sent to onError instead of onSuccess.
     */
    @Override
    public final void onSuccess(Object object) {
        switch (kind) {
            case 1: {
                SingleObserver observer = (SingleObserver) this.primary;
                boolean z;
                try {
                    Object obj = ((Holder) this.secondary).value;
                    // Objects.equals is null-safe, so a null value matched against a null expected
                    // value gives true.
                    z = Objects.equals(object, obj);
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    // The failure goes downstream and the break skips onSuccess.
                    observer.onError(th);
                    break;
                }
                observer.onSuccess(z);
                break;
            }
            case 2:
                ((SingleObserver) this.primary).onSuccess(object);
                break;
            case 3: {
                SingleObserver observer = (SingleObserver) this.primary;
                try {
                    Object obj = ((Holder) this.secondary).value;
                    ((BiConsumer) obj).accept(object, null);
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    observer.onError(th);
                    break;
                }
                observer.onSuccess(object);
                break;
            }
            case 4: {
                SingleObserver observer = (SingleObserver) this.primary;
                try {
                    ((ConsumerHolder) this.secondary).consumer.accept(object);
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    observer.onError(th);
                    break;
                }
                observer.onSuccess(object);
                break;
            }
            case 5: {
                SingleObserver observer = (SingleObserver) this.primary;
                try {
                    ((RunnableHolder) this.secondary).action.run();
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    observer.onError(th);
                    break;
                }
                observer.onSuccess(object);
                break;
            }
            case 6:
                ((SingleObserver) this.secondary).onSuccess(object);
                break;
            case 7:
                ((MaybeObserver) this.secondary).onSuccess(object);
                break;
            case 8:
                try {
                    Function2 function2 = (Function2) this.secondary;
                    // A null result from the mapper raises a NullPointerException, which is routed
                    // through the catch below.
                    object = function2.apply(object);
                    Objects.requireNonNull(object, "The mapper function returned a null value.");
                } catch (Throwable th) {
                    Exceptions.throwIfFatal(th);
                    // Calls this holder's own onError, which for kind 8 forwards to primary.
                    onError(th);
                    return;
                }
                ((SingleObserver) this.primary).onSuccess(object);
                break;
            case 9:
                ((SingleObserver) this.primary).onSuccess(object);
                break;
            case 15:
                ImageProxyHolder imageProxyHolder = (ImageProxyHolder) object;
                imageProxyHolder.getClass();
                ChangeHolder changeHolder = (ChangeHolder) ((CopyGroupListener) this.secondary).changeHolder;
                // Once the change holder is closed, the image is closed at once so it is not held;
                // otherwise it is submitted together with a progress tick.
                if (changeHolder.closed.get()) {
                    imageProxyHolder.close();
                } else {
                    changeHolder.submit(
                        new ActionRunnable(10, changeHolder, imageProxyHolder),
                        new ProgressTick(imageProxyHolder, 11));
                }
                break;
            case 16:
                // The state check fails if the completer refuses the value.
                Preconditions2.checkState(((Completer) this.primary).set(null), null);
                break;
            case 17:
                Void v1 = (Void) object;
                Consumer consumer = (Consumer) this.primary;
                Surface surface = (Surface) this.secondary;
                // Event code 0 marks success for this surface; onFailure sends 1.
                consumer.accept(new SurfaceEvent(0, surface));
                break;
            default:
                ((CaptureHolder) this.secondary).tracker.finish();
                break;
        }
    }

    /**
     * Marks every slot unused with -1 but keeps the array length, and drops the tracked position
     * list.
     */
    public final void clearSlots() {
        int[] iArr = (int[]) this.primary;
        if (iArr != null) {
            Arrays.fill(iArr, -1);
        }
        this.secondary = null;
    }

    /**
     * Loads the parent and child bounds into the shared BoundFlags with a fixed mask and returns
     * whether they match. Because that object is overwritten on each call, calls must not overlap.
     */
    public final boolean isViewVisible(View view) {
        BoundFlags boundFlags = (BoundFlags) this.secondary;
        BoundsCallback callback = (BoundsCallback) this.primary;
        int recyclerViewPaddingTop = callback.getParentStart();
        int recyclerViewPaddingBottom = callback.getParentEnd();
        int layoutStart = callback.getChildStart(view);
        int layoutEnd = callback.getChildEnd(view);
        boundFlags.parentStart = recyclerViewPaddingTop;
        boundFlags.parentEnd = recyclerViewPaddingBottom;
        boundFlags.childStart = layoutStart;
        boundFlags.childEnd = layoutEnd;
        boundFlags.flags = 24579;
        return boundFlags.matches();
    }

    /**
     * Grows the slot array so that the given position fits; new slots hold -1.
     */
    public final void ensureCapacity(int adapterItemCount) {
        // The first allocation holds max(position, 10) + 1 slots: position 4 gives 11 slots and
        // position 25 gives 26.
        int[] iArr = (int[]) this.primary;
        if (iArr == null) {
            iArr = new int[Math.max(adapterItemCount, 10) + 1];
            this.primary = iArr;
            Arrays.fill(iArr, -1);
        } else if (adapterItemCount >= iArr.length) {
            // double the length until the position fits
            int length;
            for (length = iArr.length; length <= adapterItemCount; length *= 2) {
            }
            // For example, length 11 with position 30 grows to 22 and then 44; the old values are
            // copied and only the new tail is set to -1.
            int[] newData2 = new int[length];
            this.primary = newData2;
            System.arraycopy(iArr, 0, newData2, 0, iArr.length);
            int[] iArr3 = (int[]) this.primary;
            Arrays.fill(iArr3, iArr.length, iArr3.length, -1);
        }
    }

    /**
     * Keeps at most three frames whose capture result shows focus locked or passively focused and
     * both auto-exposure and white balance converged, with the newest at the front. Frames without
     * a result, or failing any of these checks, are closed at once.
     */
    public final void enqueueFrame(ImageFrame imageFrame) {
        FrameInfo info = imageFrame.getFrameInfo();
        CameraCaptureResult result = info instanceof CaptureResult ? ((CaptureResult) info).result : null;
        // If CameraCaptureResult is null then the state is unknown.
        boolean goodResult = result != null && (result.getAfState() == AfState.LOCKED_FOCUSED
                || result.getAfState() == AfState.PASSIVE_FOCUSED) && result.getAeState() == AeState.CONVERGED &&
                result.getAwbState() == AwbState.CONVERGED;
        if (goodResult) {
            Object obj = null;
            // The same lock guards popLast; Java monitors are reentrant, so calling it while
            // holding the lock does not deadlock.
            synchronized (this.secondary) {
                if (((ArrayDeque) this.primary).size() >= 3) {
                    // At three frames the oldest is taken from the tail before the new one is
                    // added, so the size never passes three.
                    obj = this.popLast();
                }
                ((ArrayDeque) this.primary).addFirst(imageFrame);
            }

            // The evicted frame is closed after the lock is released.
            if (obj != null) {
                ((ImageFrame) obj).close();
            }
        } else {
            imageFrame.close();
        }
    }

    /**
     * ArrayDeque.removeLast throws NoSuchElementException when the deque is empty.
     */
    public final Object popLast() {
        Object last = this.secondary;
        synchronized (last) {
            return ((ArrayDeque) this.primary).removeLast();
        }
    }

    /**
     * Any I/O failure completes the future with FALSE; the message is read but not used.
     */
    @Override
    public final void failWith(IOException e) {
        e.getMessage();
        ((FutureCompleter) this.primary).future.complete(Boolean.FALSE);
        return;
    }

    /**
     * A successful response streams its body into the output stream. TRUE results only if the
     * copy, the response close and the sink close all succeed. I/O failures give FALSE, and other
     * throwables are rethrown unchecked. A failed response with an XML content type goes to the
     * XML error handler; any other failure gives FALSE.
     */
    @Override
    public final void writeResponse(HttpResponse response) {
        FutureCompleter future = (FutureCompleter) this.primary;
        CompletableFuture future2 = future.future;
        if (response.isSuccessful()) {
            OutputStream outputStream = (OutputStream) this.secondary;

            HttpBody body2 = response.body;
            // A successful response with no body counts as a failure.
            if (body2 == null) {
                future2.complete(Boolean.FALSE);
                return;
            }

            Logger logger = OkioLogging.logger;
            outputStream.getClass();
            StreamSink sink = new StreamSink(outputStream, new Timeout());
            Throwable th = null;
            // Try-with-resources closes the buffered sink whether or not the copy succeeds.
            try (BufferedStreamSink bufferedSink = new BufferedStreamSink(sink)) {
                bufferedSink.writeAll(body2.source());
            } catch (Throwable th2) {
                // On a copy failure the response is still closed, and any close error is attached
                // as suppressed.
                try {
                    response.close();
                } catch (Throwable th3) {
                    th2.addSuppressed(th3);
                }
                th = th2;
            }
            // The response is closed here only when the copy succeeded.
            if (th == null) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th = th2;
                }
            }
            // Only after a clean copy and close is the underlying sink closed. An IOException
            // there gives FALSE, and any other throwable is rethrown.
            if (th == null) {
                try {
                    sink.close();
                } catch (Throwable th2) {
                    if (!(th2 instanceof IOException)) {
                        throw sneakyThrow(th2);
                    }
                    th2.getMessage();
                    future2.complete(Boolean.FALSE);
                    return;
                }
                future2.complete(Boolean.TRUE);
                return;
            }
            // On the failure path the sink is still closed, with its error suppressed into the
            // first one.
            try {
                sink.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            // A non-I/O throwable leaves by rethrow, so the future is not completed on that path.
            if (!(th instanceof IOException)) {
                throw sneakyThrow(th);
            }
            th.getMessage();
            future2.complete(Boolean.FALSE);
        } else {
            String a = HttpResponse.header(response, "Content-Type");
            // A substring match, so a header such as application/xml; charset=utf-8 also goes to
            // the XML handler.
            if (a != null && a.contains("application/xml")) {
                ResponseHandler.handleXmlError(response, future);
            } else {
                future2.complete(Boolean.FALSE);
            }
        }
    }

    public final String getStringResource(String str) {
        String str2 = (String) this.secondary;
        Resources resources = (Resources) this.primary;
        int identifier = resources.getIdentifier(str, "string", str2);
        // getIdentifier returns 0 when no string with that name exists in the package, so a
        // missing name yields null.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    /**
     * Collects the session configs of attached entries only, in insertion order, and logs their
     * ids with the camera id.
     */
    public final SessionSettingsBuilder getAllUseCases() {
        SessionSettingsBuilder builder = new SessionSettingsBuilder();
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            UseCaseAttachInfo info = (UseCaseAttachInfo) entry.getValue();
            if (info.attached) {
                builder.add(info.sessionConfig);
                arrayList.add((String) entry.getKey());
            }
        }
        CameraLog.debug("UseCaseAttachState", "All use case: " + arrayList + " for camera: " + ((String) this.primary));
        return builder;
    }

    /**
     * Returns the config of each attached entry as an unmodifiable view over a fresh list, so
     * later map changes do not show in it.
     */
    public final Collection getAttachedSpecs() {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            if (((UseCaseAttachInfo) entry.getValue()).attached) {
                arrayList.add(((UseCaseAttachInfo) entry.getValue()).config);
            }
        }
        return Collections.unmodifiableCollection(arrayList);
    }

    /**
     * Shifts the slots from position i right by i2, fills the opened gap with -1 and moves tracked
     * positions at or after i forward. For example, with i=2 and i2=3, slots 2..4 become -1 and a
     * tracked position 4 becomes 7. Nothing happens when the array is absent or i is past its end.
     */
    public final void insertGap(int i, int i2) {
        int[] iArr = (int[]) this.primary;
        if (iArr != null && i < iArr.length) {
            int i3 = i + i2;
            ensureCapacity(i3);
            int[] iArr2 = (int[]) this.primary;
            // The copy length leaves out the last i2 slots, so values shifted past the end are
            // dropped.
            System.arraycopy(iArr2, i, iArr2, i3, (iArr2.length - i) - i2);
            Arrays.fill((int[]) this.primary, i, i3, -1);
            List list = (ArrayList) this.secondary;
            if (list != null) {
                for (int size = list.size() - 1; size >= 0; size--) {
                    LookaheadIterator preLayoutPositionWrapper = (LookaheadIterator) ((ArrayList) this.secondary).get(size);
                    int i4 = preLayoutPositionWrapper.position;
                    if (i4 >= i) {
                        preLayoutPositionWrapper.position = i4 + i2;
                    }
                }
            }
        }
    }

    /**
     * Shifts the slots after the removed range left by i2 and fills the freed tail with -1.
     * Tracked positions inside the range are dropped and later ones move back. For example, with
     * i=2 and i2=3, positions 2 to 4 are removed and position 6 becomes 3.
     */
    public final void removeGap(int i, int i2) {
        int[] iArr = (int[]) this.primary;
        if (iArr != null && i < iArr.length) {
            int i3 = i + i2;
            ensureCapacity(i3);
            int[] iArr2 = (int[]) this.primary;
            System.arraycopy(iArr2, i3, iArr2, i, (iArr2.length - i) - i2);
            int[] iArr3 = (int[]) this.primary;
            Arrays.fill(iArr3, iArr3.length - i2, iArr3.length, -1);
            List list = (ArrayList) this.secondary;
            if (list != null) {
                // Walks backward so that removing an index does not shift entries not yet visited.
                for (int size = list.size() - 1; size >= 0; size--) {
                    LookaheadIterator preLayoutPositionWrapper = (LookaheadIterator) ((ArrayList) this.secondary).get(size);
                    int i4 = preLayoutPositionWrapper.position;
                    if (i4 >= i) {
                        if (i4 < i3) {
                            ((ArrayList) this.secondary).remove(size);
                        } else {
                            preLayoutPositionWrapper.position = i4 - i2;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the session configs of attached entries as an unmodifiable view over a fresh list.
     */
    public final Collection getAttachedUseCases() {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            if (((UseCaseAttachInfo) entry.getValue()).attached) {
                arrayList.add(((UseCaseAttachInfo) entry.getValue()).sessionConfig);
            }
        }
        return Collections.unmodifiableCollection(arrayList);
    }

    /**
     * Unknown ids are ignored. A known id gets fresh info that keeps its attached and active
     * flags, and re-putting an existing key keeps its place in the map's order.
     */
    public final void updateUseCase(String str, SessionSettings sessionSettings, OptionBuilder config, StreamSpec streamSpec, List list) {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.secondary;
        if (!linkedHashMap.containsKey(str)) {
            return;
        }
        UseCaseAttachInfo info = new UseCaseAttachInfo(sessionSettings, config, streamSpec, list);
        UseCaseAttachInfo previous = (UseCaseAttachInfo) linkedHashMap.get(str);
        info.attached = previous.attached;
        info.active = previous.active;
        linkedHashMap.put(str, info);
        return;
    }

    /**
     * Unlike getAllUseCases, an entry must be both active and attached to be included.
     */
    public final SessionSettingsBuilder getActiveUseCases() {
        SessionSettingsBuilder builder = new SessionSettingsBuilder();
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            UseCaseAttachInfo info = (UseCaseAttachInfo) entry.getValue();
            if (info.active && info.attached) {
                String str = (String) entry.getKey();
                builder.add(info.sessionConfig);
                arrayList.add(str);
            }
        }
        CameraLog.debug("UseCaseAttachState", "Active and attached use case: " + arrayList + " for camera: " + ((String) this.primary));
        return builder;
    }

    /**
     * Walks child indices from i toward i2, excluding i2, one step at a time in the needed
     * direction. The first child matching the i3 mask is returned at once; otherwise the last
     * child matching i4 is returned. A zero mask skips its test, and i equal to i2 gives null. For
     * example, i=0 and i2=3 checks children 0, 1 and 2.
     */
    public final View findFocusableView(int i, int i2, int i3, int i4) {
        BoundFlags boundFlags = (BoundFlags) this.secondary;
        BoundsCallback callback = (BoundsCallback) this.primary;
        int recyclerViewPaddingStart = callback.getParentStart();
        int recyclerViewPaddingEnd = callback.getParentEnd();
        int i5;
        if (i2 > i) {
            i5 = 1;
        } else {
            i5 = -1;
        }
        View view = null;
        while (i != i2) {
            View child = callback.getChildAt(i);
            int layoutStart = callback.getChildStart(child);
            int layoutEnd = callback.getChildEnd(child);
            boundFlags.parentStart = recyclerViewPaddingStart;
            boundFlags.parentEnd = recyclerViewPaddingEnd;
            boundFlags.childStart = layoutStart;
            boundFlags.childEnd = layoutEnd;
            if (i3 != 0) {
                boundFlags.flags = i3;
                if (boundFlags.matches()) {
                    return child;
                }
            }
            if (i4 != 0) {
                boundFlags.flags = i4;
                if (boundFlags.matches()) {
                    view = child;
                }
            }
            i += i5;
        }
        return view;
    }

    /**
     * Applies system insets to the view's padding and margins according to the behavior's flags,
     * records the top and bottom insets on the behavior, and may store the gesture bottom inset.
     * Calls behavior.I() when either the bottom padding or gesture insets were handled. The insets
     * are returned unchanged.
     */
    @Override
    public final WindowInsetsState onApplyInsets(View view, WindowInsetsState insets) {
        PageLayoutHolder pageLayoutHolder = (PageLayoutHolder) this.primary;
        Padding padding = (Padding) this.secondary;
        int relativePaddingStart = padding.start;
        int relativePaddingEnd = padding.end;
        int relativePaddingBottom = padding.bottom;
        InsetsImpl impl = insets.impl;
        InsetValues systemInsets = impl.getInsets(519);
        InsetValues gestureInsets = impl.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) pageLayoutHolder.behavior;
        int insetTop = systemInsets.top;
        int insetRight = systemInsets.right;
        int insetLeft = systemInsets.left;
        behavior.w = insetTop;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, which swaps which relative padding goes
        // on each side.
        boolean isRtl = view.getLayoutDirection() == 1;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomFromInsets = behavior.o;
        if (paddingBottomFromInsets) {
            int bottomInset = insets.getBottomInset();
            behavior.v = bottomInset;
            // For example, a bottom inset of 48 with relative bottom padding 16 gives padding 64.
            paddingBottom = bottomInset + relativePaddingBottom;
        }
        if (behavior.p) {
            // In RTL the left side uses the relative end padding: end 8 with a left inset of 24
            // gives 32.
            paddingLeft = (isRtl ? relativePaddingEnd : relativePaddingStart) + insetLeft;
        }
        if (behavior.q) {
            paddingRight = (isRtl ? relativePaddingStart : relativePaddingEnd) + insetRight;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        if (behavior.s && layoutParams.leftMargin != insetLeft) {
            layoutParams.leftMargin = insetLeft;
            marginsChanged = true;
        }
        if (behavior.t && layoutParams.rightMargin != insetRight) {
            layoutParams.rightMargin = insetRight;
            marginsChanged = true;
        }
        if (behavior.u && layoutParams.topMargin != systemInsets.top) {
            layoutParams.topMargin = systemInsets.top;
            marginsChanged = true;
        }
        // setLayoutParams requests a new layout, so it is called only when some margin actually
        // changed.
        if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }
        // Top padding is kept as is; only left, right and bottom come from the insets.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean handleGestureInsets = pageLayoutHolder.handleGestureInsets;
        if (handleGestureInsets) {
            behavior.m = gestureInsets.bottom;
        }
        if (!paddingBottomFromInsets && !handleGestureInsets) {
            return insets;
        }
        behavior.I();
        return insets;
    }

    @Override
    public final String toString() {
        // Only kind 25 prints bounds, with primary as lower and secondary as upper; every other
        // kind uses Object.toString.
        switch (kind) {
            case 25:
                return "Bounds{lower=" + (InsetValues) this.primary + " upper=" + (InsetValues) this.secondary + "}";
        }
        return super.toString();
    }

    /**
     * Each map is copied under its own lock, and the results are notified outside the locks. An
     * entry is handled when includeAll is set or its Boolean value is true. Pending results get
     * the status, and sinks are failed with a StatusFailure wrapping it.
     */
    public final void notifyAllFutures(boolean includeAll, Status status) {
        HashMap clonedPendingResults;
        synchronized ((Map) this.primary) {
            clonedPendingResults = new HashMap((Map) this.primary);
        }

        HashMap clonedPendingSinks;
        synchronized ((Map) this.secondary) {
            clonedPendingSinks = new HashMap((Map) this.secondary);
        }

        for (Map.Entry entry : (Set<Map.Entry>) clonedPendingResults.entrySet()) {
            if (includeAll || (Boolean) entry.getValue()) {
                ((BasePendingResult) entry.getKey()).c(status);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) clonedPendingSinks.entrySet()) {
            if (includeAll || (Boolean) entry.getValue()) {
                ((ResultSink) entry.getKey()).trySetException(new StatusFailure(status));
            }
        }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown unchanged, checked or
        // not. The RuntimeException return type only lets callers write throw sneakyThrow(t), so
        // the compiler treats that path as ending.
        throw (T) thrown;
    }
}
