package unnamed;

/**
 * A single-method callback for handing a String back to the caller.
 */
public interface StringCallback {
   /**
    * Receives a {@link String} value.
    * @param value the value.
    */
   void deliver(String value);
}
