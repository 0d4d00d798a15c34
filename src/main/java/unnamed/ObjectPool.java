package unnamed;

/**
 * Fixed-capacity LIFO stack of reusable objects; size counts the filled slots at the front of
 * pool, and slots at size or above are always null.
 */
public class ObjectPool {

    public final Object[] pool;
    public int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            Log2.throwIllegalArgument("The max pool size must be > 0");
            // Any non-positive size fails here, so pool always has at least one slot.
            throw null;
        }
        pool = new Object[maxSize];
    }

    public Object pop() {
        int i = this.size;
        if (i > 0) {
            int index = i - 1;
            Object obj = this.pool[index];
            // Throws NullPointerException if a null was pushed into this slot.
            obj.getClass();
            // Clearing the vacated slot keeps the pool from holding a reference to an object it
            // handed out.
            this.pool[index] = null;
            this.size--;
            return obj;
        }
        return null;
    }

    public void push(Object obj) {
        int i = this.size;
        Object[] objArr = this.pool;
        // When the pool is full the object is silently dropped and not stored.
        if (i < objArr.length) {
            objArr[i] = obj;
            this.size = i + 1;
        }
    }

    public boolean addIfAbsent(Object obj) {
        int i = this.size;
        Object[] objArr = this.pool;
        // Checks by identity (==), not equals(), across the filled slots only.
        for (int i2 = 0; i2 < i; i2++) {
            if (objArr[i2] == obj) {
                Log2.throwIllegalStateMessage("Already in the pool!");
                return false;
            }
        }
        int i3 = this.size;
        Object[] objArr2 = this.pool;
        if (i3 < objArr2.length) {
            objArr2[i3] = obj;
            this.size = i3 + 1;
            return true;
        }
        // Returns false when the pool is full, which is the same result as a duplicate.
        return false;
    }

    public ObjectPool() {
        pool = new Object[256];
    }
}
