package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Collects upstream items into several open buffers at once and emits each finished buffer
 * downstream under backpressure. Open buffers sit in an insertion-ordered map keyed by a long
 * index. onNext appends each item to every open buffer under this object's monitor. A buffer moves
 * to the queue when its inner subscriber completes, and all open buffers move when upstream
 * completes. The inherited AtomicInteger counts drain requests, so only one thread runs the emit
 * loop at a time. Error, completion and cancellation set flags that the loop checks before each
 * emission.
 */
public final class BufferedSubscriber extends AtomicInteger implements BasicObserver, UpstreamSubscription {
    public final BasicObserver downstream;
    public final BufferFunction bufferSupplier;
    public final SpscQueue queue;
    public final DisposableSet disposables;
    public final AtomicLong requested;
    public final AtomicReference<UpstreamSubscription> upstream;
    public final DrainHelper errors;
    public final TaskScheduler scheduler;
    public final SourcePublisher source;
    public long index;
    /**
     * Set to null on error, cancel or completion. The methods that read it treat null as no more
     * buffering.
     */
    public LinkedHashMap buffers;
    public volatile boolean done;
    public volatile boolean cancelled;
    /**
     * Number of buffers already emitted. It is read and written only inside the drain loop.
     */
    public long emitted;

    public BufferedSubscriber(BasicObserver downstream, SourcePublisher open, BufferFunction bufferSupplier,
                       TaskScheduler scheduler) {
        this.downstream = downstream;
        this.scheduler = scheduler;
        this.source = open;
        this.bufferSupplier = bufferSupplier;
        this.queue = new SpscQueue(Flowables.bufferSize());
        this.disposables = new DisposableSet(0);
        this.requested = new AtomicLong();
        this.upstream = new AtomicReference();
        this.buffers = new LinkedHashMap();
        this.errors = new DrainHelper();
    }

    @Override
    public void onSubscribe(UpstreamSubscription s) {
        // setOnce accepts only the first subscription. The inner subscriber is added to
        // disposables before the source is subscribed, so dispose reaches it. Upstream is asked
        // for unbounded items last.
        if (FutureHelper.setOnce(this.upstream, s)) {
            InnerSubscriber is = new InnerSubscriber(this);
            this.disposables.add(is);
            this.source.subscribe(is);
            s.request(Long.MAX_VALUE);
        }

    }

    @Override
    public void onNext(Object t) {
        // Locked so appends cannot interleave with the methods that take buffers out or set the
        // map to null.
        synchronized (this) {
            LinkedHashMap b = this.buffers;
            if (b != null) {
                Iterator iterator = b.values().iterator();

                while (iterator.hasNext()) {
                    Collection coll = (Collection) iterator.next();
                    coll.add(t);
                }
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // Only the error accepted by tryAddError proceeds. Open buffers are discarded, not
        // emitted.
        if (this.errors.tryAddError(t)) {
            this.disposables.dispose();
            synchronized (this) {
                this.buffers = null;
            }

            this.done = true;
            this.drain();
        }
    }

    @Override
    public void onComplete() {
        // Flushes all open buffers in insertion order. If buffers is already null, it returns
        // without setting done or draining.
        this.disposables.dispose();
        synchronized (this) {
            LinkedHashMap b = this.buffers;
            if (b != null) {
                Iterator iterator = b.values().iterator();

                while (iterator.hasNext()) {
                    Collection coll = (Collection) iterator.next();
                    this.queue.offer(coll);
                }

                this.buffers = null;
            } else {
                return;
            }
        }

        this.done = true;
        this.drain();
    }

    @Override
    public void request(long n) {
        RequestCounter.add(this.requested, n);
        this.drain();
    }

    @Override
    public void cancel() {
        if (FutureHelper.cancel(this.upstream)) {
            this.cancelled = true;
            this.disposables.dispose();
            synchronized (this) {
                this.buffers = null;
            }

            if (this.getAndIncrement() != 0) {
                this.queue.clear();
            }
        }

    }

    public void onInnerComplete(CancellableSubscriber subscriber, long idx) {
        this.disposables.delete(subscriber);
        // When the last inner subscriber is removed, upstream is cancelled, since no other buffer
        // can close.
        boolean done = this.disposables.size() == 0;
        if (done) {
            FutureHelper.cancel(this.upstream);
        }

        synchronized (this) {
            LinkedHashMap b = this.buffers;
            if (b == null) {
                return;
            }

            // The closed buffer is taken out of the map and queued, so buffers are emitted in the
            // order they close.
            Collection buffer = (Collection) b.remove(idx);
            this.queue.offer(buffer);
        }

        if (done) {
            this.done = true;
        }

        this.drain();
    }

    public void drain() {
        // The first caller runs the loop. Concurrent callers only raise the counter, which forces
        // another pass.
        if (this.getAndIncrement() == 0) {
            long e = this.emitted;
            DownstreamSubscriber a = this.downstream;
            SpscQueue q = this.queue;
            int missed = 1;

            do {
                long r = this.requested.get();

                // Emits while demand remains. Example: with requested 3 and emitted 1, at most two
                // buffers go out in this pass.
                for (; e != r; e++) {
                    if (this.cancelled) {
                        q.clear();
                        return;
                    }

                    boolean d = this.done;
                    // An error is checked before polling, so a terminal error clears any queued
                    // buffers rather than emitting them.
                    if (d && this.errors.get() != null) {
                        q.clear();
                        this.errors.terminate(a);
                        return;
                    }

                    Collection v = (Collection) q.poll();
                    boolean empty = v == null;
                    // Completion is signalled only once the queue is empty.
                    if (d && empty) {
                        a.onComplete();
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);
                }

                // With demand exhausted, terminal signals are still delivered, because they need
                // no request.
                if (e == r) {
                    if (this.cancelled) {
                        q.clear();
                        return;
                    }

                    if (this.done) {
                        if (this.errors.get() != null) {
                            q.clear();
                            this.errors.terminate(a);
                            return;
                        }

                        if (q.isEmpty()) {
                            a.onComplete();
                            return;
                        }
                    }
                }

                this.emitted = e;
                // Subtracts the passes handled. A nonzero result means more calls arrived, so the
                // loop runs again.
                missed = this.addAndGet(-missed);
            } while (missed != 0);

        }
    }
}
