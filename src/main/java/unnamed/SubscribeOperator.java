/*
 * Operator over the source in field a. On each subscription it wraps the downstream observer in a
 * wrapper chosen by the variant fixed at construction, then subscribes that wrapper to the source.
 * Variant 4 subscribes nothing.
 */
package unnamed;

public final class SubscribeOperator extends p3 {

    public final int variant;

    public SubscribeOperator(jb4 source, int variant) {
        super(source);
        this.variant = variant;
    }

    @Override
    public final void subscribeActual(Observer2 observer) {
        switch(this.variant) {
            case 0: {
                    o64 o64 = new o64((Object) observer, 0);
                    this.a.subscribe(o64);
                    return;
                }
            case 1:
                {
                    d74 d74 = new d74();
                    // Variant 1 uses the no-argument d74 and sets b directly, while variants 2, 3
                    // and 5 pass the observer with modes 1, 2 and 3.
                    d74.b = observer;
                    this.a.subscribe(d74);
                    return;
                }

            case 2:
            {
                d74 d74 = new d74(observer, 1);
                this.a.subscribe(d74);
                return;
            }

            case 3:
                {
                    d74 d74 = new d74(observer, 2);
                    this.a.subscribe(d74);
                    return;
                }

            case 4:
                {
                    try {
                        // Variant 4 always ends in a NullPointerException and never subscribes to
                        // the source.
                        throw null;
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable cause) {
                        pd7.a(cause);
                        cu7.a(cause);
                        NullPointerException wrapped = new NullPointerException(
                                "Actually not, but can't throw other exceptions due to RS");
                        wrapped.initCause(cause);
                        throw wrapped;
                    }
                }

            case 5: {
                    d74 d74 = new d74(observer, 3);
                    this.a.subscribe(d74);
                    return;
                }

            case 6: {
                    DownstreamObserver stmo = new DownstreamObserver(observer);
                    this.a.subscribe(stmo);
                    return;
                }

        }

        // Each case returns, so only variants outside 0 to 6 reach this a94 fallback.
        a94 a94 = new a94(observer, 2);
        this.a.subscribe(a94);
    }

}
