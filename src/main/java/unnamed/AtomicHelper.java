/*
 * Declares the low-level field operations a future relies on: plain writes of a waiter node's
 * thread and next link, compare-and-set on the future's waiter, listener and value fields, and
 * get-and-set swaps of the waiter and listener lists, all supplied by subclasses that also report
 * a name.
 */
package unnamed;

/** Access to the waiter, listener and value fields of a future. */
public abstract class AtomicHelper {
  public abstract void setThread(WaiterNode waiter, Thread thread);

  public abstract void setNext(WaiterNode waiter, WaiterNode next);

  public abstract boolean casWaiters(
          com.google.common.util.concurrent.d future, WaiterNode expect, WaiterNode update);

  public abstract boolean casListeners(com.google.common.util.concurrent.d future, ListenerNode expect, ListenerNode update);

  public abstract WaiterNode getAndSetWaiters(com.google.common.util.concurrent.d future);

  public abstract ListenerNode getAndSetListeners(com.google.common.util.concurrent.d future, ListenerNode newValue);

  public abstract boolean casValue(com.google.common.util.concurrent.d future, Object expect, Object update);

  public abstract String helperName();
}
