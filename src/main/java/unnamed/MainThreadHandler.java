/*
 * Creates Handlers for a looper, asking for asynchronous messages where the route allows it. At
 * class load it tries to build a HandlerDispatcher on the main looper and keeps null if that
 * throws. createHandler uses the createAsync factory from API 28, otherwise a reflected
 * three-argument constructor, and otherwise a plain Handler.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;

public abstract class MainThreadHandler {
    private static volatile Choreographer choreographer;

    static {
        Object objIsFailure;
        try {
            objIsFailure = new HandlerDispatcher(createHandler(Looper.getMainLooper()), false);
        } catch (Throwable th) {
            objIsFailure = new Failure(th);
        }
        HandlerDispatcher mainDispatcher = (HandlerDispatcher) (objIsFailure instanceof Failure ? null : objIsFailure);
    }

    public static final Handler createHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Object objInvoke = Handler.class.getDeclaredMethod("createAsync", new Class[]{Looper.class}).invoke(null, new Object[]{looper});
                return (Handler) objInvoke;
            }
            Constructor<Handler> declaredConstructor;
            try {
                declaredConstructor = Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE});
            } catch (NoSuchMethodException unused) {
                // Without that constructor the result is a plain Handler on the same looper, with
                // no flag set.
                return new Handler(looper);
            }
            // Passes a null callback and true for the boolean flag.
            return declaredConstructor.newInstance(new Object[]{looper, null, Boolean.TRUE});
        } catch (Throwable th) {
            // Any reflective failure, including an exception thrown inside createAsync, reaches
            // the caller unchecked.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
