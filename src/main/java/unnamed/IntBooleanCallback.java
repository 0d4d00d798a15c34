/*
 * Callback receiving an int value together with a boolean flag when the value changes.
 */
package unnamed;

public interface IntBooleanCallback {
   void onValueChanged(int value, boolean flag);
}
