/*
 * Logs an error under the CameraExecutor tag whenever the pool refuses a task; the handler neither
 * runs nor requeues the rejected runnable.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class CameraRejectedExecutionHandler implements RejectedExecutionHandler {

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        Logger3.error("CameraExecutor", "A rejected execution occurred in CameraExecutor!");
    }
}
