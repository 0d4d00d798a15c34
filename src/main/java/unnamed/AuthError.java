/*
 * Represents an authentication failure as an error code, plus the absent scope when the code is
 * MISSING_SCOPE. Shared constants are built through of() for every code except MISSING_SCOPE.
 * equals compares codes first and reads missingScope only for MISSING_SCOPE, while hashCode always
 * mixes in both fields.
 */
package unnamed;

import java.util.Arrays;

public final class AuthError {
    public AuthErrorCode type;
    public ScopeInfo missingScope;
    public static final AuthError INVALID_ACCESS_TOKEN = of(AuthErrorCode.INVALID_ACCESS_TOKEN);
    public static final AuthError INVALID_SELECT_USER = of(AuthErrorCode.INVALID_SELECT_USER);
    public static final AuthError INVALID_SELECT_ADMIN = of(AuthErrorCode.INVALID_SELECT_ADMIN);
    public static final AuthError USER_SUSPENDED = of(AuthErrorCode.USER_SUSPENDED);
    public static final AuthError EXPIRED_ACCESS_TOKEN = of(AuthErrorCode.EXPIRED_ACCESS_TOKEN);
    public static final AuthError ROUTE_ACCESS_DENIED = of(AuthErrorCode.ROUTE_ACCESS_DENIED);
    public static final AuthError OTHER = of(AuthErrorCode.OTHER);

    /**
     * Sets only the code and leaves missingScope null.
     */
    public static AuthError of(AuthErrorCode auth_error_type) {
        AuthError auth_error = new AuthError();
        auth_error.type = auth_error_type;
        return auth_error;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AuthError)) {
            return false;
        }
        AuthError auth_error = (AuthError) obj;
        AuthErrorCode auth_error_type = this.type;
        AuthErrorCode auth_error_type2 = auth_error.type;
        if (auth_error_type != auth_error_type2) {
            return false;
        }
        // Every code except MISSING_SCOPE carries no payload, so a matching code alone makes two
        // errors equal.
        switch (auth_error_type) {
            case INVALID_ACCESS_TOKEN:
            case INVALID_SELECT_USER:
            case INVALID_SELECT_ADMIN:
            case USER_SUSPENDED:
            case EXPIRED_ACCESS_TOKEN:
            case ROUTE_ACCESS_DENIED:
            case OTHER:
                return true;
            case MISSING_SCOPE:
                ScopeInfo scopeInfo = this.missingScope;
                ScopeInfo scopeInfo2 = auth_error.missingScope;
                // Identical references, including both null, match. Otherwise ScopeInfo.equals
                // decides, and a null scope on this side against a non-null one is unequal.
                if (scopeInfo == scopeInfo2 || (scopeInfo != null && scopeInfo.equals(scopeInfo2))) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public final int hashCode() {
        // Arrays.hashCode treats null elements as 0, so a null type or null scope hashes without
        // error.
        return Arrays.hashCode(new Object[]{this.type, this.missingScope});
    }

    public final String toString() {
        return ToStringHelper.INSTANCE.format(this, false);
    }
}
