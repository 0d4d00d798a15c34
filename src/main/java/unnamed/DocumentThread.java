/*
 * A Runnable that carries up to four untyped arguments and an int selecting the job to run. run
 * casts the arguments to the types that job needs, so a caller must pass them in the order and
 * types its case expects. A kind with no case does nothing.
 */
package unnamed;

import java.io.File;

/**
 * Work handed to another thread, chosen by kind. Kind 1: SheetsApplication's first load of the
 * songs database, run on a background thread (owner the application, then the load listener, the
 * backup files and the backup index).
 */
public final class DocumentThread implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DocumentThread(Object owner, Object first, Object second, Object third, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                SheetsApplication app = (SheetsApplication) owner;
                // The casts throw ClassCastException if the arguments come in another order, and
                // third is unboxed, so a null there throws too.
                app.loadDatabase(app.activity, (LoadListener) first, (File[]) second, (Integer) third, true);
                return;
            }
            default:
        }
    }
}
