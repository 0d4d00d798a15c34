/*
 * A fixed set of underline kinds, whose ordinals follow the order they are declared in.
 */
package unnamed;

public enum UnderlineStyle {
    None, Single, Double, Low, Error
}
