/*
 * Subscribes a source through one of three wrappers chosen by mode, each holding the downstream
 * observer and the function. Mode 0 uses FunctionSubscriber, 1 FunctionObserver, and any other
 * value FunctionConsumer.
 */
package unnamed;

public final class SourceSubscriptionWrapper extends ReactiveSource {
   public final int mode;
   public final BaseObservable source;
   public final Function2 function;

   public SourceSubscriptionWrapper(BaseObservable source, Function2 function, int mode) {
      this.mode = mode;
      this.source = source;
      this.function = function;
   }

   @Override
   public final void subscribeActual(SourceObserver observer) {
      // The observer is cast to Subscriber in every case, so one of any other type throws
      // ClassCastException.
      switch(this.mode) {
      case 0:
         Function2 fn = this.function;
         BaseObservable upstream = this.source;
         upstream.subscribe(new FunctionSubscriber((Subscriber)observer, fn));
         return;
      case 1:
         fn = this.function;
         upstream = this.source;
         upstream.subscribe(new FunctionObserver((Subscriber)observer, fn));
         return;
      default:
         fn = this.function;
         upstream = this.source;
         upstream.subscribe(new FunctionConsumer((Subscriber)observer, fn));
      }
   }
}
