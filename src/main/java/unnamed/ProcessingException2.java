/*
 * Checked exception with an optional detail message; the no-argument form leaves the message null.
 */
package unnamed;

public final class ProcessingException2 extends Exception
{

   public ProcessingException2(String detailMessage) {
      super(detailMessage);
   }

   public ProcessingException2() {}
}
