/*
 * Completes resultSink from a Status: when status.a is zero or less the result is set, otherwise
 * an error built from the status is delivered.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusResultHelper {
  public static boolean completeFromStatus(
          final Status status, final Object result, final ResultSink resultSink) {
    return (status.a <= 0
            ? resultSink.resultHandler.trySetResult(result)
            : resultSink.deliverError(
                    (status.c != null) ? new StatusError(status) : new StatusFailure(status)));
  }
}
