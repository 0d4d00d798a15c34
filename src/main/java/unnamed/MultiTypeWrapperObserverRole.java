// Library role moved out of MultiTypeWrapper (RxJava forwarding observer and capture-request future callbacks, retrying executor); no app code creates these kinds.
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
 * The behaviour depends on kind. Kind 6 treats wrapped as a CameraPresenceTracker in onError, kind
 * 12 treats it as a CaptureRequestCallback in onSuccess, and the constructor builds kind 9 around
 * a RetryingExecutor. The other branches treat wrapped as a ForwardingObserver and pass each event
 * to its downstream.
 */
final class MultiTypeWrapperObserverRole {
    /**
     * kind selects the cast that onError and onSuccess apply to wrapped. A kind that does not
     * match the stored object fails with a ClassCastException.
     */
    public int kind;
    public Object wrapped;

    /**
     * Does not check kind, so wrapped must be a ForwardingObserver whenever completion arrives.
     */
    public void onComplete() {
        ((ForwardingObserver)wrapped).downstream.onComplete();
    }

    public void onError(Throwable d) {
        switch (kind) {
            case 6:
                // The tracker's active flag is read atomically through get(), so the check sees
                // the latest value set from any thread.
                CameraPresenceTracker tracker = (CameraPresenceTracker) wrapped;
                // Errors arriving while inactive are dropped. Otherwise the error triggers a
                // refresh and is not forwarded.
                if (!tracker.active.get()) {
                    return;
                }
                Logger3.error("CameraPresencePrvdr", "Error from source camera presence observable. Triggering refresh.", d);
                Refresher refresher = tracker.refresher;
                // With no refresher set, the error is logged and nothing else happens.
                if (refresher != null) {
                    refresher.refresh();
                }
                return;
            default:
                ((ForwardingObserver)wrapped).downstream.onError(d);
                break;
        }
    }

    /**
     * Always casts wrapped to CaptureRequestCallback, whatever kind holds. For example, a
     * TimeoutException reaches fail, while an IOException results in deliver receiving an empty
     * list.
     */
    public void onFailure(Throwable t) {
        // Only a timeout fails the request. Any other failure delivers an empty capture list.
        if (t instanceof TimeoutException) {
            ((CaptureRequestCallback)wrapped).fail(t);
        } else {
            ((CaptureRequestCallback)wrapped).deliver(Collections.emptyList());
        }
    }

    /**
     * Passes the forwarding observer and the incoming disposer to DisposableUtil.setOnce, which
     * stores the subscription for that observer.
     */
    public void onSubscribe(Disposer p0) {
        DisposableUtil.setOnce(((ForwardingObserver)wrapped), p0);
    }

    public void onSuccess(Object result) {
        switch (kind) {
            case 12:
                // For kind 12 the result must be a List; any other type fails with a
                // ClassCastException.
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


    /**
     * maxAttempts, timeToWait and giveUpUnit go straight to the RetryingExecutor, which runs on
     * DefaultSchedulers.shared.
     */
    public MultiTypeWrapperObserverRole(int maxAttempts, long timeToWait, TimeUnit giveUpUnit) {
        this.kind = 9;
        RetryingExecutor executor = new RetryingExecutor(DefaultSchedulers.shared, maxAttempts, timeToWait, giveUpUnit);
        this.wrapped = executor;
    }


}
