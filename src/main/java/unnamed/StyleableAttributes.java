/*
 * Two fixed int arrays of attribute ids; 2130968985 appears in both.
 */
package unnamed;

public abstract class StyleableAttributes {
    public static final int[] tintAttributes = {2130968985, 2130968987, 2130968994};
    public static final int[] borderAttributes = {2130968983, 2130968984, 2130968985, 2130968995};
}
