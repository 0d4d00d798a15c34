/*
 * Turns a Map into a Guava Function that looks up keys and returns a fixed default for keys the
 * map lacks. equals, hashCode and toString all combine the map with the default, so two instances
 * with equal maps and defaults compare equal.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Map;

public final class ForMapFunction implements Function, Serializable {
    public final Object defaultValue;
    public final Map map;

    public ForMapFunction( Object obj,  Map map) {
        // checkNotNull returns its argument, so the map is held by reference; later changes to it
        // show up in apply.
        this.map = Preconditions.checkNotNull(map);
        this.defaultValue = obj;
    }

    public Object apply( Object obj) {
        Object result = this.map.get(obj);
        // containsKey is consulted only after a null result. A key mapped to null therefore
        // returns null, while a missing key returns defaultValue, which may itself be null.
        if (result == null && !this.map.containsKey(obj)) {
            return this.defaultValue;
        }
        return result;
    }

    public boolean equals( Object obj) {
        if (!(obj instanceof ForMapFunction)) {
            return false;
        }
        ForMapFunction that = (ForMapFunction) obj;
        if (!this.map.equals(that.map) || !Objects.equal(this.defaultValue, that.defaultValue)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Objects.hashCode(this.map, this.defaultValue);
    }

    public String toString() {
        StringBuilder result = new StringBuilder("Functions.forMap(");
        result.append(this.map);
        // Passes the default and the closing ")" to DateFormatter.appendTail to finish the text.
        return DateFormatter.appendTail(result.append(", defaultValue="), this.defaultValue, ")");
    }
}
