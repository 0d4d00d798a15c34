/*
 * Publisher of one fixed value: get returns it, and subscribeActual gives each subscriber a d55,
 * built from that subscriber and the value, through onSubscribe.
 */
package unnamed;

public final class ScalarPublisher extends l02 implements e55 {

    public final Object value;

    public ScalarPublisher(Object value) {
        this.value = value;
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public final void subscribeActual(rs5 subscriber) {
        Object v = value;
        Subscriber s = (Subscriber) subscriber;
        subscriber.onSubscribe(new d55(s, v));
    }
}
