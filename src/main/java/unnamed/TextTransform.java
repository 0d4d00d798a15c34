/*
 * The four text case choices; their declaration order fixes each one's ordinal().
 */
package unnamed;

public enum TextTransform {
    None, Uppercase, Lowercase, Capitalize
}
