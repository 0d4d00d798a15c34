/*
 * Cache entry that keeps a single pair of links and a single timestamp and lends them to either
 * the access queue or the write queue, as queueType picks. Each getter and setter for the chosen
 * queue uses the local fields, while those for the other queue defer to CacheEntry, so only one
 * queue's links and time live in this class's own storage.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class SwitchingReferenceEntry extends CacheEntry {

  // 0: the fields track the access queue, 1: they track the write queue
  public final int queueType;
  /**
   * Next and previous neighbours in whichever queue queueType names; links for the other queue are
   * never stored in these fields.
   */
  public CacheNode nextEntry;
  public CacheNode prevEntry;
  /**
   * Access time when queueType is 0, write time when it is 1; volatile, so a value written by one
   * thread is seen by readers on other threads.
   */
  public volatile long time;

  public SwitchingReferenceEntry(
      ReferenceQueue refQueue, Object key, int hash, CacheNode next, int queueType) {
    super(hash, next, key, refQueue);
    this.queueType = queueType;
  }

  @Override
  public long getAccessTime() {
    switch(queueType) {
      case 0: return time;
      // Any queueType other than 0 sends this call to CacheEntry; with a value besides 0 and 1,
      // every method in this class delegates the same way.
      default: return super.getAccessTime();
    }
  }

  @Override
  public CacheNode getNextInAccessQueue() {
    switch(queueType) {
      case 0: return nextEntry;
      default: return super.getNextInAccessQueue();
    }
  }

  @Override
  public CacheNode getNextInWriteQueue() {
    switch(queueType) {
      case 1: return nextEntry;
      default: return super.getNextInWriteQueue();
    }
  }

  @Override
  public CacheNode getPreviousInAccessQueue() {
    switch(queueType) {
      case 0: return prevEntry;
      default: return super.getPreviousInAccessQueue();
    }
  }

  @Override
  public CacheNode getPreviousInWriteQueue() {
    switch(queueType) {
      case 1: return prevEntry;
      default: return super.getPreviousInWriteQueue();
    }
  }

  @Override
  public long getWriteTime() {
    switch(queueType) {
      case 1: return time;
      default: return super.getWriteTime();
    }
  }

  @Override
  public void setAccessTime(long time) {
    switch(queueType) {
      case 0:
        this.time = time;
        break;
      default:
        super.setAccessTime(time);
        break;
    }
  }
  @Override
  public void setNextInAccessQueue(CacheNode next) {
    switch(queueType) {
      case 0:
        this.nextEntry = next;
        break;
      default:
        super.setNextInAccessQueue(next);
        break;
    }
  }

  @Override
  public void setNextInWriteQueue(CacheNode next) {
    switch(queueType) {
      case 1:
        this.nextEntry = next;
        break;
      default:
        super.setNextInWriteQueue(next);
        break;
    }
  }

  @Override
  public void setPreviousInAccessQueue(CacheNode prev) {
    switch(queueType) {
      case 0:
        this.prevEntry = prev;
        break;
      default:
        super.setPreviousInAccessQueue(prev);
        break;
    }
  }

  @Override
  public void setPreviousInWriteQueue(CacheNode prev) {
    switch(queueType) {
      case 1:
        this.prevEntry = prev;
        break;
      default:
        super.setPreviousInWriteQueue(prev);
        break;
    }
  }

  @Override
  public void setWriteTime(long time) {
    switch(queueType) {
      case 1:
        this.time = time;
        break;
      default:
        super.setWriteTime(time);
        break;
    }
  }
}
