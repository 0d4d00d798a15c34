// Library roles moved out of ActionRunnable (androidx, Guava ClosingFuture, CameraX/GL, Rx load steps, ...): no app file runs these kinds; kept out of the build.
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Size;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.common.util.concurrent.ClosingFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * One Runnable type serves many posted jobs: kind selects the case, target is the object acted on
 * and payload is its argument, each cast to the type that case expects. Kinds without a case (7,
 * 13 to 18, 22 and anything outside 0 to 27) leave the switch and do nothing.
 */
public final class ActionRunnableLibraryRoles implements Runnable {
   public final int    kind;
   public final Object target;
   public final Object payload;

 public ActionRunnableLibraryRoles(int kind, Object target, Object payload) {
  this.kind = kind;
  this.target = target;
  this.payload = payload;
 }

 @Override public final void run() {
  int kind = this.kind;
  // i holds the texture id chosen in kind 20; other cases leave it at 0.
  int i = 0;
  switch (kind) {
   // Marks the holder ready with a fresh value and subscribes two steps; if subscribing throws,
   // the state becomes STATE_ERROR and the same two steps are subscribed again.
   case  0: {
     // The target is the task and the payload is the holder that receives the result.
     LoadTask asyncLoadTask = (LoadTask) this.target;
     ResultHolder loadResultHolder = (ResultHolder) this.payload;
     try {
      loadResultHolder.state = LoadTask.STATE_READY;
      // The value is created after the state is set to ready. If createValue throws, the outer
      // catch prints the trace and fails the task without subscribing.
      loadResultHolder.value = asyncLoadTask.createValue();
      try {
       loadResultHolder.subscribe(new LoadStep(asyncLoadTask, 2), new LoadStep(asyncLoadTask, 5));
       return;
      } catch (Exception unused) {
       loadResultHolder.state = LoadTask.STATE_ERROR;
      }
      // Reached only when the first subscribe threw, so the two steps are subscribed again with
      // the state already set to STATE_ERROR.
      loadResultHolder.subscribe(new LoadStep(asyncLoadTask, 2), new LoadStep(asyncLoadTask, 5));
     } catch (Exception e) {
      e.printStackTrace();
      asyncLoadTask.fail();
     }
     return;
    }
   case  1: {
    ClosingFuture.b((ClosingFuture.ValueAndCloserConsumer) this.payload, (ClosingFuture) this.target);
    return;
   }
   case  2: {
    BundleReceiver androidXListenerRegistrar = (androidx.fragment.app.t) this.target;
    SuccessCallback propagateResultCallback = (SuccessCallback) this.payload;
    androidXListenerRegistrar.getLifecycle().a(new ListenerRegistration(0, propagateResultCallback, androidXListenerRegistrar));
    return;
   }
   case  3: {
    ProvisionHolder liveDataRegistry = (ProvisionHolder) this.target;
    Value valueHandler = (Value) this.payload;
    // provide() may succeed only once: the first call swaps in the value and takes the completer
    // under the lock, and any later call reaches checkState.
    if (liveDataRegistry.provided == ProvisionHolder.UNSET) {
     Completer completer;
     synchronized (liveDataRegistry) {
      completer = liveDataRegistry.completer;
      liveDataRegistry.completer = null;
      liveDataRegistry.provided = valueHandler;
     }
     // complete() is called outside the lock, so code that reacts to it can use the holder without
     // blocking on it.
     completer.complete(valueHandler);
     return;
    }
    Require.checkState("provide() can be called only once.");
    return;
   }
   case  4: {
    Collector transform = (Collector) this.target;
    Value transformTask = (Value) this.payload;
    // While values is null the task is queued in pending; once values exists, the result of get()
    // is added directly. Both happen under the collector's lock so no task is lost between the
    // two.
    synchronized (transform) {
     if (transform.values == null) {
      transform.pending.add(transformTask);
     } else {
      // get() runs while the collector's lock is held, so a slow value keeps other tasks from
      // queuing on the same collector.
      transform.values.add(transformTask.get());
     }
    }
    return;
   }
   case  5: {
    Callback callback = (Callback) this.target;
    // Kind 5 reports a negative result: the callback gets the payload string together with
    // Boolean.FALSE.
    callback.onResult((String) this.payload, Boolean.FALSE);
    return;
   }
   case  6: {
    ThreadTask task = (ThreadTask) this.target;
    Runnable runnable = (Runnable) this.payload;
    // Priority and thread policy are set on the running thread before the wrapped runnable, so the
    // runnable runs under them.
    android.os.Process.setThreadPriority(task.priority);
    // A null policy leaves the thread's current StrictMode policy unchanged.
    StrictMode.ThreadPolicy policy = task.threadPolicy;
    if (policy != null) {
     StrictMode.setThreadPolicy(policy);
    }
    // Nothing here restores the earlier priority or policy, so both stay on the thread after the
    // runnable returns.
    runnable.run();
    return;
   }
   case  8: {
    androidx.fragment.app.g operationsController = (androidx.fragment.app.g) this.target;
    ViewGroup container = (ViewGroup) this.payload;
    // For every fragment operation that has a view, the planned state is applied to that view
    // within the container.
    ArrayList allOperations = operationsController.c;
    int size = allOperations.size();
    int i1 = 0;
    while (i1 < size) {
     FragmentOp fragmentOp = (FragmentOp) allOperations.get(i1);
     i1++;
     androidx.fragment.app.g0 planner = fragmentOp.operation;
     View view = planner.c.getView();
     if (view != null) {
      planner.a.applyState(view, container);
     }
    }
    return;
   }
   case  9: {
    SurfaceController C2SurfaceProcessor = (SurfaceController) this.target;
    PendingItem pendingRequest = (PendingItem) this.payload;
    // Kind 9 only queues the request on the controller's pending list; nothing is processed here.
    C2SurfaceProcessor.pendingItems.add(pendingRequest);
    return;
   }
   case  10: {
    SurfaceController controller = (SurfaceController) this.target;
    SurfaceRequest surfaceRequest = (SurfaceRequest) this.payload;
    // The surface goes to the renderer before it is stored in outputSurfaces, so a request found
    // in the map already has its output attached.
    Surface provideSurface = surfaceRequest.getSurface(controller.glExecutor, new RequestCallback(1, controller, surfaceRequest));
    SurfaceState glTarget = controller.renderer;
    glTarget.addOutputSurface(provideSurface);
    controller.outputSurfaces.put(surfaceRequest, provideSurface);
    return;
   }
   case  11: {
    SurfaceController C2SurfaceProcessor2 = (SurfaceController) this.target;
    SurfaceRequestInfo info = (SurfaceRequestInfo) this.payload;
    // The count rises before the GL checks, so it has already changed if a check throws.
    int i2 = C2SurfaceProcessor2.inputSurfaceCount + 1;
    C2SurfaceProcessor2.inputSurfaceCount = i2;
    SurfaceState glTarget2 = C2SurfaceProcessor2.renderer;
    // Fails unless the renderer is initialized and this is its GL thread; the SurfaceTexture below
    // uses its external texture.
    GlChecks.checkInitialized(glTarget2.initialized, true);
    GlChecks.checkGlThread(glTarget2.glThread);
    int texId = glTarget2.externalTextureId;
    // The SurfaceTexture wraps the renderer's external texture and is sized to the requested
    // resolution before a Surface is made from it. Example: a 1280×720 request gives a 1280×720
    // default buffer.
    SurfaceTexture surfaceTex = new SurfaceTexture(texId);
    Size size3 = info.resolution;
    surfaceTex.setDefaultBufferSize(size3.getWidth(), size3.getHeight());
    Surface surface = new Surface(surfaceTex);
    GlExecutor executor = C2SurfaceProcessor2.glExecutor;
    // Both the transformation listener and the surface hand-off use the controller's glExecutor.
    info.setTransformationInfoListener(executor, new ActionListener(14, C2SurfaceProcessor2, info));
    info.provideSurface(surface, executor, new TextureCallback(C2SurfaceProcessor2, info, surfaceTex, surface));
    // Frame callbacks for this texture are delivered through glHandler.
    surfaceTex.setOnFrameAvailableListener(C2SurfaceProcessor2, C2SurfaceProcessor2.glHandler);
    return;
   }
   case  12: {
    DeferrableHolder deferrableSurface = (DeferrableHolder) this.target;
    // payload carries the stack trace recorded when the surface was created; it is used only in
    // the failure log.
    String stackTrace = (String) this.payload;
    try {
     // Blocks until the surface terminates. On normal termination the global use count drops by
     // one and is logged.
     deferrableSurface.terminationFuture.get();
     deferrableSurface.printDebugCounts(DeferrableHolder.USED_COUNT.decrementAndGet(), DeferrableHolder.TOTAL_COUNT.get(), "Surface terminated");
     return;
    } catch (Exception exception) {
     // On failure the creation stack trace is logged first, then the closed flag and use count are
     // read under the lock and thrown as IllegalArgumentException.
     Logger3.error("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
     synchronized (deferrableSurface.lock) {
      Object[] objArray = new Object[3];
      objArray[0] = deferrableSurface;
      objArray[1] = deferrableSurface.closed;
      objArray[2] = deferrableSurface.useCount;
      String errorMsg = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", objArray);
      throw new IllegalArgumentException(errorMsg, exception);
     }
    }
   }
   case  19: {
    LoadHolder loadBuilder = (LoadHolder) this.target;
    Loader androidXLoader = (Loader) this.payload;
    // Kind 19 passes the holder to the loader's deliver and does nothing else.
    androidXLoader.deliver(loadBuilder);
    return;
   }
   case  20: {
    TextureHolder textureHolder = (TextureHolder) this.target;
    SurfaceRequestInfo request = (SurfaceRequestInfo) this.payload;
    // As in kind 11, the input count rises before the GL checks.
    int i3 = textureHolder.inputSurfaceCount + 1;
    textureHolder.inputSurfaceCount = i3;
    TextureState C2SurfaceState = textureHolder.renderer;
    boolean z = request.primary;
    Size size2 = request.resolution;
    GlChecks.checkInitialized(C2SurfaceState.initialized, true);
    GlChecks.checkGlThread(C2SurfaceState.glThread);
    // The primary request uses the primary texture id and the secondary request the secondary one.
    // Only the secondary texture gets a frame listener.
    if (z) {
     i = C2SurfaceState.primaryTextureId;
    } else {
     i = C2SurfaceState.secondaryTextureId;
    }
    // The request's primary flag decides which texture id the SurfaceTexture wraps, and also which
    // field stores it below.
    SurfaceTexture previewSurfaceTexture = new SurfaceTexture(i);
    previewSurfaceTexture.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
    Surface previewSurface = new Surface(previewSurfaceTexture);
    GlExecutor previewExecutor = textureHolder.glExecutor;
    request.provideSurface(previewSurface, previewExecutor, new TextureSink(textureHolder, previewSurfaceTexture, previewSurface));
    if (z) {
     textureHolder.primaryTexture = previewSurfaceTexture;
    } else {
     textureHolder.secondaryTexture = previewSurfaceTexture;
     previewSurfaceTexture.setOnFrameAvailableListener(textureHolder, textureHolder.glHandler);
    }
    return;
   }
   case  21: {
    TextureHolder textureHolder2 = (TextureHolder) this.target;
    SurfaceRequest surfaceRequest2 = (SurfaceRequest) this.payload;
    // Same order as kind 10: the output is attached to the renderer first, then recorded in the
    // map keyed by its request.
    Surface requestSurface = surfaceRequest2.getSurface(textureHolder2.glExecutor, new RequestCallback(2, textureHolder2, surfaceRequest2));
    TextureState C2SurfaceState2 = textureHolder2.renderer;
    C2SurfaceState2.addOutputSurface(requestSurface);
    textureHolder2.outputSurfaces.put(surfaceRequest2, requestSurface);
    return;
   }
   case  23: {
    FileChooserActivity fileChooserActivity2 = (FileChooserActivity) this.target;
    ProviderType providerType = (ProviderType) this.payload;
    // The Drive menu item is shown only when switching to Drive, and only if it exists; switching
    // away never hides it here.
    if (providerType == ProviderType.Drive) {
     MenuItem driveItem2 = fileChooserActivity2.driveMenuItem;
     if (driveItem2 != null) {
      driveItem2.setVisible(true);
     }
    }
    fileChooserActivity2.applyProvider(providerType);
    // The new provider is applied before it is stored; both remote lists are emptied and loading
    // restarts from the root folder with the account's client, or with no client if there is none.
    fileChooserActivity2.providerType = providerType;
    ItemListAdapter remoteOpsAdapter = (ItemListAdapter) fileChooserActivity2.remoteOpsAdapter;
    remoteOpsAdapter.items.clear();
    // Both adapters are emptied and refreshed, so the old provider's entries disappear before the
    // new folder loads.
    remoteOpsAdapter.refresh();
    ItemListAdapter remoteShortcutsAdapter = (ItemListAdapter) fileChooserActivity2.remoteShortcutsAdapter;
    remoteShortcutsAdapter.items.clear();
    remoteShortcutsAdapter.refresh();
    fileChooserActivity2.refreshNavigation();
    CloudAccount account = CloudFileManager.getAccount(providerType);
    fileChooserActivity2.cloudClient = account != null ? account.client : null;
    fileChooserActivity2.currentFolder = null;
    fileChooserActivity2.loadFolder(null);
    return;
   }
   case  24: {
    FolderEntry currentFolder = (FolderEntry) this.target;
    FileChooserActivity owner = (FileChooserActivity) this.payload;
    int index = currentFolder.selectedIndex;
    // Restores the saved selection only while it is still in range; otherwise the first item is
    // selected if the list has any.
    if (index >= 0 && index < owner.folderAdapter.getCount()) {
     owner.folderView.setSelection(currentFolder.selectedIndex);
    } else if (!owner.folderAdapter.isEmpty()) {
     owner.folderView.setSelection(0);
    }
    return;
   }
   case  25: {
    PathReceiver layout = (PathReceiver) this.target;
    String path = (String) this.payload;
    // The single path is wrapped in a one-element list because addPaths takes a list.
    ArrayList paths = new ArrayList<String>();
    paths.add(path);
    layout.addPaths(paths);
    return;
   }
   case  26: {
    CallbackRegistry registry = (CallbackRegistry) this.target;
    // Kind 26 passes the capture callback to the registry's onCallback and does nothing else.
    registry.onCallback((CaptureRequestCallback) this.payload);
    return;
   }
   case  27: {
    CaptureRequestCallback channelClassName2 = (CaptureRequestCallback) this.target;
    CancellableFuture payload = (CancellableFuture) this.payload;
    // The callback is completed with null before the future is cancelled.
    channelClassName2.complete(null);
    payload.cancel(true);
    return;
   }
  }
 }
}
