/*
 * Turns an input into a ListenableFuture; implementations may throw interruption or execution
 * failures.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public interface AsyncFunction {
    ListenableFuture apply(Object input) throws InterruptedException, ExecutionException;
}
