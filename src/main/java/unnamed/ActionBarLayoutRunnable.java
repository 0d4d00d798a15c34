/*
 * One Runnable class serves both posted jobs, telling them apart by the stored kind.
 */
package unnamed;

/**
 * Posted work of the action bar controller. Kind 0 lays the menu out again (a scheduled layout);
 * kind 1 opens the overflow pop-up again after the bar was rebuilt.
 */
public final class ActionBarLayoutRunnable implements Runnable {
    public final ActionBarController controller;
    public final int kind;

    public ActionBarLayoutRunnable(ActionBarController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The flag is cleared first, so anything that checks it during refreshMenu sees no
                // layout pending.
                controller.layoutScheduled = false;
                controller.refreshMenu();
                return;
            default:
                ActionMenuItem overflow = controller.primaryMenu.overflowItem;
                // The pop-up only reopens if the rebuilt bar still has an overflow item with
                // sub-items. Every kind other than 0 takes this branch.
                if (overflow != null && overflow.isSubmenuItem()) {
                    overflow.showPopup();
                }
        }
    }
}
