// Library role moved out of CommandHistory (HTTP request builder: build()); no app code builds requests through CommandHistory.
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the five request slots into an HttpRequest2: URL (first), method (second), header
 * collector (third), body (fourth) and tags (fifth).
 */
final class CommandHistoryHttpRole
{
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;

   /**
    * Fails when url has not been set.
    */
   public final HttpRequest2 buildRequest()
   {
      final Headers url = (Headers) this.first;
      if(url != null)
      {
         final String method = (String) this.second;
         // The headers are built from the collector when the request is built.
         final HeaderSet headers = ((ObjectHolder) this.third).build();
         final RequestPayload body = (RequestPayload) this.fourth;
         final Map tags = (LinkedHashMap) this.fifth;
         final byte[] emptyBytes = Util.EMPTY_BYTES;
         final Map unmodifiableMap;
         // With no tags, a shared empty map is used instead of allocating a copy.
         if(tags.isEmpty())
         {
            unmodifiableMap = EmptyMap.INSTANCE;
         }
         else
         {
            // The tags are copied, so tag calls made after buildRequest do not show up in the
            // built request.
            final Map copy = new LinkedHashMap(tags);
            unmodifiableMap = Collections.unmodifiableMap(copy);
         }

         return new HttpRequest2(url, method, headers, body, unmodifiableMap);
      }

      Log2.failState("url == null");
      // This null return is reached only if failState returns instead of throwing.
      return null;
   }
}
