/*
 * An empty coroutine context, shared as a singleton. It holds no elements, so get always returns
 * null and fold returns the initial value untouched. minusKey returns this same context, and plus
 * returns the other context unchanged, which makes it the neutral value for combining contexts.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
   public static final EmptyContext INSTANCE = new EmptyContext();

   @Override
   public final Object fold(Object initial, Block operation) {
      return initial;
   }

   @Override
   public final ContextElement get(ContextKey key) {
      return null;
   }

   @Override
   public final int hashCode() {
      return 0;
   }

   @Override
   public final CoroutineContext minusKey(ContextKey key) {
      return this;
   }

   @Override
   public final CoroutineContext plus(CoroutineContext context) {
      return context;
   }

   @Override
   public final String toString() {
      return "EmptyCoroutineContext";
   }
}
