/*
 * Links a load holder to its target. An error is passed to the target's reportError. onSubscribe
 * stores the new image, builds a PageWriter from the target's queue and sink with a scheduler
 * chosen by API level, takes the target's pending items under its write lock, and posts them to
 * the target's handler in a DeliverTask.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class SubscriptionBridge extends InitCallback {
    public final LoadHolder owner;

    public SubscriptionBridge(LoadHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable e) {
        LoadTarget target = (LoadTarget)this.owner.target;
        target.reportError(e);
    }

    @Override
    public final void onSubscribe(StaffImage newImage) {
        LoadHolder holder = this.owner;
        holder.image = newImage;
        // API level 34 and above gets ModernScheduler, and earlier levels get LegacyScheduler.
        holder.writer = new PageWriter((StaffImage)holder.image, ((LoadTarget) holder.target).queue, ((LoadTarget) holder.target).sink, Build.VERSION.SDK_INT >= 34 ? ModernScheduler.create() : LegacyScheduler.create());
        LoadTarget target = (LoadTarget)holder.target;
        ArrayList list = new ArrayList();
        ((ReadWriteLock) target.lock).writeLock().lock();

        try {
            target.state = 1;
            list.addAll(target.pending);
            target.pending.clear();
        } finally {
            ((ReadWriteLock) target.lock).writeLock().unlock();
        }

        target.handler.post(new DeliverTask(list, target.state, null));
    }
}
