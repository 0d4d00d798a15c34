/*
 * Gson object constructor for a stored Type. kind picks which ConstructorConstructor helper builds
 * the instance: f when kind is nonzero and m when it is zero. getType returns the stored type
 * passed through TypeUtils.d.
 */
package unnamed;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

import org.apache.commons.lang3.reflect.TypeUtils;
import org.apache.commons.lang3.reflect.Typed;

public final class TypedConstructor implements ObjectConstructor, Typed {
    public final int kind;
    public final Type type;

    public TypedConstructor(Type type, int kind) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public Object construct() {
        return this.kind != 0 ? ConstructorConstructor.f(this.type) : ConstructorConstructor.m(this.type);
    }

    @Override
    public final Type getType() {
        return TypeUtils.d(this.type);
    }
}
