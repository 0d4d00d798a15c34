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

/**
 * One adapter class serving many listener interfaces; kind selects the role and wrapped holds the
 * target, so each method casts wrapped to the type its role expects. A cast on the wrong kind
 * throws ClassCastException.
 */
public final class MultiTypeWrapper implements InsetsListener, NumberSetListener, VolumeListener, MenuHoverListener, JsonLoader, ValueFlow, CameraListObserver, DownloadCallback, SongViewListener, Mapper, Consumer2, ActionConsumer, ListAdapterHost, ResultObserver, FutureListener, TemplateBuilder, FilterSelectionListener, ConfigHolder {
    public int kind;
    public Object wrapped;

    public MultiTypeWrapper(MutableOptions data) {
        this.kind = 27;
        this.wrapped = data;
        applyPreviewDefaults(data);
    }

    /**
     * Fills in preview defaults without overwriting values the caller already set. Only the target
     * class and capture type are forced.
     */
    private void applyPreviewDefaults(MutableOptions data) {
        Object targetClassValue = null;
        try {
            targetClassValue = data.retrieve(TargetOptions.targetClassOption);
        } catch (IllegalArgumentException e) {
            // an unset option keeps the default
        }
        Class targetClass = (Class) targetClassValue;
        // A target class set by the caller must be PreviewCase; any other class fails before the
        // options are changed.
        if (targetClass != null && !targetClass.equals(PreviewCase.class)) {
            ErrorHelper.fail("Invalid target class configuration for ", this, ": ", targetClass);
            throw null;
        }
        CaptureType captureType = CaptureType.PREVIEW;
        ((MutableOptions) this.wrapped).insert(UseCaseSettings.captureTypeOption, captureType);
        MutableOptions options = (MutableOptions) this.wrapped;
        options.insert(TargetOptions.targetClassOption, PreviewCase.class);
        Object targetName = null;
        try {
            targetName = options.retrieve(TargetOptions.targetNameOption);
        } catch (IllegalArgumentException e) {
            // an unset option keeps the default
        }
        // A missing target name gets a unique value of the form the canonical class name, a dash,
        // then a random UUID, so two previews never share a default name.
        if (targetName == null) {
            String uniqueId = PreviewCase.class.getCanonicalName() + "-" + UUID.randomUUID();
            ((MutableOptions) this.wrapped).insert(TargetOptions.targetNameOption, uniqueId);
        }
        Object mode = -1;
        try {
            mode = data.retrieve(OutputOptions.modeOption);
        } catch (IllegalArgumentException e) {
            // an unset option keeps the default
        }
        // -1 stands for an unset mode, whether the option was absent or stored as -1; both cases
        // become 2.
        if (((Integer) mode).intValue() == -1) {
            data.insert(OutputOptions.modeOption, 2);
        }
    }

    /**
     * The group is framed by a start tag (wire type 3) and an end tag (wire type 4) with the same
     * field number. The body is written between them, so the order of the three calls matters.
     */
    public void writeGroup(int n, Object x0, MessageSchema x1) throws IOException {
        EncodedMessage message = (EncodedMessage) x0;
        OutputEncoder encoder = (OutputEncoder) this.wrapped;
        encoder.writeTag(n, 3);
        x1.writeTo(message, encoder.adapter);
        encoder.writeTag(n, 4);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onVolumeChanged(View view, int playbackRate) {
        BasePanel panel = (BasePanel) this.wrapped;
        AudioFile track = panel.getCurrentTrack();
        if (track == null) {
            return;
        }
        // The rate arrives as a percentage and is scaled to a factor, so 100 gives 1.0 and 50
        // gives 0.5.
        panel.applyVolume(track, (float) playbackRate * 0.01F);
    }

    @Override
    public boolean isLayoutIdle() {
        SheetsApplication app = ((SongActivityController)this.wrapped).appState;
        // With no app state or sheet view there is no layout in progress, so the layout counts as
        // idle.
        if ( app == null || app.sheetView == null ) return true;
        return !app.sheetView.busy;
    }

    @Override
    public void accept(Object x0, Object x1) {
        ((Map)x0).put(((KeyFunction)wrapped).apply(x1), x1);
    }

    @Override
    public Object apply(Object x0) {
        Void ignored = (Void)x0;
        return (CachedResult)this.wrapped;
    }

    @Override
    public void onCancel() {
        ((SongEditorFilesFragment)this.wrapped).pageController.resetAndPost(false, null);
    }

    @Override
    public void onItemAction(MenuModel fakeMenu, MenuItem item) {
        ((CascadingPopup)this.wrapped).handler.removeCallbacksAndMessages(fakeMenu);
    }

    @Override
    public void onReset() {
        ((SongEditorFilesFragment)this.wrapped).pageController.resetAndPost(false, null);
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showMessageOnUiThread((HostActivity) ((ListLoader)this.wrapped).host, message);
    }

    @Override
    public void onSongChanged(PdfDocumentState song) {
    }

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
            CrashReportController controller = (CrashReportController) session.controller;
            ReportFilter filter = CrashReportController.filter;
            // Reports are prepared before sending, and the unsent source is completed only after
            // the send has been dispatched.
            controller.prepareReports();
            controller.reportSender.send(null, (TaskWorker) controller.worker.executor);
            controller.unsentReportsSource.complete(null);

            return TaskUtils.forResult(null);
        }
    }

    @Override
    public void onScanComplete(PageScanResult scanResult, Song song) {
        // Marks the scan handled first, then copies the scanned song into the activity and returns
        // the result to the caller.
        scanResult.setHandled(true);
        ((PdfDocumentState) song.files.get(0)).setTitle(scanResult.title);
        final PageOrderActivity activity = (PageOrderActivity)((ObjectHolder)wrapped).target;
        activity.song.copyFrom(song, false);
        activity.document = (PdfDocumentState) activity.song.files.get(0);

        Intent intent = new Intent();
        intent.putExtra("file_path", activity.document.filePath);
        intent.putExtra("page_order", (String)activity.document.pageOrder.value);
        intent.putExtra("flatten_order", true);
        intent.putExtra("rotations", activity.rotationState.serialize());
        activity.fileModified = true;
        intent.putExtra("file_modified", true);
        activity.setResult(Activity.RESULT_OK, intent);

        // The PDF handle is released before finish so the document is not held open after the
        // result is set.
        PdfLibrary.release(activity.pdfHandle, activity.pdfFile);

        activity.finish();
    }

    @Override
    public void onItemsChanged(List list) {
        ((ListLoader) wrapped).setItems(list);
    }

    @Override
    public void notifyChanged() {
        SongActivityController b = (SongActivityController)wrapped;
        b.markPagesForReload();
        // The button color is refreshed only while the filter panel is hidden. Black means no
        // filters are active; light blue means some are.
        if(!b.filtersVisible && b.appState != null && b.appState.loader != null)
            b.filtersButton.setColorFilterById(b.appState.loader.hasNoFilters() ? R.color.button_color_black : R.color.button_color_light_blue);
    }

    @Override
    public void openSearch() {
        ((SongActivityController)wrapped).showSearchDialog();
    }

    @Override
    public int getIndex(int idx) {
        return ((SizedItem)wrapped).length;
    }

    @Override
    public MutableOptions getConfig() {
        return (MutableOptions)wrapped;
    }

    @Override
    public void dispatchDelayed(MenuModel rootMenu, final MenuEntry rateLimiter) {
        CascadingPopup b = (CascadingPopup)wrapped;
        // Clears every pending menu action, for all menus, before scheduling the new one.
        b.handler.removeCallbacksAndMessages(null);
        int idx;
        // Finds the position of rootMenu. When it is absent, idx equals the size and nothing is
        // posted.
        for (idx = 0; idx < b.menuInfos.size() && rootMenu != ((PopupMenuInfo) b.menuInfos.get(idx)).menu; idx += 1);
        if (idx == b.menuInfos.size()) return;
        // The next entry is the submenu opened after this one; it is null for the last menu.
        final PopupMenuInfo next = idx + 1 < b.menuInfos.size() ? (PopupMenuInfo) b.menuInfos.get(idx + 1) : null;
        // The action is posted with rootMenu as its token, 200 ms from now, so onItemAction can
        // cancel it for that menu.
        b.handler.postAtTime(new DelayedMenuAction(this, next, rateLimiter, rootMenu), rootMenu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public void onCameraListChanged(Object cameras) {
        List<CameraGroup> groups = (List<CameraGroup>) cameras;

        CameraPresenceTracker tracker = (CameraPresenceTracker) wrapped;

        // Updates are ignored once the tracker is inactive or has no lister.
        if (!tracker.active.get()) {
            return;
        }
        CameraLister lister = tracker.cameraLister;
        if (lister == null) {
            return;
        }

        // 1. Propagate the new list of cameras to the factory.
        List cameraIds;
        if (groups != null) {
            cameraIds = new ArrayList<>(CollectionUtil.sizeOrDefault(groups, 10));
            for (CameraGroup group : groups) {
                cameraIds.add(group.getId());
            }
        } else {
            // A null list is passed on as an empty id list rather than skipped.
            cameraIds = EmptyListHolder.INSTANCE;
        }
        try {
            lister.update(cameraIds);
        } catch (Exception e) {
            Logger3.error("CameraPresencePrvdr", "CameraFactory failed to update. Triggering refresh.", e);
            Refresher refresher = tracker.refresher;
            if (refresher != null) {
                refresher.refresh();
            }
            // After a failed factory update a refresh is requested instead of diffing against
            // stale ids.
            return;
        }

        // 2. Process the updated camera groups and update internal state.
        Iterable<String> cameraIds2 = lister.getCameraIds();
        ArrayList<CameraGroup> cameraGroups = new ArrayList<>(CollectionUtil.sizeOrDefault(cameraIds2, 10));
        for (String cameraId : cameraIds2) {
            List<String> cameraIdsInGroup = ListUtil.arrayListOf(new String[]{cameraId});
            cameraGroups.add(new CameraGroup(cameraIdsInGroup, null));
        }

        Iterable<CameraGroup> currentCameras = IterableUtil.toList(tracker.cameras);
        // An unchanged list, in the same order, skips listeners and add/remove callbacks entirely.
        if (cameraGroups.equals(currentCameras)) {
            return;
        }

        // 3. Diffing Logic
        Set<CameraGroup> prevCameras = IterableUtil.toSet(currentCameras);
        Set<CameraGroup> currCameras = IterableUtil.toSet(cameraGroups);
        Set<CameraGroup> added = SetUtil.minus(currCameras, prevCameras);
        Set<CameraGroup> removed = SetUtil.minus(prevCameras, currCameras);

        // Records each listener once it has accepted the new ids, so a rollback reverts only
        // those.
        List<CameraIdsListener> updatedListeners = new ArrayList<>();
        List<String> currentCameraIdsForListeners = new ArrayList<>(CollectionUtil.sizeOrDefault(cameraGroups, 10));
        for (CameraGroup group : cameraGroups) {
            currentCameraIdsForListeners.add(group.getId());
        }

        try {
            // 4. Update core components.
            for (CameraGroup group : removed) {
                tracker.removeCamera(group.getId());
            }

            CameraStore repository = tracker.repository;
            if (repository != null) {
                Logger3.debug("CameraPresencePrvdr", "Updating CameraRepository...");
                repository.onIdsChanged(currentCameraIdsForListeners);
                updatedListeners.add(repository);
                Logger3.debug("CameraPresencePrvdr", "CameraRepository updated successfully.");
            }

            CopyOnWriteArrayList<CameraIdsListener> dependents = tracker.dependents;
            if (!dependents.isEmpty()) {
                Logger3.debug("CameraPresencePrvdr", "Updating " + dependents.size() + " dependent listeners...");
                for (CameraIdsListener listener : dependents) {
                    listener.onIdsChanged(currentCameraIdsForListeners);
                    updatedListeners.add(listener);
                }
            }

            tracker.cameras = cameraGroups;

            // 5. Notify final listeners.
            for (CameraGroup group : added) {
                tracker.addCamera(group.getId());
            }
            tracker.notifyChanged(added, removed);

        } catch (Exception e) {
            // 6. Rollback in case of failure.
            Logger3.error("CameraPresencePrvdr", "A core module failed to update. Rolling back changes.", e);

            // The ids captured before the update are what the rollback restores.
            List<String> prevCameraIds = new ArrayList<>(CollectionUtil.sizeOrDefault(currentCameras, 10));
            for (CameraGroup group : currentCameras) {
                prevCameraIds.add(group.getId());
            }

            // walk the updated listeners from last to first
            Iterator listenersToRevert = new ReversedList(updatedListeners).iterator();
            while (true) {
                ReversedIterator reversed = (ReversedIterator) listenersToRevert;
                if (!reversed.delegate.hasPrevious()) {
                    break;
                }
                CameraIdsListener updatedListener = (CameraIdsListener) reversed.delegate.previous();
                try {
                    updatedListener.onIdsChanged(prevCameraIds);
                } catch (Exception endException) {
                    Logger3.error("CameraPresencePrvdr", "Failed to rollback listener: " + updatedListener, endException);
                }
            }

            // Undoes the camera changes: removed groups are added back and added groups are
            // removed.
            for (CameraGroup group : removed) {
                tracker.addCamera(group.getId());
            }
            for (CameraGroup group : added) {
                tracker.removeCamera(group.getId());
            }
        }
    }

    @Override
    public void onComplete() {
        ((ForwardingObserver)wrapped).downstream.onComplete();
    }

    @Override
    public void onError(Throwable d) {
        switch (kind) {
            case 6:
                CameraPresenceTracker tracker = (CameraPresenceTracker) wrapped;
                // Errors arriving while inactive are dropped. Otherwise the error triggers a
                // refresh and is not forwarded.
                if (!tracker.active.get()) {
                    return;
                }
                Logger3.error("CameraPresencePrvdr", "Error from source camera presence observable. Triggering refresh.", d);
                Refresher refresher = tracker.refresher;
                if (refresher != null) {
                    refresher.refresh();
                }
                return;
            default:
                ((ForwardingObserver)wrapped).downstream.onError(d);
                break;
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Only a timeout fails the request. Any other failure delivers an empty capture list.
        if (t instanceof TimeoutException) {
            ((CaptureRequestCallback)wrapped).fail(t);
        } else {
            ((CaptureRequestCallback)wrapped).deliver(Collections.emptyList());
        }
    }

    @Override
    public void onSubscribe(Disposer p0) {
        DisposableUtil.setOnce(((ForwardingObserver)wrapped), p0);
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 12:
                List captureList = (List) result;
                // Delivers a copy, so later changes to the source list do not reach the receiver.
                List captureRequestList = new ArrayList<>(captureList);
                ((CaptureRequestCallback)wrapped).deliver(captureRequestList);
                break;
            default:
                ((ForwardingObserver)wrapped).downstream.onSuccess(result);
                break;
        }
    }

    @Override
    public UseCaseSettings createTemplate() {
        return new PreviewSettings(ImmutableOptions.copyOf((MutableOptions)wrapped));
    }

    @Override
    public void setIndex(int idx, int len) {
        ((SizedItem)wrapped).length = len;
    }

    @Override
    public InsetsSnapshot onApplyInsets(View v, InsetsSnapshot insets) {
        InsetsSnapshot result = insets;
        int topInsets = insets.getTop();
        DecorDelegate d = (DecorDelegate) wrapped;
        Context context = d.context;

        int adjustedTopInset = insets.getTop();
        boolean showStatusGuard = false;
        boolean removeTopMarginView = false;

        if (d.actionModeView != null && d.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) d.actionModeView.getLayoutParams();
            boolean lpChanged = false;
            if (d.actionModeView.isShown()) {
                // The two rects are allocated once and reused on later inset passes.
                if (d.insetsRect == null) {
                    d.insetsRect = new Rect();
                    d.localInsetsRect = new Rect();
                }
                Rect baseRect = d.insetsRect;
                Rect insetsRect = d.localInsetsRect;
                int left = insets.getLeft();
                baseRect.set(left, insets.getTop(), insets.getRight(), insets.getBottom());
                ViewGroup viewGroup = d.subDecor;
                Method method;
                if (Build.VERSION.SDK_INT >= 29) {
                    boolean alreadyInitialized = ReflectionCompat.initialized;
                    FitWindowsHelper.computeFitSystemWindows(viewGroup, baseRect, insetsRect);
                } else {
                    // Before API 29 the hidden method is looked up by reflection only once. If it
                    // is missing, the rect keeps the raw insets.
                    if (!ReflectionCompat.initialized) {
                        ReflectionCompat.initialized = true;
                        try {
                            method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                            ReflectionCompat.method = method;
                            if (!method.isAccessible()) {
                                ReflectionCompat.method.setAccessible(true);
                            }
                        } catch (NoSuchMethodException ignored) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                        }
                    }
                    method = ReflectionCompat.method;
                    if (method != null) {
                        try {
                            method.invoke(viewGroup, baseRect, insetsRect);
                        } catch (Exception e) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                        }
                    }
                }
                int insetTop = baseRect.top;
                int insetLeft = baseRect.left;
                int insetRight = baseRect.right;
                ViewGroup viewGroup2 = d.subDecor;
                WeakHashMap viewTransitionNames = ViewCompatUtils.transitionNames;
                InsetsSnapshot rootInsets = RootInsetsHelper.getRootInsets(viewGroup2);
                int systemStartInset = rootInsets == null ? 0 : rootInsets.getLeft();
                int systemEndInset = rootInsets == null ? 0 : rootInsets.getRight();
                if (lp.topMargin != insetTop || lp.leftMargin != insetLeft || lp.rightMargin != insetRight) {
                    lpChanged = true;
                    lp.topMargin = insetTop;
                    lp.leftMargin = insetLeft;
                    lp.rightMargin = insetRight;
                }
                // The status guard is created only when there is a top inset. Later passes resize
                // it to the current margin and the system side insets.
                if (insetTop > 0 && d.statusGuard == null) {
                    d.statusGuard = new View(context);
                    d.statusGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(-1, lp.topMargin, 51);
                    topLayoutParams.leftMargin = systemStartInset;
                    topLayoutParams.rightMargin = systemEndInset;
                    d.subDecor.addView(d.statusGuard, -1, topLayoutParams);
                } else if (d.statusGuard != null) {
                    ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) d.statusGuard.getLayoutParams();
                    if (vlp.height != lp.topMargin || vlp.leftMargin != systemStartInset || vlp.rightMargin != systemEndInset) {
                        vlp.height = lp.topMargin;
                        vlp.leftMargin = systemStartInset;
                        vlp.rightMargin = systemEndInset;
                        d.statusGuard.setLayoutParams(vlp);
                    }
                }
                boolean topRemoved = d.statusGuard != null;
                if (topRemoved && d.statusGuard.getVisibility() != View.VISIBLE) {
                    View topGuard = d.statusGuard;
                    // Flag 8192 selects the light status bar color variant.
                    topGuard.setBackgroundColor((topGuard.getWindowSystemUiVisibility() & 8192) != 0
                        ? context.getColor(R.color.abc_decor_view_status_guard_light)
                        : context.getColor(R.color.abc_decor_view_status_guard));
                }
                // Without overlay action mode the guard covers the top inset, so the inset is
                // consumed and content does not offset a second time.
                if (!d.overlayActionMode && topRemoved) {
                    adjustedTopInset = 0;
                }
                removeTopMarginView = topRemoved;
            } else if (lp.topMargin != 0) {
                lp.topMargin = 0;
                lpChanged = true;
            }

            if (lpChanged) {
                d.actionModeView.setLayoutParams(lp);
            }
            showStatusGuard = removeTopMarginView;
        }

        if (d.statusGuard != null) {
            d.statusGuard.setVisibility(!showStatusGuard ? View.GONE : View.VISIBLE);
        }
        // New insets are built only when the top inset was consumed. The builder class is chosen
        // by API level.
        if (topInsets != adjustedTopInset) {
            int insetLeft = insets.getLeft();
            int insetRight = insets.getRight();
            int insetBottom = insets.getBottom();
            int sdkInt = Build.VERSION.SDK_INT;
            InsetsBuilderImpl builder = sdkInt >= 34 ? new InsetsBuilderApi34(insets) : sdkInt >= 31 ? new InsetsBuilderApi31(insets) : sdkInt >= 30 ? new InsetsBuilderApi30(insets) : sdkInt >= 29 ? new InsetsBuilderApi29(insets) : new InsetsBuilderLegacy(insets);
            builder.setSystemWindowInsets(InsetValues.of(insetLeft, adjustedTopInset, insetRight, insetBottom));
            result = builder.build();
        }
        WeakHashMap viewTransitionNames = ViewCompatUtils.transitionNames;
        WindowInsets platformInsets = result.toWindowInsets();
        if (platformInsets != null) {
            WindowInsets windowInsets = InsetsDispatchHelper.onApplyWindowInsets(v, platformInsets);
            // The platform dispatch result replaces the insets only when it differs from what was
            // passed in.
            if (!windowInsets.equals(platformInsets)) {
                result = InsetsSnapshot.fromWindowInsets(v, windowInsets);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                return "ResolvedFeatureGroup(features=" + ((LinkedHashSet)wrapped) + ')';
            default:
                return super.toString();
        }
    }

    @Override
    public Object collect(ValueCollector collector, ResumeHandle continuation) {
        Object collect = ((DropboxSession)wrapped).collect(new MappingCollector(collector, 0), continuation);
        // A suspended marker is passed through unchanged; any completed result collapses to the
        // unit value.
        return collect == SuspendState.COROUTINE_SUSPENDED ? collect : UnitValue.INSTANCE;
    }

    public PreviewCase createConfig() {
        PreviewSettings data = new PreviewSettings(ImmutableOptions.copyOf((MutableOptions)wrapped));
        // Validated before the preview is built, and the default executor is attached to it.
        OutputOptions.validate(data);
        PreviewCase previewCase = new PreviewCase(data);
        previewCase.executor = PreviewCase.defaultExecutor;
        return previewCase;
    }

    public void setBothSettings(int x) {
        MutableOptions settings = (MutableOptions)wrapped;
        settings.insert(OutputOptions.primaryOption, x);
        settings.insert(OutputOptions.secondaryOption, x);
    }

    public void flushPendingChange() {
        PendingValueHolder p = (PendingValueHolder)wrapped;
        // The null swap and the comparison happen under one lock, so a pending value is applied at
        // most once, and only when it differs from the current one.
        synchronized (p.pendingValue) {
            Integer num = (Integer) p.pendingValue.getAndSet(null);
            if (num == null) {
                return;
            }
            if (num.intValue() != p.currentValue()) {
                p.applyChange();
            }
        }
    }

    public void writeField(int m, ByteChunk d) throws IOException {
        ((OutputEncoder) this.wrapped).writeBytes(m, d);
    }

    @Override
    public void accept(Object x0) {
        ((RunnableAction)wrapped).run();
    }

    public MultiTypeWrapper(Matcher optionalMatcher) {
        this.kind = 21;
        this.wrapped = Preconditions.checkNotNull(optionalMatcher);
    }

    public MultiTypeWrapper(OutputEncoder d) {
        this.kind = 8;
        Charset charset = EncodingUtil.charset;
        this.wrapped = d;
        // Links the encoder back to this wrapper, so group bodies are written through it.
        d.adapter = this;
    }

    public MultiTypeWrapper(boolean newState) {
        this.kind = 3;
        this.wrapped = new AtomicBoolean(newState);
    }

    public MultiTypeWrapper(int maxAttempts, long timeToWait, TimeUnit giveUpUnit) {
        this.kind = 9;
        RetryingExecutor executor = new RetryingExecutor(DefaultSchedulers.shared, maxAttempts, timeToWait, giveUpUnit);
        this.wrapped = executor;
    }

    public MultiTypeWrapper(int type) {
        this.kind = type;
        switch (type) {
            case 20:
                this.wrapped = new LinkedHashMap<>();
                break;
            case 27:
                this.wrapped = MutableOptions.create();
                applyPreviewDefaults((MutableOptions) this.wrapped);
                break;
        }
    }

    public MultiTypeWrapper(Object obj, int type) {
        this.kind = type;
        this.wrapped = obj;
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
