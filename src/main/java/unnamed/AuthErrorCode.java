/*
 * Lists the kinds of authorization failure, with OTHER for the rest.
 */
package unnamed;

public enum AuthErrorCode {
    INVALID_ACCESS_TOKEN,
    INVALID_SELECT_USER,
    INVALID_SELECT_ADMIN,
    USER_SUSPENDED,
    EXPIRED_ACCESS_TOKEN,
    MISSING_SCOPE,
    ROUTE_ACCESS_DENIED,
    OTHER,
}
