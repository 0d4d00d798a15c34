/*
 * ReentrantLock whose constructor passes the fairness flag straight to the superclass.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class FairReentrantLock extends ReentrantLock {
    public FairReentrantLock(final boolean fair) {
        super(fair);
    }
}
