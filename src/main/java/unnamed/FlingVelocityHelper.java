/*
 * Turns a stream of motion events on one axis into fling requests for a scroll handler.
 * handleMotion caches the device's minimum and maximum fling velocity per source, device and axis,
 * feeds each event to a VelocityTracker, and before API 34 computes the rotary axis velocity
 * itself from a 20-slot ring of samples kept in a shared registry keyed by tracker. The scaled
 * velocity stops a running fling when the range was just recomputed or the direction flips, and
 * starts a clamped fling only when its magnitude reaches the minimum. A minimum of
 * Integer.MAX_VALUE marks an axis the device lacks and releases the tracker.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class FlingVelocityHelper {
    /**
     * Key of the cached fling range; the -1 defaults force a recompute on the first event.
     */
    public int lastAxis = -1;
    public int lastSource = -1;
    public int lastDeviceId = -1;
    /**
     * Cached {minimum, maximum} fling velocity; a minimum of Integer.MAX_VALUE disables flinging
     * for the current key.
     */
    public final int[] flingRange = new int[] {Integer.MAX_VALUE, 0};
    /**
     * Velocity last accepted by the handler's fling, or 0 if it refused; its sign is compared with
     * the next velocity to detect a reversal.
     */
    public float previousFlingVelocity;
    /**
     * Obtained lazily and recycled when the axis is unsupported; it is also the key into
     * RotaryVelocityRegistry.trackers.
     */
    public VelocityTracker velocityTracker;

    public final Context context;
    public final FlingScrollHandler scrollHandler;

    public FlingVelocityHelper(Context context, FlingScrollHandler scrollHandler) {
        this.context = context;
        this.scrollHandler = scrollHandler;
    }

    /**
     * Meant to receive every event of a gesture in order, since both the tracker and the ring
     * buffer depend on consecutive samples.
     */
    public final void handleMotion(MotionEvent motionEvent, int axis) {
        int source = motionEvent.getSource();
        int deviceId = motionEvent.getDeviceId();

        int[] flingRange = this.flingRange;

        // Only recompute the fling range when the source, device or axis changes.
        boolean rangeRecalculated = false;

        if (lastSource != source || lastDeviceId != deviceId || lastAxis != axis) {
            Context context = this.context;
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);

            flingRange[0] = getScaledMinimumFlingVelocity(viewConfiguration, context,
                    motionEvent.getDeviceId(), motionEvent.getSource(), axis);
            flingRange[1] = getScaledMaximumFlingVelocity(viewConfiguration, context,
                    motionEvent.getDeviceId(), motionEvent.getSource(), axis);

            lastSource = source;
            lastDeviceId = deviceId;
            lastAxis = axis;
            rangeRecalculated = true;
        }

        int minFling = flingRange[0];
        VelocityTracker velocityTracker = this.velocityTracker;

        // Unsupported axis: release the tracker so a later supported event starts with fresh
        // history, and skip flinging.
        if (minFling == Integer.MAX_VALUE) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                this.velocityTracker = null;
            }

            return;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            this.velocityTracker = velocityTracker;
        }

        velocityTracker.addMovement(motionEvent);

        // Before API 34 the rotary encoder axis is tracked manually in a ring buffer of 20 samples.
        if (Build.VERSION.SDK_INT < 34) {
            if (motionEvent.getSource() == 4194304) {
                // The registry is a shared map keyed by tracker, so each tracker gets its own ring
                // data the first time it sees a rotary event.
                Map trackers = RotaryVelocityRegistry.trackers;
                if (!trackers.containsKey(velocityTracker)) {
                    trackers.put(velocityTracker, new RotaryVelocityData());
                }
                RotaryVelocityData emulatedVelocityTracker = (RotaryVelocityData) trackers.get(velocityTracker);
                long[] eventTimes = emulatedVelocityTracker.eventTimes;
                long eventTime = motionEvent.getEventTime();
                int count = emulatedVelocityTracker.count;
                // A pause of more than 40 ms starts a new gesture
                if (count != 0 && eventTime - eventTimes[emulatedVelocityTracker.index] > 40L) {
                    emulatedVelocityTracker.count = 0;
                    emulatedVelocityTracker.velocity = 0.0F;
                    count = 0;
                }
                // The head advances before writing, and count stops at 20, so once full the oldest
                // slot is overwritten; for example index 19 wraps to 0.
                int index = emulatedVelocityTracker.index = (emulatedVelocityTracker.index + 1) % 20;
                if (count != 20) {
                    count++;
                    emulatedVelocityTracker.count = count;
                }
                // Stores this event's scroll-axis delta rather than a position, which is why the
                // velocity below divides each delta by its own time gap.
                emulatedVelocityTracker.axisValues[index] = motionEvent.getAxisValue(26);
                eventTimes[emulatedVelocityTracker.index] = eventTime;
            }
        }

        // Units of 1000 give velocity per second, and Float.MAX_VALUE leaves the tracker's result
        // unclamped.
        velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);

        // Trackers with no registered ring data skip this block and rely on the platform tracker
        // alone.
        RotaryVelocityData emulatedVelocityTracker = (RotaryVelocityData) RotaryVelocityRegistry.trackers.get(velocityTracker);
        if (emulatedVelocityTracker != null) {
            float[] axisValues = emulatedVelocityTracker.axisValues;
            long[] eventTimes = emulatedVelocityTracker.eventTimes;
            int count = emulatedVelocityTracker.count;
            float fling;
            if (count >= 2) {
                int newest = emulatedVelocityTracker.index;
                count--;
                // Oldest live slot: with the head at 3 and count 5, count becomes 4 and (3 + 20 -
                // 4) % 20 = 19, covering slots 19, 0, 1, 2, 3.
                int oldest = (newest + 20 - count) % 20;
                long newestTime = eventTimes[newest];
                long oldestTime;
                int remaining;
                // Drop samples older than 100 ms
                while (true) {
                    oldestTime = eventTimes[oldest];
                    remaining = emulatedVelocityTracker.count;
                    if (newestTime - oldestTime <= 100L) {
                        break;
                    }
                    remaining--;
                    emulatedVelocityTracker.count = remaining;
                    oldest++;
                    oldest %= 20;
                }
                if (remaining >= 2) {
                    // With two samples, velocity is the newer delta over the gap, e.g. 6 units in
                    // 12 ms gives 0.5 per ms; equal timestamps give 0 instead of dividing by zero.
                    if (remaining == 2) {
                        oldest++;
                        int next = oldest % 20;
                        long nextTime = eventTimes[next];
                        if (oldestTime == nextTime) {
                            fling = 0.0F;
                        } else {
                            fling = axisValues[next] / (nextTime - oldestTime);
                        }
                    } else {
                        // With three or more samples, each step's velocity (delta over gap) pulls
                        // work toward it, weighted by its magnitude, with the first step halved
                        // and equal-timestamp steps skipped; the result is the signed square root
                        // of twice the accumulated work.
                        float work = 0.0F;
                        int step = 0;
                        int samples = 0;
                        float sign;
                        while (true) {
                            int last = emulatedVelocityTracker.count - 1;
                            sign = 1.0F;
                            if (step >= last) {
                                break;
                            }
                            int position = step + oldest;
                            long previousTime = eventTimes[position % 20];
                            int next = (position + 1) % 20;
                            if (eventTimes[next] != previousTime) {
                                samples++;
                                if (work < 0.0F) {
                                    sign = -1.0F;
                                }
                                float previousVelocity = sign * (float) Math.sqrt(Math.abs(work) * 2.0F);
                                float currentVelocity = axisValues[next] / (eventTimes[next] - previousTime);
                                work += Math.abs(currentVelocity) * (currentVelocity - previousVelocity);
                                if (samples == 1) {
                                    work *= 0.5F;
                                }
                            }
                            step++;
                        }
                        fling = (work < 0.0F ? -1.0F : sign) * (float) Math.sqrt(Math.abs(work) * 2.0F);
                    }
                } else {
                    fling = 0.0F;
                }
            } else {
                fling = 0.0F;
            }
            // Converts per-millisecond to per-second and clamps to plus or minus Float.MAX_VALUE,
            // so an infinite result becomes the largest finite float.
            if ((emulatedVelocityTracker.velocity = fling * 1000.0F) < -Math.abs(Float.MAX_VALUE)) {
                emulatedVelocityTracker.velocity = -Math.abs(Float.MAX_VALUE);
            } else if (emulatedVelocityTracker.velocity > Math.abs(Float.MAX_VALUE)) {
                emulatedVelocityTracker.velocity = Math.abs(Float.MAX_VALUE);
            }
        }

        float velocity;
        // API 34 and later ask the platform for any axis; older versions read X and Y from the
        // tracker, axis 26 from the ring data, and give 0 for anything else.
        if (Build.VERSION.SDK_INT >= 34) {
            velocity = ApiCompat.getAxisVelocity(velocityTracker, axis);
        } else if (axis == MotionEvent.AXIS_X) {
            velocity = velocityTracker.getXVelocity();
        } else if (axis == MotionEvent.AXIS_Y) {
            velocity = velocityTracker.getYVelocity();
        } else {
            RotaryVelocityData emulatedVelocityTracker1 = (RotaryVelocityData) RotaryVelocityRegistry.trackers.get(velocityTracker);
            velocity = emulatedVelocityTracker1 != null && axis == 26 ? emulatedVelocityTracker1.velocity : 0f;
        }

        FlingScrollHandler scrollHandler = this.scrollHandler;
        // Scaling happens before the range checks, so the minimum and maximum apply to the scaled
        // value.
        velocity *= scrollHandler.getScaleFactor();
        float sign = Math.signum(velocity);

        // A fresh range, or a nonzero velocity whose sign differs from the last fling's, stops the
        // running fling; after a refused fling the stored 0 has sign 0, so any nonzero velocity
        // stops it.
        if (rangeRecalculated || sign != Math.signum(previousFlingVelocity) && sign != 0f) {
            scrollHandler.stopFling();
        }

        // Below the minimum nothing is flung and previousFlingVelocity keeps its old value;
        // otherwise the velocity is clamped, e.g. 9000 with a maximum of 8000 becomes 8000.
        if (!(Math.abs(velocity) < minFling)) {
            int maxFling = flingRange[1];
            velocity = Math.max(-maxFling, Math.min(velocity, maxFling));
            previousFlingVelocity = scrollHandler.fling(velocity) ? velocity : 0f;
        }
    }

    /**
     * Returns Integer.MAX_VALUE when the device or its motion range for this axis and source is
     * missing, which handleMotion treats as no flinging.
     */
    private static int getScaledMinimumFlingVelocity(ViewConfiguration viewConfiguration, Context context,
            int deviceId, int source, int axis) {
        Method reflectedMethod = ViewConfigurationHelper.reflectedMethod;
        if (Build.VERSION.SDK_INT >= 34) {
            return ApiCompat.getScaledMinimumFlingVelocity(viewConfiguration, deviceId, axis, source);
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null || device.getMotionRange(axis, source) == null) {
            return Integer.MAX_VALUE;
        }
        Resources resources = context.getResources();
        // -1 means no rotary lookup was made, so the general configuration applies; getIdentifier
        // yields 0 for a missing resource, and that case, like a negative size, gives
        // Integer.MAX_VALUE.
        int identifier = -1;
        // Rotary encoders use a separate framework limit
        if (source == 4194304 && axis == 26) {
            identifier = resources.getIdentifier("config_viewMinRotaryEncoderFlingVelocity", "dimen", "android");
        }
        if (identifier == -1) {
            return viewConfiguration.getScaledMinimumFlingVelocity();
        }
        if (identifier != 0) {
            int velocity = resources.getDimensionPixelSize(identifier);
            return velocity < 0 ? Integer.MAX_VALUE : velocity;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Follows the same lookup as the minimum but reports a missing device, range or resource, or a
     * negative size, as Integer.MIN_VALUE.
     */
    private static int getScaledMaximumFlingVelocity(ViewConfiguration viewConfiguration, Context context,
            int deviceId, int source, int axis) {
        if (Build.VERSION.SDK_INT >= 34) {
            return ApiCompat.getScaledMaximumFlingVelocity(viewConfiguration, deviceId, axis, source);
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null || device.getMotionRange(axis, source) == null) {
            return Integer.MIN_VALUE;
        }
        Resources resources = context.getResources();
        int identifier = -1;
        // Rotary encoders use a separate framework limit
        if (source == 4194304 && axis == 26) {
            identifier = resources.getIdentifier("config_viewMaxRotaryEncoderFlingVelocity", "dimen", "android");
        }
        if (identifier == -1) {
            return viewConfiguration.getScaledMaximumFlingVelocity();
        }
        if (identifier != 0) {
            int velocity = resources.getDimensionPixelSize(identifier);
            return velocity < 0 ? Integer.MIN_VALUE : velocity;
        }
        return Integer.MIN_VALUE;
    }
}
