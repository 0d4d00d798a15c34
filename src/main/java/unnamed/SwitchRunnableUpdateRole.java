// Role moved out of SwitchRunnable (kind 17: update of an object the tree lacks, cast to the library copy DeviceUtils; nothing creates this kind).
package unnamed;

/**
 * Has the same dispatch shape as SwitchRunnableRole, but it is not a Runnable, so run must be
 * called directly. Only caseId 17 acts: it calls update on the target as DeviceUtils. Any other id
 * does nothing.
 */
final class SwitchRunnableUpdateRole {
    final int caseId;
    final Object target;

    SwitchRunnableUpdateRole(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    public final void run() {
        Object payload = this.target;
        switch (caseId){
            case 17:
            {
                DeviceUtils deviceUtils = (DeviceUtils)payload;
                deviceUtils.update();
                break;
            }
        }
    }
}
