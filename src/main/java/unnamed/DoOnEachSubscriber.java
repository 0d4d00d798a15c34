/*
 * Wraps a downstream observer so that callbacks run on each item, on an error, on completion and
 * after termination. Items arrive either pushed through onNext, onError and onComplete, or pulled
 * through poll when sourceMode is nonzero. The done flag from the base class makes the terminal
 * signals act once, and a late error goes to the global hooks instead. A failing callback is
 * either handed to fail or combined with the original error in a CompositeException.
 */
package unnamed;

public final class DoOnEachSubscriber extends BaseFuseableObserver {
   public final Consumer2 onNextConsumer;
   public final Consumer2 onErrorConsumer;
   public final Action onCompleteAction;
   public final Action afterTerminateAction;

   public DoOnEachSubscriber(DownstreamObserver observer, Consumer2 onNextConsumer, Consumer2 onErrorConsumer, Action onCompleteAction, Action afterTerminateAction) {
      super(observer);
      this.onNextConsumer = onNextConsumer;
      this.onErrorConsumer = onErrorConsumer;
      this.onCompleteAction = onCompleteAction;
      this.afterTerminateAction = afterTerminateAction;
   }

   @Override
   public final void onComplete() {
      // The complete action runs before done is set, so if it throws, fail takes the error and
      // downstream never receives onComplete.
      if(!this.done) {
         try {
            this.onCompleteAction.run();
         } catch (Throwable e) {
            this.fail(e);
            return;
         }

         this.done = true;
         this.downstream.onComplete();

         // After downstream has terminated, an afterTerminate failure cannot be delivered to it,
         // so it goes to the global hooks.
         try {
            this.afterTerminateAction.run();
         } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            ErrorHooks.onError(e);
         }
      }

   }

   @Override
   public final void onError(Throwable error) {
      EventObserver downstream = this.downstream;
      if(this.done) {
         ErrorHooks.onError(error);
      } else {
         // Setting done first sends any repeated error to the hooks. If the error consumer throws,
         // downstream gets both errors together.
         this.done = true;

         handled: {
            try {
               this.onErrorConsumer.accept(error);
            } catch (Throwable e) {
               FatalErrors.throwIfFatal(e);
               downstream.onError(new CompositeException(error, e));
               break handled;
            }

            downstream.onError(error);
         }

         try {
            this.afterTerminateAction.run();
         } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            ErrorHooks.onError(e);
         }
      }

   }

   @Override
   public final void onNext(Object value) {
      if(!this.done) {
         EventObserver downstream = this.downstream;
         // A nonzero sourceMode forwards only a null signal, and the callbacks run as poll drains
         // the queue.
         if(this.sourceMode != 0) {
            downstream.onNext(null);
         } else {
            try {
               this.onNextConsumer.accept(value);
            } catch (Throwable e) {
               this.fail(e);
               return;
            }

            downstream.onNext(value);
         }
      }
   }

   @Override
   public final Object poll() {
      try {
         Consumer2 onError = this.onErrorConsumer;
         Object value;
         try {
            value = this.queue.poll();
         } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            try {
               onError.accept(e);
            } catch (Throwable e1) {
               FatalErrors.throwIfFatal(e1);
               throw new CompositeException(e, e1);
            }
            ErrorMarker marker = ErrorHelper.MARKER;
            if(e instanceof Exception) {
               throw (Exception)e;
            }
            throw e;
         }

         Action afterTerminate = this.afterTerminateAction;
         // For each non-null value the next consumer runs, and afterTerminate runs whether or not
         // that consumer throws.
         if(value != null) {
            try {
               this.onNextConsumer.accept(value);
            } catch (Throwable e) {
               try {
                  FatalErrors.throwIfFatal(e);
                  try {
                     onError.accept(e);
                  } catch (Throwable e1) {
                     FatalErrors.throwIfFatal(e1);
                     throw new CompositeException(e, e1);
                  }
                  ErrorMarker marker = ErrorHelper.MARKER;
                  if(e instanceof Exception) {
                     throw (Exception)e;
                  }
                  throw e;
               } finally {
                  afterTerminate.run();
               }
            }

            afterTerminate.run();
            return value;
         }

         // A null value in sourceMode 1 runs the complete action and then afterTerminate.
         if(this.sourceMode == 1) {
            this.onCompleteAction.run();
            afterTerminate.run();
         }

         return value;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked throwable escape undeclared; the return type only lets
      // callers write throw.
      throw (T) thrown;
   }
}
