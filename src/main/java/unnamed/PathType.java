/*
 * Enum with a single constant, PATH.
 */
package unnamed;

public enum PathType {
    PATH
}
