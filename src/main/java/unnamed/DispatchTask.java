/*
 * Runs one of many small deferred actions, picked by an integer kind, on whatever thread executes
 * the Runnable. Each kind casts its two object slots to the types that branch needs, so a task
 * works only when it was built with the matching pair. The branches cover delivering future
 * results to callbacks, finishing popups, applying a list diff, relaying stream events, draining
 * serial executor queues and handling connection or sign-in results. Some kinds overwrite the
 * payload slot while running, which toString then reports. Every throwable, checked or not, leaves
 * run() with its original type.
 */
package unnamed;

import android.app.Application;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.common.flogger.LogSiteKey;
import com.google.common.flogger.LogSiteMap;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * One instance carries a single action, and run() takes its meaning from kind. The target and
 * payload slots are cast differently per kind, so a wrong pairing fails with a ClassCastException
 * at run time.
 */
public final class DispatchTask implements Runnable {
    /**
     * Chooses the switch branch in run(), the branch in drainQueue(), and the text toString()
     * builds; kinds 0 to 28 have their own branches and any other value takes the default
     * reference-queue branch.
     */
    public final int kind;
    /**
     * Not final because kind 12 moves on to the next queued Runnable here, and kinds 20 and 21
     * hold the Runnable currently executing; it is null at other times for those kinds.
     */
    public Object payload;
    public final Object target;

    /**
     * Sets kind, payload and target directly; the other constructors differ only in argument order
     * or in which slots they fill.
     */
    public DispatchTask(int i, Object payload, Object target) {
        this.kind = i; this.payload = payload; this.target = target;
    }
    /**
     * The boolean argument is not stored; only the order of the object arguments differs from the
     * first constructor.
     */
    public DispatchTask(Object target, Object payload, boolean ignored, int i) {
        this.kind = i; this.target = target; this.payload = payload;
    }
    /**
     * Leaves payload null; kinds 20 and 21 fill it from the executor's queue while draining.
     */
    public DispatchTask(Executor executor, int i) { this.kind = i; this.target = executor; }
    /**
     * Always builds a kind 24 task, whose run() reposts itself on the view while the behavior's
     * drag helper is settling.
     */
    public DispatchTask(SwipeDismissBehavior swipeDismissBehavior, View view, boolean ignored) { this.kind = 24; this.target = swipeDismissBehavior; this.payload = view; }

    /**
     * Dispatches on kind and returns after exactly one branch, except kinds 12, 24 and the
     * default, which may loop or repost before returning. The outer catch hands any throwable to
     * rethrowUnchecked, so checked exceptions leave unwrapped.
     */
    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    // Kind 0 reads a finished Future and routes the outcome: the value to
                    // onSuccess, or a failure to onFailure.
                    CallbackWrapper callbackWrapper = (CallbackWrapper) this.target;
                    Future future = (Future) this.payload;
                    Object obj2;
                    try {
                        obj2 = FutureHelper.getResult(future);
                    } catch (ExecutionException e) {
                        // Unwraps the ExecutionException so the callback gets the real failure;
                        // the wrapper itself is passed only when it carries no cause.
                        Throwable cause = e.getCause();
                        if (cause == null) {
                            callbackWrapper.onFailure(e);
                            return;
                        }
                        callbackWrapper.onFailure(cause);
                        return;
                    } catch (RuntimeException | Error th2) {
                        callbackWrapper.onFailure(th2);
                        return;
                    }
                    callbackWrapper.onSuccess(obj2);
                    return;
                case 1:
                    // Kind 1 first tells the menu callback that the menu closed, then shows the
                    // popup only if the anchor view is still attached to a window.
                    PopupState popupState = (PopupState) this.payload;
                    PopupHost popupHost = (PopupHost) this.target;
                    MenuModel menuModel = popupHost.menu;
                    if (menuModel != null) {
                        MenuActionCallback menuActionCallback = menuModel.callback;
                        if (menuActionCallback != null) {
                            menuActionCallback.onMenuClosed(menuModel);
                        }
                    }
                    View view = (View) popupHost.anchorView;
                    // A null view or a null window token means the anchor is gone, so the popup is
                    // neither shown nor recorded.
                    if (!(view == null || view.getWindowToken() == null)) {
                        if (!popupState.isShowing()) {
                            if (popupState.anchor != null) {
                                // The popup is recorded in the host only after show() is called,
                                // so a state without an anchor is never stored.
                                popupState.show(0, 0, false, false);
                                popupHost.popup = popupState;
                            }
                        } else {
                            popupHost.popup = popupState;
                        }
                    }
                    // Cleared on every path, so the host never keeps a stale pending-show
                    // reference.
                    popupHost.pendingShow = null;
                    return;
                case 2:
                    ((ActivityTracker) this.payload).activity = this.target;
                    return;
                case 3:
                    ((Application) this.payload).unregisterActivityLifecycleCallbacks((ActivityTracker) this.target);
                    return;
                case 4:
                    // Kind 4 calls a stop method by reflection, preferring the variant that takes
                    // a reason string and falling back to the two-argument one.
                    Object activity = this.target;
                    Object obj3 = this.payload;
                    try {
                        Method method = RecreatorHelper.stopMethodWithReason;
                        if (method != null) {
                            method.invoke(obj3, activity, Boolean.FALSE, "AppCompat recreation");
                            return;
                        }
                        RecreatorHelper.stopMethod.invoke(obj3, activity, Boolean.FALSE);
                        return;
                    } catch (RuntimeException e2) {
                        // A plain RuntimeException whose message starts with "Unable to stop" is
                        // rethrown; every other runtime exception, including subclasses, is
                        // swallowed here.
                        if (e2.getClass() == RuntimeException.class) {
                            if (e2.getMessage() != null && e2.getMessage().startsWith("Unable to stop")) {
                                throw e2;
                            }
                            return;
                        }
                        return;
                    } catch (Throwable th3) {
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th3);
                        return;
                    }
                case 5:
                    // Kind 5 applies a computed list diff, walking the matched runs from last to
                    // first and turning the gaps into batched remove, insert, move and change
                    // calls.
                    DiffRequest diffRequest = (DiffRequest) this.target;
                    ListHolder listHolder = (ListHolder) diffRequest.owner;
                    // A request whose generation no longer matches the holder's is stale, so its
                    // result is dropped without touching the list.
                    if (listHolder.generation == diffRequest.generation) {
                        List newList = diffRequest.newList;
                        ListDiffResult diffResult = (ListDiffResult) this.payload;
                        Runnable runnable = (Runnable) diffRequest.callback;
                        // Keeps the previous list so dispatch() can pass it on together with the
                        // new one.
                        List list = listHolder.list;
                        listHolder.oldList = newList;
                        listHolder.list = Collections.unmodifiableList(newList);
                        UpdateListener updateListener = listHolder.listener;
                        int[] iArr = diffResult.oldFlags;
                        ArrayList arrayList = diffResult.runs;
                        int i2 = diffResult.oldSize;
                        ChangePayloadSource payloadSource = diffResult.callback;
                        // Consecutive removals or insertions are merged into one call by the
                        // updater; flush() emits the pending batch.
                        BatchingUpdater batchingUpdater = new BatchingUpdater(updateListener);
                        // Holds removals and insertions whose partner on the other side has not
                        // been reached yet, so a later match becomes a move.
                        ArrayDeque arrayDeque = new ArrayDeque();
                        int i3 = diffResult.newSize;
                        // Runs are processed from the end of both lists, so every edit lands at a
                        // position below the ones already emitted.
                        int size = arrayList.size() - 1;
                        // Tracks the current length of the list being edited, starting at the old
                        // size; removals decrement it and insertions increment it.
                        int i4 = i2;
                        while (size >= 0) {
                            MatchedRun matchedRun = (MatchedRun) arrayList.get(size);
                            int i5 = matchedRun.oldPos;
                            int i6 = matchedRun.size;
                            int i7 = i5 + i6;
                            int i8 = matchedRun.newPos;
                            int i9 = i8 + i6;
                            // Old-list positions between the end of this run and the previous
                            // cursor are items with no match in this run.
                            while (i4 > i7) {
                                i4--;
                                int i10 = iArr[i4];
                                // When either bit of mask 12 is set, flag >> 4 is used as the
                                // partner position in the new list and looked up among pending
                                // insertions.
                                if ((i10 & 12) != 0) {
                                    int i11 = i10 >> 4;
                                    PendingUpdate findMatchingItem = ListDiffResult.findMatchingItem(arrayDeque, i11, false);
                                    if (findMatchingItem != null) {
                                        // Converts the stored distance-from-end back into a
                                        // position using the current length; e.g. with i2 = 8 and
                                        // a stored value of 3, the target is 8 - 3 - 1 = 4.
                                        int i12 = (i2 - findMatchingItem.posInOwnerList) - 1;
                                        batchingUpdater.move(i4, i12);
                                        if ((i10 & 4) != 0) {
                                            // Bit 4 also set means the moved item gets a change
                                            // call at its new spot, with the payload for the old
                                            // and new positions.
                                            batchingUpdater.change(i12, 1, payloadSource.getChangePayloadAt(i4, i11));
                                        }
                                    } else {
                                        // Stores the item's distance from the end, which later
                                        // edits below it cannot shift; e.g. i2 = 10 and i4 = 6
                                        // store 3.
                                        arrayDeque.add(new PendingUpdate(i4, (i2 - i4) - 1, true));
                                    }
                                } else {
                                    int position;
                                    // Removals go downward, so a new removal at i4 joins a remove
                                    // batch starting at i4 or i4 + 1; e.g. removals at 7 then 6
                                    // become one batch at 6 of size 2.
                                    if (batchingUpdater.type == 2 && (position = batchingUpdater.position) >= i4 && position <= i4 + 1) {
                                        batchingUpdater.count++;
                                        batchingUpdater.position = i4;
                                    } else {
                                        batchingUpdater.flush();
                                        batchingUpdater.position = i4;
                                        batchingUpdater.count = 1;
                                        batchingUpdater.type = 2;
                                    }
                                    // Shrinks the tracked length so later distance-from-end
                                    // conversions stay correct.
                                    i2--;
                                }
                            }
                            // New-list positions between this run's end and the previous cursor
                            // are items to insert or to pair with a pending removal.
                            while (i3 > i9) {
                                i3--;
                                int i13 = diffResult.newFlags[i3];
                                // Same mask test as on the old side; here flag >> 4 is the partner
                                // position in the old list.
                                if ((i13 & 12) != 0) {
                                    int i14 = i13 >> 4;
                                    PendingUpdate findMatchingItem2 = ListDiffResult.findMatchingItem(arrayDeque, i14, true);
                                    if (findMatchingItem2 == null) {
                                        // No partner yet, so the insertion waits as a pending
                                        // update, storing its distance from the end at the
                                        // insertion point.
                                        arrayDeque.add(new PendingUpdate(i3, i2 - i4, false));
                                    } else {
                                        int i15 = findMatchingItem2.posInOwnerList;
                                        // The pending removal's stored distance gives its present
                                        // position, and the item moves from there to i4.
                                        int i16 = (i2 - i15) - 1;
                                        batchingUpdater.move(i16, i4);
                                        if ((i13 & 4) != 0) {
                                            batchingUpdater.change(i4, 1, payloadSource.getChangePayloadAt(i14, i3));
                                        }
                                    }
                                } else {
                                    // extend the pending insert batch when adjacent, else start a new one
                                    merge: {
                                        // Insertions in one gap all land at i4, so e.g. three
                                        // inserts at position 4 merge into one batch at 4 of size
                                        // 3.
                                        if (batchingUpdater.type == 1) {
                                            int i17 = batchingUpdater.position;
                                            if (i4 >= i17) {
                                                int i18 = batchingUpdater.count;
                                                if (i4 <= i17 + i18) {
                                                    batchingUpdater.count = i18 + 1;
                                                    batchingUpdater.position = Math.min(i4, i17);
                                                    break merge;
                                                }
                                            }
                                        }
                                        batchingUpdater.flush();
                                        batchingUpdater.position = i4;
                                        batchingUpdater.count = 1;
                                        batchingUpdater.type = 1;
                                    }
                                    // Grows the tracked length so positions stored as distances
                                    // from the end still convert correctly.
                                    i2++;
                                }
                            }
                            // Items inside a matched run stay in place; only those whose low four
                            // flag bits equal 2 get a change call at their old position.
                            int oldPos = i5;
                            int newPos = i8;
                            for (int k = 0; k < i6; k++) {
                                if ((iArr[oldPos] & 15) == 2) {
                                    batchingUpdater.change(oldPos, 1, payloadSource.getChangePayloadAt(oldPos, newPos));
                                }
                                oldPos++;
                                newPos++;
                            }
                            // Moves the cursors to this run's start, so the next iteration handles
                            // the gap before it.
                            size--;
                            i4 = i5;
                            i3 = i8;
                        }
                        // Emits the last pending batch before the holder dispatches, so listeners
                        // see every update.
                        batchingUpdater.flush();
                        listHolder.dispatch(list, runnable);
                        return;
                    }
                    return;
                case 6:
                    FontCallbackHolder fontCallbackHolder = (FontCallbackHolder) this.payload;
                    // Kind 6 hands the loaded typeface to the callback if one is set; a null
                    // callback makes this a no-op.
                    Typeface typeface = (Typeface) this.target;
                    FontResultCallback fontResultCallback = (FontResultCallback) fontCallbackHolder.callback;
                    if (fontResultCallback != null) {
                        fontResultCallback.onFontLoaded(typeface);
                        return;
                    }
                    return;
                case 7:
                    try {
                        // Kind 7 reads an already completed future; a cancellation cancels the
                        // target future without interrupting it.
                        Object obj4 = FutureHelper.getDoneResult((ListenableFuture) this.payload);
                        CaptureRequestCallback captureRequestCallback = ((CaptureFuture) this.target).callback;
                        if (captureRequestCallback != null) {
                            captureRequestCallback.onSuccess(obj4);
                        }
                    } catch (CancellationException unused) {
                        ((CaptureFuture) this.target).cancel(false);
                    } catch (ExecutionException e3) {
                        // The cause, not the wrapper, goes to onFailure, and a null callback drops
                        // it.
                        Throwable cause2 = e3.getCause();
                        CaptureRequestCallback captureRequestCallback2 = ((CaptureFuture) this.target).callback;
                        if (captureRequestCallback2 != null) {
                            captureRequestCallback2.onFailure(cause2);
                        }
                    } finally {
                        ((CaptureFuture) this.target).pending = null;
                    }
                    return;
                case 8:
                    ReplaceTarget replaceTarget = (ReplaceTarget) this.payload;
                    // Kind 8 builds a replacement from the target slot and stores it with
                    // ReferenceSlots.replace.
                    ReferenceSlots.replace(replaceTarget.slot, ((Replacer) this.target).createReplacement(replaceTarget));
                    return;
                case 9:
                    // Kind 9 removes the collection from the pending set under the notifier's
                    // lock, then dispatches after releasing it.
                    synchronized (((CollectionNotifier) this.target)) {
                        ((CollectionNotifier) this.target).pending.remove((Collection) this.payload);
                    }
                    CollectionNotifier collectionNotifier = (CollectionNotifier) this.target;
                    collectionNotifier.dispatch((Collection) this.payload, collectionNotifier.listener);
                    return;
                case 10:
                    ObserverSink observerSink = (ObserverSink) this.target;
                    // Kind 10 delivers the error downstream, and the finally block disposes even
                    // when onError throws.
                    DisposableRef disposable = observerSink.disposable;
                    try {
                        observerSink.downstream.onError((Throwable) this.payload);
                        return;
                    } finally {
                        disposable.dispose();
                    }
                case 11:
                    ObserverSink observerSink2 = (ObserverSink) this.target;
                    // Kind 11 drops the value once the disposable has been disposed, so nothing
                    // reaches downstream after teardown.
                    if (!observerSink2.disposable.isDisposed()) {
                        observerSink2.downstream.onNext(this.payload);
                        return;
                    }
                    return;
                case 12:
                    // Kind 12 runs the payload and then keeps taking queued tasks on this thread
                    // until takeTask() returns null.
                    BoundedDispatcher boundedDispatcher = (BoundedDispatcher) this.target;
                    TaskDispatcher dispatcher = boundedDispatcher.dispatcher;
                    int i19 = 0;
                    while (true) {
                        try {
                            ((Runnable) this.payload).run();
                        } catch (Throwable th4) {
                            // A failing task is handed to the exception handler, so one bad task
                            // does not stop the loop.
                            ExceptionHandler.handleException(EmptyContext.INSTANCE, th4);
                        }
                        Runnable takeTask = boundedDispatcher.takeTask();
                        if (takeTask == null) {
                            return;
                        }
                        this.payload = takeTask;
                        // The counter is never reset, so once it reaches 16 the dispatcher is
                        // asked again after every following task.
                        i19++;
                        // after 16 tasks, hand the rest back to the dispatcher if it asks for it
                        if (i19 >= 16) {
                            boolean z;
                            try {
                                z = dispatcher.isDispatchNeeded(boundedDispatcher);
                            } catch (Throwable th5) {
                                // A failure inside isDispatchNeeded is wrapped with the dispatcher
                                // and the task source, then thrown out of the loop.
                                throw new DispatcherException(th5, dispatcher, boundedDispatcher);
                            }
                            if (z) {
                                // This same task object, with its payload already set to the next
                                // task, is handed back as the continuation.
                                DispatchExecutor.dispatchContinuation(dispatcher, boundedDispatcher, this);
                                return;
                            }
                        }
                    }
                case 13:
                    ((LogSiteMap) this.target).concurrentMap.remove((LogSiteKey) this.payload);
                    return;
                case 14:
                    // Kind 14 settles a result callback: a live pending callback delivers its
                    // value, and an active one closes the session when it is done.
                    ResultCallback resultCallback = (ResultCallback) this.target;
                    Object obj5 = this.payload;
                    if (!resultCallback.cancelled.get()) {
                        SessionState sessionState = resultCallback.session;
                        // Only the session's pending callback delivers a result; one that is
                        // merely active just clears itself and calls closeIfDone().
                        if (sessionState.pendingCallback != resultCallback) {
                            if (sessionState.activeCallback == resultCallback) {
                                SystemClock.uptimeMillis();
                                sessionState.activeCallback = null;
                                sessionState.closeIfDone();
                            }
                        } else if (!sessionState.closed) {
                            SystemClock.uptimeMillis();
                            sessionState.pendingCallback = null;
                            ResultListener resultListener = sessionState.listener;
                            if (resultListener != null) {
                                // On the main looper the listener gets the value at once; on any
                                // other thread deliverLater is used.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    resultListener.deliverResult(obj5);
                                } else {
                                    resultListener.deliverLater(obj5);
                                }
                            }
                        }
                    } else if (resultCallback.session.activeCallback == resultCallback) {
                        SystemClock.uptimeMillis();
                        resultCallback.session.activeCallback = null;
                        resultCallback.session.closeIfDone();
                    }
                    // Set on every path, cancelled or not.
                    resultCallback.state = LoadState.FINISHED;
                    return;
                case 15:
                    DelayObserver delayObserver = (DelayObserver) this.target;
                    // Kind 15 mirrors kind 10 for the delay observer, disposing its scheduler
                    // after onError even when onError throws.
                    DisposableRef disposable2 = delayObserver.scheduler;
                    try {
                        delayObserver.downstream.onError((Throwable) this.payload);
                        return;
                    } finally {
                        disposable2.dispose();
                    }
                case 16:
                    DelayObserver delayObserver2 = (DelayObserver) this.target;
                    // Kind 16 forwards the value only while the scheduler has not been disposed.
                    if (!delayObserver2.scheduler.isDisposed()) {
                        delayObserver2.downstream.onNext(this.payload);
                        return;
                    }
                    return;
                case 17:
                    ((SourceHolder) this.target).source.subscribe((ObserverWrapper) this.payload);
                    return;
                case 18:
                    ValueConsumer valueConsumer = (ValueConsumer) this.payload;
                    // Kind 18 passes the target value to the payload consumer, the reverse of the
                    // usual target and payload roles.
                    valueConsumer.accept(this.target);
                    return;
                case 19:
                    ((ContinuationCallback) this.target).complete((ResultValue) this.payload);
                    return;
                case 20:
                    try {
                        // Kinds 20 and 21 drain a serial executor's queue; an Error resets the
                        // executor to IDLE under its queue lock before rethrowing, so later
                        // submissions can start a new drain.
                        drainQueue();
                        return;
                    } catch (Error e6) {
                        synchronized (((SerialExecutor) this.target).queue) {
                            ((SerialExecutor) this.target).state = ExecutorState.IDLE;
                        }
                        throw e6;
                    }
                case 21:
                    try {
                        drainQueue();
                        return;
                    } catch (Error e7) {
                        synchronized (((SerialExecutorCompat) this.target).queue) {
                            ((SerialExecutorCompat) this.target).state = ExecutorStateCompat.IDLE;
                        }
                        throw e7;
                    }
                case 22:
                    ((ResultObserver) ((CopyGroupListener) this.target).observer).onError((Throwable) this.payload);
                    return;
                case 23:
                    ((ResultObserver) ((CopyGroupListener) this.target).observer).onSuccess(this.payload);
                    return;
                case 24:
                    // Kind 24 repeats on each animation frame for as long as the drag helper
                    // reports settling, then stops by not reposting.
                    DragHelper dragHelper = ((SwipeDismissBehavior) this.target).a;
                    if (dragHelper != null && dragHelper.isSettling()) {
                        ((View) this.payload).postOnAnimation(this);
                        return;
                    }
                    return;
                case 25:
                    // Kind 25 stores the Callable's result; a CancellationException cancels the
                    // holder and any other Exception becomes its failure, while Errors reach the
                    // outer catch.
                    TaskHolder taskHolder = (TaskHolder) this.payload;
                    try {
                        taskHolder.setResult(((Callable) this.target).call());
                        return;
                    } catch (CancellationException unused2) {
                        taskHolder.cancel();
                        return;
                    } catch (Exception e4) {
                        taskHolder.setException(e4);
                        return;
                    }
                case 26:
                    RegisteredSubscriber subscriber = (RegisteredSubscriber) this.payload;
                    // Kind 26 marks the subscriber cancelled before removing it from the registry.
                    subscriber.cancelled = true;
                    ((SubscriberRegistry) this.target).subscribers.remove(subscriber);
                    return;
                case 27:
                    // Kind 27 does nothing unless a request is still registered for this channel;
                    // a failed status completes that request with the status.
                    ResultStatus resultStatus = (ResultStatus) this.payload;
                    SheetSyncController sheetSyncController = (SheetSyncController) this.target;
                    ClientConnection clientConnection = sheetSyncController.scope;
                    ClientRequest clientRequest = (ClientRequest) sheetSyncController.host.requests.get(sheetSyncController.channel);
                    if (clientRequest != null) {
                        if (resultStatus.isSuccess()) {
                            // With a connected client, a connect call is made only when an account
                            // accessor has been stored.
                            sheetSyncController.active = true;
                            if (clientConnection.isConnected()) {
                                if (sheetSyncController.active) {
                                    AccountAccessor accountAccessor = sheetSyncController.pending;
                                    if (accountAccessor != null) {
                                        clientConnection.connect(accountAccessor, sheetSyncController.subscriptions);
                                    }
                                }
                            } else {
                                try {
                                    // A SecurityException while connecting is logged, the client
                                    // disconnects, and the request completes with status code 10.
                                    clientConnection.connect(null, clientConnection.getClientVersion());
                                } catch (SecurityException e5) {
                                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e5);
                                    clientConnection.disconnect("Failed to get service from broker.");
                                    clientRequest.complete(new ResultStatus(10), null);
                                }
                            }
                        } else {
                            clientRequest.complete(resultStatus, null);
                        }
                    }
                    return;
                case 28:
                    // Kind 28 processes a sign-in result: a failed top-level or metadata status is
                    // dispatched as the result; otherwise the binder becomes an account accessor.
                    SignInSession signInSession = (SignInSession) this.target;
                    TaskResultParcel taskResultParcel = (TaskResultParcel) this.payload;
                    ResultStatus resultStatus2 = taskResultParcel.credentials;
                    if (resultStatus2.isSuccess()) {
                        SignInMetadata signInMetadata = taskResultParcel.metadata;
                        Checks.checkNotNull(signInMetadata);
                        ResultStatus resultStatus3 = signInMetadata.status;
                        if (!resultStatus3.isSuccess()) {
                            String statusText = String.valueOf(resultStatus3);
                            Exception exc = new Exception();
                            Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(statusText), exc);
                            signInSession.sheetSync.dispatchResult(resultStatus3);
                            signInSession.finisher.finish();
                            return;
                        }
                        SheetSyncController sheetSyncController2 = signInSession.sheetSync;
                        AccountAccessor accountAccessor2 = null;
                        IBinder iBinder = signInMetadata.binder;
                        if (iBinder != null) {
                            int i20 = Versions.current;
                            // A local interface of the right type is used directly; otherwise the
                            // binder is wrapped in a stub.
                            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof AccountAccessor) {
                                accountAccessor2 = (AccountAccessor) queryLocalInterface;
                            } else {
                                accountAccessor2 = new AccountAccessorStub(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 3);
                            }
                        }
                        Set set = signInSession.scopes;
                        // A missing accessor or scope set dispatches status code 4 instead of
                        // connecting.
                        if (accountAccessor2 == null || set == null) {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            sheetSyncController2.dispatchResult(new ResultStatus(4));
                        } else {
                            sheetSyncController2.pending = accountAccessor2;
                            sheetSyncController2.subscriptions = set;
                            // The accessor and scopes are stored first, and the connection is made
                            // now only if the controller is already active.
                            if (sheetSyncController2.active) {
                                sheetSyncController2.scope.connect(accountAccessor2, set);
                            }
                        }
                    } else {
                        signInSession.sheetSync.dispatchResult(resultStatus2);
                    }
                    // The finisher runs on every path of kind 28.
                    signInSession.finisher.finish();
                    return;
                default:
                    // The default branch blocks on the reference queue and clears each reference
                    // that its registry still held, stopping once the target set is empty.
                    ReferenceQueue referenceQueue = (ReferenceQueue) this.payload;
                    while (!((Set) this.target).isEmpty()) {
                        try {
                            CleanupRef cleanupRef = (CleanupRef) referenceQueue.remove();
                            // Only a reference actually removed from its registry is cleared, so a
                            // reference handled twice is cleared once.
                            if (cleanupRef.registry.remove(cleanupRef)) {
                                cleanupRef.clear();
                            }
                        } catch (InterruptedException unused3) {
                            // interruption is ignored; keep waiting while the set is not empty
                        }
                    }
                    return;
            }
        } catch (Throwable th6) {
            throw rethrowUnchecked(th6);
        }
    }

    /**
     * Casts to the inferred type parameter, which erases to Throwable, so checked throwables pass
     * through without being declared or wrapped; the RuntimeException return type only lets
     * callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Holds the drain loop for kinds 20 and 21: claim the executor, then run queued tasks one at a
     * time until the queue is empty.
     */
    public void drainQueue() {
        int i = this.kind;
        if (i == 20) {
            boolean interrupted = false;
            boolean claimed = false;
            try {
                while (true) {
                    synchronized (((SerialExecutor) this.target).queue) {
                        // Claiming happens once per call: if another worker is already RUNNING
                        // this call returns at once, otherwise it bumps runCount and takes over.
                        if (!claimed) {
                            if (((SerialExecutor) this.target).state == ExecutorState.RUNNING) {
                                return;
                            }
                            ((SerialExecutor) this.target).runCount++;
                            ((SerialExecutor) this.target).state = ExecutorState.RUNNING;
                            claimed = true;
                        }
                        // Polls under the same lock that sets IDLE, so a task added after the
                        // queue is found empty is seen by a new drain.
                        Runnable runnable = (Runnable) ((SerialExecutor) this.target).queue.poll();
                        this.payload = runnable;
                        if (runnable == null) {
                            ((SerialExecutor) this.target).state = ExecutorState.IDLE;
                            return;
                        }
                    }
                    // Clears the interrupt flag before each task, so one task's interrupt does not
                    // reach the next; the flag is restored when the loop ends.
                    interrupted |= Thread.interrupted();
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Exception e) {
                        // Exceptions from a task are logged and the loop continues; Errors escape
                        // to run(), which resets the state.
                        SerialExecutor.logger.get().log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), e);
                    } finally {
                        // Cleared after each task, so toString reports a running task only while
                        // it executes.
                        this.payload = null;
                    }
                }
            } finally {
                // Re-raises any interrupt seen during the drain, so the calling thread still sees
                // it.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            // Same loop for the compat executor, except only RuntimeExceptions are logged and
            // swallowed; other throwables end the drain.
            boolean interrupted2 = false;
            boolean claimed2 = false;
            try {
                while (true) {
                    synchronized (((SerialExecutorCompat) this.target).queue) {
                        if (!claimed2) {
                            if (((SerialExecutorCompat) this.target).state == ExecutorStateCompat.RUNNING) {
                                return;
                            }
                            ((SerialExecutorCompat) this.target).runCount++;
                            ((SerialExecutorCompat) this.target).state = ExecutorStateCompat.RUNNING;
                            claimed2 = true;
                        }
                        final Runnable runnable2 = (Runnable) ((SerialExecutorCompat) this.target).queue.poll();
                        this.payload = runnable2;
                        if (runnable2 == null) {
                            ((SerialExecutorCompat) this.target).state = ExecutorStateCompat.IDLE;
                            return;
                        }
                    }
                    interrupted2 |= Thread.interrupted();
                    try {
                        ((Runnable) this.payload).run();
                    } catch (RuntimeException e2) {
                        SerialExecutorCompat.logger.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), e2);
                    } finally {
                        this.payload = null;
                    }
                }
            } finally {
                if (interrupted2) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Kind 0 names the class and its callback; kinds 20 and 21 report the running task, or the
     * executor state when idle.
     */
    @Override
    public String toString() {
        int i = this.kind;
        Object obj = this.target;
        if (i == 0) {
            return new StringBuilder(DispatchTask.class.getSimpleName()).append(",").append((CallbackWrapper) obj).toString();
        } else if (i == 20) {
            Runnable runnable = (Runnable) this.payload;
            if (runnable != null) {
                return "SequentialExecutorWorker{running=" + runnable + "}";
            }
            return "SequentialExecutorWorker{state=" + ((SerialExecutor) this.target).state + "}";
        } else if (i != 21) {
            // Every other kind falls back to Object.toString().
            return super.toString();
        } else {
            Runnable runnable2 = (Runnable) this.payload;
            if (runnable2 != null) {
                return "SequentialExecutorWorker{running=" + runnable2 + "}";
            }
            return "SequentialExecutorWorker{state=" + ((SerialExecutorCompat) this.target).state + "}";
        }
    }
}
