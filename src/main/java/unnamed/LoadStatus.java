/*
 * Holds a single load status constant, ERROR.
 */
package unnamed;

public enum LoadStatus {
    ERROR;
}
