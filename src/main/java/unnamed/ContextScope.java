/*
 * Wraps one CoroutineContext, returns it unchanged as the scope's context, and prints it as
 * CoroutineScope(coroutineContext=...).
 */
package unnamed;

public final class ContextScope implements ThemeProvider {
   public final CoroutineContext a;

   public ContextScope(CoroutineContext context) {
      this.a = context;
   }

   @Override
   public final CoroutineContext getCoroutineContext() {
      return this.a;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CoroutineScope(coroutineContext=");
      builder.append(this.a);
      builder.append(')');
      return builder.toString();
   }
}
