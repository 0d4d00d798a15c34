/*
 * Value object holding a thread's name, importance and frame list, with equality, hash and string
 * forms built from all three fields.
 */
package unnamed;

import java.util.List;

public final class ThreadSnapshot extends ValueBase {

    public final String name;

    public final int importance;

    public final List frames;

    public ThreadSnapshot(
            int importance,
            String name,
            List frames) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    @Override
    public final boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (that instanceof ThreadSnapshot) {
            ThreadSnapshot r = (ThreadSnapshot) that;
            // name and frames are dereferenced without null checks, so both must be non-null for
            // equals and hashCode to work.
            return (this.name.equals(r.name))
                    && (this.importance == r.importance)
                    && (this.frames.equals(r.frames));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field, in the same order that
        // equals compares them; int overflow simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= importance;
        h *= 1000003;
        h ^= frames.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "Thread{"
                + "name=" + name + ", "
                + "importance=" + importance + ", "
                + "frames=" + frames
                + "}";
    }
}
