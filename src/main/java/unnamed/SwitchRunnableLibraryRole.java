// Library roles moved out of SwitchRunnable (kind 6: androidx-lifecycle process tracker copy; kind 15: material SideSheetBehavior settle internals; kinds 20-27: Guava Streams close helpers). No app file creates these kinds; kept out of the build.
package unnamed;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.common.collect.Streams;

import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Runs one of several unrelated jobs chosen by caseId and casts payload to the type that case
 * expects. A payload of the wrong type throws ClassCastException, and an unlisted caseId does
 * nothing.
 */
final class SwitchRunnableLibraryRole implements Runnable {
    final int caseId;
    final Object payload;

    SwitchRunnableLibraryRole(Object payload, int caseId) {
        this.caseId = caseId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (caseId){

            case 6:
            {
                AppLifecycleTracker tracker = (AppLifecycleTracker) payload;

                EventRegistry lifecycle = tracker.registry;
                // Pause is sent only when nothing is resumed. Stop needs nothing started and a
                // pause already sent, which keeps the event order pause then stop.
                if (tracker.resumedCount == 0) {
                    // pauseSent is set before the event is dispatched, so the stop check below
                    // already sees it within this same run.
                    tracker.pauseSent = true;
                    lifecycle.dispatchEvent(LifecycleEvent.ON_PAUSE);
                }

                // With both counts at 0, one run sends pause and then stop. With only startedCount
                // at 0 and no pause sent earlier, stop is not sent.
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    lifecycle.dispatchEvent(LifecycleEvent.ON_STOP);
                    // stopSent is set after its event is dispatched, the reverse of the order used
                    // for pauseSent.
                    tracker.stopSent = true;
                }

                break;
            }

            case 15:
            {
                SettleTracker tracker = (SettleTracker) payload;
                // Cleared first so that settleTo can post this runnable again while settling
                // continues.
                tracker.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.i;
                // While the drag helper reports that it is still settling, settleTo runs again
                // with the same target; a null helper skips straight to the else branch.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState);
                } else if (behavior.h == 2) {
                    behavior.r(tracker.targetState);
                }

                break;
            }

            case 20:
            {
                // Cases 20, 24, 25 and 27 pass a whole array of streams to a Streams helper, while
                // 21, 22, 23 and 26 close a single stream.
                IntStream[] intStreams = (IntStream[]) payload;

                Streams.e(intStreams);
                break;
            }

            case 21:
            {
                IntStream intStream = (IntStream) payload;

                // close runs the close handlers registered on the stream pipeline.
                intStream.close();
                break;
            }

            case 22:
            {
                DoubleStream doubleStream = (DoubleStream) payload;

                doubleStream.close();
                break;
            }

            case 23:
            {
                LongStream longStream = (LongStream) payload;

                longStream.close();
                break;
            }

            case 24:
            {
                DoubleStream[] doubleStreams = (DoubleStream[]) payload;

                Streams.d(doubleStreams);
                break;
            }

            case 25:
            {
                LongStream[] longStreams = (LongStream[]) payload;

                Streams.f(longStreams);
                break;
            }

            case 26:
            {
                Stream stream = (Stream) payload;

                stream.close();
                break;
            }

            case 27:
            {
                Stream[] streams = (Stream[]) payload;

                Streams.a(streams);
                break;
            }

        }
    }
}
