/*
 * Single-method listener interface that receives a StampSetEvent when one is delivered.
 */
package unnamed;

public interface Callback {
    void onEvent(StampSetEvent stampSetEvent);
}
