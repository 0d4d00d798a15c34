/*
 * Wraps one object with a false flag and an arity of two, and gives it value-based equality, a
 * matching hash and rendered text.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public final class ArityFunction implements ArityAware, Serializable {
    public final Object value;
    public final boolean flag;
    public final int arity;

    public ArityFunction(Object value) {
        this.value = value;
        flag = false;
        arity = 2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ArityFunction)) return false;
        ArityFunction that = (ArityFunction) other;
        // Equal only when flag, arity and the wrapped value (compared with ByteUtil.equal) all
        // match; the last clause compares a class with itself, so it always holds.
        return this.flag == that.flag
                && this.arity == that.arity
                && ByteUtil.equal(this.value, that.value)
                && AtomicReference.class.equals(AtomicReference.class);
    }

    @Override
    public final int getArity() {
        // Returns the constant 2, not the field, which the constructor also sets to 2.
        return 2;
    }

    @Override
    public final int hashCode() {
        // A null value contributes 0; each later term is folded in with the usual multiply-by-31
        // step, and flag adds 1231 or 1237 as Boolean.hashCode does.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + AtomicReference.class.hashCode();
        result = 31 * result + 113762;
        result = 31 * result - 869290769;
        result = 31 * result + (flag ? 1231 : 1237);
        result = 31 * result + 2;
        result = 31 * result + arity;
        return result;
    }

    @Override
    public final String toString() {
        // Throws NullPointerException before rendering if Reflection.instance is null.
        Reflection.instance.getClass();
        return ReferenceRenderer.render(this);
    }
}
