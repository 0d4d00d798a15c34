/*
 * The mode's filled menu, its item taps and its closing each reach the mode through one of these
 * three calls.
 */
package unnamed;

/**
 * An action mode of the action bar: fills the mode's menu when it starts, handles its items, and
 * is told when the mode closes.
 */
public interface ActionMenuCallback {
    void onCreateActionMenu(ActionMenu menu);

    void onActionItemClicked(ActionMenuItem item);

    void onClose();
}
