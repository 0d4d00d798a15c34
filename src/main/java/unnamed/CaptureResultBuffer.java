/*
 * Files capture results under their sensor timestamp, records each result's request id, and
 * matches them against a second store keyed by timestamp, all under one lock. addResult files a
 * result and then scans pending timestamps from newest to oldest. At the first timestamp whose
 * entry in the second store is non-empty, it consumes one pending result and stops. After that it
 * trims stale entries. trimStaleResults compares the oldest key in each store and prunes the store
 * that lags behind. clearAll empties all three collections.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CaptureResultBuffer {

  public final Object lock = new Object();
  public final LongSparseArray<List<TotalCaptureResult>> pendingResults =
      new LongSparseArray<>();
  public final HashMap<TotalCaptureResult, Integer> resultIndices = new HashMap<>();
  // Any entry stored here makes the methods below throw when they reach it.
  public final LongSparseArray completedResults =
      new LongSparseArray<>();

  public final void trimStaleResults() {
      synchronized (lock) {
          // Nothing is trimmed unless both stores hold at least one timestamp.
          if (completedResults.size() == 0 || pendingResults.size() == 0) {
              return;
          }
          // LongSparseArray keeps keys sorted ascending, so index 0 holds the oldest timestamp in
          // each store.
          long oldestCompleted = completedResults.keyAt(0);
          long oldestPending = pendingResults.keyAt(0);

          // The two oldest timestamps must differ; equal keys fail the argument check before any
          // pruning.
          Checks2.checkArgument(
              !Long.valueOf(oldestPending).equals(oldestCompleted));
          // The store whose oldest key is older is pruned below the other's oldest key, e.g.
          // completed keys {5, 8, 12} against oldest pending 10 remove 5 and 8.
          if (oldestPending > oldestCompleted) {
              // Walking from the end keeps the indices still to be visited valid while removeAt
              // shifts later entries.
              for (int index = completedResults.size() - 1; index >= 0; index--) {
                  if (completedResults.keyAt(index) < oldestPending) {
                      List staleResults =
                          (List) completedResults.valueAt(index);
                      for (Object staleResult : staleResults) {
                        if (staleResult == null) {
                          throw null;
                        }
                        throw new ClassCastException();
                      }
                      completedResults.removeAt(index);
                  }
              }
          } else {
              for (int index = pendingResults.size() - 1; index >= 0; index--) {
                  if (pendingResults.keyAt(index) < oldestCompleted) {
                      // The request-id map drops every result of a removed timestamp, so it holds
                      // no entries for results that are no longer pending.
                      resultIndices.keySet().removeAll(pendingResults.valueAt(index));
                      pendingResults.removeAt(index);
                  }
              }
          }
      }
  }

  public final void addResult(TotalCaptureResult captureResult, int requestId) {
      synchronized (lock) {
          Long timestamp = captureResult.get(CaptureResult.SENSOR_TIMESTAMP);
          // A result without a timestamp becomes -1 and is dropped before anything is stored.
          if (timestamp == null) {
              timestamp = -1L;
          }
          long timestamp2 = timestamp;
          if (timestamp2 == -1) {
              return;
          }
          // Results sharing a timestamp go into one list in arrival order.
          List<TotalCaptureResult> list = pendingResults.get(timestamp2);
          if (list == null) {
              list = new ArrayList<>();
              pendingResults.put(timestamp2, list);
          }
          list.add(captureResult);
          resultIndices.put(captureResult, requestId);
      }
      synchronized (lock) {
        // The scan starts at the highest index, so the newest timestamp with a match is taken
        // first, and the break ends it after one match.
        for (int i = pendingResults.size() - 1; i >= 0; i--) {
          List<TotalCaptureResult> list =
              pendingResults.valueAt(i);
          if (!list.isEmpty()) {
            TotalCaptureResult result = list.get(0);
            Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            if (timestamp == null) {
              timestamp = -1L;
            }
            // The first result of each list must carry the timestamp it is filed under.
            Checks2.checkState(
                timestamp == pendingResults.keyAt(i), null);
            List dataList = (List) completedResults
                .get(timestamp);
            if (dataList != null && !dataList.isEmpty()) {
              if (dataList.get(0) != null) {
                throw new ClassCastException();
              }
              List dataList2 = (List) completedResults
                  .get(timestamp);
              if (dataList2 != null) {
                // remove(null) takes out one null entry, and the timestamp key is deleted once its
                // list is empty.
                dataList2.remove(null);
                if (dataList2.isEmpty()) {
                  completedResults.remove(timestamp);
                }
              }
              list.remove(result);
              resultIndices.remove(result);
              // An emptied pending list is removed, so keyAt(0) in the trim step always names a
              // timestamp that still holds results.
              if (list.isEmpty()) {
                pendingResults.removeAt(i);
              }
              break;
            }
          }
        }

        // Trimming runs after the match scan and inside the same lock, so it sees the store after
        // the match.
        trimStaleResults();
      }
  }

  public final void clearAll() {
      synchronized (lock) {
          pendingResults.clear();
          for (int i = 0; i < completedResults.size(); i++) {
              List list =
                  (List) completedResults.get(completedResults.keyAt(i));
              for (Object result : list) {
                  if (result == null) {
                    throw null;
                  }
                  throw new ClassCastException();
              }
          }
          completedResults.clear();
          resultIndices.clear();
      }
  }

  // Always throws a NullPointerException while holding the lock.
  public final void abort() {
      synchronized (lock) {
        throw null;
      }
  }
}
