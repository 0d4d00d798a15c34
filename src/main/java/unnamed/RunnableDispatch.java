/*
 * Runs one of four BaseSyncConnection operations chosen by opCode: 0 opens, 1 syncs, 2 retries.
 */
package unnamed;

public final class RunnableDispatch implements Runnable {
    public final int opCode;
    public final BaseSyncConnection target;

    public RunnableDispatch(BaseSyncConnection target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.opCode) {
            case 0:
                this.target.performOpen();
                return;
            case 1:
                this.target.performSync();
                return;
            case 2:
                this.target.performRetry();
                return;
            // Any opCode other than 0, 1 or 2, negatives included, closes the connection.
            default:
                this.target.performClose();
        }
    }
}
