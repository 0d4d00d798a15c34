/*
 * Thread whose run behaviour is fixed by the mode chosen at construction: mode 0 drains a shared
 * task queue, mode 1 runs its Runnable at background priority, mode 3 parks at the lowest priority
 * until interrupted, and any other mode just runs the Runnable. The name-only constructor selects
 * mode 0 and the ThreadGroup constructor selects mode 3, and neither of them supplies a Runnable.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class PriorityWorkerThread extends Thread {
    public PriorityWorkerThread(String name) {
        super(name);
        mode = 0;
    }

    public PriorityWorkerThread(String name, ThreadGroup group) {
        super(group, name);
        mode = 3;
    }

    public PriorityWorkerThread(Runnable r, String name, int mode) {
        super(r, name);
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Runs queued tasks; stops once the poll hands back the current queue head.
                while (true) {
                    // An interrupt while polling is swallowed and the outer loop resumes polling,
                    // so mode 0 ends only through the head check.
                    try {
                        while (true) {
                            // The queue lock is held only while polling and comparing with the
                            // shared head, and it is released before trigger, so a task runs
                            // without blocking other threads that poll.
                            ReentrantLock lock = QueuedTask.queueLock;
                            lock.lock();
                            QueuedTask next;
                            try {
                                next = TaskQueue.poll();
                                if (next == QueuedTask.queueHead) {
                                    QueuedTask.queueHead = null;
                                    return;
                                }
                            } finally {
                                lock.unlock();
                            }
                            if (next != null) {
                                next.trigger();
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            case 1:
                // 10 and 19 are Android's background and lowest thread priorities.
                android.os.Process.setThreadPriority(10);
                super.run();
                return;
            case 3:
                // Parks the thread at lowest priority until it is interrupted.
                android.os.Process.setThreadPriority(19);
                synchronized (this) {
                    try {
                        while (true) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                return;
            default:
                super.run();
                return;
        }
    }

    public final int mode;
}
