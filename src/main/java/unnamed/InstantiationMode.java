/*
 * Declares three instantiation modes; the enum carries no fields or behavior.
 */
package unnamed;

public enum InstantiationMode {
    LEGACY,
    AUTH_INSTANTIATION,
    CALLER_INSTANTIATION
}
