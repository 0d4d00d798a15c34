/*
 * Callback that receives a SpinnerHelper and an item position.
 */
package unnamed;

public interface ItemEventListener {
   void onItemEvent(SpinnerHelper helper, int position);
}
