/*
 * Runs one lifecycle step on a shared k object chosen by mode: 0 starts it and schedules its
 * delegate, any other value shuts it down only while stopping. Both paths hold lock c, and
 * failures are reported then sent to notifyFailed.
 */
package unnamed;

import com.google.common.util.concurrent.Service;

import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceTask implements Runnable {

    public final int mode;
    public final com.google.common.util.concurrent.k service;

    public ServiceTask(com.google.common.util.concurrent.k service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        int i = mode;
        com.google.common.util.concurrent.k service = this.service;
        switch (i) {
            case 0:
                service.c.lock();
                try {
                    service.e.startUp();
                    // A null b throws here and is handled in the catch as a failed start.
                    Objects.requireNonNull(service.b);
                    service.a = service.e.scheduler().schedule(service.e.delegate, service.b, service.d);
                    service.notifyStarted();
                } catch (Throwable t) {
                    ErrorLogger.report(t);
                    service.notifyFailed(t);
                    // a stays null if the failure came before scheduling, so cancel runs only on a
                    // scheduled task.
                    if (service.a != null) service.a.cancel();
                } finally {
                    service.c.unlock();
                }
                return;
            default:
                ReentrantLock lock = service.c;
                try {
                    lock.lock();
                    try {
                        if (service.state() == Service.State.STOPPING) {
                            service.e.shutDown();
                        } else {
                            // Any state but STOPPING returns without calling notifyStopped.
                            return;
                        }
                    } finally {
                        lock.unlock();
                    }
                    service.notifyStopped();
                } catch (Throwable t) {
                    ErrorLogger.report(t);
                    service.notifyFailed(t);
                }
        }
    }

}
