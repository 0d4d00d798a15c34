/*
 * Style choice for a font. FontLoader treats only Italic and Oblique as slanted.
 */
package unnamed;

public enum FontStyle {
    NotSet, Normal, Italic, Oblique
}
