/*
 * Shortcut for a source that is a Callable2, whose value can be read at once: the value is passed
 * to mapper, and a Callable2 result has its value delivered directly through a
 * SingleValueSubscription. Any other result subscribes s. Other sources return false untouched so
 * the caller takes its normal path. Every true return means s has been signalled or subscribed.
 */
package unnamed;

import java.util.Objects;

public abstract class ScalarPublisherSupport {

    @SuppressWarnings("rawtypes")
    public static boolean subscribeScalarMapped(Subscriber s, Function2 mapper, Observable2 p) {
        if (p instanceof Callable2) {
            Observable2 pub;

            Object t;

            try {
                t = ((Callable2)p).get();
            } catch (Throwable ex) {
                ErrorReporter.report(ex);
                SubscriptionSignals.error(ex, s);
                return true;
            }

            // A null value counts as empty: s is completed and mapper is never called.
            if (t == null) {
                SubscriptionSignals.complete(s);
                return true;
            }

            try {
                pub = (Observable2) Objects.requireNonNull(mapper.apply(t), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                ErrorReporter.report(ex);
                SubscriptionSignals.error(ex, s);
                return true;
            }

            if (pub instanceof Callable2) {
                Object u;

                try {
                    u = ((Callable2)pub).get();
                } catch (Throwable ex) {
                    ErrorReporter.report(ex);
                    SubscriptionSignals.error(ex, s);
                    return true;
                }

                if (u == null) {
                    SubscriptionSignals.complete(s);
                    return true;
                }

                s.onSubscribe(new SingleValueSubscription(s, u));
            } else {
                pub.subscribe(s);
            }
            return true;
        }
        return false;
    }
}
