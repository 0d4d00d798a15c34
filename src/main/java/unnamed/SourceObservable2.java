/*
 * Subscribes each observer to the stored source through a SourceItemObserver created with 2, and
 * exposes the source wrapped in a fresh SubscribeOperator.
 */
package unnamed;

public final class SourceObservable2 extends BaseObservable implements Provider {

  public final StreamSource source;

  public SourceObservable2(StreamSource source) {
    this.source = source;
  }

  @Override
  public final void subscribeActual(SingleResultObserver t) {
    source.subscribe(new SourceItemObserver(t, 2));
  }

  @Override
  public final StreamSource getSource() {
    return new SubscribeOperator(source, 0);
  }
}
