/*
 * Holds a token string with its lifetime and the wall-clock milliseconds at creation; a null token
 * is logged and then rejected with a NullPointerException.
 */
package unnamed;

public final class AccessToken {
   public static final Placeholder EMPTY_HOLDER = new Placeholder();
   public final long lifetime;
   public final long createdAt;
   public final String token;

   public AccessToken(long lifetime, String token) {
      if(token == null) {
         Log2.fail("access token can't be null.");
         throw null;
      } else {
         this.token = token;
         this.lifetime = lifetime;
         this.createdAt = System.currentTimeMillis();
      }
   }
}
