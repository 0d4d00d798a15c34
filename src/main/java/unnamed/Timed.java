/*
 * An immutable value paired with a time and its TimeUnit. The constructor rejects a null value or
 * unit with a NullPointerException, and equals compares all three fields.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class Timed {
    public final Object value;
    public final long time;
    public final TimeUnit unit;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Timed)) {
            return false;
        } else {
            Timed v = (Timed)o;
            return Objects.equals(this.value, v.value) && this.time == v.time && Objects.equals(this.unit, v.unit);
        }
    }

    @Override
    public int hashCode() {
        long t = this.time;
        // hashCode depends on value and unit being non-null, which the constructor guarantees.
        int h = this.value.hashCode();
        // The long is folded by XOR with itself shifted right 31 bits and then cast to int; for
        // example, time 5 gives 5 ^ 0 = 5.
        h = h * 31 + (int)(t ^ t >>> 31);
        h = h * 31 + this.unit.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }

    public Timed(Object value, long time, TimeUnit unit) {
        this.value = ( Objects.requireNonNull( value, "value is null" ) );
        this.time = time;
        this.unit = ( Objects.requireNonNull( unit, "unit is null" ) );
    }
}
