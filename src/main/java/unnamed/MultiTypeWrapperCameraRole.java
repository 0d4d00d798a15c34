// Library role moved out of MultiTypeWrapper (CameraX preview options, camera presence tracking; the int-constructor case 27 lines are at the end); no app code creates these kinds.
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

final class MultiTypeWrapperCameraRole {
    /**
     * Set to 27 by both preview constructors; the int constructor stores any other value as given.
     */
    public int kind;
    /**
     * Each method casts this to the type it expects: MutableOptions for the option and preview
     * methods, CameraPresenceTracker for onCameraListChanged, PendingValueHolder for
     * flushPendingChange. A wrapper holding another type fails with ClassCastException.
     */
    public Object wrapped;

    /**
     * data becomes wrapped itself, so defaults are inserted into the caller's object, and
     * retrieving from data and inserting through wrapped touch the same options.
     */
    public MultiTypeWrapperCameraRole(MutableOptions data) {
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
        // These two are written even when the caller set them; for the target class that rewrites
        // the same PreviewCase value the check above allowed.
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
        // Example: with no mode stored, retrieve throws, mode stays -1 and 2 is inserted; a stored
        // 5 is left as it is.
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
     * Returns the live options, not a copy, so inserts here change what later createTemplate and
     * createConfig calls build from.
     */
    public MutableOptions getConfig() {
        return (MutableOptions)wrapped;
    }


    /**
     * Takes the new camera groups and pushes their ids to the lister, then rebuilds the group list
     * from the ids the lister reports. If that list differs from the tracker's, it updates the
     * camera records, the repository and the dependents. If any of those steps throws, it rolls
     * the listeners and camera records back.
     */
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
            // From here on, the lister's state after this call, not the incoming groups, is what
            // the method compares against.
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
            // Each id reported by the lister becomes its own one-id group with a null second
            // argument, so the list is rebuilt from ids alone. Example: lister reports a and b,
            // giving groups [a] and [b].
            List<String> cameraIdsInGroup = ListUtil.arrayListOf(new String[]{cameraId});
            cameraGroups.add(new CameraGroup(cameraIdsInGroup, null));
        }

        // Snapshot of the tracker's groups taken before any change; both the diff and the rollback
        // ids come from it.
        Iterable<CameraGroup> currentCameras = IterableUtil.toList(tracker.cameras);
        // An unchanged list, in the same order, skips listeners and add/remove callbacks entirely.
        if (cameraGroups.equals(currentCameras)) {
            return;
        }

        // 3. Diffing Logic
        Set<CameraGroup> prevCameras = IterableUtil.toSet(currentCameras);
        Set<CameraGroup> currCameras = IterableUtil.toSet(cameraGroups);
        // The sets ignore order. Example: previous a, b and new b, c give added {c} and removed
        // {a}. A pure reorder passes the order-sensitive check above but leaves both sets empty,
        // so only the listeners and notifyChanged run.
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
                // Removals happen before any listener sees the new ids, and additions only after
                // tracker.cameras is replaced.
                tracker.removeCamera(group.getId());
            }

            CameraStore repository = tracker.repository;
            if (repository != null) {
                Logger3.debug("CameraPresencePrvdr", "Updating CameraRepository...");
                repository.onIdsChanged(currentCameraIdsForListeners);
                // Recorded first, so the rollback, which walks this list backwards, reverts the
                // repository last.
                updatedListeners.add(repository);
                Logger3.debug("CameraPresencePrvdr", "CameraRepository updated successfully.");
            }

            // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
            // during the loop don't disturb it.
            CopyOnWriteArrayList<CameraIdsListener> dependents = tracker.dependents;
            if (!dependents.isEmpty()) {
                Logger3.debug("CameraPresencePrvdr", "Updating " + dependents.size() + " dependent listeners...");
                for (CameraIdsListener listener : dependents) {
                    // A throwing listener is not added to updatedListeners, so the rollback leaves
                    // it alone; the ones before it are reverted.
                    listener.onIdsChanged(currentCameraIdsForListeners);
                    updatedListeners.add(listener);
                }
            }

            // Assigned only after every listener accepted the new ids.
            tracker.cameras = cameraGroups;

            // 5. Notify final listeners.
            for (CameraGroup group : added) {
                tracker.addCamera(group.getId());
            }
            // Runs last, with the same added and removed sets used above.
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
                    // Each revert has its own try, so one failing listener is logged and the rest
                    // are still reverted.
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


    public UseCaseSettings createTemplate() {
        // Builds PreviewSettings from ImmutableOptions.copyOf of the wrapped options, without the
        // validation and executor step that createConfig adds.
        return new PreviewSettings(ImmutableOptions.copyOf((MutableOptions)wrapped));
    }


    public PreviewCase createConfig() {
        PreviewSettings data = new PreviewSettings(ImmutableOptions.copyOf((MutableOptions)wrapped));
        // Validated before the preview is built, and the default executor is attached to it.
        OutputOptions.validate(data);
        PreviewCase previewCase = new PreviewCase(data);
        // Every PreviewCase built here shares the class-wide defaultExecutor.
        previewCase.executor = PreviewCase.defaultExecutor;
        return previewCase;
    }

    public void setBothSettings(int x) {
        MutableOptions settings = (MutableOptions)wrapped;
        // Example: setBothSettings(3) stores 3 as both primary and secondary.
        settings.insert(OutputOptions.primaryOption, x);
        settings.insert(OutputOptions.secondaryOption, x);
    }

    public void flushPendingChange() {
        PendingValueHolder p = (PendingValueHolder)wrapped;
        // The null swap and the comparison happen under one lock, so a pending value is applied at
        // most once, and only when it differs from the current one.
        synchronized (p.pendingValue) {
            // getAndSet clears the pending value in every case, so a value equal to the current
            // one is dropped. Example: pending 4 with current 3 calls applyChange; pending 3 with
            // current 3 only clears it.
            Integer num = (Integer) p.pendingValue.getAndSet(null);
            if (num == null) {
                return;
            }
            if (num.intValue() != p.currentValue()) {
                p.applyChange();
            }
        }
    }


    public MultiTypeWrapperCameraRole(int kind) {
        this.kind = kind;
        // Only kind 27 creates options and applies preview defaults; any other kind leaves wrapped
        // null, so the methods that cast it fail until it is set.
        switch (kind) {
            default:
                break;
            case 27:
                this.wrapped = MutableOptions.create();
                applyPreviewDefaults((MutableOptions) this.wrapped);
        }
    }

}
