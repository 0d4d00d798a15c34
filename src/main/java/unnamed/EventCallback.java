/*
 * Callback with one method that receives an event argument as an Object.
 */
package unnamed;

public interface EventCallback {
    void onEvent(Object arg);
}
