/*
 * Visitor that writes the component type of the visited type into the shared AtomicReference. It
 * handles array classes, generic array types, and type variables and wildcards, whose answer
 * TypeBounds derives from their bounds. Each visit overwrites whatever an earlier visit stored.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.atomic.AtomicReference;

public final class TypeComponentVisitor extends DriveConfig {

    public final AtomicReference result;

    public TypeComponentVisitor(AtomicReference result) {
        super(3);
        this.result = result;
    }

    @Override
    public final void visitClass(Class t) {
        // Class.getComponentType returns null for a class that is not an array, so visiting such a
        // class stores null.
        result.set(t.getComponentType());
    }

    @Override
    public final void visitGenericArray(GenericArrayType t) {
        result.set(t.getGenericComponentType());
    }

    @Override
    public final void visitTypeVariable(TypeVariable t) {
        Type type = TypeBounds.componentTypeOf(t.getBounds());
        result.set(type);
    }

    @Override
    public final void visitWildcardType(WildcardType t) {
        // Only the upper bounds are used, so lower bounds on the wildcard have no effect on the
        // result.
        Type type = TypeBounds.componentTypeOf(t.getUpperBounds());
        result.set(type);
    }
}
