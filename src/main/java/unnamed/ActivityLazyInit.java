/*
 * A ValueFactory whose invoke() builds one per-activity value chosen by kind. Kind 0 reports the
 * activity fully drawn and returns UnitResult. Kind 1 builds an activity helper, and kind 2 builds
 * a saved-state factory from the application, the activity and the intent extras. Any other kind
 * yields a back-press dispatcher.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public final class ActivityLazyInit implements ValueFactory {
    public final int kind;
    public final FragmentActivity target;

    public ActivityLazyInit(FragmentActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int idx = kind;
        FragmentActivity target = this.target;
        switch (idx) {
            case 0:
                target.reportFullyDrawn();
                return UnitResult.INSTANCE;
            case 1:
                return ActivityHelper.createForActivity(target);
            case 2:
                // When the activity has no intent, null is passed in place of the extras.
                return new SavedStateFactory(target.getApplication(), target, target.getIntent() != null ? target.getIntent().getExtras() : null);
            default:
                BackPressDispatcher dispatcher = new BackPressDispatcher(new ActivityAction(target, 1));
                // Only on API 33 and up is the dispatcher tied to the activity lifecycle through
                // an observer. Below that, it is returned with no observer.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Observer registration has to happen on the main thread
                    if (!IntCompare.isEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // Called off the main thread, the registration is posted to the main
                        // looper, so the dispatcher can be returned before its observer is added.
                        new Handler(Looper.getMainLooper()).post(new ActionRunnable(2, target, dispatcher));
                    } else {
                        target.getLifecycle().addObserver(new DispatcherLifecycleObserver(0, dispatcher, target));
                    }
                }
                return dispatcher;
        }
    }
}
