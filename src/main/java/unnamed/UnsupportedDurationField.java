/*
 * Models a duration field that cannot do arithmetic: methods a to d all throw
 * UnsupportedOperationException naming the type, while e, f, g and h return fixed answers.
 * Instances are shared per duration type through a synchronized cache that is created on the first
 * call. Equality and hashing go by the type's name alone.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Duration field implementation that has an unsupported state.
 * <p/>
 * All instances are shared in an internal cache.
 */
public final class UnsupportedDurationField extends zf1
        implements Serializable {

    /**
     * Cache of instances keyed by duration type
     */
    public static HashMap instances;

    /**
     * The duration type
     */
    public final DurationType type;

    /**
     * Gets an instance for the specified duration type.
     *
     * @param type the duration type
     * @return the instance
     */
    public synchronized static UnsupportedDurationField getInstance(DurationType type) {
        UnsupportedDurationField field;
        // The map is created on the first call, so the lookup is skipped then. Because the method
        // is synchronized, concurrent calls for one type get the same instance.
        if (instances == null) {
            instances = new HashMap(7);
            field = null;
        } else {
            field = (UnsupportedDurationField) instances.get(type);
        }
        if (field == null) {
            field = new UnsupportedDurationField(type);
            instances.put(type, field);
        }
        return field;
    }

    public UnsupportedDurationField(DurationType type) {
        super(0);
        this.type = type;
    }

    @Override
    public final long a(int value, long instant) {
        throw unsupportedException();
    }

    @Override
    public final long b(long first, long second) {
        throw unsupportedException();
    }

    @Override
    public final int c(long first, long second) {
        throw unsupportedException();
    }

    @Override
    public final long d(long first, long second) {
        throw unsupportedException();
    }

    @Override
    public final DurationType e() {
        return type;
    }

    @Override
    public final long f() {
        // Returns 0 for every type, just as g always returns true and h false.
        return 0L;
    }

    @Override
    public final boolean g() {
        return true;
    }

    @Override
    public final boolean h() {
        return false;
    }

    // Methods from Object class
    //-----------------------------------------------------------------------
    @Override
    public final String toString() {
        return StringBuilderHelper.appendAndBuild(new StringBuilder("UnsupportedDurationField["), type.name, ']');
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two fields are equal when their types have the same name, even if the type objects
        // differ.
        if (obj instanceof UnsupportedDurationField) {
            return ((UnsupportedDurationField) obj).type.name
                    .equals(type.name);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the name alone, matching equals.
        return type.name.hashCode();
    }

    public final UnsupportedOperationException unsupportedException() {
        // Built anew on each call, so each throw carries a stack trace from the method that
        // failed.
        return new UnsupportedOperationException(type + " field is unsupported");
    }

    @Override
    public final int compareTo(Object o) {
        // Every comparison returns 0, so all fields compare equal; an argument that is not a zf1
        // throws ClassCastException from the cast.
        zf1 object = (zf1) o;
        return 0;
    }
}
