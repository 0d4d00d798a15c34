/*
 * Resolves a type variable along a chain of resolvers: a variable from the same generic
 * declaration as this link's variable is returned unchanged, and any other is handed to the next
 * link together with the original chain argument.
 */
package unnamed;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class ChainedTypeResolver extends TypeResolver {
    public final TypeVariable variable;
    public final TypeResolver next;

    public ChainedTypeResolver(TypeVariable typeVariable, TypeResolver resolver) {
        this.variable = typeVariable;
        this.next = resolver;
    }

    @Override
    public final Type resolve(TypeVariable typeVariable, ChainedTypeResolver chainedTypeResolver) {
        if (typeVariable.getGenericDeclaration().equals(this.variable.getGenericDeclaration())) {
            return typeVariable;
        }
        return this.next.resolve(typeVariable, chainedTypeResolver);
    }
}
