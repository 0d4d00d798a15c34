/*
 * Keeps up to a fixed number of objects, 256 by default, in a last-in first-out array. push and
 * addIfAbsent store at index size, and pop takes from index size - 1 and clears that slot.
 */
package unnamed;

public class ObjectPool {

    public final Object[] pool;
    public int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            Log2.throwIllegalArgument("The max pool size must be > 0");
            throw null;
        }
        pool = new Object[maxSize];
    }

    public Object pop() {
        int count = this.size;
        if (count > 0) {
            int index = count - 1;
            Object obj = this.pool[index];
            // getClass() throws NullPointerException when a null was stored in this slot.
            obj.getClass();
            this.pool[index] = null;
            this.size--;
            return obj;
        }
        return null;
    }

    public void push(Object obj) {
        int count = this.size;
        Object[] slots = this.pool;
        // When the pool is full, the object is dropped silently.
        if (count < slots.length) {
            slots[count] = obj;
            this.size = count + 1;
        }
    }

    public boolean addIfAbsent(Object obj) {
        int count = this.size;
        Object[] slots = this.pool;
        // Objects are compared by identity, so an equal but distinct object is still added. A full
        // pool makes this method return false.
        for (int index = 0; index < count; index++) {
            if (slots[index] == obj) {
                Log2.throwIllegalStateMessage("Already in the pool!");
                return false;
            }
        }
        int nextIndex = this.size;
        Object[] slotsToFill = this.pool;
        if (nextIndex < slotsToFill.length) {
            slotsToFill[nextIndex] = obj;
            this.size = nextIndex + 1;
            return true;
        }
        return false;
    }

    public ObjectPool() {
        pool = new Object[256];
    }
}
