/*
 * Wraps a reflective TypeVariable so that equality and hashing depend only on its generic
 * declaration and name. This lets separately obtained TypeVariable objects for the same variable
 * act as one map or set key.
 */
package unnamed;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.lang.reflect.TypeVariable;

public final class TypeVariableKey {
    public final TypeVariable variable;

    public TypeVariableKey(final TypeVariable variable) {
        // A null variable is rejected with NullPointerException.
        this.variable = Preconditions.checkNotNull(variable);
    }

    public final boolean sameAs(final TypeVariable typeVariable) {
        final TypeVariable variable = this.variable;
        // Two variables named T count as the same only when both are declared by the same class,
        // method or constructor.
        return variable.getGenericDeclaration().equals(typeVariable.getGenericDeclaration()) && variable.getName().equals(typeVariable.getName());
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof TypeVariableKey && this.sameAs(((TypeVariableKey)o).variable);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two parts that sameAs compares, so equal keys always share a hash code.
        return Objects.hashCode(new Object[] { this.variable.getGenericDeclaration(), this.variable.getName() });
    }

    @Override
    public final String toString() {
        return this.variable.toString();
    }
}
