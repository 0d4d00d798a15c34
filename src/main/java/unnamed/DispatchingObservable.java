/*
 * Subscribes the observer to source through an adapter chosen by kind: kind 0 pairs it with a
 * second AsyncCompletion, 1 with a CompletionAction, 2 with an ObserverFunction through
 * MappingObserver, and any other kind with an ObserverFunction over a SubscriptionSource.
 */
package unnamed;

public final class DispatchingObservable extends AsyncCompletion {
   public final int kind;
   public final Object source;
   public final Object target;

   public DispatchingObservable(int kind, Object source, Object target) {
      this.kind = kind;
      this.source = source;
      this.target = target;
   }

   @Override
   public final void subscribeActual(CompletableObserver2 observer) {
      int kind = this.kind;
      Object source = this.source;
      Object target = this.target;
      // Kinds 2 and above hand the adapter to observer.onSubscribe before subscribing upstream;
      // kinds 0 and 1 do not call it here. A kind that does not match the argument types fails
      // with ClassCastException.
      switch(kind) {
      case 0:
         ((AsyncCompletion)source).subscribe(new MultiModeObserver(1, observer, (AsyncCompletion)target));
         return;
      case 1:
         ((AsyncCompletion)source).subscribe(new ObserverDisposable(observer, (CompletionAction)target, 0));
         return;
      case 2:
         MappingObserver mapping = new MappingObserver(observer, (ObserverFunction)target);
         observer.onSubscribe(mapping);
         ((AsyncCompletion)source).subscribe(mapping);
         return;
      default:
         MultiModeObserver forwarding = new MultiModeObserver(5, observer, (ObserverFunction)target);
         observer.onSubscribe(forwarding);
         ((SubscriptionSource)source).subscribe(forwarding);
         return;
      }
   }
}
