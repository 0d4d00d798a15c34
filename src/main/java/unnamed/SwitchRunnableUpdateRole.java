// Role moved out of SwitchRunnable (kind 17: update of an object the tree lacks, cast to the library copy DeviceUtils; nothing creates this kind).
package unnamed;

final class SwitchRunnableUpdateRole {
    final Object target;

    SwitchRunnableUpdateRole(Object target) {
        this.caseId = caseId;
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
