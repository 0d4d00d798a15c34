// A library role (CameraX lifecycle camera registry and dual-camera output config) moved out of CommandHistory, out of the build.
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$1;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$2;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$3;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import io.nrbtech.rxandroidble.RxBleClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A nested CommandHistory that reuses generic slots for different roles. Built from an int, it is
 * a registry of lifecycle owners and their cameras, all guarded by the lock in first. Built from
 * two cameras and a config, it holds a dual-camera set-up of kind 4. build reads the same slots as
 * the fields of an output configuration. Which methods make sense depends on how the instance was
 * constructed.
 */
final class CommandHistoryCameraRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * config goes in first, and the two cameras in second and third.
    */
   public CommandHistory(final CameraHandle primaryCamera, final CameraHandle secondaryCamera, final ProcessorConfig config)
   {
      // Kind 4 marks the dual-camera form; fourth and fifth are left unset by this constructor.
      this.kind = 4;
      this.second = primaryCamera;
      this.third = secondaryCamera;
      this.first = config;
   }

   /**
    * Every kind other than 15 gets the camera registry layout. first is the lock object all
    * registry methods synchronize on; the lock is reentrant, so nested calls such as makeActive
    * into hasActiveUseCases are fine. second maps each CameraKey to its OwnerCamera. third maps
    * each owner's observer to the keys of its cameras. fourth is the stack of active owners, with
    * the current one on top.
    */
   public CommandHistory(final int i)
   {
      this.kind = i;
      // The switch has only a default branch, so the registry slots are set up for whatever kind
      // is passed.
      switch(i)
      {
         default:
            this.first = new Object();
            this.second = new HashMap();
            this.third = new HashMap();
            this.fourth = new ArrayDeque();
      }
   }

   /**
    * Linear scan that compares owners with equals. Returns null for an owner that was never
    * registered or has been unregistered.
    */
   public final OwnerObserver findLifecycleKey(final LifecycleHost lifecycleOwner)
   {
      // Each lookup walks the keys of third. Those keys are observers, not owners, so the owner
      // cannot be used to index the map directly.
      synchronized(this.first)
      {
         for(final Object key : ((HashMap) this.third).keySet())
         {
            final OwnerObserver lifecycleCameraKey = (OwnerObserver) key;
            if(lifecycleOwner.equals(lifecycleCameraKey.owner))
            {
               return lifecycleCameraKey;
            }
         }

         return null;
      }
   }

   /**
    * Requires a non-empty use case group. Unless the coordinator reports mode 2, at most one
    * camera per owner may hold use cases, and binding to a second one throws. Bind failures
    * surface as IllegalArgumentException. The owner becomes active right away only once its
    * lifecycle has reached STARTED. For an unknown owner, only the coordinator is stored.
    */
   public final void bindUseCases(final OwnerCamera lifecycleCamera, final UseCaseGroup useCaseGroup, final CameraCoordinator primaryLogicalCamera)
   {
      synchronized(this.first)
      {
         // An empty group fails this check before any state changes, including fifth.
         Checks.require(!((List) useCaseGroup.useCases).isEmpty());
         // The coordinator is stored even when the owner turns out to be unknown below, and it
         // then governs later makeActive calls.
         this.fifth = primaryLogicalCamera;
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            final Set set = (Set) ((HashMap) this.third).get(lifecycleKey);
            final CameraCoordinator coordinator = (CameraCoordinator) this.fifth;
            // A null coordinator counts as not being in mode 2, so the one-camera-per-owner rule
            // applies.
            if(coordinator == null || coordinator.getMode() != 2)
            {
               // Walks every camera of the owner. Any other camera that still holds use cases
               // blocks the bind; the same camera being bound again does not.
               for(final Object key : set)
               {
                  final OwnerCamera lifecycleCamera2 = (OwnerCamera) ((HashMap) this.second).get(key);
                  if(!lifecycleCamera2.equals(lifecycleCamera) && !lifecycleCamera2.getUseCases().isEmpty())
                  {
                     // The empty block acquires and releases that camera's lock, so it waits for
                     // any current holder of the lock before the exception is thrown.
                     synchronized(lifecycleCamera2.lock)
                     {
                     }

                     throw new IllegalArgumentException("Multiple LifecycleCameras with use cases are registered to the same LifecycleOwner. Please unbind first.");
                  }
               }
            }

            try
            {
               // Binding happens only for a registered owner, so use cases of a camera whose owner
               // is unknown are never bound here.
               lifecycleCamera.bind(useCaseGroup);
            }
            catch(final CameraBindException ex)
            {
               throw new IllegalArgumentException(ex);
            }

            // For example, an owner that is still CREATED gets its use cases bound but stays off
            // the active stack for now.
            if(((LifecycleTracker) lifecycleOwner.getLifecycle()).state.isAtLeast(LifecycleState.STARTED))
            {
               this.makeActive(lifecycleOwner);
            }
         }
      }
   }

   /**
    * Throws if a camera for this owner and camera set already exists. A camera without use cases
    * starts suspended. If the owner's lifecycle is already DESTROYED, the camera is still returned
    * but never registered, so no registry map holds it.
    */
   public final OwnerCamera createCamera(final LifecycleHost lifecycleOwner, final CameraAdapter adapter)
   {
      OwnerCamera lifecycleCamera;
      synchronized(this.first)
      {
         final CameraSet cameraSet = adapter.cameraSet;
         // The key uses the owner's identity hash, not its equals or hashCode, together with the
         // camera set.
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         // For example, a second call for the same owner object and camera set fails here, even if
         // the first camera has no use cases.
         Checks.checkArgument(((HashMap) this.second).get(key) == null, "LifecycleCamera already exists for the given LifecycleOwner and set of cameras");
         lifecycleCamera = new OwnerCamera(lifecycleOwner, adapter);
         if(((ArrayList) adapter.getUseCases()).isEmpty())
         {
            // The camera is suspended before registration, so it is already suspended when it
            // enters the maps.
            lifecycleCamera.suspend();
         }

         // Only the lifecycle state at this moment is checked; a destroy that happens later is not
         // caught here.
         if(((LifecycleTracker) lifecycleOwner.getLifecycle()).state != LifecycleState.DESTROYED)
         {
            this.registerCamera(lifecycleCamera);
            return lifecycleCamera;
         }
      }

      return lifecycleCamera;
   }

   /**
    * Removes the owner from the active stack wherever it sits and suspends its cameras. Whichever
    * owner is then on top is resumed, so a preempted owner takes over again.
    */
   public final void deactivateCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         ((ArrayDeque) this.fourth).remove(lifecycleOwner);
         // The leaving owner is suspended even if it was not on the stack.
         this.suspendCamera(lifecycleOwner);
         if(!((ArrayDeque) this.fourth).isEmpty())
         {
            // peek leaves the new top on the stack. That owner must still be registered, because
            // resumeCamera walks its key set.
            this.resumeCamera((LifecycleHost) ((ArrayDeque) this.fourth).peek());
         }
      }
   }

   /**
    * True as soon as one camera of the owner has use cases. False for an unregistered owner or one
    * whose cameras are all empty.
    */
   public final boolean hasActiveUseCases(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            // The do-while returns false when the keys run out and true at the first camera with
            // use cases. For example, cameras with 0, 0 and 2 use cases give true on the third.
            final Iterator iterator = ((Set) ((HashMap) this.third).get(lifecycleKey)).iterator();
            do
            {
               if(!iterator.hasNext())
               {
                  return false;
               }
            } while(((OwnerCamera) ((HashMap) this.second).get(iterator.next())).getUseCases().isEmpty());
            return true;
         }
      }

      return false;
   }

   /**
    * Must run on the main thread and only once per consumer; a second call fails the linked check.
    * Each side passes its camera only when its edge has a transform. The format comes from the
    * primary output.
    */
   public final void linkConsumers(final CameraHandle primaryCamera, final CameraHandle secondaryCamera, final SurfaceEdge primaryEdge, final SurfaceEdge secondaryEdge, final Map.Entry entry)
   {
      // value is the consumer edge that receives both outputs. The map key supplies the crop,
      // rotation, mirroring and format for each side.
      final SurfaceEdge value = (SurfaceEdge) entry.getValue();
      // Each output spec takes its size from its own edge's stream resolution and its crop from
      // the matching side of the key.
      final Size area = primaryEdge.streamSpec.resolution;
      final Rect d = ((OutputPair) entry.getKey()).primary.cropRect;
      CameraHandle camera;
      if(primaryEdge.hasTransform)
      {
         camera = primaryCamera;
      }
      else
      {
         camera = null;
      }

      final int f = ((OutputPair) entry.getKey()).primary.rotation;
      final boolean g = ((OutputPair) entry.getKey()).primary.mirroring;
      final SurfaceOutputSpec vs = new SurfaceOutputSpec(area, d, camera, f, g);
      final Size area2 = secondaryEdge.streamSpec.resolution;
      final Rect d2 = ((OutputPair) entry.getKey()).secondary.cropRect;
      CameraHandle camera2;
      if(secondaryEdge.hasTransform)
      {
         camera2 = secondaryCamera;
      }
      else
      {
         camera2 = null;
      }

      final int f2 = ((OutputPair) entry.getKey()).secondary.rotation;
      final boolean g2 = ((OutputPair) entry.getKey()).secondary.mirroring;
      final SurfaceOutputSpec vs2 = new SurfaceOutputSpec(area2, d2, camera2, f2, g2);
      // Only the primary side's format is read; the secondary side's format is not used.
      final int format = ((OutputPair) entry.getKey()).primary.format;
      // These checks run after both specs are built but before any state changes, so a failed
      // check leaves linked false.
      Threads.checkMainThread();
      value.checkNotClosed();
      Checks.checkState(!value.linked, "Consumer can only be linked once.");
      // Marked linked before the surface future completes, so even a link that later fails counts
      // as done.
      value.linked = true;
      final SettableSurface surface = value.surface;
      // The link runs once the consumer's surface future completes, on the main executor. A
      // listener on the same executor then hands the outcome to a callback that holds this history
      // and the edge.
      final ListenableResult future = FutureChains.transformAsync(surface.getSurfaceFuture(), new LinkTask(value, surface, format, vs, vs2), MainExecutors.get());
      final CallbackHolder callback = new CallbackHolder(11, this, value);
      final ScheduledExecutorService executor = MainExecutors.get();
      future.addListener(new FutureListener(0, future, callback), executor);
   }

   /**
    * Does nothing unless some camera of the owner has use cases. Outside mode 2, the previous top
    * owner is suspended and this owner moved to the top, so one owner runs at a time. In mode 2
    * with a non-empty stack, the stack is left as it is and this owner is resumed alongside the
    * current one.
    */
   public final void makeActive(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         if(this.hasActiveUseCases(lifecycleOwner))
         {
            final ArrayDeque activeOwners = (ArrayDeque) this.fourth;
            // An empty stack simply takes the owner, in any mode.
            if(activeOwners.isEmpty())
            {
               activeOwners.push(lifecycleOwner);
            }
            else
            {
               final CameraCoordinator coordinator = (CameraCoordinator) this.fifth;
               if(coordinator == null || coordinator.getMode() != 2)
               {
                  final LifecycleHost current = (LifecycleHost) activeOwners.peek();
                  // Activating the owner that is already on top skips the suspend and the
                  // reordering, but it is still resumed below.
                  if(!lifecycleOwner.equals(current))
                  {
                     this.suspendCamera(current);
                     // Removing before pushing keeps the owner on the stack once, moving it from
                     // lower down to the top.
                     activeOwners.remove(lifecycleOwner);
                     activeOwners.push(lifecycleOwner);
                  }
               }
            }

            // Reached in every branch that passed the use-case check, so in mode 2 an owner is
            // resumed even when it does not join the stack.
            this.resumeCamera(lifecycleOwner);
         }
      }
   }

   /**
    * Adds the camera to the owner's key set. The set and a lifecycle observer are created the
    * first time the owner is seen, so each owner has exactly one observer.
    */
   public final void registerCamera(final OwnerCamera lifecycleCamera)
   {
      synchronized(this.first)
      {
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final CameraSet cameraSet = lifecycleCamera.adapter.cameraSet;
         // Built the same way as in createCamera, so registering the same owner object and camera
         // set again replaces its entry in second.
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         Set set;
         if(lifecycleKey != null)
         {
            set = (Set) ((HashMap) this.third).get(lifecycleKey);
         }
         else
         {
            // A new set is made here but stored in third only below, together with the owner's new
            // observer.
            set = new HashSet();
         }

         set.add(key);
         ((HashMap) this.second).put(key, lifecycleCamera);
         if(lifecycleKey == null)
         {
            final OwnerObserver observer = new OwnerObserver(lifecycleOwner, this);
            ((HashMap) this.third).put(observer, set);
            lifecycleOwner.getLifecycle().addObserver(observer);
         }
      }
   }

   /**
    * The owner must be registered: an unknown owner yields a null key set and the loop throws.
    * Cameras without use cases stay suspended.
    */
   public final void resumeCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
         {
            final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
            if(!lifecycleCamera.getUseCases().isEmpty())
            {
               lifecycleCamera.resume();
            }
         }
      }
   }

   /**
    * Unlike resumeCamera, an unregistered owner is ignored, and every camera is suspended whether
    * or not it has use cases.
    */
   public final void suspendCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
            {
               final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
               lifecycleCamera.suspend();
            }
         }
      }
   }

   /**
    * A null set means every registered camera. Each camera loses all its use cases and its
    * viewport. Its owner is then deactivated, which may hand the active slot to another owner.
    */
   public final void unbind(final HashSet keys)
   {
      final Set selected = keys;
      synchronized(this.first)
      {
         // A null argument walks the live key set of second. deactivateCamera never changes
         // second, so this iteration is not disturbed.
         for(final Iterator iterator = (keys == null ? ((HashMap) this.second).keySet() : selected).iterator(); iterator.hasNext();)
         {
            final CameraKey key = (CameraKey) iterator.next();
            final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
            // Keys with no camera are skipped, so a caller's set may hold keys that are no longer
            // registered.
            if(lifecycleCamera != null)
            {
               // The camera's lock is taken inside the registry lock, the same nesting order that
               // bindUseCases uses.
               synchronized(lifecycleCamera.lock)
               {
                  final CameraAdapter adapter = lifecycleCamera.adapter;
                  adapter.removeUseCases((ArrayList) adapter.getUseCases());
                  lifecycleCamera.viewPort = null;
               }

               // Deactivation happens once per camera, so an owner with several cameras is
               // deactivated once for each of them.
               this.deactivateCamera(lifecycleCamera.getOwner());
            }
         }
      }
   }

   /**
    * Removes one camera's key from second and from its owner's set. An owner left with no keys is
    * then fully unregistered, which also deactivates it.
    */
   public final void unregisterCamera(final OwnerCamera lifecycleCamera)
   {
      synchronized(this.first)
      {
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final CameraSet cameraSet = lifecycleCamera.adapter.cameraSet;
         // The key is rebuilt the same way as at registration, so only the camera with this owner
         // identity and camera set is removed.
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         ((HashMap) this.second).remove(key);
         final HashSet emptyOwners = new HashSet();
         // Observers are matched to the owner with equals, and an owner whose last key is gone is
         // queued for full removal.
         for(final Object entryKey : ((HashMap) this.third).keySet())
         {
            final OwnerObserver observer = (OwnerObserver) entryKey;
            if(lifecycleOwner.equals(observer.owner))
            {
               final Set keys = (Set) ((HashMap) this.third).get(observer);
               keys.remove(key);
               if(keys.isEmpty())
               {
                  emptyOwners.add(observer.owner);
               }
            }
         }

         // Owners are unregistered only after the scan. unregisterOwner removes entries from the
         // map being iterated above, which would break that iteration.
         for(final Object owner : emptyOwners)
         {
            this.unregisterOwner((LifecycleHost) owner);
         }
      }
   }

   /**
    * Deactivates before removing the entries, because deactivateCamera finds the owner's cameras
    * through these maps. Removing the observer last stops further lifecycle callbacks for this
    * owner.
    */
   public final void unregisterOwner(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            this.deactivateCamera(lifecycleOwner);
            // The owner's set is walked before third drops it, so second loses every camera key of
            // this owner.
            for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
            {
               ((HashMap) this.second).remove(key);
            }

            ((HashMap) this.third).remove(lifecycleKey);
            lifecycleKey.owner.getLifecycle().removeObserver(lifecycleKey);
         }
      }
   }

   /**
    * Collects the name of every missing property. For example, a null first and fourth give
    * "Missing required properties: surface surfaceGroupId".
    */
   public final OutputConfig build()
   {
      String s;
      // Each name carries a leading space, which separates the names from each other and from the
      // colon in the message.
      if(((DeferredSurface) this.first) == null)
      {
         s = " surface";
      }
      else
      {
         s = "";
      }

      if((List) this.second == null)
      {
         s = s.concat(" sharedSurfaces");
      }

      if((Integer) this.third == null)
      {
         s = s.concat(" mirrorMode");
      }

      if((Integer) this.fourth == null)
      {
         s = s.concat(" surfaceGroupId");
      }

      if((RangeHolder) this.fifth == null)
      {
         s = s.concat(" dynamicRange");
      }

      // An empty s means every slot is set. The order of the checks above sets the order of the
      // names in the message.
      if(s.isEmpty())
      {
         return new OutputConfig((DeferredSurface) this.first, (List) this.second, (Integer) this.third, (Integer) this.fourth, (RangeHolder) this.fifth);
      }

      // If failState returns rather than throwing, build gives null.
      Log2.failState("Missing required properties:".concat(s));
      return null;
   }

}
}
