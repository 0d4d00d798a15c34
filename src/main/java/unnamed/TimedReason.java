/*
 * Holds a long timestamp and a ReasonCode, both final and set once by the constructor.
 */
package unnamed;

public final class TimedReason {

   public final long timestamp;
   public final ReasonCode reason;


   static {
      ReasonCode unknown = ReasonCode.REASON_UNKNOWN;
   }

   public TimedReason(long timestamp, ReasonCode reason) {
      this.timestamp = timestamp;
      this.reason = reason;
   }
}
