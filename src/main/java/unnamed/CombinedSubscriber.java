/*
 * Combines the Reactive Streams Subscriber, RxJava Emitter and Cancellable contracts into a single
 * type.
 */
package unnamed;

import io.reactivex.Emitter;
import io.reactivex.functions.Cancellable;
import org.reactivestreams.Subscriber;

public interface CombinedSubscriber extends Subscriber, Emitter, Cancellable {
}
