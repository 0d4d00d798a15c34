/*
 * Wraps each source's future, joins them into one FutureList, and bounds it with a TimeoutTask
 * that uses the given fallback and a limit of 5000. The result is then wrapped again with the
 * serial executor and the original sources.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class FutureUtils {

    public static CombinedFuture combineWithTimeout(List futureSources, SerialExecutor2 serialExecutor, FallbackSupplier resultFallback) {

        ArrayList futures = new ArrayList<>();
        for (Object futureSource : futureSources) {
            futures.add(FutureFactory.wrap(((FutureSource) futureSource).future()));
        }

        // The list is copied, and the false flag and SwitchingExecutor are passed straight to
        // FutureList.
        FutureList futureList = new FutureList(new ArrayList(futures), false, SwitchingExecutor.getInstance());

        CombinedFuture timeoutFuture = FutureOps.of(new TimeoutTask(futureList, resultFallback, 5000L, 2));

        return FutureOps.of(new EditorDeps(timeoutFuture, serialExecutor, futureSources, 4));
    }
}
