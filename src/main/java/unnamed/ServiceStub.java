/*
 * Abstract Binder base for ServiceInterface implementations that fixes the first transaction code
 * at zero.
 */
package unnamed;

import android.os.Binder;

public abstract class ServiceStub extends Binder implements ServiceInterface {
    public static final int firstTransaction;

    static {
        firstTransaction = 0;
    }
}
