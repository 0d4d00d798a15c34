/*
 * Callback that receives a start and end range plus a selection value.
 */
package unnamed;

public interface SelectionListener {

    void onSelectionChanged(int start, int end, int selection);
}
