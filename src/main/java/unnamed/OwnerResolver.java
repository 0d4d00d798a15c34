package unnamed;

import java.lang.reflect.ParameterizedType;
import java.util.Objects;

/**
 * Two ways to find a class's owner type: always the enclosing class, or null for local classes.
 * JVM_BEHAVIOR picks one once, at class initialization, by matching what the running JVM reports
 * as the owner of DispatchExecutor's generic superclass.
 */
public enum OwnerResolver {
    OWNED_BY_ENCLOSING_CLASS {
        @Override
        public Class<?> getOwnerType(Class<?> subclass) {
            return subclass.getEnclosingClass();
        }
    },
    LOCAL_CLASS_HAS_NO_OWNER {
        @Override
        public Class<?> getOwnerType(Class<?> subclass) {
            return subclass.isLocalClass() ? null : subclass.getEnclosingClass();
        }
    };

    static final OwnerResolver JVM_BEHAVIOR = detectJvmBehavior();

    public abstract Class<?> getOwnerType(Class<?> subclass);

    private static OwnerResolver detectJvmBehavior() {
        // The cast throws ClassCastException if that superclass is not parameterized.
        ParameterizedType subclass =
                (ParameterizedType) DispatchExecutor.class.getGenericSuperclass();
        Objects.requireNonNull(subclass);
        ParameterizedType parameterizedSubclass =
                (ParameterizedType) subclass;
        // The first strategy in declaration order that matches wins; with no match, failUnexpected
        // is called and null is returned.
        for (OwnerResolver behavior : OwnerResolver.values()) {
            if (behavior.getOwnerType(DispatchExecutor.class) == parameterizedSubclass.getOwnerType()) {
                return behavior;
            }
        }
        Preconditions2.failUnexpected();
        return null;
    }
}
