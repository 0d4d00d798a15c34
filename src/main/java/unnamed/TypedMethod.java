/*
 * Wraps a reflective Method together with the TypeToken of the type it is viewed through, so its
 * generic signature is resolved against that owner. Parameter types use the invariant resolver,
 * while exception and return types use the covariant one. toString prefixes the owner token to the
 * wrapped method's text.
 */
package unnamed;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public final class TypedMethod extends MethodWrapper {
    public final TypeToken ownerToken;

    public TypedMethod(TypeToken token, Method method) {
        super(method);
        this.ownerToken = token;
    }

    @Override // unnamed.MethodWrapper
    public TypeToken getOwnerType() {
        return this.ownerToken;
    }

    @Override // unnamed.MethodWrapper
    public String toString() {
        return this.ownerToken + "." + super.toString();
    }

    @Override // unnamed.MethodWrapper
    public Type[] getGenericParameterTypes() {
        // The array from getGenericParameterTypes is resolved in place, element by element, and
        // then returned.
        return this.ownerToken.getInvariantTypeResolver().resolveTypesInPlace(((Method) this.member).getGenericParameterTypes());
    }

    @Override // unnamed.MethodWrapper
    public Type[] getGenericExceptionTypes() {
        return this.ownerToken.getCovariantTypeResolver().resolveTypesInPlace(((Method) this.member).getGenericExceptionTypes());
    }

    @Override // unnamed.MethodWrapper
    public Type getGenericReturnType() {
        // Only the single return type is resolved, so resolveType is used rather than the array
        // form.
        return this.ownerToken.getCovariantTypeResolver().resolveType(((Method) this.member).getGenericReturnType());
    }
}
