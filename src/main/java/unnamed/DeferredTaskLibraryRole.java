// Library roles moved out of DeferredTask (Guava service/char source, carousel, lifecycle observers, batching, camera session states, BLE MTU, spring animation frames, thread priority, resource release); no app code creates these kinds. Out of the build.
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Choreographer;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.common.io.CharSource;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Runnable that runs one of several unrelated deferred jobs on target, picked by the type code
 * given to the constructor. Each case casts target to the type its job needs, so a mismatched
 * target and type throws ClassCastException. A code with no case here does nothing.
 */
final class DeferredTaskLibraryRole implements Runnable {
    public final Object target;
    public final int type;

    public DeferredTaskLibraryRole(Object object, int n) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void run() {
        int n = this.type;
        switch (n) {
            case 27: {
                CharSource.a((BufferedReader) this.target);
                break;
            }
            case 26: {
                ((CarouselLayoutManager) this.target).p0();
                break;
            }
            case 25: {
                // Type 25 walks a LinkedHashSet, so observers are told in the order they were
                // added, each passed itself as the argument; dispatch must not add to or remove
                // from the set during the loop, or the iterator throws
                // ConcurrentModificationException.
                for (StateObserver observer : (LinkedHashSet<StateObserver>) this.target) {
                    observer.dispatch(observer);
                }
                break;
            }
            case 24: {
                // Type 24 hands flush the live items list, not a copy, and clears it once flush
                // returns, so flush must not keep that list expecting its contents to last.
                SynchronizedBatch synchronizedBatch = (SynchronizedBatch) this.target;
                // The flush runs under the lock, and the finally block clears items even if flush
                // throws, so a failing batch is never retried.
                synchronized (synchronizedBatch.lock) {
                    if (!synchronizedBatch.items.isEmpty()) {
                        try {
                            synchronizedBatch.flush(synchronizedBatch.items);
                        }
                        finally {
                            synchronizedBatch.items.clear();
                        }
                    }
                }
                break;
            }
            case 21: {
                CameraOpenTask openTask = (CameraOpenTask) this.target;
                // Clears the open request only while the session is pending open or opening after
                // an error.
                if (openTask.session.state != CameraState.PENDING_OPEN && openTask.session.state != CameraState.OPENING_WITH_ERROR) break;
                openTask.session.setOpenRequested(false);
                break;
            }
            case 19: {
                Runnable runnable = (Runnable) this.target;
                // Raises this thread's priority before running the wrapped task.
                android.os.Process.setThreadPriority(-3);
                // The raised priority is not restored after runnable returns, so it stays on this
                // thread.
                runnable.run();
                break;
            }
            case 18: {
                ((ResourceReleaser) this.target).release();
                break;
            }
            case 17: {
                ((CameraCaptureCoordinator) this.target).timer.flush();
                break;
            }
            case 16: {
                CameraStateHandler stateHandler = (CameraStateHandler) this.target;
                // A cancelled handler does nothing. Otherwise the session must be reopening, or
                // the check fails.
                if (stateHandler.cancelled) break;
                Checks2.check(((CameraController) stateHandler.controller).session.state == CameraState.REOPENING || ((CameraController) stateHandler.controller).session.state == CameraState.REOPENING_QUIRK, null);
                boolean active = ((CameraController) stateHandler.controller).isActive();
                CameraSession session = ((CameraController) stateHandler.controller).session;
                // An active controller reopens immediately. An inactive one only records that an
                // open is wanted.
                if (active) {
                    session.openCamera(true);
                    break;
                }
                session.setOpenRequested(true);
                break;
            }
            case 15: {
                ((CameraDevice) this.target).close();
                break;
            }
            case 14: {
                CameraSessionHolder sessionHolder = (CameraSessionHolder) this.target;
                CaptureRequestCallback captureCallback = sessionHolder.captureCallback;
                if (captureCallback == null) break;
                // The callback is cancelled with null and then dropped, so a second run finds no
                // callback and does nothing.
                captureCallback.cancel(null);
                sessionHolder.captureCallback = null;
                break;
            }
            case 8: {
                ((BluetoothGatt) this.target).requestMtu(517);
                break;
            }
            case 3: {
                // Advances every running spring animation by one frame
                AnimationDriver animationDriver = (AnimationDriver) ((AnimationDriver) this.target).frameSource.driver;
                // frameTime and currentTime are read separately and may differ by a millisecond;
                // frameTime stamps each value's update, while currentTime decides whether a
                // delayed start is due.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animatedValues = animationDriver.animatedValues;
                long currentTime = SystemClock.uptimeMillis();
                int index = 0;
                while (index < animatedValues.size()) {
                    AnimatedValue animatedValue = (AnimatedValue) animatedValues.get(index);
                    process: {
                        if (animatedValue != null) {
                            // A value whose start time is at or after now waits for a later frame;
                            // once now passes it, the entry is removed and the value steps from
                            // this frame on. With start 1000, now 1000 skips, and now 1016 removes
                            // the entry and steps.
                            Long startTime = (Long) animationDriver.startTimes.get(animatedValue);
                            if (startTime != null) {
                                if (startTime >= currentTime) {
                                    break process;
                                }
                                animationDriver.startTimes.remove(animatedValue);
                            }
                            long lastUpdate = animatedValue.lastUpdate;
                            // The first frame only stamps the time and publishes the start value,
                            // without stepping the spring.
                            if (lastUpdate == 0L) {
                                // lastUpdate 0 marks a value that has not yet stepped; finishing
                                // sets it back to 0 further down, so a restarted value takes this
                                // path again.
                                animatedValue.lastUpdate = frameTime;
                                animatedValue.setValue(animatedValue.start);
                            } else {
                                animatedValue.lastUpdate = frameTime;
                                float durationScale = AnimatedValue.getDriver().durationScale;
                                // A duration scale of zero makes the step effectively infinite, so
                                // the spring settles in one frame.
                                long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((frameTime - lastUpdate) / durationScale);
                                // finished starts true and the reset branch never clears it, so a
                                // reset always ends the animation in this frame.
                                boolean finished = true;
                                boolean resetPending = animatedValue.resetPending;
                                float pendingTarget = animatedValue.pendingTarget;
                                // A pending reset jumps straight to the final position, picking up
                                // any pending target first. Float.MAX_VALUE means no target is
                                // pending.
                                if (resetPending) {
                                    if (pendingTarget != Float.MAX_VALUE) {
                                        animatedValue.spring.finalPosition = pendingTarget;
                                        animatedValue.pendingTarget = Float.MAX_VALUE;
                                    }
                                    // After a reset, start holds the target and velocity is 0, so
                                    // the final clamp and setValue publish the target itself, kept
                                    // inside min and max.
                                    animatedValue.start = (float) animatedValue.spring.finalPosition;
                                    animatedValue.velocity = 0.0F;
                                    animatedValue.resetPending = false;
                                } else {
                                    SpringForce spring = animatedValue.spring;
                                    float start = animatedValue.start;
                                    float velocity = animatedValue.velocity;
                                    float position;
                                    // A new target arriving mid-step splits the step in half. The
                                    // first half runs toward the old target, the second half
                                    // toward the new one.
                                    if (pendingTarget != Float.MAX_VALUE) {
                                        // Integer halving drops a millisecond on odd deltas: 17 ms
                                        // becomes two steps of 8.
                                        long halfDelta = deltaTime / 2L;
                                        SpringState state = spring.computeState(start, velocity, halfDelta);
                                        SpringForce updatedSpring = animatedValue.spring;
                                        updatedSpring.finalPosition = animatedValue.pendingTarget;
                                        animatedValue.pendingTarget = Float.MAX_VALUE;
                                        SpringState finalState = updatedSpring.computeState(state.position, state.velocity, halfDelta);
                                        position = finalState.position;
                                        animatedValue.start = position;
                                        animatedValue.velocity = finalState.velocity;
                                    } else {
                                        SpringState state = spring.computeState(start, velocity, deltaTime);
                                        position = state.position;
                                        animatedValue.start = position;
                                        animatedValue.velocity = state.velocity;
                                    }
                                    // The position is clamped to min and max before the rest
                                    // check.
                                    float clamped = animatedValue.start = Math.min(animatedValue.start = Math.max(position, animatedValue.min), animatedValue.max);
                                    float currentVelocity = animatedValue.velocity;
                                    SpringForce currentSpring = animatedValue.spring;
                                    // The spring counts as settled only when both velocity and
                                    // distance to the target fall below their thresholds. It is
                                    // then snapped exactly onto the target.
                                    if (Math.abs(currentVelocity) < currentSpring.velocityThreshold && Math.abs(clamped - (float) currentSpring.finalPosition) < currentSpring.displacementThreshold) {
                                        animatedValue.start = (float) animatedValue.spring.finalPosition;
                                        animatedValue.velocity = 0.0F;
                                        finished = true;
                                    } else {
                                        finished = false;
                                    }
                                }
                                // The value is clamped again in the reverse order, to max and then
                                // to min, before setValue publishes it; this also covers the reset
                                // branch, which skips the clamp above.
                                animatedValue.setValue(animatedValue.start = Math.max(animatedValue.start = Math.min(animatedValue.start, animatedValue.max), animatedValue.min));
                                if (finished) {
                                    ArrayList transitions = animatedValue.transitions;
                                    // Finishing marks the value inactive and drops any start time,
                                    // so it is no longer waited on or stepped by the driver.
                                    animatedValue.active = false;
                                    AnimationDriver driver = AnimatedValue.getDriver();
                                    driver.startTimes.remove(animatedValue);
                                    ArrayList driverValues = driver.animatedValues;
                                    int valueIndex = driverValues.indexOf(animatedValue);
                                    if (valueIndex >= 0) {
                                        // Finished entries are nulled rather than removed so the
                                        // outer loop's indices stay valid. The list is compacted
                                        // after the loop.
                                        driverValues.set(valueIndex, null);
                                        driver.dirty = true;
                                    }
                                    animatedValue.lastUpdate = 0L;
                                    animatedValue.dirty = false;
                                    // Listeners are also null-checked and pruned afterwards, since
                                    // a callback may null entries during the loop.
                                    for (int n3 = 0; n3 < transitions.size(); n3++) {
                                        if (transitions.get(n3) != null) {
                                            TransitionTarget transition = (TransitionTarget) transitions.get(n3);
                                            float value = animatedValue.start;
                                            TransitionHolder holder = transition.holder;
                                            TransitionPolicy policy = TransitionPolicy.DEFAULT;
                                            Scene scene = holder.scene;
                                            // An end value below 1 means the scene falls back: the
                                            // active node is detached and the ids are swapped. An
                                            // end value of 1 or more just applies the scene.
                                            if (value < 1.0F) {
                                                // activeId is read before the two move calls change
                                                // the scene and then becomes holder.lastId; the
                                                // first node's next link is cut, and that next node
                                                // is applied only after onComplete runs and pending
                                                // is cleared.
                                                long activeId = scene.activeId;
                                                Node node = scene.getNode(0);
                                                Node next = node.next;
                                                node.next = null;
                                                scene.move(-1L, holder.lastId);
                                                scene.move(activeId, -1L);
                                                holder.lastId = activeId;
                                                CompletionAction onComplete = holder.onComplete;
                                                if (onComplete != null) {
                                                    onComplete.run();
                                                }
                                                scene.pending.clear();
                                                if (next != null) {
                                                    next.apply(next, policy, true);
                                                }
                                            } else {
                                                scene.apply(scene, policy, false);
                                            }
                                        }
                                    }
                                    // Pruning walks backwards so each removal does not shift the
                                    // indices still to be visited.
                                    for (int n3 = transitions.size() - 1; n3 >= 0; n3--) {
                                        if (transitions.get(n3) == null) {
                                            transitions.remove(n3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    index++;
                }
                if (animationDriver.dirty) {
                    // Compaction runs once per frame and only when some value finished this frame,
                    // walking backwards for the same reason as the listener pruning.
                    for (int n3 = animatedValues.size() - 1; n3 >= 0; n3--) {
                        if (animatedValues.get(n3) == null) {
                            animatedValues.remove(n3);
                        }
                    }
                    // When no values remain on API 33 or newer, the listener is released.
                    if (animatedValues.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        animationDriver.listener.release();
                    }
                    animationDriver.dirty = false;
                }
                // Another frame is posted only while animations remain.
                if (animatedValues.size() <= 0) break;
                ((Choreographer) animationDriver.callback.choreographer).postFrameCallback(new FrameCallback(animationDriver.frameTask));
                break;
            }
            case 0: {
                GuavaServiceWrapper wrapper = (GuavaServiceWrapper) this.target;
                AbstractExecutionThreadService service = (AbstractExecutionThreadService) wrapper.service;
                try {
                    // Type 0 runs a service's whole lifecycle on this thread: startUp,
                    // notifyStarted, run while the wrapper still reports running, then shutDown
                    // and notifyStopped. A failure in startUp, in notifyStarted or in the normal
                    // shutDown lands in the outer catch, is logged and reported through
                    // notifyFailed, and no further shutDown is tried.
                    service.startUp();
                    wrapper.notifyStarted();
                    // The service's run step is skipped when the service stopped during startUp.
                    // Any shutDown failure after a run failure is attached as suppressed.
                    if (wrapper.isRunning()) {
                        try {
                            // run is the service's main body and holds this thread until it
                            // returns or throws.
                            service.run();
                        }
                        catch (Throwable throwable) {
                            ErrorLogger.log(throwable);
                            try {
                                service.shutDown();
                            }
                            catch (Exception exception) {
                                ErrorLogger.log(exception);
                                throwable.addSuppressed(exception);
                            }
                            wrapper.notifyFailed(throwable);
                            // Returns early so the service is not shut down a second time or
                            // reported as stopped.
                            return;
                        }
                    }
                    service.shutDown();
                    wrapper.notifyStopped();
                }
                catch (Throwable throwable) {
                    ErrorLogger.log(throwable);
                    wrapper.notifyFailed(throwable);
                }
                break;
            }
        }
    }
}
