/*
 * Rewrites a reflective Type by replacing each wildcard that has no lower bound with a fresh type
 * variable, recursing through parameterized and generic array types. The resolvers and capturers
 * created along the way share one AtomicInteger, so each captured variable gets a distinct number;
 * INSTANCE holds a single static counter.
 */
package unnamed;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.atomic.AtomicInteger;

public class TypeResolver {

    public static final TypeResolver INSTANCE = new TypeResolver(new AtomicInteger());
    public final AtomicInteger counter;

    public TypeResolver(AtomicInteger counter) {
        this.counter = counter;
    }

    public final Type resolve(Type base) {
        Preconditions.checkNotNull(base);
        if (base instanceof Class) {
            return base;
        } else if (base instanceof ParameterizedType) {
            ParameterizedType resolved = (ParameterizedType) base;
            Class<?> rawType = (Class<?>) resolved.getRawType();
            TypeVariable[] vars = rawType.getTypeParameters();
            Type[] argTypes = resolved.getActualTypeArguments();
            for (int i = 0; i < argTypes.length; i++) {
                // Each argument is resolved against the raw type's parameter at the same index, so
                // the argument count must match the raw class's type-parameter count.
                argTypes[i] = new TypeParameterCapturer(this.counter, vars[i]).resolve(argTypes[i]);
            }
            return TypeFactory.newParameterizedType((resolved.getOwnerType() != null ? new TypeResolver(this.counter).resolve(resolved.getOwnerType()) : null), rawType, argTypes);
        } else if (base instanceof GenericArrayType) {
            GenericArrayType resolved = (GenericArrayType) base;
            return TypeFactory.newArrayType(new TypeResolver(this.counter).resolve(resolved.getGenericComponentType()));
        } else if (base instanceof TypeVariable) {
            return base;
        } else if (base instanceof WildcardType) {
            WildcardType resolved = (WildcardType) base;
            // Example: with the counter at 0, ? extends Number becomes a variable named
            // capture#1-of ? extends class java.lang.Number. A wildcard with a lower bound, such
            // as ? super Integer, is returned unchanged.
            if (resolved.getLowerBounds().length == 0) {
                return captureWildcard(resolved.getUpperBounds());
            }
            return base;
        }

        Log2.throwAssertion("must have been one of the known types");
        return null;
    }

    public TypeVariable captureWildcard(Type[] upperBound) {
        int captureID = this.counter.incrementAndGet();
        String name = "capture#" + captureID + "-of ? extends " + Joiner.on('&').join(upperBound);
        return TypeFactory.newTypeVariable(TypeResolver.class, name, upperBound);
    }
}
